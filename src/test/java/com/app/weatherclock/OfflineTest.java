/*
 * Checks OfflineActivity's weather-by-SMS flow: a day button first needs an email, then offline
 * access, then a city. After confirming, it sends an SMS holding the city and a day code, and
 * shows one toast per radio result. The result arrives as an ordered SMS_SENT broadcast to a
 * receiver that the activity unregisters on destroy. Each test gets a new activity from setUp, and
 * its static handler stands in for the city choice.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Weather by SMS, behind the register and offline-access gates. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final PrefClass pref = new PrefClass();
	private final ConversationClass cnv = new ConversationClass();
	private ActivityController<OfflineActivity> controller;
	private OfflineActivity a;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(OfflineActivity.class).setup();
		a = controller.get();
		TestSupport.settle();
	}

	/** Taps a day button and returns the dialog shown last. */
	private AlertDialog day(int id) {
		// Dialogs are read through the latest one shown, so each tap is checked right after it
		// happens.
		a.findViewById(id).performClick();
		TestSupport.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void confirm(AlertDialog dialog) {
		// The negative button is the one that goes ahead.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.settle();
	}

	/** Sends the SMS for today and city 12, confirmed in the dialog. */
	private void send() {
		pref.setEmail(ctx, "user@example.com");
		pref.setOfflineAccess(ctx, 1);
		day(R.id.btn_1);
		pref.setOfflineCity(ctx, 12);
		// Message 1 on the static handler is the city-chosen signal that brings up the confirm
		// dialog.
		OfflineActivity.mHandler.sendEmptyMessage(1);
		TestSupport.settle();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The radio's answer to a send. */
	private void sent(int result) {
		// The result code is passed as the broadcast's initial code, the way the radio reports a
		// send.
		ctx.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, result, null, null);
		TestSupport.settle();
	}

	@Test
	public void withoutEmailRegisterFirst() {
		AlertDialog dialog = day(R.id.btn_1);
		assertEquals(cnv.reshape(ctx, "ورود"), shadowOf(dialog).getTitle().toString());
		confirm(dialog);
		// Going ahead from the login dialog opens registration.
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAccessTheStore() {
		pref.setEmail(ctx, "user@example.com");
		assertEquals(cnv.reshape(ctx, "خرید بسته دریافت آفلاین"), shadowOf(day(R.id.btn_2)).getTitle().toString());
		// Without offline access only the purchase dialog appears and no screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void dayAndCitySendTheSms() {
		pref.setEmail(ctx, "user@example.com");
		pref.setOfflineAccess(ctx, 1);
		day(R.id.btn_3);
		assertEquals(ProvinceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// CityAdd set to 3 marks the offline screen as the one waiting for a city.
		assertEquals(3, pref.getCityAdd(ctx));

		pref.setOfflineCity(ctx, 12);
		OfflineActivity.mHandler.sendEmptyMessage(1);
		TestSupport.settle();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Day code of the third button (today + 2): Saturday 2 ... Friday 8.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 2);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("30001234567890", sms.getDestinationAddress());
		// City 12 is written as 012; the day code is DAY_OF_WEEK % 7 + 2, so Saturday (7) gives 2,
		// Sunday (1) gives 3 and Friday (6) gives 8.
		assertEquals("sms012" + "2" + (cal.get(Calendar.DAY_OF_WEEK) % 7 + 2), sms.getText());
	}

	@Test
	public void twoSendsOneResultToastEach() {
		send();
		send();
		int toasts = ShadowToast.shownToastCount();
		// Two sends but one result broadcast must give exactly one toast, so only one receiver is
		// registered.
		sent(android.app.Activity.RESULT_OK);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		controller.pause().stop().destroy();
		// After destroy, no receiver is left for SMS_SENT.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("SMS_SENT")).isEmpty());
	}

	@Test
	public void failedSendHidesTheLoading() {
		send();
		sent(SmsManager.RESULT_ERROR_NO_SERVICE);
		// An error result hides the loading overlay.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loadin_layout).getVisibility());
	}
}
