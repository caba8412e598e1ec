/*
 * Shows the province list from DatabaseClass and coordinates with ProvinceAdapter through static
 * Handlers. onResume tells the adapter to accept taps again, and the static mHandler here lets
 * another component close this screen by sending message 2.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Lists the provinces; tapping one opens its cities in CityActivity.
 */
public class ProvinceActivity extends Activity {
	/**
	 * Message 2 closes this screen (a city has been chosen).
	 */
	public static Handler mHandler;
	public DatabaseClass db = new DatabaseClass();
	ListView list_province;
	/**
	 * False until the first onResume has passed.
	 */
	boolean resumed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		// The handler is created on the main thread in onCreate, so its messages are handled
		// there; each new instance of this screen replaces the static reference.
		initHandler();
		
		list_province = (ListView) findViewById(R.id.list_province);
		ProvinceAdapter adapter = new ProvinceAdapter(ProvinceActivity.this, R.layout.province_item_list, db.getProvinces(ProvinceActivity.this));
		list_province.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Back in front (e.g. from CityActivity): the adapter blocked taps after the first one,
		// so they are allowed again.
		if(resumed){
			ProvinceAdapter.mHandler.sendEmptyMessage(1);
		}
		resumed = true;
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages other than 2 are ignored.
				switch (msg.what) {
				case 2:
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
