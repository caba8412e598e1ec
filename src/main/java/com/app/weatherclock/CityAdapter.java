/*
 * Builds list rows that show city names looked up from the city ids in values, and runs one of
 * several actions when a row is tapped. A tap plays an animation, and when it ends the stored
 * city-add mode decides the action. The city is either added through WeatherClass or saved as the
 * time, market or offline city, and results go out as empty messages to other activities' static
 * handlers. The click flag is shared by every row and blocks further taps from the animation's
 * start until a branch resets it or this class's handler receives message 1.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<String> {
	
    Context context;
    int layoutResourceId;
    /**
     * Result of the last checkCity call, written only in mode 0.
     */
    public boolean city_status;
    /**
     * Static, so each new adapter replaces it; message 1 sent here re-enables taps only on the
     * adapter created last.
     */
    public static Handler mHandler;
    /**
     * True while taps are accepted; shared by all rows of this adapter, so one pending tap blocks
     * the whole list.
     */
    public boolean click = true;
   
 
    
    ArrayList<String> values = new ArrayList<String>();
    public ArrayList<String> locations = new ArrayList<String>();
    
	public PrefClass pref = new PrefClass();
    
 
    public CityAdapter(Context context, int layoutResourceId,
            ArrayList<String> values) {
        super(context, layoutResourceId, values);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.values = values;
        // new Handler() binds to the calling thread's Looper, so the adapter must be built on a
        // thread that has one, such as the main thread.
        initHandler();
    }
 
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is not used, so each row gets its
        // own listeners bound to its own text and icon views.
        final View row = inflater.inflate(layoutResourceId, parent, false);
        
        final TextView textView = (TextView) row.findViewById(R.id.city_item);
        final ImageView imageView = (ImageView) row.findViewById(R.id.province_item_icon);
        
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"yekan.ttf"); 
        textView.setTypeface(typeface); 
        
    	ConversationClass cnv = new ConversationClass();
    	DatabaseClass db = new DatabaseClass();
    	// Each entry of values must parse as an int; a non-numeric entry throws
    	// NumberFormatException here.
    	String cityname=cnv.reshape(context, db.getCityName(context,Integer.parseInt(values.get(position))));   
    	
    	textView.setText(cityname);
    	// The tag keeps the raw id string, which the tap handler reads back instead of the
    	// position.
    	textView.setTag(values.get(position));
    	
    	row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(click){
					Animation anim = AnimationUtils.loadAnimation(context,R.anim.listanim);
					
					
					final ConversationClass cnv = new ConversationClass();
					
			    	// Sent before the animation runs and without a null check, so CityActivity
			    	// must already have set its handler.
			    	CityActivity.mHandler.sendEmptyMessage(4);
					
					anim.setAnimationListener(new Animation.AnimationListener() {
		    	        
		    	        @Override
		    	        public void onAnimationStart(Animation animation) {
		    	        	click=false;
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationRepeat(Animation animation) {
		    	        
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationEnd(Animation animation) {
		    	        	
		    	        	
		    	        	// getCityAdd is read again in each else-if; a value outside 0 to 3
		    	        	// does nothing and leaves click false until message 1 arrives.
		    	        	if(pref.getCityAdd(context)==0 ){
		    	        		if(pref.isOnline(context)){
				    	        	
		    	        			DatabaseClass db = new DatabaseClass();
		    	        			String id = textView.getTag().toString();
		    	        			city_status = db.checkCity(context,Integer.parseInt(id));
			    	            	// Only a city that checkCity reports false for is added: for
			    	            	// id 12 with checkCity false the row gets the success icon,
			    	            	// updateCity(context, 12, 1) runs and message 2 is sent, while
			    	            	// click stays false.
			    	            	if(!city_status){
			    	            		
			    	            		imageView.setImageResource(R.drawable.ic_success);
			    	            		WeatherClass weather = new WeatherClass();
			    	            		weather.updateCity(context,Integer.parseInt(id), 1);
						  				CityActivity.mHandler.sendEmptyMessage(2);  
			    	            	}else{
			    	            		CityActivity.mHandler.sendEmptyMessage(5);
			        	        		click=true;
			    	            	}
		    	        			
		    	        		}else{
		    	        			Toast.makeText(context,cnv.reshape(context,"اتصال اینترنتی یافت نشد"),Toast.LENGTH_LONG).show();
		    	        			click=true;
		    	        		}
		    	        		
		    	        	}else if(pref.getCityAdd(context)==1){
		    	        		// The mode is reset to 0 first, so the next tap adds a city again
		    	        		// unless the mode is set anew.
		    	        		pref.setCityAdd(context,0);
		    	        		String id = textView.getTag().toString();
		    	        		pref.setTimeCity(context,Integer.parseInt(id));
		    	        		
		    	        		// Each notify is null-checked and caught on its own, so a missing
		    	        		// or failing screen does not stop the ones after it.
		    	        		if(TimeMachineActivity.mHandler!=null){
	    		    	        	try {
	    		    	        		TimeMachineActivity.mHandler.sendEmptyMessage(1);
	    		    	        	 
	    		    	          } catch (Exception e) {
	    		    	                e.printStackTrace();
	    		    	                
	    		    	          }

			    	        	}
		    	        		
		    	        		if(ProvinceActivity.mHandler!=null){
	    		    	        	try {
	    		    	        		ProvinceActivity.mHandler.sendEmptyMessage(2);
	    		    	        	 
	    		    	          } catch (Exception e) {
	    		    	                e.printStackTrace();
	    		    	                
	    		    	          }

			    	        	}
		    	        		
		    	        		if(CityActivity.mHandler!=null){
	    		    	        	try {
	    		    	        		CityActivity.mHandler.sendEmptyMessage(6);
	    		    	          } catch (Exception e) {
	    		    	                e.printStackTrace();
	    		    	          }

			    	        	}
		    	        		
		    	        		
		    	        		
			    	        	
		    	        	}else if(pref.getCityAdd(context)==2){
		    	        		pref.setCityAdd(context,0);
		    	        		String id = textView.getTag().toString();
		    	        		pref.setMarketCity(context,Integer.parseInt(id));
		    	        		// These handlers are used without null checks, and the cast below
		    	        		// needs context to be an Activity or it throws ClassCastException.
		    	        		MarketActivity.mHandler.sendEmptyMessage(6);
		    	        		ProvinceActivity.mHandler.sendEmptyMessage(2);
			    	        	((Activity) context).finish();
		    	        	}else if(pref.getCityAdd(context)==3){
		    	        		pref.setCityAdd(context,0);
		    	        		String id = textView.getTag().toString();
		    	        		pref.setOfflineCity(context,Integer.parseInt(id));
		    	        		// Same steps as mode 2, but the offline city is stored and
		    	        		// OfflineActivity is notified instead.
		    	        		OfflineActivity.mHandler.sendEmptyMessage(1);
		    	        		ProvinceActivity.mHandler.sendEmptyMessage(2);
			    	        	((Activity) context).finish();
                            }

		    	        }
					});	
			    	
			    	row.startAnimation(anim);
				}
					
				
				
				
					
		            
    				
			}
		});
    	
        return row;
    }
	
	private void initHandler() {

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:

					click_on();
					break;
				default:
					break;

				}
			}

		};
	}//end initHandler

	/**
	 * Re-enables taps; reached through the handler on message 1.
	 */
	public void click_on() {
		
		click=true;
	
	
	}
	
}
