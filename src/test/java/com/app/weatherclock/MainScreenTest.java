/*
 * Opens MainActivity with two places installed and checks what it shows: the Shamsi date, the
 * current city's values converted and rounded, and twelve hourly temperatures on a twelve-position
 * dial. Other tests cover the hour detail panel, switching city from the drawer, updating every
 * place, the share limit and its store dialog, the warning for stale data, and the clock timer
 * stopping on destroy. The expected numbers follow from the weather the server returns for each
 * city.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its hours, drawer, update and share, with Tehran (1, current) and Isfahan (2) as places. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	// the dial's hour positions 1-12
	private static final int[] TXT = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4, R.id.txt_5, R.id.txt_6,
			R.id.txt_7, R.id.txt_8, R.id.txt_9, R.id.txt_10, R.id.txt_11, R.id.txt_12};
	/**
	 * Icon views, in the same dial order as TXT.
	 */
	private static final int[] ICO = {R.id.clk_ico_1, R.id.clk_ico_2, R.id.clk_ico_3, R.id.clk_ico_4,
			R.id.clk_ico_5, R.id.clk_ico_6, R.id.clk_ico_7, R.id.clk_ico_8, R.id.clk_ico_9, R.id.clk_ico_10,
			R.id.clk_ico_11, R.id.clk_ico_12};
	/**
	 * Tappable hour areas, in the same dial order as TXT.
	 */
	private static final int[] LT = {R.id.lt_1, R.id.lt_2, R.id.lt_3, R.id.lt_4, R.id.lt_5, R.id.lt_6,
			R.id.lt_7, R.id.lt_8, R.id.lt_9, R.id.lt_10, R.id.lt_11, R.id.lt_12};

	private Context ctx;
	private MainActivity main;
	private final DatabaseClass db = new DatabaseClass();
	private final PrefClass pref = new PrefClass();

	@Before
	public void setUp() throws Exception {
		// Places 1 and 2 are installed with their weather, and 1 is the current city.
		ctx = TestSupport.install(1, 2);
	}

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String reshape(String s) {
		return new ConversationClass().reshape(ctx, s);
	}

	/** Index (0-11) of the dial position of the hour i hours from now. */
	private static int dial(int i) {
		// HOUR runs 0 to 11, and adding 11 moves it onto a 0-based index for positions 1-12: at 3
		// o'clock with i = 0, (3 + 0 + 11) % 12 = 2, which is txt_3; at 12 o'clock, (0 + 11) % 12
		// = 11, which is txt_12.
		return (Calendar.getInstance().get(Calendar.HOUR) + i + 11) % 12;
	}

	private ListView drawer() {
		return (ListView) main.findViewById(R.id.left_drawer);
	}

	@Test
	public void showsDateCityCurrentValuesAndTwelveHours() {
		open();
		// yyyy/MM/dd is the input form the PersianDate helpers take.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		assertEquals(reshape(PersianDate.getShamsiDayName(today)), text(R.id.txtweekname));
		assertEquals(PersianDate.getShamsiday(today), text(R.id.txtmonthday));
		assertEquals(reshape(PersianDate.getShamsiMonth(today)), text(R.id.txtmonthname));
		assertEquals(PersianDate.getShamsiyear(today), text(R.id.txtyear));
		assertEquals(reshape("تهران"), text(R.id.txt_city_name));
		// 19.3 C, 2 m/s, 0.25
		assertEquals("19 C", text(R.id.txt_current_temp) + " " + text(R.id.txt_unit));
		// 2 m/s × 3.6 = 7.2, which shows as 7; the humidity of 0.25 × 100 gives 25.
		assertEquals("7 KM/H", text(R.id.txt_current_wind) + " " + text(R.id.txt_wind_unit));
		assertEquals("25%", text(R.id.txt_current_hummidity));
		// Tehran's next twelve hours, from this hour on
		String[] temps = {"13", "12", "11", "11", "11", "12", "13", "15", "16", "18", "20", "22"};
		for (int i = 0; i < 12; i++)
			assertEquals(temps[i], text(TXT[dial(i)]));
		ImageView icon = (ImageView) main.findViewById(ICO[dial(2)]);
		// The icon two hours ahead must be the fog drawable.
		assertEquals(R.drawable.fog, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// fresh data: no update warning
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tappedHourShowsItsDetailsAndCloses() {
		open();
		main.findViewById(LT[dial(1)]).performClick();
		View info = main.findViewById(R.id.hr_info_layout);
		assertEquals(View.VISIBLE, info.getVisibility());
		// next hour: 0.05, 0.37, 6.2 m/s
		assertEquals(reshape("احتمال بارش باران: 5 درصد"), text(R.id.txt_hr_per));
		assertEquals(reshape("میزان رطوبت هوا: 37 درصد"), text(R.id.txt_hr_hum));
		assertEquals(reshape("سرعت باد: 22 کیلومتر در ساعت"), text(R.id.txt_hr_wind));
		main.findViewById(R.id.close_btn).performClick();
		assertEquals(View.INVISIBLE, info.getVisibility());
	}

	@Test
	public void drawerPlaceRowMakesThatCityCurrent() {
		open();
		// nine entries, then the places
		assertEquals(11, drawer().getAdapter().getCount());
		View row = drawer().getAdapter().getView(10, null, drawer());
		assertEquals(reshape("اصفهان"), ((TextView) row.findViewById(R.id.drawer_item_text)).getText().toString());
		// Tapping a place row makes it the current city and redraws the screen with its weather,
		// where 20.3 rounds to 20.
		drawer().performItemClick(row, 10, 10);
		TestSupport.settle();
		assertEquals(2, pref.getCurrentCity(ctx));
		assertEquals(reshape("اصفهان"), text(R.id.txt_city_name));
		assertEquals("20", text(R.id.txt_current_temp));
		assertEquals("13", text(TXT[dial(0)]));
	}

	@Test
	public void updateAllRefetchesEveryPlace() {
		// both places without weather until the update
		db.updateCity(ctx, "1", "{}");
		db.updateCity(ctx, "2", "{}");
		open();
		// Drawer entry 1 starts the update of every place.
		shadowOf(drawer()).performItemClick(1);
		TestSupport.settle();
		assertEquals(reshape("به روز رسانی با موفقیت انجام شد"), ShadowToast.getTextOfLatestToast());
		WeatherClass weather = new WeatherClass();
		// The first element of getCurrentWeather is the temperature text, unrounded.
		assertEquals("19.3", weather.getCurrentWeather(ctx, 1).get(0));
		assertEquals("20.3", weather.getCurrentWeather(ctx, 2).get(0));
		assertEquals("13", text(TXT[dial(0)]));

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(drawer()).performItemClick(1);
		// The offline toast is checked without settling, so the network check happens right away
		// on the tap.
		assertEquals(reshape("اتصال اینترنتی یافت نشد"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareFiveTimesThenTheStoreDialog() {
		open();
		View share = main.findViewById(R.id.share_btn);
		for (int i = 0; i < 5; i++) {
			share.performClick();
			Intent chooser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			String report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
			// Each of the first five shares opens a chooser whose text includes the city and the
			// rounded temperature.
			assertTrue(report, report.contains("تهران") && report.contains("دمای هوا: 19 درجه سانتیگراد"));
		}
		share.performClick();
		// The sixth share starts no activity and shows the store dialog instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(reshape("اشتراک گذاری"), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void dataOverTwelveHoursOldBringsTheUpdateWarning() throws Exception {
		JSONObject weather = new JSONObject(pref.decodejson(db.getWeather(ctx, 1)));
		JSONObject now = weather.getJSONObject("currently");
		// The time field is in seconds, so this moves the reading back 13 hours, past the
		// twelve-hour limit.
		now.put("time", now.getLong("time") - 13 * 3600);
		// The data is encoded again before it is stored, to match how the app reads it.
		db.updateCity(ctx, "1", pref.encodejson(weather.toString()));
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(reshape("به روز رسانی"), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void clockStopsWhenTheScreenIsDestroyed() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		TestSupport.settle();
		screen.pause().stop().destroy();
		// The short sleep and idle let any tick that was already posted run before the value is
		// recorded.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		float step = main.secstep;
		// the clock's timer ticks every second of real time
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// A second and a half of real time covers at least one tick, so an unchanged secstep means
		// the timer stopped.
		assertEquals(step, main.secstep, 0);
	}
}
