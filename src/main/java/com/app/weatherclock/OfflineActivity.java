/*
 * Requests a weather report by SMS for one of the next seven days. onCreate builds the screen,
 * stores today's date in sourcedate and runs the init AsyncTask, which fills seven day labels, day
 * offsets and day codes; onPostExecute then shows the labels on the seven buttons. After a
 * button's press animation ends, the user is sent to registration, to the store, or to
 * ProvinceActivity, and the chosen day's offset and code are saved in dateinfo. send_sms runs when
 * message 1 reaches the static mHandler: it joins the saved city with dateinfo, asks for
 * confirmation and passes the text to sendSMS, which shows a spinning overlay until a sent-status
 * broadcast arrives or an exception is thrown.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OfflineActivity extends Activity {
	
	/**
	 * Today's date as "yyyy/MM/dd". It is the base that incDate adds day offsets to, and it is set
	 * in both onCreate and onPreExecute before the background task reads it.
	 */
	public String sourcedate;
	ImageView loading_img,reshape_on,reshape_off;
	RelativeLayout loadinglayout;
	RelativeLayout btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,l_ad;
	TextView txt_title,txt_title_desc,txt_1,txt_2,txt_3,txt_4,txt_5,txt_6,txt_7;
	/**
	 * Labels for the seven buttons, filled in doInBackground. Slot 1 is always a fixed label for
	 * today, and slots 2 to 7 are the weekday names for today plus 1 to 6 days.
	 */
	public String dayname_1,dayname_2,dayname_3,dayname_4,dayname_5,dayname_6,dayname_7;
	/**
	 * Day offsets "0" to "6" as strings, where slot n holds n-1, the same step that was passed to
	 * incDate for that slot. Each one becomes the first part of dateinfo.
	 */
	public String date_num_1,date_num_2,date_num_3,date_num_4,date_num_5,date_num_6,date_num_7;
	/**
	 * Codes from get_day_code for each slot's weekday name; slot 1 is fixed at "1". Each one
	 * becomes the second part of dateinfo.
	 */
	public String day_code_1,day_code_2,day_code_3,day_code_4,day_code_5,day_code_6,day_code_7;
	/**
	 * dateinfo is set by a button press to offset plus code, for example "2" and "5" give "25".
	 * send_sms builds finalsms from it, so a day button must be pressed before any send.
	 */
	public String finalsms,dateinfo;
	/**
	 * Static so the handler can be reached through the class rather than an instance. It is
	 * replaced on every onCreate by initHandler.
	 */
	public static Handler mHandler ;
	/** Shows the result of each send; registered at the first send, released in onDestroy. */
	BroadcastReceiver smsreceiver;
	/**
	 * Field used by send_sms, the dialogs and the SMS receiver. onCreate and onPostExecute each
	 * declare their own local cnv, which hides this field inside those methods.
	 */
	public ConversationClass cnv = new ConversationClass();
	PrefClass pref=new PrefClass();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		// Sends any analytics hits that were queued locally while offline.
		GAServiceManager.getInstance().dispatchLocalHits();
		// Must run before anything posts to mHandler; until it runs, the static field holds
		// whatever an earlier instance set, or null.
		initHandler();
		Typeface face;
		// The same font asset is loaded again by each dialog method, because a dialog's message
		// view only exists after show().
		face= Typeface.createFromAsset(getAssets(), "yekan.ttf");
		ConversationClass cnv = new ConversationClass();
		
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		loading_img = (ImageView)findViewById(R.id.loading_img);
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_desc = (TextView) findViewById(R.id.txt_title_desc);
		txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_2 = (TextView) findViewById(R.id.txt_2);
		txt_3 = (TextView) findViewById(R.id.txt_3);
		txt_4 = (TextView) findViewById(R.id.txt_4);
		txt_5 = (TextView) findViewById(R.id.txt_5);
		txt_6 = (TextView) findViewById(R.id.txt_6);
		txt_7 = (TextView) findViewById(R.id.txt_7);
		btn_1 = (RelativeLayout) findViewById(R.id.btn_1);
		btn_2 = (RelativeLayout) findViewById(R.id.btn_2);
		btn_3 = (RelativeLayout) findViewById(R.id.btn_3);
		btn_4 = (RelativeLayout) findViewById(R.id.btn_4);
		btn_5 = (RelativeLayout) findViewById(R.id.btn_5);
		btn_6 = (RelativeLayout) findViewById(R.id.btn_6);
		btn_7 = (RelativeLayout) findViewById(R.id.btn_7);

		txt_title.setTypeface(face);
		txt_title_desc.setTypeface(face);	
		txt_1.setTypeface(face);
		txt_2.setTypeface(face);
		txt_3.setTypeface(face);
		txt_4.setTypeface(face);
		txt_5.setTypeface(face);
		txt_6.setTypeface(face);
		txt_7.setTypeface(face);	
		
		txt_title.setText(cnv.reshape(OfflineActivity.this,"هواشناس آفلاین"));
		txt_title_desc.setText(cnv.reshape(OfflineActivity.this,"دریافت گزارش آب و هوا به وسیله پیامک"));
		
		//help dialog, shown only once
				if (pref.getHelpOffline(this)==0){
					alert("در این بخش می توانید اطلاعات آب و هوا را بدون نیاز به اینترنت و از طریق پیامک دریافت نمایید. به عنوان مثال هنگامی که به اینترنت دسترسی ندارید و می خواهید از آخرین وضعیت آب و هوا با خبر شوید، می توانید از این بخش استفاده نمایید. فقط کافیست روز مورد نظر خود را انتخاب نموده و سپس شهر دلخواه را انتخاب نمایید. در این حالت درخواست شما به وسیله پیامک برای ما ارسال خواهد شد و هزینه ارسال این پیامک همانند یک پیامک معمولی فارسی خواهد بود که قبل از ارسال، نرم افزار تایید ارسال را از شما خواهد گرفت. با قبول کردن ارسال درخواستتان برای ما، لحظاتی بعد گزارش مفصل آب و هوای تاریخ و شهر مشخص شده را به وسیله یک پیامک خودکار دریافت خواهید کرد. برای استفاده از این امکان، لطفا بسته هواشناس آفلاین را از بخش فروشگاه خریداری نمایید.");
					// Setting the flag right after the dialog is shown stops it from appearing on
					// later launches.
					pref.setHelpOffline(this,1);
				}
				
		//hide the ad layout when ads are turned off
		if (pref.getShowAd(this)==1){
			l_ad.setVisibility(View.GONE);
		}
		
		
		//get system time and set it in sourcedate variable
		Calendar cal = Calendar.getInstance();
	    // The pattern must match the one incDate parses, or parse throws and the date is not
	    // advanced.
	    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	    sourcedate=dateFormat.format(cal.getTime());
	            	    
	    // onPreExecute of init event in asynctask
		new init() {	

	        // Runs on the UI thread before doInBackground, so sourcedate holds the current day
	        // even if some time has passed since onCreate.
	        protected void onPreExecute() {
	          super.onPreExecute();
	          Calendar cal = Calendar.getInstance();
	          DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	          sourcedate=dateFormat.format(cal.getTime());
	        }
	        
	    	// Runs on the UI thread after doInBackground returns. AsyncTask makes the fields
	    	// written in the background visible here, so the seven labels can be read directly.
	    	// The success flag is not checked.
	    	@Override
	    	protected void onPostExecute(final Boolean success) {
	    		
	    		ConversationClass cnv = new ConversationClass();
	    		
					// Each label goes through cnv.reshape before display, the same as every other
					// Persian string on this screen.
					txt_1.setText(cnv.reshape(OfflineActivity.this,dayname_1));
					txt_2.setText(cnv.reshape(OfflineActivity.this,dayname_2));
					txt_3.setText(cnv.reshape(OfflineActivity.this,dayname_3));
					txt_4.setText(cnv.reshape(OfflineActivity.this,dayname_4));
					txt_5.setText(cnv.reshape(OfflineActivity.this,dayname_5));
					txt_6.setText(cnv.reshape(OfflineActivity.this,dayname_6));
					txt_7.setText(cnv.reshape(OfflineActivity.this,dayname_7));	
	    	}
	    	}.execute(new Void[0]);	    
	    
	    //get city info
		btn_1.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// The choice happens in onAnimationEnd, so the press animation plays fully before
				// any dialog or new screen appears.
				final Animation animation = AnimationUtils.loadAnimation(OfflineActivity.this,R.anim.listanim);
			       animation.setAnimationListener(new Animation.AnimationListener() {
			                public void onAnimationEnd(Animation animation) {
			    		// An empty stored email counts as not logged in, which sends the user to
			    		// registerDialog. A null email would throw here.
			    		if(!pref.getEmail(OfflineActivity.this).equals("")){
							// Only an access value of exactly 1 opens the city picker; any other
							// value shows the store dialog.
							if (pref.getOfflineAccess(OfflineActivity.this)==1){
								
								// The value 3 is stored before ProvinceActivity starts, so that
								// screen can read it from preferences.
								pref.setCityAdd(OfflineActivity.this, 3);
								Intent myIntent = new Intent(OfflineActivity.this, ProvinceActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ProvinceActivity in
								// the task and clears the activities above it.
								startActivityForResult(myIntent, 0);
								
								// startActivityForResult returns at once, so dateinfo is set long
								// before any result can come back and trigger a send. For slot 1
								// it is always "0" followed by "1", giving "01".
								dateinfo = date_num_1+day_code_1;
							}else{
								marketDialog();
							}
			    		}else{
			    			registerDialog();
			    		}
			                }
			                public void onAnimationRepeat(Animation animation) {

			                }

			                public void onAnimationStart(Animation animation) {

			                }
			            });
			       
			    btn_1.startAnimation(animation);	
			}
		});	
		// Same flow as btn_1, but dateinfo comes from slot 2. The same pattern repeats for btn_3
		// to btn_7 with their own slots.
		btn_2.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(OfflineActivity.this,R.anim.listanim);
			       animation.setAnimationListener(new Animation.AnimationListener() {
			                public void onAnimationEnd(Animation animation) {
			    		if(!pref.getEmail(OfflineActivity.this).equals("")){
							if (pref.getOfflineAccess(OfflineActivity.this)==1){
								pref.setCityAdd(OfflineActivity.this, 3);
								Intent myIntent = new Intent(OfflineActivity.this, ProvinceActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivityForResult(myIntent, 0);
								dateinfo = date_num_2+day_code_2;
							}else{
								marketDialog();
							}
			    		}else{
			    			registerDialog();
			    		}
			                }
			                public void onAnimationRepeat(Animation animation) {

			                }

			                public void onAnimationStart(Animation animation) {

			                }
			            });
			       
			    btn_2.startAnimation(animation);	
			}
		});	
		btn_3.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(OfflineActivity.this,R.anim.listanim);
			       animation.setAnimationListener(new Animation.AnimationListener() {
			                public void onAnimationEnd(Animation animation) {
			    		if(!pref.getEmail(OfflineActivity.this).equals("")){
							if (pref.getOfflineAccess(OfflineActivity.this)==1){
								pref.setCityAdd(OfflineActivity.this, 3);
								Intent myIntent = new Intent(OfflineActivity.this, ProvinceActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivityForResult(myIntent, 0);
								dateinfo = date_num_3+day_code_3;
							}else{
								marketDialog();
							}
			    		}else{
			    			registerDialog();
			    		}
			                }
			                public void onAnimationRepeat(Animation animation) {

			                }

			                public void onAnimationStart(Animation animation) {

			                }
			            });
			       
			    btn_3.startAnimation(animation);	
			}
		});	
		btn_4.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(OfflineActivity.this,R.anim.listanim);
			       animation.setAnimationListener(new Animation.AnimationListener() {
			                public void onAnimationEnd(Animation animation) {
			    		if(!pref.getEmail(OfflineActivity.this).equals("")){
							if (pref.getOfflineAccess(OfflineActivity.this)==1){
								pref.setCityAdd(OfflineActivity.this, 3);
								Intent myIntent = new Intent(OfflineActivity.this, ProvinceActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivityForResult(myIntent, 0);
								dateinfo = date_num_4+day_code_4;
							}else{
								marketDialog();
							}
			    		}else{
			    			registerDialog();
			    		}
			                }
			                public void onAnimationRepeat(Animation animation) {

			                }

			                public void onAnimationStart(Animation animation) {

			                }
			            });
			       
			    btn_4.startAnimation(animation);	
			}
		});	
		btn_5.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(OfflineActivity.this,R.anim.listanim);
			       animation.setAnimationListener(new Animation.AnimationListener() {
			                public void onAnimationEnd(Animation animation) {
			    		if(!pref.getEmail(OfflineActivity.this).equals("")){
							if (pref.getOfflineAccess(OfflineActivity.this)==1){
								pref.setCityAdd(OfflineActivity.this, 3);
								Intent myIntent = new Intent(OfflineActivity.this, ProvinceActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivityForResult(myIntent, 0);
								dateinfo = date_num_5+day_code_5;
							}else{
								marketDialog();
							}
			    		}else{
			    			registerDialog();
			    		}
			                }
			                public void onAnimationRepeat(Animation animation) {

			                }

			                public void onAnimationStart(Animation animation) {

			                }
			            });
			       
			    btn_5.startAnimation(animation);	
			}
		});	
		btn_6.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(OfflineActivity.this,R.anim.listanim);
			       animation.setAnimationListener(new Animation.AnimationListener() {
			                public void onAnimationEnd(Animation animation) {
			    		if(!pref.getEmail(OfflineActivity.this).equals("")){
							if (pref.getOfflineAccess(OfflineActivity.this)==1){
								pref.setCityAdd(OfflineActivity.this, 3);
								Intent myIntent = new Intent(OfflineActivity.this, ProvinceActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivityForResult(myIntent, 0);
								dateinfo = date_num_6+day_code_6;
							}else{
								marketDialog();
							}
			    		}else{
			    			registerDialog();
			    		}
			                }
			                public void onAnimationRepeat(Animation animation) {

			                }

			                public void onAnimationStart(Animation animation) {

			                }
			            });
			       
			    btn_6.startAnimation(animation);	
			}
		});	
		btn_7.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(OfflineActivity.this,R.anim.listanim);
			       animation.setAnimationListener(new Animation.AnimationListener() {
			                public void onAnimationEnd(Animation animation) {
			    		if(!pref.getEmail(OfflineActivity.this).equals("")){
							if (pref.getOfflineAccess(OfflineActivity.this)==1){
								pref.setCityAdd(OfflineActivity.this, 3);
								Intent myIntent = new Intent(OfflineActivity.this, ProvinceActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivityForResult(myIntent, 0);
								dateinfo = date_num_7+day_code_7;
							}else{
								marketDialog();
							}
			    		}else{
			    			registerDialog();
			    		}
			                }
			                public void onAnimationRepeat(Animation animation) {

			                }

			                public void onAnimationStart(Animation animation) {

			                }
			            });
			       
			    btn_7.startAnimation(animation);	
			}
		});	
		
	}
	
	//background task
	public class init extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Runs off the UI thread and only computes strings, then writes them to the activity's
		 * public fields. No views are touched until onPostExecute.
		 */
		protected Boolean doInBackground(Void... params) {	
			// Slot 1 is a fixed label, not a weekday name. That is why day_code_1 below is set
			// directly instead of using get_day_code.
			dayname_1 = "امروز";
			// incDate returns a new "yyyy/MM/dd" string; PersianDate.getShamsiDayName turns it
			// into the name that is shown and then matched by get_day_code.
			dayname_2 = PersianDate.getShamsiDayName(incDate(sourcedate,1));
			dayname_3 = PersianDate.getShamsiDayName(incDate(sourcedate,2));
			dayname_4 = PersianDate.getShamsiDayName(incDate(sourcedate,3));
			dayname_5 = PersianDate.getShamsiDayName(incDate(sourcedate,4));
			dayname_6 = PersianDate.getShamsiDayName(incDate(sourcedate,5));
			dayname_7 = PersianDate.getShamsiDayName(incDate(sourcedate,6));
			
			// These offsets match the steps 0 to 6 used for the labels. For example, the label for
			// today plus 3 days is in slot 4, and its offset is "3".
			date_num_1 = "0";
			date_num_2 = "1";
			date_num_3 = "2";
			date_num_4 = "3";
			date_num_5 = "4";
			date_num_6 = "5";
			date_num_7 = "6";
			
			day_code_1 = "1";
			// Each code depends on its slot's name matching one of get_day_code's seven strings
			// exactly; a name that does not match gets "1".
			day_code_2 = get_day_code(dayname_2);
			day_code_3 = get_day_code(dayname_3);
			day_code_4 = get_day_code(dayname_4);
			day_code_5 = get_day_code(dayname_5);
			day_code_6 = get_day_code(dayname_6);
			day_code_7 = get_day_code(dayname_7);

		
			return true;
		}
	}
