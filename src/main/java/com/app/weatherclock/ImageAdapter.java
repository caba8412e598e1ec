/*
 * Serves the help pager's pages from a fixed array of drawables. instantiateItem makes an
 * ImageView for a position and adds it to the pager, destroyItem removes it, and the view itself
 * is the key that isViewFromObject compares.
 */
package com.app.weatherclock;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of the help pager: one image per page, help_1 to help_11. Page index 10 is the last.
 */
public class ImageAdapter extends PagerAdapter {
	
	Context context;
	private int[] images = new int[] {
			R.drawable.help_1, R.drawable.help_2, R.drawable.help_3, R.drawable.help_4,
			R.drawable.help_5, R.drawable.help_6, R.drawable.help_7, R.drawable.help_8,
			R.drawable.help_9, R.drawable.help_10, R.drawable.help_11
	};
	
	public ImageAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// The count follows the array, so adding a drawable adds a page.
		return images.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Comparing identity works because instantiateItem returns the view it added.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(images[position]);
		container.addView(imageView, 0);
		return imageView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}
}
