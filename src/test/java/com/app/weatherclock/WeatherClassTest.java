/*
 * Unit tests of WeatherClass's readers over JSON that the test writes itself into the database for
 * city 1, encoded with PrefClass.encodejson. store() builds hourly entries around the start of the
 * current hour and daily entries around today's midnight. Their values encode their offset, so
 * each assertion can tell which entry a reader picked. City 2 has no stored weather and is used to
 * check the empty results.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherClassTest {
	private Context ctx;
	private WeatherClass weather;
	/**
	 * Truncated to the hour so every hourly entry time falls on an hour boundary.
	 */
	private Calendar hour;	// start of the current hour

	@Before
	public void setUp() throws JSONException {
		ctx = RuntimeEnvironment.getApplication();
		new DatabaseClass().createDatabase(ctx);
		weather = new WeatherClass();
		hour = Calendar.getInstance();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		store(1);
	}

	/**
	 * Stores city 1's weather: "currently" ageHours old; hours from an hour ago to 12 hours ahead
	 * (offset k: temperature 20+k, icon "icon"+k, windSpeed 100+k); days from yesterday to 7
	 * days ahead (offset d: temperatureMax 30+d, icon "day"+d, windSpeed 200+d).
	 */
	private void store(int ageHours) throws JSONException {
		JSONArray hours = new JSONArray();
		// k starts at -1 so there is one past hour that the readers must skip.
		for (int k = -1; k <= 12; k++)
			hours.put(entry(hour, Calendar.HOUR_OF_DAY, k, 100).put("temperature", 20 + k).put("icon", "icon" + k));
		Calendar midnight = (Calendar) hour.clone();
		// Only the hour needs resetting, since minutes, seconds and milliseconds were already
		// zeroed in setUp.
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		JSONArray days = new JSONArray();
		for (int d = -1; d <= 7; d++)
			days.put(entry(midnight, Calendar.DATE, d, 200).put("temperatureMax", 30 + d).put("icon", "day" + d));
		// The current block's time is ageHours before now: setUp uses 1, and the later store(13)
		// makes the data old enough to set the update flag.
		JSONObject current = new JSONObject().put("temperature", 21.5).put("windSpeed", 3).put("humidity", 0.4)
				.put("icon", "rain").put("time", Calendar.getInstance().getTimeInMillis() / 1000 - ageHours * 3600);
		JSONObject json = new JSONObject().put("latitude", 35.69).put("longitude", 51.42).put("currently", current)
				.put("hourly", new JSONObject().put("data", hours)).put("daily", new JSONObject().put("data", days));
		new DatabaseClass().updateCity(ctx, "1", new PrefClass().encodejson(json.toString()));
	}

	/**
	 * Clones base so the caller's Calendar never moves; time is in seconds, and wind is the base
	 * plus the offset, so offset 11 on 100 gives 111.
	 */
	private JSONObject entry(Calendar base, int field, int offset, int wind) throws JSONException {
		Calendar time = (Calendar) base.clone();
		time.add(field, offset);
		return new JSONObject().put("time", time.getTimeInMillis() / 1000)
				.put("precipProbability", 0.25).put("windSpeed", wind + offset).put("humidity", 0.75);
	}

	@Test
	public void currentAndTwelveHoursFromTheGivenHour() throws JSONException {
		PrefClass pref = new PrefClass();
		// Current weather comes back as temperature, wind speed and humidity strings, in that
		// order.
		assertEquals(Arrays.asList("21.5", "3", "0.4"), weather.getCurrentWeather(ctx, 1));
		int h = hour.get(Calendar.HOUR_OF_DAY);
		ArrayList<String> hours = weather.getFirstHour(ctx, 1, h);
		// 24 strings are 12 hours of temperature and icon pairs; offset 0 gives "20","icon0" and
		// offset 11 gives "31","icon11", so the list starts at the given hour, skips offset -1 and
		// leaves out 12.
		assertEquals(24, hours.size());
		assertEquals(Arrays.asList("20", "icon0"), hours.subList(0, 2));
		assertEquals(Arrays.asList("31", "icon11"), hours.subList(22, 24));
		// Data one hour old leaves the update flag at 0.
		assertEquals(0, pref.getUpdate(ctx));
		// an hour of today that is not stored
		assertTrue(weather.getFirstHour(ctx, 1, (h + 22) % 24).isEmpty());

		// At 13 hours old, reading the hours sets the update flag to 1.
		store(13);
		weather.getFirstHour(ctx, 1, h);
		assertEquals(1, pref.getUpdate(ctx));
	}

	@Test
	public void dialPositionPicksAnHourAhead() {
		// Calendar.HOUR gives 0 for twelve, so both positions are mapped into the dial's 1 to 12
		// range; for example, h12 of 1 makes before 12.
		int h12 = hour.get(Calendar.HOUR);
		int now = h12 == 0 ? 12 : h12;
		int before = (h12 + 11) % 12 == 0 ? 12 : (h12 + 11) % 12;
		// The lists hold precipitation, wind and humidity; index 1 here is offset 0's wind of 100,
		// while the position one hour back gives offset 11's 111.
		assertEquals("100", weather.getHourlyWeather(ctx, 1, now).get(1));
		// the position an hour back is eleven hours ahead, not the past hour
		assertEquals(Arrays.asList("0.25", "111", "0.75"), weather.getHourlyWeather(ctx, 1, before));
	}

	@Test
	public void weekStartsAtTheGivenDay() {
		// 14 strings are seven days of maximum and icon, from 30/day0 to 36/day6, so yesterday is
		// skipped and day 7 left out.
		ArrayList<String> week = weather.getFirstWeek(ctx, 1, hour.get(Calendar.DAY_OF_MONTH));
		assertEquals(14, week.size());
		assertEquals(Arrays.asList("30", "day0"), week.subList(0, 2));
		assertEquals(Arrays.asList("36", "day6"), week.subList(12, 14));
		Calendar tomorrow = (Calendar) hour.clone();
		tomorrow.add(Calendar.DATE, 1);
		// Tomorrow's day of month selects offset 1, with wind 201.
		assertEquals(Arrays.asList("0.25", "201", "0.75"), weather.getWeeklyWeather(ctx, 1, tomorrow.get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void cityWithoutWeatherGivesNothing() {
		int h = hour.get(Calendar.HOUR_OF_DAY);
		// With no stored weather, every list comes back empty, but getHourlyWeather gives null.
		assertTrue(weather.getCurrentWeather(ctx, 2).isEmpty());
		assertTrue(weather.getFirstHour(ctx, 2, h).isEmpty());
		assertNull(weather.getHourlyWeather(ctx, 2, 1));
		assertTrue(weather.getFirstWeek(ctx, 2, hour.get(Calendar.DAY_OF_MONTH)).isEmpty());
		assertTrue(weather.getWeeklyWeather(ctx, 2, hour.get(Calendar.DAY_OF_MONTH)).isEmpty());
	}
}
