/*
 * Shows one stored message in full. The message id saved in preferences selects it, and the
 * message is marked read in the database before its title and body are loaded. All text is
 * reshaped through ConversationClass and drawn in the bundled yekan.ttf typeface. Analytics hits
 * are dispatched on create, and the tracker calls bracket the visible span in onStart and onStop.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

public class NotifContentActivity extends Activity {
	 
	RelativeLayout l_ad;
	TextView txt_title, txt_title_desc, txt_notif_content, title;
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	public DatabaseClass db = new DatabaseClass();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notif_content);
		GAServiceManager.getInstance().dispatchLocalHits();
		// The id must be stored in preferences before this activity starts; the same id drives the
		// read mark and both lookups.
		int current_notif=pref.getCurrentNotif(this);
		db.setNotifReaded(getApplicationContext(),current_notif);
		
		
		Typeface face = Typeface.createFromAsset(getAssets(),
                "yekan.ttf");
	    
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
	    txt_title=(TextView) findViewById(R.id.txt_title);
		txt_title_desc=(TextView) findViewById(R.id.txt_title_desc);
		txt_notif_content=(TextView) findViewById(R.id.txt_notif_content);
		title=(TextView) findViewById(R.id.txt_notif_title);
		
		
		txt_title.setTypeface(face);
		txt_title_desc.setTypeface(face);
		txt_notif_content.setTypeface(face);
		title.setTypeface(face);
				
		// Every visible string, including the fixed header captions, passes through reshape before
		// setText.
		txt_title.setText(cnv.reshape(this, "مرکز پیام"));
		txt_title_desc.setText(cnv.reshape(this, "با ما در ارتباط باشید"));
		
		// A stored value of 1 removes the ad container from layout; any other value leaves it as
		// inflated.
		if(pref.getShowAd(this)==1){
    		l_ad.setVisibility(View.GONE);
    	}
		
		String notif_title=db.getNotifTitle(this, current_notif);
		String notif_content=db.getNotifContent(this, current_notif);
		
		title.setText(cnv.reshape(this, notif_title));
		txt_notif_content.setText(cnv.reshape(this, notif_content));
		
		
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop are paired around the activity's visible
		// span.
		EasyTracker.getInstance(this).activityStart(this);

	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}
}
