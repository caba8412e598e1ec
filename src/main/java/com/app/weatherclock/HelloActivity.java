/*
 * Splash screen that prepares the local database on the first launch and then opens the next
 * screen while a loading image rotates. When the stored database flag is 0, create_database runs
 * createDatabase in the background. Its result decides whether the flag is saved before
 * ReshapeActivity opens. Otherwise the firstrun flag chooses between ReshapeActivity and
 * MainActivity.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class HelloActivity extends Activity {
	
	public PrefClass pref = new PrefClass();
	
	public ImageView loading_img;
	
	public int firstrun;
	public int database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);
		
		loading_img = (ImageView) findViewById(R.id.loading_img);
		
		
		
		
		// Read on every launch but consulted only when the database flag is nonzero.
		firstrun=pref.getfirstrun(HelloActivity.this);
		
		database = pref.getDatabase(HelloActivity.this);
		
		if(database == 0){
			
			
			
			// The task's work runs off the main thread; onPostExecute then runs on the main
			// thread, where starting an activity is allowed.
			new create_database(){
	            @Override
	            protected void onPreExecute() {
	                super.onPreExecute();
	                	
	                
	            }
	 
	            @Override
	            protected void onPostExecute(Boolean result) {
	                
	            	try {
	    		          
	            		// The database flag is set only when createDatabase did not throw, so a
	            		// failed creation is tried again on the next launch.
	            		if(result){
	            			pref.setDatabase(HelloActivity.this);
	            		}
	            		Intent intent = new Intent(HelloActivity.this, ReshapeActivity.class);
						startActivityForResult(intent, 0);
	    		          
	    		    } catch (Exception e) {
	    		          e.printStackTrace();
	    		    }
	            	
	                
	            }
	        }.execute();
			
			
			
		}else{
			
			try {
	          
				// firstrun 0 sends the user to ReshapeActivity, and any other value goes straight
				// to MainActivity.
				if(firstrun==0){
					
					Intent intent = new Intent(HelloActivity.this, ReshapeActivity.class);
					startActivityForResult(intent, 0);
					
				}else{
					
					
				    loading_img.clearAnimation();
				    
					Intent intent = new Intent(HelloActivity.this, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in
					// the task instead of stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 0);
					
				}
	         
	          } catch (Exception e) {
	                e.printStackTrace();
	          }
			
		}
		
		  try {    
			  // The pivot is the view's centre; 20000 degrees over 300000 ms is about 55.6 turns
			  // in five minutes.
			  RotateAnimation secanimation = new RotateAnimation(0, 20000,RotateAnimation.RELATIVE_TO_SELF,.5f,RotateAnimation.RELATIVE_TO_SELF,.5f);  
		        secanimation.setInterpolator(new DecelerateInterpolator()); 
		        secanimation.setInterpolator(new AccelerateDecelerateInterpolator()); 
		        // Each setInterpolator replaces the previous one, so the DecelerateInterpolator
		        // set last is the one used, slowing the spin toward its end.
		        secanimation.setInterpolator(new DecelerateInterpolator());      
		        secanimation.setDuration(300000);
		        secanimation.setFillAfter(true);
		        loading_img.startAnimation(secanimation);
			  
		  }catch(Exception e){
			  e.printStackTrace();
		  } 
		 
	}
	
	/**
	 * Exceptions are printed, and the result is false when createDatabase threw.
	 */
	public class create_database extends AsyncTask<Void, Integer, Boolean> {
		 
        /**
         * Runs on a background thread, so createDatabase must not touch views; it receives the
         * activity as its Context.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
        	
        	 try {    
       		  
       		  DatabaseClass db = new DatabaseClass();
    		  db.createDatabase(HelloActivity.this);
    	        
       		  
       		  
       		  
       	  }catch(Exception e){
       		  e.printStackTrace();
       		  return false;
       	  } 
            
            return true;
        }
        
	}
}
