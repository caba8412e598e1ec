/*
 * Checks the settings screen against the main screen and NotifService, with only city 1 installed
 * by TestSupport before each test. Unit taps are made on a SettingsActivity while a MainActivity
 * built earlier stays alive, so the test can read how main redraws after the preference changes.
 * The notification tests drive NotifService directly through Robolectric's ServiceController and
 * read notification 5 from the shadow NotificationManager. They sleep in real time because the
 * service waits on a timer before posting. The last test walks the drawer rows and the settings
 * buttons and checks the intents they start.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Settings, the ongoing notification and about; Tehran is the only place. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context ctx;
	private final PrefClass pref = new PrefClass();
	private final ConversationClass cnv = new ConversationClass();

	@Before
	public void setUp() throws Exception {
		ctx = TestSupport.install(1);
	}

	/**
	 * Each call builds a new activity, which is how the test sees what a reopened screen shows
	 * from the stored preferences.
	 */
	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Settles so main's background loads finish and its views are filled before a caller reads
	 * them.
	 */
	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void unitsRedrawTheMainScreenAndStay() {
		MainActivity main = main();
		SettingsActivity s = settings();
		assertEquals(View.VISIBLE, s.findViewById(R.id.temp_c).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.wind_k).getVisibility());
		// Tapping the visible Celsius and km/h buttons switches both stored units to 2, as the
		// asserts below show; settle(1) gives main time to redraw.
		s.findViewById(R.id.temp_c).performClick();
		s.findViewById(R.id.wind_k).performClick();
		TestSupport.settle(1);
		assertEquals(2, pref.getUnit(ctx));
		assertEquals(2, pref.getSpeedUnit(ctx));
		// 19.3 C and 2 m/s; this hour 13.1 C
		assertEquals("67 F", text(main, R.id.txt_current_temp) + " " + text(main, R.id.txt_unit));
		// 2 m/s is about 4.47 mph and shows as 4, and 19.3 C is 66.74 F and shows as 67, so both
		// are rounded to the nearest whole number.
		assertEquals("4 MPH", text(main, R.id.txt_current_wind) + " " + text(main, R.id.txt_wind_unit));
		// Calendar.HOUR runs 0 to 11; adding 11 mod 12 turns it into a 0-based index into the 1 to
		// 12 dial. For example, 3 o'clock gives 2, which is txt_3, and 0 (twelve) gives 11, which
		// is txt_12.
		int hour = (Calendar.getInstance().get(Calendar.HOUR) + 11) % 12;
		int[] dial = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4, R.id.txt_5, R.id.txt_6, R.id.txt_7,
				R.id.txt_8, R.id.txt_9, R.id.txt_10, R.id.txt_11, R.id.txt_12};
		// This hour's 13.1 C is 55.58 F, shown as 56.
		assertEquals("56", text(main, dial[hour]));

		// opened again, the screen shows the stored values
		s = settings();
		assertEquals(View.VISIBLE, s.findViewById(R.id.temp_f).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.temp_c).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.wind_m).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.wind_k).getVisibility());
	}

	@Test
	public void notificationOffBeforeItsFirstPostThenOnPostsItAndOffRemovesIt() throws Exception {
		// Fahrenheit is stored first so the posted notification text carries the F value.
		pref.setUnit(ctx, 2);
		SettingsActivity s = settings();
		// on by default and started as MainActivity starts it: turn it off before it posts, then on
		Robolectric.buildService(NotifService.class).create().startCommand(0, 1);
		// The off tap comes right after the service is started, inside its delay, so it turns the
		// notification off before anything has been posted.
		s.findViewById(R.id.notif_on).performClick();
		TestSupport.settle(1);
		assertEquals(0, pref.getNotifStatus(ctx));
		assertEquals(View.VISIBLE, s.findViewById(R.id.notif_off).getVisibility());
		// Forgets the services started so far, so getNextStartedService below returns the one that
		// the off-to-on tap starts.
		shadowOf(s.getApplication()).clearStartedServices();
		s.findViewById(R.id.notif_off).performClick();
		assertEquals(1, pref.getNotifStatus(ctx));
		assertEquals(View.VISIBLE, s.findViewById(R.id.notif_on).getVisibility());

		Intent start = shadowOf(s.getApplication()).getNextStartedService();
		assertEquals(NotifService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records startService, so the recorded intent is run through a new
		// service controller to make the service actually post.
		Robolectric.buildService(NotifService.class, start).create().startCommand(0, 1);
		Thread.sleep(500);	// the service's timer waits the set delay
		TestSupport.settle(1);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(5);
		// this hour's clear-night and 19.3 C in Fahrenheit
		assertEquals(cnv.reshape(ctx, "صاف و 67 درجه فارنهایت"), shadowOf(n).getContentText().toString());

		// Turning it off again cancels notification 5 and stops the service, as the three asserts
		// show.
		s.findViewById(R.id.notif_on).performClick();
		TestSupport.settle(1);
		assertEquals(0, pref.getNotifStatus(ctx));
		assertNull(shadowOf(nm).getNotification(5));
		assertEquals(NotifService.class.getName(), shadowOf(s.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	// started again, as settings does after MainActivity, and destroyed before its first post: it posts nothing
	@Test
	public void notificationStartedTwiceThenDestroyedPostsNothing() throws Exception {
		// The 200 ms delay is well inside the 500 ms sleep, so a post would have happened if
		// destroy left the timer running.
		pref.setNotifDelay(ctx, 200);
		ServiceController<NotifService> svc = Robolectric.buildService(NotifService.class).create().startCommand(0, 1);
		svc.startCommand(0, 2);
		svc.destroy();
		Thread.sleep(500);
		TestSupport.settle(1);
		assertNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5));
	}

	@Test
	public void drawerOpensAboutAndSettingsRowsOpenTheirScreens() throws Exception {
		MainActivity main = main();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Position 8 opens AboutActivity and position 7 opens SettingsActivity; front() builds
		// whichever was started last.
		shadowOf(drawer).performItemClick(8);
		AboutActivity about = TestSupport.front();
		assertEquals(cnv.reshape(ctx, "هواشناس"), ((TextView) about.findViewById(R.id.txt_title)).getText().toString());

		shadowOf(drawer).performItemClick(7);
		SettingsActivity s = TestSupport.front();
		s.findViewById(R.id.register_next).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.help_btn).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// Opening help from settings also stores help mode 1.
		assertEquals(1, pref.getHelpMode(ctx));
		s.findViewById(R.id.update_btn).performClick();
		Intent update = shadowOf(s).getNextStartedActivity();
		// The update button starts a view intent for the store's details page rather than an
		// activity of the app.
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("bazaar://details?id=com.app.weatherclock", update.getDataString());
	}
}
