/*
 * Checks WeekActivity for city 1 after TestSupport installs it with the sample weather. The main
 * test opens the week from the main screen's button and builds it with TestSupport.front(). It
 * compares the seven day rows with day names and day numbers that PersianDate computes from the
 * Gregorian date, and checks the detail panel a tapped row opens. Other tests build the activity
 * directly to check day names under a Persian default locale, a current city without weather, and
 * the loading timeout.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The week screen, opened from the main screen, for Tehran. */
@RunWith(RobolectricTestRunner.class)
public class WeekTest {
	/**
	 * Row views in display order: index 0 is today and index 6 is six days ahead.
	 */
	private static final int[] NAME = {R.id.txt_day1_name, R.id.txt_day2_name, R.id.txt_day3_name,
			R.id.txt_day4_name, R.id.txt_day5_name, R.id.txt_day6_name, R.id.txt_day7_name};
	private static final int[] DAYNUM = {R.id.txt_day1_daynum, R.id.txt_day2_daynum, R.id.txt_day3_daynum,
			R.id.txt_day4_daynum, R.id.txt_day5_daynum, R.id.txt_day6_daynum, R.id.txt_day7_daynum};
	private static final int[] TEMP = {R.id.day1_txt, R.id.day2_txt, R.id.day3_txt, R.id.day4_txt,
			R.id.day5_txt, R.id.day6_txt, R.id.day7_txt};

	private WeekActivity week;

	private String text(int id) {
		return ((TextView) week.findViewById(id)).getText().toString();
	}

	@Test
	public void sevenDaysAndATappedDaysDetails() throws Exception {
		Context ctx = TestSupport.install(1);
		ConversationClass cnv = new ConversationClass();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		main.findViewById(R.id.week_btn).performClick();
		week = TestSupport.front();

		// Tehran's days from today: maxima 24, 25, 26, 24, 25, 26, 24
		String[] temps = {"24", "25", "26", "24", "25", "26", "24"};
		Calendar day = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		for (int i = 0; i < 7; i++) {
			String date = format.format(day.getTime());
			// Row 0 carries the label for today rather than a weekday name.
			String name = i == 0 ? "امروز" : PersianDate.getShamsiDayName(date);
			assertEquals(cnv.reshape(ctx, name), text(NAME[i]));
			assertEquals(cnv.reshape(ctx, PersianDate.getShamsiday(date)), text(DAYNUM[i]));
			assertEquals(temps[i], text(TEMP[i]));
			day.add(Calendar.DATE, 1);
		}
		assertEquals("C", text(R.id.txt_unit_day1));
		ImageView icon = (ImageView) week.findViewById(R.id.day2_icon);
		// The shadow drawable keeps the resource it was created from, which tells which icon was
		// set.
		assertEquals(R.drawable.partlycloudy, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, week.findViewById(R.id.l_day7).getVisibility());
		assertEquals(cnv.reshape(ctx, "تهران"), text(R.id.txt_city_name));

		// tomorrow: 0.05, 0.35, 3.2 m/s
		week.findViewById(R.id.l_day2).performClick();
		View info = week.findViewById(R.id.day_info_layout);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(cnv.reshape(ctx, "احتمال بارش باران: 5 درصد"), text(R.id.txt_hr_per));
		assertEquals(cnv.reshape(ctx, "میزان رطوبت هوا: 35 درصد"), text(R.id.txt_hr_hum));
		// 3.2 m/s × 3.6 is 11.52 km/h, shown as 12; 0.05 and 0.35 show as 5 and 35 percent.
		assertEquals(cnv.reshape(ctx, "سرعت باد: 12 کیلومتر در ساعت"), text(R.id.txt_hr_wind));
		week.findViewById(R.id.close_btn).performClick();
		assertEquals(View.INVISIBLE, info.getVisibility());
	}

	@Test
	public void persianLocaleStillGivesPersianDayNames() throws Exception {
		Context ctx = TestSupport.install(1);
		// The default locale is saved and restored in finally, so later tests keep their own
		// locale even when an assert fails.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("fa", "IR"));
		try {
			week = Robolectric.buildActivity(WeekActivity.class).setup().get();
			TestSupport.settle();
			// by Calendar.DAY_OF_WEEK, Sunday first
			String[] names = {"یکشنبه", "دو شنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه", "شنبه"};
			Calendar day = Calendar.getInstance();
			// Starts at 1 because row 0 shows the today label; names are indexed by DAY_OF_WEEK -
			// 1, so Saturday, which is 7, gives the last name.
			for (int i = 1; i < 7; i++) {
				day.add(Calendar.DATE, 1);
				assertEquals(new ConversationClass().reshape(ctx, names[day.get(Calendar.DAY_OF_WEEK) - 1]), text(NAME[i]));
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void cityWithoutWeekDataShowsTheScreen() throws Exception {
		Context ctx = TestSupport.install(1);
		// Set after install, so the week opens for a city with no stored data and must still drop
		// its loading layout and show the city name.
		new PrefClass().setCurrentCity(ctx, 2); // Isfahan: no weather stored
		week = Robolectric.buildActivity(WeekActivity.class).setup().get();
		TestSupport.settle();
		assertEquals(View.INVISIBLE, week.findViewById(R.id.loadin_layout).getVisibility());
		assertEquals(new ConversationClass().reshape(ctx, "اصفهان"), text(R.id.txt_city_name));
	}

	@Test
	public void loadingOverTenSecondsEnds() throws Exception {
		Context ctx = TestSupport.install(1);
		ActivityController<WeekActivity> controller = Robolectric.buildActivity(WeekActivity.class);
		week = controller.get();
		// Holding the activity's monitor during setup and an 11 s clock advance keeps loading from
		// finishing, so the 10 s timeout fires first; after release, settling lets the toast and
		// the hidden loading layout be checked.
		synchronized (week) { // dayTemp waits for the activity: loading outlasts the timeout
			controller.setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		}
		TestSupport.settle();
		assertEquals(View.INVISIBLE, week.findViewById(R.id.loadin_layout).getVisibility());
		assertEquals(new ConversationClass().reshape(ctx, "بارگذاری اطلاعات زیاد طول کشید! لطفا دوباره تلاش نمایید"), ShadowToast.getTextOfLatestToast());
	}
}
