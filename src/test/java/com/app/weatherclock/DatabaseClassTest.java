/*
 * Exercises DatabaseClass against a freshly created database in every test: the bundled provinces
 * and cities, the user's ordered places, stored notifications, and the pending purchase record.
 * The last test also checks that jsonClass reads text produced by PrefClass.encodejson.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseClassTest {
	private Context ctx;
	private DatabaseClass db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		db = new DatabaseClass();
		// createDatabase must run before any query, because every test here reads the tables it
		// fills.
		db.createDatabase(ctx);
	}

	@Test
	public void createDatabaseLoadsProvincesAndCities() {
		// There are 31 provinces, and every province id also resolves through getCityName and has
		// at least one city.
		assertEquals(31, db.getProvinces(ctx).size());
		for (String province : db.getProvinces(ctx)) {
			assertNotNull(db.getCityName(ctx, Integer.parseInt(province)));
			assertFalse(province, db.getCities(ctx, Integer.parseInt(province)).isEmpty());
		}
		assertEquals("تهران", db.getCityName(ctx, 1));
		// City ids come back as strings, so contains compares against "1" and not 1.
		assertTrue(db.getCities(ctx, 101).contains("1"));
		// getcityinfo gives two coordinate strings for a city id.
		assertEquals(Arrays.asList("35.6892", "51.3890"), db.getcityinfo(ctx, 1));
		// An unknown id gives null and no exception.
		assertNull(db.getCityName(ctx, 999));
	}

	@Test
	public void placesKeepOrderAndCurrentCity() {
		assertFalse(db.checkCity(ctx, 3));
		db.addCity(ctx, 3);
		db.addCity(ctx, 1);
		assertTrue(db.checkCity(ctx, 3));
		// Places come back in the order they were added (3 then 1), not sorted by id.
		assertEquals(Arrays.asList("3", "1"), db.getLocations(ctx));
		new PrefClass().setCurrentCity(ctx, 3);
		// Deleting the place that is the current city is refused and returns false; any other
		// place can be deleted.
		assertFalse(db.deleteLocation(ctx, 3));
		assertTrue(db.deleteLocation(ctx, 1));
		assertEquals(Arrays.asList("3"), db.getLocations(ctx));
	}

	@Test
	public void notifications() {
		// With no notifications stored, the last notification number is 0.
		assertEquals(0, db.get_last_notif_no(ctx));
		db.addNotif(ctx, 5, "text", "t5", "c5");
		db.addNotif(ctx, 7, "text", "t7", "c7");
		assertEquals(7, db.get_last_notif_no(ctx));
		// Notifications are listed with the highest number first.
		assertEquals(Arrays.asList("7", "5"), db.getNotifs(ctx));
		assertEquals("c5", db.getNotifContent(ctx, 5));
		assertFalse(db.getNotifReaded(ctx, 5));
		db.setNotifReaded(ctx, 5);
		assertTrue(db.getNotifReaded(ctx, 5));
		assertFalse(db.getNotifReaded(ctx, 7));
	}

	@Test
	public void purchaseReturnedUntilReported() {
		db.addPurchase(ctx, "a", "p", "s", "t", "o", "k", "1", "2", "3");
		db.setPurchaseCompleted(ctx);
		db.addPurchase(ctx, "b", "p2", "s2", "t2", "o2", "k2", "4", "5", "6");
		// Only the purchase not yet marked completed comes back, as its nine fields in the order
		// they were added.
		assertEquals(Arrays.asList("b", "p2", "s2", "t2", "o2", "k2", "4", "5", "6"), db.getPurchase(ctx));
		db.setPurchaseCompleted(ctx);
		// After completion, getPurchase gives an empty list, not null.
		assertTrue(db.getPurchase(ctx).isEmpty());
	}

	@Test
	public void jsonReadsEncodedTextAndGivesNull() {
		jsonClass json = new jsonClass();
		// encodejson's output goes straight into jsonClass, so jsonClass has to read the encoded
		// form.
		String data = new PrefClass().encodejson("{\"id\":4,\"currently\":{\"icon\":\"rain\"}}");
		assertEquals("rain", json.getCurrentData(ctx, data, "icon"));
		assertNull(json.getCurrentData(ctx, data, "humidity"));
		// Text that does not parse gives null instead of throwing.
		assertNull(json.getCurrentData(ctx, "not json", "icon"));
		assertEquals("4", json.getNotifData(ctx, data, "id"));
		assertNull(json.getNotifData(ctx, data, "type"));
	}
}
