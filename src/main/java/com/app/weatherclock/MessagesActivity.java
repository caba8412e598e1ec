/*
 * Shows the stored messages returned by getNotifs in a list and offers a button that opens
 * ContactActivity after the list animation. Queued Analytics hits are dispatched as the screen is
 * created, and EasyTracker follows the activity's start and stop. An ad area is hidden when the
 * show-ad preference is 1.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

public class MessagesActivity extends Activity {
	
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	public DatabaseClass db = new DatabaseClass();
	
	TextView txt_title;
	TextView txt_title_desc;
	TextView txt_contact;
	ListView list_message;
	RelativeLayout btn_contact;
	RelativeLayout l_ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		
		// Sends locally queued Analytics hits as soon as the screen is created rather than waiting
		// for the next dispatch.
		GAServiceManager.getInstance().dispatchLocalHits();
		
		Typeface typeface = Typeface.createFromAsset(getAssets(),"yekan.ttf"); 
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_desc = (TextView) findViewById(R.id.txt_title_desc);
		txt_contact = (TextView) findViewById(R.id.txt_contact);
		list_message = (ListView) findViewById(R.id.list_message);
		btn_contact = (RelativeLayout) findViewById(R.id.contact_btn);
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
		
		txt_title.setTypeface(typeface); 
		txt_title_desc.setTypeface(typeface); 
		txt_contact.setTypeface(typeface); 
		
		txt_title.setText(cnv.reshape(MessagesActivity.this,"مرکز پیام"));
		
		txt_title_desc.setText(cnv.reshape(MessagesActivity.this,"با ما در ارتباط باشید"));
		
		txt_contact.setText(cnv.reshape(MessagesActivity.this,"ارسال پیام"));
		
		
		
		// The adapter is built once from getNotifs at creation, so messages stored later appear
		// only when the activity is created again.
		MessageAdapter itemsAdapter = 
	    		new MessageAdapter(this, R.layout.message_item_list,db.getNotifs(MessagesActivity.this));
	    
				
	    list_message.setAdapter(itemsAdapter);
	    // The divider height is given in pixels, so the gap varies with screen density.
	    list_message.setDividerHeight(15);   
	    
	    // Only the value 1 hides the ad area; any other value leaves the visibility set in the
	    // layout.
	    if(pref.getShowAd(this)==1){
	    	l_ad.setVisibility(View.GONE);
    	}
	    
	    btn_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Animation anim = AnimationUtils.loadAnimation(MessagesActivity.this,R.anim.listanim);
		    	
		    	anim.setAnimationListener(new Animation.AnimationListener() {
		    	        
		    	        @Override
		    	        public void onAnimationStart(Animation animation) {
		    	       
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationRepeat(Animation animation) {
		    	        
		    	        }
		    	        
		    	        @Override
		    	        public void onAnimationEnd(Animation animation) {
		    	        	
		    	        	
		    	        	
		    	        	// ContactActivity starts only after the animation ends, and this
		    	        	// screen stays open beneath it.
		    	        	Intent intent = new Intent(MessagesActivity.this, ContactActivity.class);
		    	        	startActivityForResult(intent, 0); 
		    	        	
		    	        		
		    	        	
		    	        }
		    	});
		    	
		    	btn_contact.startAnimation(anim); 
				
				

				
			}
		});
		
	   	
		
	  }
	
	@Override
	public void onStart() {
	 super.onStart();
	 // Paired with activityStop in onStop so the tracker sees this screen's visible span.
	 EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
		
	
	
	  
	   
	
}