//increase and get new date
	public String incDate(String sourcedate,Integer step){
		
		// Parses sourcedate, moves it forward by step calendar days and formats it again with the
		// same pattern. Calendar.add handles month and year rollover, so the last day of a month
		// plus 1 becomes day 01 of the next month.
		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		Calendar cal = null;
		// If sourcedate is null or fails to parse, cal stays null and the add call below throws.
		if (sourcedate != null )
		{
		try 
		{
		Date date=formatter.parse(sourcedate);
		cal = Calendar.getInstance();
		cal.setTime(date);
		}
		catch (Exception ex)
		{
		ex.printStackTrace();
		}
		}
		cal.add(Calendar.DATE, step);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		return dateFormat.format(cal.getTime());
	}
//get day code used in the sms request
	public String get_day_code(String nm){
		// Compares nm with seven fixed names in turn and returns "2" to "8" for the one that
		// matches, or "1" if none do. The checks are independent ifs, so if several matched, the
		// last one would win, but each name is different. A null nm throws.
		String ret = "1";
		if (nm.equals("شنبه")){
			ret = "2";
		}
		if (nm.equals("یکشنبه")){
			ret = "3";
		}
		if (nm.equals("دو شنبه")){
			ret = "4";
		}
		if (nm.equals("سه شنبه")){
			ret = "5";
		}
		if (nm.equals("چهارشنبه")){
			ret = "6";
		}
		if (nm.equals("پنج شنبه")){
			ret = "7";
		}
		if (nm.equals("جمعه")){
			ret = "8";
		}
		return ret;
	}
	
	/**
	 * Builds the request as "sms" plus the three-digit-padded city id plus dateinfo. For example,
	 * city 42 with dateinfo "25" gives "sms04225". It then shows a confirm dialog, and only the
	 * confirm button sends.
	 */
	public void send_sms(){
		// finalsms is built before the dialog opens, so the text that is sent uses the city and
		// dateinfo as they were at this moment.
		finalsms = "sms"+fix_city_id(pref.getOfflineCity(this))+dateinfo;

		AlertDialog ad = new AlertDialog.Builder(this).create();  
	    ad.setMessage(cnv.reshape(this, "کاربر گرامی، درخواست شما به وسیله یک پیامک به سرور نرم افزار هواشناس ارسال خواهد شد. هزینه ارسال این پیامک معادل یک عدد پیامک عادی خواهد بود. در صورت تمایل به ادامه، لطفا فرایند را تایید کنید.")); 
	    ad.setTitle(cnv.reshape(this, "ارسال پیامک"));
	    ad.setIcon(android.R.drawable.ic_menu_info_details);
	    ad.setButton(cnv.reshape(this,"انصراف"), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int which) {} });  
	    ad.setButton2(cnv.reshape(this,"تایید میکنم"), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int which) {
	    	  // The destination number is a fixed string; the only variable part of the request is
	    	  // finalsms.
	    	  sendSMS("30001234567890",finalsms);
		      }  
	    });  
	    ad.show();
		Typeface face;
		face= Typeface.createFromAsset(getAssets(), "yekan.ttf");
		// This lookup only works after show(), because AlertDialog creates its content views when
		// it is shown.
		TextView textView = (TextView) ad.findViewById(android.R.id.message);
		textView.setTypeface(face);
	}
	
	/**
	 * Pads ids of exactly two digits with one leading zero: 42 becomes "042". One-digit ids such
	 * as 7 stay "7", and ids of three or more digits stay unchanged.
	 */
	public String fix_city_id(int cityid){
		String id = String.valueOf(cityid);
		if (id.length()==2){
			id = "0"+id;
		}
		return id;
	}
	
    /**
     * A Handler created with no Looper argument is tied to the thread that creates it, here the UI
     * thread. Messages posted to mHandler from any thread therefore run send_sms on the UI thread,
     * where dialogs can be shown.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 does anything; all other messages are ignored.
                switch (msg.what) {
                case 1:
                    send_sms();
                    break;              
                }
            }
        };
    }

    //shows email and mobile registration alert
    public void registerDialog(){
    	AlertDialog ad = new AlertDialog.Builder(this).create();  
	    ad.setMessage(cnv.reshape(this, "کاربر گرامی، برای استفاده از این بخش باید وارد حساب خود در نرم افزار شوید، برای این منظور باید ایمیل و شماره موبایل خود را وارد نمایید. دقت کنید که ایمیل وارد شده در این بخش دقیقا باید همان ایمیلی باشد که با آن در کافه بازار عضو هستید. همچنین شماره موبایل وارد شده در این بخش برای ارسال محتوای محصولات خریداری شده به شما می باشد، لطفا در وارد کردن آن دقت فرمایید.")); 
	    ad.setTitle(cnv.reshape(this, "ورود"));
	    ad.setIcon(android.R.drawable.ic_menu_info_details);
	    ad.setButton(cnv.reshape(this,"انصراف"), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int which) {} });  
	    ad.setButton2(cnv.reshape(this,"ادامه"), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int which) {
		    	Intent myIntent = new Intent(OfflineActivity.this, RegisterActivity.class);
		    	// Starts RegisterActivity for a result with request code 0, the same code used for
		    	// every screen opened from this activity.
		    	startActivityForResult(myIntent, 0);
		      }  
	    });  
	    ad.show();
		Typeface face;
		face= Typeface.createFromAsset(getAssets(), "yekan.ttf");
		TextView textView = (TextView) ad.findViewById(android.R.id.message);
		textView.setTypeface(face);
    }

	//shows offline package market alert
    public void marketDialog(){
    	// Built like registerDialog: cancel does nothing, and confirm opens MarketActivity with
    	// request code 0.
    	AlertDialog ad = new AlertDialog.Builder(this).create();  
	    ad.setMessage(cnv.reshape(this, "کاربر گرامی برای استفاده از این قابلیت باید بسته دریافت آفلاین را از بخش فروشگاه خریداری نمایید. پس از آن، تا به اتمام رسیدن تعداد استفاده شما از این قابلیت، در هر زمان میتوانید از آن استفاده نمایید.")); 
	    ad.setTitle(cnv.reshape(this, "خرید بسته دریافت آفلاین"));
	    ad.setIcon(android.R.drawable.ic_menu_info_details);
	    ad.setButton(cnv.reshape(this,"انصراف"), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int which) {} });  
	    ad.setButton2(cnv.reshape(this,"برو به فروشگاه"), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int which) {
		    	Intent myIntent = new Intent(OfflineActivity.this, MarketActivity.class);
		    	startActivityForResult(myIntent, 0);
		      }  
	    });  
	    ad.show();
		Typeface face;
		face= Typeface.createFromAsset(getAssets(), "yekan.ttf");
		TextView textView = (TextView) ad.findViewById(android.R.id.message);
		textView.setTypeface(face);
    }
    
	//send sms area
	private void sendSMS(String phoneNumber, String message)
    {
		//display loading
		start_loading();
    	// The loading overlay is already visible here. The receiver hides it on any result code,
    	// the catch below on an exception.
    	try{
        // This action string links the PendingIntent below with the receiver's IntentFilter. Both
        // must use the same value, or send results are never delivered.
        String SENT = "SMS_SENT";
        // With request code 0 and no flags, the system reuses the matching PendingIntent from an
        // earlier send, so every send reports to the same SMS_SENT action.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
            new Intent(SENT), 0);

        //shows result of sms send event
        if(smsreceiver==null)
        registerReceiver(smsreceiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
    			//stop loading
    			stop_loading();
                // stop_loading runs before this switch, so the overlay is hidden even for result
                // codes that are not listed; those show no toast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
            			Toast.makeText(getBaseContext(), cnv.reshape(OfflineActivity.this,"پیغام شما ارسال شد. تا لحظاتی دیگر گزارش وضع هوا برای شما ارسال خواهد شد"), 
                                Toast.LENGTH_LONG).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    	Toast.makeText(getBaseContext(), "Generic failure", 
                                Toast.LENGTH_LONG).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    	Toast.makeText(getBaseContext(), "No service", 
                                Toast.LENGTH_LONG).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    	Toast.makeText(getBaseContext(), "Null PDU", 
                                Toast.LENGTH_LONG).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    	Toast.makeText(getBaseContext(), "Radio off", 
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }, new IntentFilter(SENT));

        // The scAddress is null, so the default service centre is used. The delivery intent is
        // null, so only the sent status comes back and no delivery report is received.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNumber, null, message, sentPI, null);                

        }
        catch (Exception e) {
              // Covers exceptions thrown while registering or sending, such as a missing SMS
              // permission. Failures after the message is handed to the system come back through
              // the receiver instead.
              Toast.makeText(getApplicationContext(),
                  "SMS faild, please try again later!",
                  Toast.LENGTH_LONG).show();
              stop_loading();
              e.printStackTrace();
              
          }
    }

	@Override
	public void onStart() {
		super.onStart();
		// activityStart and activityStop are paired across onStart and onStop, so the tracker
		// measures only the visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only registered once a send has happened, so the null check avoids
		// unregistering something that was never registered.
		if(smsreceiver!=null)
			unregisterReceiver(smsreceiver);
	}
	
	public void start_loading(){
		// bringToFront lifts the overlay above the buttons within its parent before the spinner
		// starts.
		loadinglayout.setVisibility(View.VISIBLE);
        loadinglayout.bringToFront();
        rotateLoading();
	}
	
	
	public void stop_loading(){
		// INVISIBLE hides the overlay but keeps its space in the layout. clearAnimation stops the
		// long rotation started by rotateLoading.
		loadinglayout.setVisibility(View.INVISIBLE);
        loading_img.clearAnimation();
        
	}
	
	/*
	 * Rotate Loading Animation image * 
	 * */
	public void rotateLoading() 
	{
	      // Rotates around the image's centre from 0 to 20000 degrees over 300000 ms, about 55.6
	      // full turns in five minutes. This keeps it spinning during any normal send.
	      RotateAnimation secanimation = new RotateAnimation(0.0f, 20000.0f, 
	      Animation.RELATIVE_TO_SELF, 0.5f, 
	      Animation.RELATIVE_TO_SELF, 0.5f);
	      // Only the last setInterpolator call takes effect, so the rotation slows down towards
	      // its end.
	      secanimation.setInterpolator(new DecelerateInterpolator());
	      secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
	      secanimation.setInterpolator(new DecelerateInterpolator());
	      secanimation.setDuration(300000);
	      // setFillAfter keeps the image at its final angle if the animation finishes before
	      // stop_loading clears it.
	      secanimation.setFillAfter(true);
	      loading_img.startAnimation(secanimation);
	}
	
	void alert(String message){
		
		// Shows a one-button help dialog whose message and title go through cnv.reshape; the
		// button only closes it.
		AlertDialog bld = new AlertDialog.Builder(this).create();
			bld.setMessage(cnv.reshape(this, message));
			bld.setTitle(cnv.reshape(this, "راهنمایی"));
			bld.setIcon(android.R.drawable.ic_menu_info_details);
			bld.setButton(cnv.reshape(this, "قبول"), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	          }
			});   	    	
			bld.show();
			Typeface face;
			face= Typeface.createFromAsset(getAssets(), "yekan.ttf");
			// As in the other dialogs, the font is applied after show(), because the message view
			// only exists from then on.
			TextView textView = (TextView) bld.findViewById(android.R.id.message);
			textView.setTypeface(face);
	}


}
