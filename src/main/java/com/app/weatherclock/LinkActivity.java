/*
 * Shows the page at the stored link in a WebView with JavaScript enabled, covering it with a
 * spinning loading layer until a page finishes. When a page finishes, the layer is hidden and
 * queued Google Analytics hits are sent. EasyTracker is started and stopped with the activity. The
 * back button plays the list animation, then closes this screen and opens MainActivity.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

public class LinkActivity extends Activity {
	
	WebView webview;
	RelativeLayout backbtn;
	TextView txtback;
	public ConversationClass cnv = new ConversationClass();
	public PrefClass pref = new PrefClass();
	RelativeLayout loadinglayout;
	
	ImageView loading_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link);
		
		webview = (WebView) findViewById(R.id.webView);
		
		backbtn = (RelativeLayout) findViewById(R.id.back_btn);
		txtback = (TextView) findViewById(R.id.txt_add);
		
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		
		
		
		Typeface typeface = Typeface.createFromAsset(getAssets(),"yekan.ttf"); 
		txtback.setTypeface(typeface); 
		
		txtback.setText(cnv.reshape(LinkActivity.this,"بازگشت"));
		
		// The overlay is shown before loading starts, so the page stays covered until
		// onPageFinished.
		start_loading();
		
		webview.getSettings().setJavaScriptEnabled(true);
		// loadUrl returns before the page loads, so the client set next still receives
		// onPageFinished for this load.
		webview.loadUrl(pref.getLink(this));
		
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
		   
			    // onPageFinished can fire for each page or redirect; stop_loading only hides the
			    // layer and clears the animation, so calling it again changes nothing.
			    stop_loading();
			    
			    GAServiceManager.getInstance().dispatchLocalHits();
			}
			
		});
		
		
		  backbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		
			  
					Animation anim = AnimationUtils.loadAnimation(LinkActivity.this,R.anim.listanim);
	  		    	
					anim.setAnimationListener(new Animation.AnimationListener() {
	  		    	        
	  		    	        @Override
	  		    	        public void onAnimationStart(Animation animation) {
	  		    	       
	  		    	        }
	  		    	        
	  		    	        @Override
	  		    	        public void onAnimationRepeat(Animation animation) {
	  		    	        
	  		    	        }
	  		    	        
	  		    	        @Override
	  		    	        public void onAnimationEnd(Animation animation) {
	  		    	        	
	  		    	        	// finish is called before MainActivity starts, so this screen is
	  		    	        	// not kept under it.
	  		    	        	finish();
	  		    	    		Intent intent = new Intent(LinkActivity.this, MainActivity.class);
	  		    	    		startActivityForResult(intent, 0);
	  		    	        	
	  		    	        		
	  		    	        	
	  		    	        }
	  		    	});
	  		    	
					backbtn.startAnimation(anim); 
	  		    	
	  		      
			  
				}
				
		   
		   });
		  
		  
		
	}

	public void rotateLoading(){
		  
			  // The pivot is the centre; 20000 degrees over 300000 ms averages about 66.7 degrees
			  // per second, and the last setInterpolator call decides the easing.
			  RotateAnimation secanimation = new RotateAnimation(0, 20000,RotateAnimation.RELATIVE_TO_SELF,.5f,RotateAnimation.RELATIVE_TO_SELF,.5f);  
		        secanimation.setInterpolator(new DecelerateInterpolator()); 
		        secanimation.setInterpolator(new AccelerateDecelerateInterpolator()); 
		        secanimation.setInterpolator(new DecelerateInterpolator());      
		        secanimation.setDuration(300000);
		        secanimation.setFillAfter(true);
		        loading_img.startAnimation(secanimation);
		  
	  }//end rotateLoading
	
	public void start_loading(){
		loadinglayout.setVisibility(View.VISIBLE);
		// bringToFront puts the overlay above its siblings, including the WebView, in the parent
		// layout.
		loadinglayout.bringToFront();
		rotateLoading();
	}
	
	public void stop_loading(){
		loadinglayout.setVisibility(View.INVISIBLE);
		// Clearing the animation stops the rotation, so a later start_loading begins a fresh one.
		loading_img.clearAnimation();
	}
	
	@Override
	public void onStart() {
	 super.onStart();
	 // Paired with activityStop in onStop so the tracker sees when this screen is shown and left.
	 EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	
}
