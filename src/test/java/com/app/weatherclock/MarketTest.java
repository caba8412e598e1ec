/*
 * Checks MarketActivity: it lists the server's items, and buying the city item first asks for a
 * city. A paid purchase is stored, reported to the server, marked completed, and unlocks sharing
 * past five; a load that fails shows one error toast. BazaarBilling's static pays flag decides
 * whether a purchase succeeds, and the tests set it and reset it.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.BazaarBilling;

/** The store lists the server's items, pays through billing and reports a paid purchase. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private Context ctx;
	private PrefClass pref = new PrefClass();
	private ConversationClass cnv = new ConversationClass();
	private MarketActivity market;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Only city 1 is installed, which is enough for the store and for the MainActivity opened
		// later.
		ctx = TestSupport.install(1);
		// The stand-in keeps purchases for its life: each test buys under its own email.
		pref.setEmail(ctx, "buyer" + System.nanoTime() + "@example.com");
		pref.setPhone(ctx, "09120000000");
		market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		TestSupport.settle();
		list = (ListView) market.findViewById(R.id.market_list);
	}

	@After
	public void tearDown() {
		// The pays flag is static, so it is reset to keep later tests unpaid.
		BazaarBilling.setPays(false);
	}

	private void tap(int position) {
		// The row view is made from the adapter, because performItemClick needs a view for that
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestSupport.settle();
	}

	@Test
	public void listsItemsAndACityItemAsksForACityThenEndsUnpaid() {
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("city_alert", market.items.get(3).optString("sku"));

		tap(3);
		Intent next = shadowOf(market).getNextStartedActivity();
		assertEquals(ProvinceActivity.class.getName(), next.getComponent().getClassName());
		// CityAdd set to 2 marks the store as the screen waiting for a city choice.
		assertEquals(2, pref.getCityAdd(ctx));

		// CityAdapter stores the chosen city and sends 6; billing (unpaid) answers.
		pref.setMarketCity(ctx, 2);
		// This message is what the store gets once a city is chosen.
		MarketActivity.mHandler.sendEmptyMessage(6);
		TestSupport.settle();
		assertEquals(cnv.reshape(ctx, "پرداخت انجام نشد"), ShadowToast.getTextOfLatestToast());
		// An unpaid purchase leaves no purchase record.
		assertTrue(new DatabaseClass().getPurchase(ctx).isEmpty());
	}

	@Test
	public void paidShareItemIsReportedAndSharingGoesPastFive() {
		BazaarBilling.setPays(true);
		assertEquals(0, pref.getShareAccess(ctx));
		tap(0);

		// Stored, reported (the reloaded store for this email grants share), marked done.
		assertEquals(cnv.reshape(ctx, "خرید شما با موفقیت ثبت شد. با تشکر از شما"), ShadowToast.getTextOfLatestToast());
		// An empty purchase list here means the record was reported and marked completed.
		assertTrue(new DatabaseClass().getPurchase(ctx).isEmpty());
		assertEquals(1, pref.getShareAccess(ctx));

		// A share count of 5 would normally bring the store dialog; share access lets the chooser
		// open instead.
		pref.setShareCount(ctx, 5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		// Intents the main screen started on opening are drained first, so the next one read is
		// the share chooser.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.share_btn).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void failedLoadGivesNoLaterTimeout() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		// Closing the socket leaves a port with nothing listening, so the load fails to connect.
		closed.close();
		TestSupport.useServer(closed.getLocalPort());
		try {
			market.loadMarket();
			// Moving the clock 65 seconds lets any late timeout run, and the error toast must
			// still be the last one shown.
			TestSupport.settle(65);
		} finally {
			// The working server port is restored even if the load throws, so later tests can
			// reach the server.
			TestSupport.useServer(TestSupport.server().getPort());
		}
		assertEquals(cnv.reshape(ctx, "مشکلی پیش آمده است"), ShadowToast.getTextOfLatestToast());
	}
}
