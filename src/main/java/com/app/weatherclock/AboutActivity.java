/*
 * Shows a title and a description in the bundled font, passes both texts through
 * ConversationClass.reshape, and reports the screen's start and stop to the analytics tracker.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * About: the app's name and a short text about it.
 */
public class AboutActivity extends Activity
{
	public ConversationClass cnv=new ConversationClass();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Typeface face=Typeface.createFromAsset(getAssets(),"yekan.ttf");

		TextView txt_title=(TextView)findViewById(R.id.txt_title);
		TextView txt_title_desc=(TextView)findViewById(R.id.txt_title_desc);
		txt_title.setTypeface(face);
		txt_title_desc.setTypeface(face);

		// reshape reads the user's setting, so these texts follow that setting each time the
		// screen is created.
		txt_title.setText(cnv.reshape(this,"هواشناس"));
		txt_title_desc.setText(cnv.reshape(this,"هواشناس وضعیت آب و هوای شهرهای ایران را روی یک ساعت نشان می دهد: دما و وضعیت هوا در دوازده ساعت آینده، پیش بینی هفت روز آینده، ماشین زمان برای هر تاریخ دلخواه و دریافت اطلاعات آب و هوا با پیامک بدون نیاز به اینترنت."));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop, so the tracker counts only the time the screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
