package com.app.weatherclock;

import android.app.Activity;
import android.os.Handler;

// SKELETON: to be filled in.
public class ProvinceActivity extends Activity {
	public static Handler mHandler;
}
