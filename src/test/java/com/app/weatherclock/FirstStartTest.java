/*
 * Drives the first launch through its screens: HelloActivity builds the database, then the reshape
 * choice, help, province and city screens follow, and choosing a city fetches its weather and
 * opens MainActivity. The other tests cover each branch on its own: a database that fails to open,
 * reshape on, a city that is already a place, and a tap while offline. The tests inspect shared
 * preferences through PrefClass and the tables through DatabaseClass, and take started intents one
 * at a time.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first start, and the branches of its screens. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	private Context ctx;
	private PrefClass pref = new PrefClass();
	private DatabaseClass db = new DatabaseClass();

	@Before
	public void setUp() throws Exception {
		// The server has to be running before any screen fetches weather, since the city tap below
		// stores what it returns.
		TestSupport.server();
		ctx = RuntimeEnvironment.getApplication();
	}

	/** Taps the row of the list whose name view (nameId) is tagged with the given id. */
	private void tap(Activity screen, int listId, int nameId, int id) {
		ListView list = (ListView) screen.findViewById(listId);
		// Only rows that are laid out are searched, so the row must be visible once the screen has
		// settled.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Names carry their id as a String tag, so the id is turned into text before
			// comparing.
			if (String.valueOf(id).equals(row.findViewById(nameId).getTag())) {
				row.performClick();
				TestSupport.settle();
				return;
			}
		}
		fail("no row for " + id);
	}

	private Class<?> nextStarted() throws Exception {
		// getNextStartedActivity consumes the intent, so each call returns the next activity
		// started after the previous call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Class.forName(intent.getComponent().getClassName());
	}

	/** Database made with the given places; the city list of Tehran's province (101) opened; city 1 tapped. */
	private CityActivity tapCity(int... places) throws Exception {
		db.createDatabase(ctx);
		for (int id : places)
			db.addCity(ctx, id);
		// The selected province decides which cities CityActivity lists; 101 is the province that
		// holds city 1.
		pref.setSelectedProvince(ctx, 101);
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		TestSupport.settle();
		tap(city, R.id.list_city, R.id.city_item, 1);
		return city;
	}

	@Test
	public void firstStartToMainScreen() throws Exception {
		Robolectric.buildActivity(HelloActivity.class).setup();
		TestSupport.settle();
		// A database preference of 1 means the database was created.
		assertEquals(1, pref.getDatabase(ctx));
		assertEquals("تهران", db.getCityName(ctx, 1));

		ReshapeActivity reshape = TestSupport.front();
		reshape.findViewById(R.id.reshape_off).performClick();
		TestSupport.settle();
		assertEquals(0, pref.getReshape(ctx));
		// Choosing a reshape mode finishes that screen before help is shown.
		assertTrue(reshape.isFinishing());

		HelpActivity help = TestSupport.front();
		((ViewPager) help.findViewById(R.id.view_pager)).setCurrentItem(10);
		assertEquals(View.VISIBLE, help.findViewById(R.id.l_next).getVisibility());
		help.findViewById(R.id.continue_btn).performClick();
		TestSupport.settle();

		ProvinceActivity province = TestSupport.front();
		tap(province, R.id.list_province, R.id.province_item, 101);
		CityActivity city = TestSupport.front();
		tap(city, R.id.list_city, R.id.city_item, 1);

		// Weather is stored encoded, so it must go through decodejson before it can be parsed.
		JSONObject weather = new JSONObject(pref.decodejson(db.getWeather(ctx, 1)));
		assertEquals(19.3, weather.getJSONObject("currently").getDouble("temperature"), 0.001);
		assertEquals(1, pref.getCurrentCity(ctx));
		assertEquals(Arrays.asList("1"), db.getLocations(ctx));
		// The first-run flag is set to 1 only after a city was chosen, which is why the second
		// HelloActivity launch below goes straight to MainActivity.
		assertEquals(1, pref.getfirstrun(ctx));
		assertTrue(province.isFinishing());
		assertEquals(View.INVISIBLE, city.findViewById(R.id.loadin_layout).getVisibility());
		assertEquals(MainActivity.class, nextStarted());

		Robolectric.buildActivity(HelloActivity.class).setup();
		assertEquals(MainActivity.class, nextStarted());
	}

	@Test
	public void databaseThatFailsIsMadeOnTheNextLaunch() throws Exception {
		// a folder where the database file goes: it can't be opened
		File file = ctx.getDatabasePath("weatherclock.db");
		// A directory at the database path stops the file from opening, so creation fails.
		assertTrue(file.mkdirs());
		Robolectric.buildActivity(HelloActivity.class).setup();
		TestSupport.settle();
		// The preference stays 0 after the failure, yet the flow still moves on to the reshape
		// screen.
		assertEquals(0, pref.getDatabase(ctx));
		assertEquals(ReshapeActivity.class, nextStarted());

		// Once the directory is gone, the next launch sees 0 and builds the database.
		file.delete();
		Robolectric.buildActivity(HelloActivity.class).setup();
		TestSupport.settle();
		assertEquals(1, pref.getDatabase(ctx));
		assertEquals("تهران", db.getCityName(ctx, 1));
	}

	@Test
	public void reshapeOnStoresOne() throws Exception {
		ReshapeActivity reshape = Robolectric.buildActivity(ReshapeActivity.class).setup().get();
		// The two sample texts differ, so the user can see what reshaping changes.
		assertNotEquals(((TextView) reshape.findViewById(R.id.txt_nonreshape)).getText().toString(),
				((TextView) reshape.findViewById(R.id.txt_reshape)).getText().toString());
		reshape.findViewById(R.id.reshape_on).performClick();
		TestSupport.settle();
		assertEquals(1, pref.getReshape(ctx));
		assertEquals(HelpActivity.class, nextStarted());
	}

	@Test
	public void cityAlreadyAPlace() throws Exception {
		tapCity(1);
		// City 1 is already a place, so tapping it again only shows a toast.
		assertEquals("این شهر قبلا به مکانهای شما اضافه شده است", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineCityTap() throws Exception {
		// With no active network, the tap shows the offline toast and no weather is stored for the
		// city.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapCity();
		assertEquals("اتصال اینترنتی یافت نشد", ShadowToast.getTextOfLatestToast());
		assertNull(db.getWeather(ctx, 1));
	}
}
