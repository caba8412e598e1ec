/*
 * Lets the user pick whether text is reshaped by showing the same sample twice: once through
 * ConversationClass.reshape with the mode forced to 1, and once untouched. Because reshape reads
 * the stored mode, onCreate swaps the preference in and out around that one call. A tap on either
 * box runs choose, which stores the picked mode only when the press animation ends and then hands
 * over to HelpActivity.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows a sample line joined (reshape 1) and plain (reshape 0). The line the user taps sets the
 * reshape mode, then HelpActivity opens and this screen finishes.
 */
public class ReshapeActivity extends Activity {
	
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	
	TextView txt_reshape;
	TextView txt_nonreshape;
	TextView txt_reshape_desc;
	RelativeLayout reshape_on;
	RelativeLayout reshape_off;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reshape);
		
		txt_reshape = (TextView) findViewById(R.id.txt_reshape);
		txt_nonreshape = (TextView) findViewById(R.id.txt_nonreshape);
		txt_reshape_desc = (TextView) findViewById(R.id.txt_reshape_desc);
		reshape_on = (RelativeLayout) findViewById(R.id.reshape_on);
		reshape_off = (RelativeLayout) findViewById(R.id.reshape_off);
		
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		txt_reshape.setTypeface(face);
		txt_nonreshape.setTypeface(face);
		txt_reshape_desc.setTypeface(face);
		
		String sample = "به هواشناس خوش آمدید";
		
		// The joined form is made with reshape set to 1; the stored mode is put back after.
		int reshape = pref.getReshape(ReshapeActivity.this);
		// Example: with a stored mode of 0, the mode is 1 just for the next call and is 0 again
		// right after, so leaving this screen without a choice keeps the earlier setting.
		pref.setReshape(ReshapeActivity.this, 1);
		txt_reshape.setText(cnv.reshape(ReshapeActivity.this, sample));
		pref.setReshape(ReshapeActivity.this, reshape);
		
		// The plain form is the text as it is.
		txt_nonreshape.setText(sample);
		
		// This prompt is shaped with the restored mode, not the forced one.
		txt_reshape_desc.setText(cnv.reshape(ReshapeActivity.this, "کدام یک از دو متن زیر درست نمایش داده می شود؟"));
		
		reshape_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(reshape_on, 1);
			}
		});
		
		reshape_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(reshape_off, 0);
			}
		});
	}
	
	/**
	 * After the press animation, stores the reshape mode and moves on to the help screen.
	 */
	void choose(View btn, final int reshape) {
		// btn is the box that was tapped; the animation plays on it while the preference still
		// holds the old value.
		Animation anim = AnimationUtils.loadAnimation(ReshapeActivity.this, R.anim.listanim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				pref.setReshape(ReshapeActivity.this, reshape);
				Intent intent = new Intent(ReshapeActivity.this, HelpActivity.class);
				startActivity(intent);
				// finish removes this screen from the back stack, so going back from HelpActivity
				// does not return here.
				finish();
			}
		});
		btn.startAnimation(anim);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
