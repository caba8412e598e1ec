/*
 * Looks up the city ids of the province stored in preferences and hands them to CityAdapter. The
 * adapter and other code reach this screen only through the static mHandler, whose codes show or
 * hide the loading overlay, show a toast or close the screen.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Lists the cities of the selected province. What a tap does is up to CityAdapter; this screen
 * shows the loading overlay and messages it is sent.
 */
public class CityActivity extends Activity {
	/**
	 * 1 fetch failed, 2 fetch started, 3 fetch over, 4 row tapped (nothing to do), 5 city already
	 * a place, 6 close.
	 */
	public static Handler mHandler;
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	public DatabaseClass db = new DatabaseClass();
	ListView list_city;
	RelativeLayout loadinglayout;
	ImageView loading_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// A row tap posts to the handler, so it exists before the rows.
		initHandler();
		
		list_city = (ListView) findViewById(R.id.list_city);
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		
		// getCities returns the ids as strings ordered by id; an unknown province gives an empty
		// list and an empty screen.
		CityAdapter adapter = new CityAdapter(CityActivity.this, R.layout.city_item_list, db.getCities(CityActivity.this, pref.getSelectedProvince(CityActivity.this)));
		list_city.setAdapter(adapter);
	}
	
	public void start_loading(){
		loadinglayout.setVisibility(View.VISIBLE);
		loadinglayout.bringToFront();
		// Spins the icon about its centre, long enough to outlast any fetch.
		RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		secanimation.setInterpolator(new DecelerateInterpolator());
		// Turns 20000 degrees over 300000 ms. Because fill-after is set, the icon keeps its last
		// angle until stop_loading clears the animation.
		secanimation.setDuration(300000);
		secanimation.setFillAfter(true);
		loading_img.startAnimation(secanimation);
	}
	
	public void stop_loading(){
		// INVISIBLE keeps the overlay's space in the layout; the next start_loading brings the
		// overlay to the front again.
		loadinglayout.setVisibility(View.INVISIBLE);
		loading_img.clearAnimation();
	}
	
	private void initHandler() {
		// Replaced on every onCreate, so messages go to the newest CityActivity. The no-argument
		// Handler is bound to the looper of the thread that creates it, here the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Code 1 also hides the overlay, so a failed fetch does not leave it spinning.
					stop_loading();
					Toast.makeText(CityActivity.this, cnv.reshape(CityActivity.this, "مشکلی پیش آمده است"), Toast.LENGTH_LONG).show();
					break;
				case 2:
					start_loading();
					break;
				case 3:
					stop_loading();
					break;
				case 5:
					Toast.makeText(CityActivity.this, cnv.reshape(CityActivity.this, "این شهر قبلا به مکانهای شما اضافه شده است"), Toast.LENGTH_LONG).show();
					break;
				case 6:
					finish();
					break;
				default:
					break;
				}
			}
		};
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
