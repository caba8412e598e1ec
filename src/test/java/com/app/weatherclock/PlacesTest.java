/*
 * Drives the places list through Robolectric after TestSupport installs cities 1 and 2, with city
 * 1 as the current one. Each test builds PlacesActivity and settles so the rows exist. It then
 * taps a row's delete icon and confirms the latest AlertDialog. It checks the ids DatabaseClass
 * still stores, the adapter count and the toast text. Expected strings go through
 * ConversationClass.reshape because the screen shows reshaped text.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The places screen with Tehran (current) and Isfahan. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	/**
	 * Set by each test after the activity is built; delete() reads its rows, so it must be
	 * assigned before delete() is called.
	 */
	private ListView list;

	/** Taps a row's delete icon and confirms. */
	private void delete(int row) {
		// Both the icon and the dialog's positive button are clicked synchronously; the settle
		// afterwards lets the deletion and the list reload finish before the caller asserts.
		list.getChildAt(row).findViewById(R.id.delete_item_icon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	@Test
	public void listDeleteRefuseCurrentAndAdd() throws Exception {
		// Cities 1 and 2 are installed with 1 as the current one, so row 0 is the current city and
		// row 1 the other.
		Context ctx = TestSupport.install(1, 2);
		ConversationClass cnv = new ConversationClass();
		DatabaseClass db = new DatabaseClass();
		PrefClass pref = new PrefClass();
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		TestSupport.settle();
		list = (ListView) places.findViewById(R.id.list_location);
		assertEquals(cnv.reshape(ctx, "تهران"), ((TextView) list.getChildAt(0).findViewById(R.id.city_item)).getText().toString());
		assertEquals(cnv.reshape(ctx, "اصفهان"), ((TextView) list.getChildAt(1).findViewById(R.id.city_item)).getText().toString());

		// Deleting row 1 leaves only id "1" stored and a single row in the adapter.
		delete(1);
		assertEquals(cnv.reshape(ctx, "شهر مورد نظر حذف شد"), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1"), db.getLocations(ctx));
		assertEquals(1, list.getAdapter().getCount());

		// the current city stays
		delete(0);
		assertEquals(cnv.reshape(ctx, "حذف شهر پیشفرض امکانپذیر نمی باشد."), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1"), db.getLocations(ctx));

		// setCityAdd(1) is stored first so the later assertion shows that the add button resets it
		// to 0 while it starts ProvinceActivity.
		pref.setCityAdd(ctx, 1);
		places.findViewById(R.id.add_btn).performClick();
		TestSupport.settle();
		Intent next = shadowOf(places).getNextStartedActivity();
		assertEquals(ProvinceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, pref.getCityAdd(ctx));
	}

	@Test
	public void twoDeletesConfirmedBeforeTheListReloads() throws Exception {
		Context ctx = TestSupport.install(1, 2, 3);
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		TestSupport.settle();
		list = (ListView) places.findViewById(R.id.list_location);
		// Both confirms happen with no settle in between, so the second tap hits row 2 of the list
		// as first drawn; the asserts check that the two deletes together still leave only city 1
		// stored and shown.
		for (int row = 1; row <= 2; row++) {
			list.getChildAt(row).findViewById(R.id.delete_item_icon).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		TestSupport.settle();
		assertEquals(Arrays.asList("1"), new DatabaseClass().getLocations(ctx));
		assertEquals(1, list.getAdapter().getCount());
	}
}
