package com.app.weatherclock;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		HelloActivity a = Robolectric.buildActivity(HelloActivity.class).setup().get();
		assertNotNull(Typeface.createFromAsset(a.getAssets(), "yekan.ttf"));
		assertEquals(R.drawable.rain, a.getResources().getIdentifier("rain", "drawable", a.getPackageName()));
	}
}
