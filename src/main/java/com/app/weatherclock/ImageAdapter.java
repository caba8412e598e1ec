package com.app.weatherclock;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

// SKELETON: to be filled in.
public class ImageAdapter extends PagerAdapter {
	public ImageAdapter(Context context) {}
	@Override public int getCount() { return 0; }
	@Override public boolean isViewFromObject(View view, Object object) { return view == object; }
}
