/*
 * Exercises TimeMachineActivity with city 1 installed; setUp presses start so the Persian date
 * picker shows today's date. Tests press the picker arrows a number of times, settle, and confirm
 * the date, which opens ProvinceActivity with city-add mode 1. Instead of going through that
 * screen, they store the time city in PrefClass and send message 1 to the activity's static
 * mHandler, which makes it look up that day's weather from the ServerStub. Expected values come
 * from the sample data and pass through ConversationClass.reshape.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The time machine, from the date picker to the stand-in's answer for that day and city. */
@RunWith(RobolectricTestRunner.class)
public class TimeMachineTest {
	private Context ctx;
	private TimeMachineActivity a;
	private final PrefClass pref = new PrefClass();
	private final ConversationClass cnv = new ConversationClass();

	@Before
	public void setUp() throws Exception {
		ctx = TestSupport.install(1);
		a = Robolectric.buildActivity(TimeMachineActivity.class).setup().get();
		click(R.id.start_btn, 1);
	}

	/**
	 * All presses happen before a single settle, so repeated taps don't each wait for the app.
	 */
	private void click(int id, int times) {
		for (int i = 0; i < times; i++)
			a.findViewById(id).performClick();
		TestSupport.settle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void chooseCity(int id) {
		pref.setTimeCity(ctx, id);
		// mHandler is static, so the message reaches the activity built in setUp and triggers the
		// lookup without the trip through ProvinceActivity.
		TimeMachineActivity.mHandler.sendEmptyMessage(1);
		TestSupport.settle();
	}

	@Test
	public void startShowsPickerOnToday() {
		assertEquals(View.VISIBLE, a.findViewById(R.id.picker).getVisibility());
		assertEquals(cnv.reshape(ctx, String.valueOf(a.current_year)), text(R.id.year_txt));
		assertEquals(cnv.reshape(ctx, a.current_month), text(R.id.month_txt));
		assertEquals(cnv.reshape(ctx, String.valueOf(a.current_day)), text(R.id.day_txt));
		CalendarTool cal = new CalendarTool();
		cal.setIranianDate(a.current_year, a.getMonthValue(a.current_month), a.current_day);
		// Converting the picker's Iranian date back with CalendarTool must give today's Gregorian
		// date in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), cal.getGDate("/"));
	}

	@Test
	public void pickerStopsAtItsBounds() {
		// 65 ups and then one down show current_year + 59, so the year stops at current_year + 60;
		// the single down proves the cap was hit rather than passed.
		click(R.id.year_up, 65);
		click(R.id.year_down, 1);
		assertEquals(cnv.reshape(ctx, String.valueOf(a.current_year + 59)), text(R.id.year_txt));
		// 13 ups from any month end on the last month, so months stop at 12 rather than wrapping.
		click(R.id.month_up, 13);
		assertEquals(cnv.reshape(ctx, "اسفند"), text(R.id.month_txt));
		// 35 downs from any day end on day 1, so days don't wrap either.
		click(R.id.day_down, 35);
		assertEquals(cnv.reshape(ctx, "1"), text(R.id.day_txt));
	}

	@Test
	public void chosenDayAndCityShowTheirWeather() {
		// Farvardin 1 falls in March: Tehran's sample month is rainy, 10.9 deg C, 4.1 m/s, 0.5, 0.42.
		click(R.id.month_down, 12);
		// Together with the 12 month downs, 31 day downs put the picker on month 1, day 1,
		// whatever today is.
		click(R.id.day_down, 31);
		// Both units are set to 2 before confirming, so the results show Fahrenheit and miles per
		// hour.
		pref.setUnit(ctx, 2);
		pref.setSpeedUnit(ctx, 2);
		click(R.id.btn_picker_yes, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProvinceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, pref.getCityAdd(ctx));

		chooseCity(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.w_layout).getVisibility());
		assertEquals(cnv.reshape(ctx, "تهران"), text(R.id.txt_city_name));
		assertEquals(cnv.reshape(ctx, "فروردین"), text(R.id.txt_month_name));
		assertEquals(cnv.reshape(ctx, "بارانی"), text(R.id.txt_perceip));
		// 10.9 C is 51.62 F, shown as 52.
		assertEquals("52", text(R.id.txt_day_temp));
		assertEquals("F", text(R.id.txt_unit));
		// 4.1 m/s is about 9.17 mph and shows as 9; humidity 0.5 shows as 50% and cloud cover 0.42
		// as 42.
		assertEquals(cnv.reshape(ctx, "9 مایل در ساعت"), text(R.id.txt_wind));
		assertEquals(cnv.reshape(ctx, "50%"), text(R.id.txt_humidity));
		assertEquals(cnv.reshape(ctx, "42 درصد"), text(R.id.txt_cloud));

		// Retry returns to the start state: the start button is shown, and the results and the
		// retry button are hidden.
		click(R.id.retry_btn, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_btn).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.w_layout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.retry_btn).getVisibility());
	}

	@Test
	public void errorAnswerGivesProblemToast() {
		// Mashhad (3) is in the city list but not in the stand-in's data: an unknown position.
		chooseCity(3);
		// City 3 gets an error answer, so only the problem toast shows and the result layout stays
		// hidden.
		assertEquals(cnv.reshape(ctx, "مشکلی پیش آمده است"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.w_layout).getVisibility());
	}

	@Test
	public void failedLookupAfterAGoodOneShowsNoOldResultAndStartComesBack() {
		// A good lookup comes first, then a failed one for city 3; the failure must not leave the
		// earlier result, the loading view or a hidden start button behind.
		chooseCity(1);
		click(R.id.retry_btn, 1);
		click(R.id.start_btn, 1);
		chooseCity(3);
		assertEquals(cnv.reshape(ctx, "مشکلی پیش آمده است"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.w_layout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_btn).getVisibility());
	}
}
