/*
 * Runs the app's network calls to the weather and market endpoints on AsyncTasks and hands the
 * results to the database, the preferences and the static handlers of several activities. Each
 * public entry method stores its arguments in instance fields and then starts an inner task. The
 * task's doInBackground reads those fields, fetches through RestClient and stores a response body
 * that passes validation in a field such as weatherdata or marketdata, which its onPostExecute
 * reads back on the UI thread. Every task's onPreExecute records the running task in a field and
 * starts a CountDownTimer that cancels it when time runs out. onPostExecute cancels that timer and
 * reports the outcome with integer codes.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClass {
	// More than one AsyncTask may try to write to the database at the same time
	// via updateCity. The lock means only one AsyncTask can write at a time,
	// and the others have to wait for it.
	public static Lock lock = new ReentrantLock(false);	
	
	/**
	 * Static, and replaced by every constructor call through initHandler, so it always belongs to
	 * the most recently built instance; its message 1 cancels that instance's get_weather_2.
	 */
	public static Handler mHandler;

	/**
	 * The purchase fields (email, phone, sku, time, orderid, token, arg1 to arg3) are filled from
	 * the database in setPurchase's onPreExecute and sent as query parameters by set_purchase.
	 */
	public String phone, useremail, orderid,
			arg1, arg2, token, sku, time, email, arg3,
			weatherdata, latitude, longitude, marketdata, type;
	public int skutype;
	/**
	 * cityids is one id for getWeather, or a comma-separated list for the update calls, whose
	 * order must match the order of the array the server returns.
	 */
	public String cityids; public int cityid; public int newcity; public int cancel = 0;
	Context cont;
	public ArrayList<String> locations = new ArrayList<String>();
	
	private void initHandler() {
        // A Handler built with no Looper argument binds to the looper of the thread that runs the
        // constructor, so ApiClass must be created on a thread that has one.
        mHandler = new Handler() { 
            @Override 
            public void handleMessage(Message msg) { 
                switch (msg.what) { 
                case 1:
                	// cancel(true) interrupts the background thread, and AsyncTask then calls
                	// onCancelled instead of onPostExecute, so no city update or navigation
                	// follows.
                	get_weather_2.cancel(true);
                	break;

                }
            }
        };
	}
	
	CountDownTimer countdownTimer;
	
 /**
  * Assigned in get_weather.onPreExecute so that the timer, the handler and doInBackground can all
  * check or cancel the running task.
  */
 public AsyncTask<Void, Integer, Boolean> get_weather_2 = null;
	
	 /**
	  * newcity equal to 1 makes onPostExecute add the city to the database before storing its
	  * weather.
	  */
	 public void getWeather(Context cont, int cityid, int newcity) {
		 this.cityid = cityid;
		 cityids = String.valueOf(cityid);
		 this.cont=cont;
		 this.newcity = newcity;
		 // On API 11 and later, plain execute() runs tasks one after another, so the thread pool
		 // executor is chosen to let weather tasks run in parallel.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new get_weather().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				new get_weather().execute();
			}
	}
	 public AsyncTask<Void, Integer, Boolean> update_weather_2 = null;
	 /**
	  * cityid may list several ids, for example "12,45"; update_weather stores the first array
	  * element under 12 and the second under 45.
	  */
	 public void updateWeather(Context cont, String cityid) {		 
		 cityids = cityid;		 
		 this.cont=cont;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new update_weather().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				new update_weather().execute();
			}
	}
	 public AsyncTask<Void, Integer, Boolean> update_weather_service_2 = null;
	 /**
	  * Same fetch as updateWeather, but its task shows no toasts and sends no handler messages.
	  */
	 public void updateWeatherService(Context cont, String cityid) {		 
		 cityids = cityid;		 
		 this.cont=cont;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new update_weather_service().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				new update_weather_service().execute();
			}
	}
	 public AsyncTask<Void, Integer, Boolean> get_market = null;
	 /**
	  * cont is captured by the anonymous task as a parameter; the cont field is left unchanged.
	  */
	 public void getMarket(final Context cont, final String useremail) {
		 this.useremail = useremail;		 
		  // The anonymous subclass supplies the UI-thread hooks, and the get_market base class
		  // supplies doInBackground.
		  get_market task = new get_market() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// onPreExecute runs before doInBackground starts, so the field that doInBackground
				// checks with isCancelled is already set.
				get_market = this;
				
				// 60000 ms total with 1000 ms ticks; the ticks are ignored, and only onFinish
				// after 60 s has an effect.
				countdownTimer = new CountDownTimer(60000, 1000) {
	
				     public void onTick(long millisUntilFinished) {
				             // not used
				     }
	
				     public void onFinish() {
				    	 if(!get_market.isCancelled()) {  get_market.cancel(true); }
			             	 // Code 3 goes to MarketActivity on timeout and in both failure
			             	 // branches of onPostExecute.
			             	 MarketActivity.mHandler.sendEmptyMessage(3);
			                
		             		
		             		Toast toast = Toast.makeText(cont, cnv.reshape(cont,"دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید"), Toast.LENGTH_LONG);
		             		toast.show();
				     }
				  };
	
				  countdownTimer.start();
				
				
			}
			
			@Override
			protected void onPostExecute(Boolean succeed) {
				// AsyncTask skips onPostExecute for a cancelled task, so this runs only when
				// neither the timer nor anything else cancelled it first.
				if (succeed) {
					
					if(marketdata!=null && !marketdata.trim().equals("")){
						// The reply must parse as a JSON object; the raw, unencoded marketdata
						// string is what gets forwarded.
						if (jsonValidate(pref.encodejson(marketdata))){
							countdownTimer.cancel();
							if(!get_market.isCancelled()) {  get_market.cancel(true); }
							// msg.what stays 0, and the market JSON travels in msg.obj.
							Message msg = new Message();
							msg.obj = marketdata;
							MarketActivity.marketHandler.sendMessage(msg);
						}
						else{
							countdownTimer.cancel();
							if(!get_market.isCancelled()) {  get_market.cancel(true); }
				             	MarketActivity.mHandler.sendEmptyMessage(3);
								Toast toast = Toast.makeText(cont, cnv.reshape(cont,"مشکلی پیش آمده است"), Toast.LENGTH_LONG);
				             	toast.show();
						}
					}
					else{
						countdownTimer.cancel();
						if(!get_market.isCancelled()) {  get_market.cancel(true); }
			             	MarketActivity.mHandler.sendEmptyMessage(3);
							Toast toast = Toast.makeText(cont, cnv.reshape(cont,"مشکلی پیش آمده است"), Toast.LENGTH_LONG);
			             	toast.show();
					}
					
				}
			}
		};
		// Plain execute(), so on API 11 and later this queues on AsyncTask's serial executor.
		task.execute();
	}
	 
	 
	 
	
	 public AsyncTask<Void, Integer, Boolean> set_purchase = null;
	 /**
	  * type picks the success code sent to MarketActivity: 0 sends 2 and 1 sends 5.
	  */
	 public void setPurchase(final Context cont, final int type) {		
		 skutype = type;
		  set_purchase task = new set_purchase() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				DatabaseClass db = new DatabaseClass();
				// The list must hold at least nine entries in the order read below; fewer throws
				// IndexOutOfBoundsException here on the UI thread.
				ArrayList<String> result = db.getPurchase(cont);
				email = result.get(0);
				phone = result.get(1);
				sku = result.get(2);
				time = result.get(3);
				orderid = result.get(4);
				token = result.get(5);
				arg1 = result.get(6);
				arg2 = result.get(7);
				arg3 = result.get(8);
				
				set_purchase = this;
				
				// A 40 s limit; on expiry the task is cancelled and code 4 is sent.
				countdownTimer = new CountDownTimer(40000, 1000) {
	
				     public void onTick(long millisUntilFinished) {
				             // not used
				     }
	
				     public void onFinish() {
				    	 if(!set_purchase.isCancelled()) {  set_purchase.cancel(true); }
			             	 MarketActivity.mHandler.sendEmptyMessage(4);
				     }
				  };
	
				  countdownTimer.start();
				  // Code 1 is sent after the timer has started and before the request begins.
				  MarketActivity.mHandler.sendEmptyMessage(1);
				
			}
			
			@Override
			protected void onPostExecute(Boolean succeed) {
				// doInBackground returns true whenever the task was not cancelled first; the
				// server's reply is never read, so the purchase is marked completed once the
				// request has been attempted.
				if (succeed) {
					DatabaseClass db = new DatabaseClass();
					
					countdownTimer.cancel();
					if(!set_purchase.isCancelled()) {  set_purchase.cancel(true); }
					if (type==0){
						MarketActivity.mHandler.sendEmptyMessage(2);
						db.setPurchaseCompleted(cont);
					}
					// Any type other than 0 or 1 only stops the timer.
					if (type==1){
						MarketActivity.mHandler.sendEmptyMessage(5);
						db.setPurchaseCompleted(cont);
					}
					
				}
			}
		};
		task.execute();
	}
	 
	 
	 
	 /**
	  * Fetches weather for one city, stores the first array element of the reply in the database,
	  * and then opens MainActivity with that city as current.
	  */
	 class get_weather extends AsyncTask<Void, Integer, Boolean> {

		 @Override
			protected void onPreExecute() {
				super.onPreExecute();
				get_weather_2 = this;
				
				
				// On timeout, CityActivity gets code 3 and CityAdapter gets code 1.
				countdownTimer = new CountDownTimer(60000, 1000) {
	
				     public void onTick(long millisUntilFinished) {
				             // not used
				     }
	
				     public void onFinish() {
		             		
		             			Toast toast = Toast.makeText(cont, cnv.reshape(cont,"دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید"), Toast.LENGTH_LONG);
			             		toast.show();
			                
		             		
			             	if(!get_weather_2.isCancelled()) {  get_weather_2.cancel(true); }
		             		CityActivity.mHandler.sendEmptyMessage(3);
				            CityAdapter.mHandler.sendEmptyMessage(1);
				     }
				  };
	
				  countdownTimer.start();
				
				
			}
			
		 
			@Override
			protected Boolean doInBackground(Void... params) {
				if(!get_weather_2.isCancelled()) {
					PrefClass pref = new PrefClass();
        			// When offline nothing is fetched, but true is still returned, and
        			// onPostExecute decides from whatever weatherdata holds.
        			if (pref.isOnline(cont)) {
		             	RestClient client = new RestClient(
		             			"http://api-host.example/api/data/api.php?cityid="
        								+ cityids);
	
		             	try {
		             		// Request exceptions are only printed; the response checks below then
		             		// see null or an empty string and leave weatherdata untouched.
		             		client.Execute(RestClient.RequestMethod.GET);
		        			} catch (Exception e) {
		        				e.printStackTrace();
		        			}
	
	
						if(client.getResponse()!=null && !client.getResponse().trim().equals("")){
							// The check runs on the encoded form, but the raw response is what
							// gets stored.
							if (jsonArrayValidate(pref.encodejson(client.getResponse()))){
								weatherdata = client.getResponse();
							}
						}
        			}
					
					return true;
				}
				else{
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean succeed) {
				if (succeed) {
					if (weatherdata!=null && !weatherdata.trim().equals("")){
						if (jsonArrayValidate(pref.encodejson(weatherdata))){
						
		             		
							
		             		DatabaseClass db = new DatabaseClass();
		             		
		             		// If the newly added city is the only location, it also becomes the
		             		// current city and the first-run preference is set to 1.
		             		if (newcity==1){
			             		db.addCity(cont, cityid);
			             		WeatherClass location = new WeatherClass();
			             		
			     				locations = location.getLocations(cont);
		    	    			if (locations.size()==1){
		    	    				pref.setCurrentCity(cont, cityid);
		    	    				pref.setfirstrun(cont, 1);
		    	    			}
		             		}
		             		
		             		
		        			// The unlock in the finally block releases the lock even if parsing or
		        			// updateCity throws an unchecked exception.
		        			lock.lock();
		        			try {
		        				PrefClass pref = new PrefClass();
		        				try {
		    			    			JSONArray jsonarray=new JSONArray(weatherdata);
		    			    			// Only element 0 is kept, and the field is overwritten
		    			    			// with it, so afterwards weatherdata holds a single object
		    			    			// rather than an array; an empty "[]" passes validation
		    			    			// but throws here and is only printed.
		    			    			weatherdata = pref.encodejson(String.valueOf(jsonarray.get(0)));
										db.updateCity(cont, String.valueOf(cityid), weatherdata);
		        				} catch (JSONException e) {
									e.printStackTrace();
								}
		        				
		        			} finally {
		        			   lock.unlock();
		        			}
		        			// The timer is stopped only after the database write, so a slow write
		        			// can still let it fire.
		        			countdownTimer.cancel();
		             		CityActivity.mHandler.sendEmptyMessage(3);
				            ProvinceActivity.mHandler.sendEmptyMessage(2);
				            
				            // The fetched city becomes current whether or not it was new.
				            pref.setCurrentCity(cont, cityid);
				            
				            Intent myIntent = new Intent(cont, MainActivity.class);
				            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
				            // non-Activity context, and CLEAR_TOP finishes any activities above an
				            // existing MainActivity.
				            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
				            cont.startActivity(myIntent);
						}
						else{
							countdownTimer.cancel();
							// On failure, CityActivity gets code 1 instead of the code 3 sent on
							// success.
							CityActivity.mHandler.sendEmptyMessage(1);
			             	CityAdapter.mHandler.sendEmptyMessage(1);
						}
					}
					else{
						countdownTimer.cancel();
						CityActivity.mHandler.sendEmptyMessage(1);
		             	CityAdapter.mHandler.sendEmptyMessage(1);
					}
				}
			}
		}
	 
	
	 
	 class get_market extends AsyncTask<Void, Integer, Boolean> {

				@Override
				protected Boolean doInBackground(Void... params) {
					// Reads the get_market field, which only the anonymous subclass in getMarket
					// assigns during onPreExecute.
					if(!get_market.isCancelled()) {
			             	RestClient client = new RestClient(
			             			"http://api-host.example/api/management/getmarket.php");
		
			             	
			             	// String.valueOf turns a null email into the text "null" rather than
			             	// failing.
			             	client.AddParam("useremail", String.valueOf(useremail));
			             	
			             	try {
			             		client.Execute(RestClient.RequestMethod.GET);
			        			} catch (Exception e) {
			        				e.printStackTrace();
			        			}
		
		
							// Only replies that parse as a JSON object are stored; otherwise
							// marketdata keeps its earlier value, which is null on the first call,
							// and onPostExecute reports failure.
							if(client.getResponse()!=null && jsonValidate(pref.encodejson(client.getResponse()))){
								marketdata = client.getResponse();
							}
							
						
						return true;
				}
				else{
					return false;
				}
			}
		}
	 
	 
	 
	 class set_purchase extends AsyncTask<Void, Integer, Boolean> {
		 
		 @Override
			protected Boolean doInBackground(Void... params) {
				if(!set_purchase.isCancelled()) {
					
			             	RestClient client = new RestClient(
			             			"http://api-host.example/api/management/setpurchase.php");
		
			             	// As with useremail, any null field is sent as the literal text
			             	// "null".
			             	client.AddParam("email", String.valueOf(email));
			             	client.AddParam("phone", String.valueOf(phone));
			             	client.AddParam("sku", String.valueOf(sku));
			             	client.AddParam("time", String.valueOf(time));
			             	client.AddParam("orderid", String.valueOf(orderid));
			             	client.AddParam("token", String.valueOf(token));
			             	client.AddParam("arg1", String.valueOf(arg1));
			             	client.AddParam("arg2", String.valueOf(arg2));
			             	client.AddParam("arg3", String.valueOf(arg3));
			             	
			             	try {
			             		client.Execute(RestClient.RequestMethod.GET);
			        			} catch (Exception e) {
			        				e.printStackTrace();
			        			}
		
			             	return true;
			             	
				}
				else{
					return false;
				}
			}
		}

	 
	 
	 /**
	  * Refreshes several cities in one request, writes each array element under its matching id
	  * while holding the lock, stamps the last update time, and notifies MainActivity.
	  */
	 class update_weather extends AsyncTask<Void, Integer, Boolean> {

		 @Override
		 protected void onPreExecute() {
					super.onPreExecute();
					// PrefClass.updating stays 1 from here until the timeout, success or failure
					// path sets it back to 0.
					PrefClass.updating = 1;
					update_weather_2 = this;
					
					countdownTimer = new CountDownTimer(60000, 1000) {
		
					     public void onTick(long millisUntilFinished) {
					             // not used
					     }
		
					     public void onFinish() {
		             		
		             			Toast toast = Toast.makeText(cont, cnv.reshape(cont,"دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید"), Toast.LENGTH_LONG);
					             		toast.show();
					                
					             	// MainActivity gets code 3 on timeout, and again at the end of
					             	// both success and failure.
					             	MainActivity.mHandler.sendEmptyMessage(3);
					             	if(!update_weather_2.isCancelled()) {  update_weather_2.cancel(true); }
					             	PrefClass.updating = 0;
					     }
					  };
		
					  countdownTimer.start();
					
					
				}
		 
			@Override
			protected Boolean doInBackground(Void... params) {
				if(!update_weather_2.isCancelled()) {
					PrefClass pref = new PrefClass();
        			if (pref.isOnline(cont)) {
		             	RestClient client = new RestClient(
		             			"http://api-host.example/api/data/api.php?cityid="
        								+ cityids);
	
		             	try {
		             		client.Execute(RestClient.RequestMethod.GET);
		        			} catch (Exception e) {
		        				e.printStackTrace();
		        			}
	
	
						if(client.getResponse()!=null && !client.getResponse().trim().equals("")){
							if (jsonArrayValidate(pref.encodejson(client.getResponse()))){
								weatherdata = client.getResponse();
							}
						}
        			}
					
					return true;
				}
				else{
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean succeed) {
				if (succeed) {
					if (weatherdata!=null && !weatherdata.trim().equals("")){
						if (jsonArrayValidate(pref.encodejson(weatherdata))){
							countdownTimer.cancel();
							if(!update_weather_2.isCancelled()) {  update_weather_2.cancel(true); }
		             		
							
		             		lock.lock();
		        			try {
		        				DatabaseClass db = new DatabaseClass();
		        				PrefClass pref = new PrefClass();
		        				JSONArray jsonarray;
								try {
									jsonarray = new JSONArray(weatherdata);
								
		    			    			// Pairing is by index: element i of the array is stored
		    			    			// under the id at position i of cityids, so the reply must
		    			    			// list one element per id in request order.
		    			    			String[] citiesarray = cityids.split(",");
		    			    			int i = 0;
		    			    			if (citiesarray!=null && jsonarray.length()>0){
		    			    				for (i = 0; i < jsonarray.length(); i++) {
		    			    					// Elements that are not JSON objects are skipped,
		    			    					// but i still advances, so the pairing of later
		    			    					// elements with their ids is preserved.
		    			    					if (jsonValidate(pref.encodejson(String.valueOf(jsonarray.get(i))))){
		    			    						weatherdata = pref.encodejson(String.valueOf(jsonarray.get(i)));
		    			    						db.updateCity(cont, citiesarray[i], weatherdata);
		    			    					}
		    			    				}
		    			    			 }
		    			    			// Runs even if some elements were skipped, but not after a
		    			    			// JSONException, which jumps straight to the catch.
		    			    			setLastUpdate();
								} catch (JSONException e) {
		        					if(!update_weather_2.isCancelled()) {  update_weather_2.cancel(true); }
									e.printStackTrace();
								}
		        				
		        				
							} finally {
		        			   lock.unlock();
		        			}
		        			// Cleared after the lock has been released, so other code watching the
		        			// flag sees the write as finished.
		        			PrefClass.updating = 0;
		        			// Sends Google Analytics hits queued on the device now, without
		        			// waiting for the next scheduled dispatch.
		        			GAServiceManager.getInstance().dispatchLocalHits();
		        			
		        			Toast toast = Toast.makeText(cont, cnv.reshape(cont, "به روز رسانی با موفقیت انجام شد"), Toast.LENGTH_LONG);
		        			toast.show();
		             		MainActivity.mHandler.sendEmptyMessage(3);
		             		// Success sends code 3 and then code 4.
		             		MainActivity.mHandler.sendEmptyMessage(4);
						}
						else{
							PrefClass.updating = 0;
		        			countdownTimer.cancel();
		        			if(!get_weather_2.isCancelled()) {  get_weather_2.cancel(true); }
		             		Toast toast = Toast.makeText(cont, cnv.reshape(cont,"مشکلی پیش آمده است"), Toast.LENGTH_LONG);
		             		toast.show();
		             		MainActivity.mHandler.sendEmptyMessage(3);
						}
					}
					else{
						PrefClass.updating = 0;
	        			countdownTimer.cancel();
	        			if(!update_weather_2.isCancelled()) {  update_weather_2.cancel(true); }
	             		Toast toast = Toast.makeText(cont, cnv.reshape(cont,"مشکلی پیش آمده است"), Toast.LENGTH_LONG);
	             		toast.show();
	             		MainActivity.mHandler.sendEmptyMessage(3);
					}
				}
			}
		}
	 
	 
	 

	 /**
	  * Same fetch and per-id storage as update_weather, but it shows no toasts and sends no
	  * handler messages.
	  */
	 class update_weather_service extends AsyncTask<Void, Integer, Boolean> {

		 @Override
		 protected void onPreExecute() {
					super.onPreExecute();
					PrefClass.updating = 1;
					update_weather_service_2 = this;
					
					countdownTimer = new CountDownTimer(60000, 1000) {
		
					     public void onTick(long millisUntilFinished) {
					             // not used
					     }
		
					     // On timeout it only cancels the task and clears the updating flag, with
					     // no feedback to the user.
					     public void onFinish() {
					    	 if(!update_weather_service_2.isCancelled()) {  update_weather_service_2.cancel(true); }
			             	 PrefClass.updating = 0;
					     }
					  };
		
					  countdownTimer.start();
					
					
				}
		 
			@Override
			protected Boolean doInBackground(Void... params) {
				if(!update_weather_service_2.isCancelled()) {
					PrefClass pref = new PrefClass();
        			if (pref.isOnline(cont)) {
		             	RestClient client = new RestClient(
		             			"http://api-host.example/api/data/api.php?cityid="
        								+ cityids);
	
		             	try {
		             		client.Execute(RestClient.RequestMethod.GET);
		        			} catch (Exception e) {
		        				e.printStackTrace();
		        			}
	
	
						if(client.getResponse()!=null && !client.getResponse().trim().equals("")){
							if (jsonArrayValidate(pref.encodejson(client.getResponse()))){
								weatherdata = client.getResponse();
							}
						}
        			}
					
					return true;
				}
				else{
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean succeed) {
				if (succeed) {
					if (weatherdata!=null && !weatherdata.trim().equals("")){
						if (jsonArrayValidate(pref.encodejson(weatherdata))){
							countdownTimer.cancel();
							if(!update_weather_service_2.isCancelled()) {  update_weather_service_2.cancel(true); }
		             		
		        				DatabaseClass db = new DatabaseClass();
		        				PrefClass pref = new PrefClass();
		        				JSONArray jsonarray;
						try {
							jsonarray = new JSONArray(weatherdata);
								
		    			    			// Same index pairing as update_weather: the id at position
		    			    			// i of cityids receives element i of the array.
		    			    			String[] citiesarray = cityids.split(",");
		    			    			int i = 0;
		    			    			if (citiesarray!=null && jsonarray.length()>0){
		    			    				for (i = 0; i < jsonarray.length(); i++) {
		    			    					if (jsonValidate(pref.encodejson(String.valueOf(jsonarray.get(i))))){
		    			    						weatherdata = pref.encodejson(String.valueOf(jsonarray.get(i)));
		    			    						db.updateCity(cont, citiesarray[i], weatherdata);
		    			    					}
		    			    				}
		    			    			 }
		    			    			setLastUpdate();
						} catch (JSONException e) {
		        					if(!update_weather_service_2.isCancelled()) {  update_weather_service_2.cancel(true); }
									e.printStackTrace();
								}
		        				
		        			// Cleared even when parsing threw, so the flag never stays at 1 after
		        			// a reply that passed validation.
		        			PrefClass.updating = 0;
							
						}
						else{
							PrefClass.updating = 0;
		        			countdownTimer.cancel();
		        			if(!update_weather_service_2.isCancelled()) {  update_weather_service_2.cancel(true); }
						}
					}
					else{
						PrefClass.updating = 0;
	        			countdownTimer.cancel();
	        			if(!update_weather_service_2.isCancelled()) {  update_weather_service_2.cancel(true); }
					}
				}
			}
		}
	 
	 
	 
	 

	/**
	 * Every toast's text is passed through cnv.reshape before being shown.
	 */
	public ConversationClass cnv = new ConversationClass();
	/**
	 * The onPostExecute validations use this field; some blocks declare a local pref that shadows
	 * it.
	 */
	public PrefClass pref = new PrefClass();
	public PrefClass pref2 = new PrefClass();
	/**
	 * Each construction replaces the static mHandler, so its message 1 cancels only this
	 * instance's get_weather task.
	 */
	public ApiClass() {
		initHandler();
	}
	
	/**
	 * Returns true only when the text parses as a JSONObject; a JSONException yields false and is
	 * otherwise ignored.
	 */
	public boolean jsonValidate(String test) {
		boolean valid = false;
		try {
		    new JSONObject(test);
		    valid = true;
		} catch (JSONException e) {
		}
		return valid;
	}
	
	/**
	 * Array counterpart of jsonValidate; an empty "[]" counts as valid.
	 */
	public boolean jsonArrayValidate(String test) {
		boolean valid = false;
		try {
		    new JSONArray(test);
		    valid = true;
		} catch (JSONException e) {
		}
		return valid;
	}
	
	 /**
	  * share_time holds HH:mm:ss, and share_date the full stamp built by setLastUpdate.
	  */
	 public String share_time;
	 public String share_date;
	 
	 /**
	  * Reads the cont field, so it depends on one of the weather entry methods having set it
	  * first.
	  */
	 public void setLastUpdate(){
			Calendar cal = Calendar.getInstance();
	    	// The current Gregorian date is formatted as yyyy/MM/dd, the string form the
	    	// PersianDate methods below take as input.
	    	DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	    	String sourcedate = dateFormat.format(cal.getTime());
	    	PersianDate ph = new PersianDate();
	    	
	    	String wn = ph.getShamsiDayName(sourcedate);
	    	String md = ph.getShamsiday(sourcedate);
	    	String mn = ph.getShamsiMonth(sourcedate);
	    	String yr = ph.getShamsiyear(sourcedate);
	    	

	    	DateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
	    	
	    	share_time = dateFormat2.format(cal.getTime());
	    	// Composed as day name, day, month, year, a fixed label and then the time, separated
	    	// by spaces.
	    	share_date = wn+ " "+md+" "+mn+" "+yr+" "+ "ساعت: "+share_time;

	    	
	    	
	    	// The stamp is saved through PrefClass.setLastUpdate, which is called only after a
	    	// reply that parsed successfully.
	    	pref.setLastUpdate(cont, share_date);
	 }
	
}
