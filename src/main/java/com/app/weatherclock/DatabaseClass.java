/*
 * Puts one SQLite file behind methods that each open a helper, run one statement or query and
 * close it again, all under one static lock. Queries come back as flat lists of strings, one cell
 * after another, so callers index them by row times column count; first takes the first cell for
 * single-value lookups. createDatabase fills the cities table from the assets, and the other calls
 * add places, messages and purchases.
 */
package com.app.weatherclock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's SQLite store: provinces and cities (one table; a province row has province 0, a city
 * row its province's id), the user's places, server messages and purchases. Every call opens the
 * database and closes it again; the lock keeps calls from the main thread and AsyncTasks apart.
 */
public class DatabaseClass {

	/**
	 * Static, so the lock covers every DatabaseClass instance, and each activity makes its own
	 * instance.
	 */
	private static final Object lock = new Object();

	// Makes the tables the first time the database file is opened.
	private static class Helper extends SQLiteOpenHelper {
		/**
		 * Version 1 with no cursor factory; onCreate runs only when the file does not exist yet.
		 */
		Helper(Context cont) {
			super(cont, "weatherclock.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE cities (id INTEGER PRIMARY KEY, province INTEGER, name TEXT, latitude TEXT, longitude TEXT, weather TEXT)");
			// UNIQUE on cityid lets addCity's INSERT OR IGNORE drop a city that is already listed.
			db.execSQL("CREATE TABLE locations (cityid INTEGER UNIQUE)");
			db.execSQL("CREATE TABLE notifs (id INTEGER PRIMARY KEY, type TEXT, title TEXT, content TEXT, readed INTEGER DEFAULT 0)");
			// Purchases have no key; their implicit rowid gives the order that getPurchase and
			// setPurchaseCompleted rely on.
			db.execSQL("CREATE TABLE purchases (email TEXT, phone TEXT, sku TEXT, time TEXT, orderid TEXT, token TEXT, arg1 TEXT, arg2 TEXT, arg3 TEXT, completed INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// Runs one statement with its values as parameters.
	private void exec(Context cont, String sql, Object... args) {
		synchronized (lock) {
			Helper helper = new Helper(cont);
			try {
				// Binds args in order to the ? marks, so values never become part of the SQL text.
				helper.getWritableDatabase().execSQL(sql, args);
			} finally {
				helper.close();
			}
		}
	}

	// Every cell of the answer, row by row, as text.
	private ArrayList<String> query(Context cont, String sql, Object... args) {
		// Values are bound as text; comparison with an INTEGER column converts them back, so "12"
		// still matches id 12.
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = String.valueOf(args[i]);
		ArrayList<String> result = new ArrayList<String>();
		synchronized (lock) {
			Helper helper = new Helper(cont);
			try {
				// Reads also use getWritableDatabase, so the first call of any kind creates the
				// tables.
				Cursor c = helper.getWritableDatabase().rawQuery(sql, params);
				while (c.moveToNext())
					for (int i = 0; i < c.getColumnCount(); i++)
						result.add(c.getString(i));
				c.close();
			} finally {
				helper.close();
			}
		}
		// Example: a two-column query with three rows returns six strings, row 0's two cells
		// first.
		return result;
	}

	// The first cell of the answer, null when there is none.
	private String first(Context cont, String sql, Object... args) {
		ArrayList<String> result = query(cont, sql, args);
		// A null cell and a missing row both give null, so a caller cannot tell them apart.
		return result.isEmpty() ? null : result.get(0);
	}

	// Makes the tables and loads the provinces and cities of assets/cities.csv
	// (id,province,name,latitude,longitude; a province has province 0).
	public void createDatabase(Context cont) {
		synchronized (lock) {
			Helper helper = new Helper(cont);
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				BufferedReader reader = new BufferedReader(new InputStreamReader(cont.getAssets().open("cities.csv"), "UTF-8"));
				// One transaction for all lines makes the load a single commit; if a line fails,
				// the table is left as it was.
				db.beginTransaction();
				try {
					String line = reader.readLine(); // the header
					while ((line = reader.readLine()) != null) {
						// Limit -1 keeps trailing empty fields, so a province line that ends in
						// two commas still has f[3] and f[4].
						String[] f = line.split(",", -1);
						// Rows whose id is already present are kept, so a second load adds nothing
						// and keeps the stored weather.
						db.execSQL("INSERT OR IGNORE INTO cities (id, province, name, latitude, longitude) VALUES (?, ?, ?, ?, ?)",
								new Object[] { f[0], f[1], f[2], f[3].equals("") ? null : f[3], f[4].equals("") ? null : f[4] });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					reader.close();
				}
			} catch (java.io.IOException e) {
				// Rethrows unchecked, so a missing asset fails in the caller.
				throw new RuntimeException(e);
			} finally {
				helper.close();
			}
		}
	}

	public String getCityName(Context cont, int id) {
		return first(cont, "SELECT name FROM cities WHERE id = ?", id);
	}

	// True when the city is already one of the user's places.
	public boolean checkCity(Context cont, int id) {
		return first(cont, "SELECT cityid FROM locations WHERE cityid = ?", id) != null;
	}

	// Adds the city to the places (after the others).
	public void addCity(Context cont, int id) {
		// Ends up after the others because getLocations sorts by rowid.
		exec(cont, "INSERT OR IGNORE INTO locations (cityid) VALUES (?)", id);
	}

	// Stores the city's weather text as given.
	public void updateCity(Context cont, String id, String weatherdata) {
		exec(cont, "UPDATE cities SET weather = ? WHERE id = ?", weatherdata, id);
	}

	public String getWeather(Context cont, int id) {
		return first(cont, "SELECT weather FROM cities WHERE id = ?", id);
	}

	// The places' ids, in the order they were added.
	public ArrayList<String> getLocations(Context cont) {
		return query(cont, "SELECT cityid FROM locations ORDER BY rowid");
	}

	// Removes the place; the current city is kept and false returned.
	public boolean deleteLocation(Context cont, int id) {
		PrefClass pref = new PrefClass();
		// The current city from preferences is never removed: with current city 5,
		// deleteLocation(5) leaves the table unchanged.
		if (id == pref.getCurrentCity(cont))
			return false;
		exec(cont, "DELETE FROM locations WHERE cityid = ?", id);
		return true;
	}

	// [latitude, longitude] of the city.
	public ArrayList<String> getcityinfo(Context cont, int id) {
		return query(cont, "SELECT latitude, longitude FROM cities WHERE id = ?", id);
	}

	public ArrayList<String> getProvinces(Context cont) {
		return query(cont, "SELECT id FROM cities WHERE province = 0 ORDER BY id");
	}

	public ArrayList<String> getCities(Context cont, int province) {
		return query(cont, "SELECT id FROM cities WHERE province = ? ORDER BY id", province);
	}

	public void addNotif(Context cont, int id, String type, String title, String content) {
		// An id already stored is skipped, so a message fetched again keeps its read flag.
		exec(cont, "INSERT OR IGNORE INTO notifs (id, type, title, content) VALUES (?, ?, ?, ?)", id, type, title, content);
	}

	// The highest stored message id, 0 when none.
	public int get_last_notif_no(Context cont) {
		// IFNULL turns an empty table's MAX into 0, so parseInt always gets a number.
		return Integer.parseInt(first(cont, "SELECT IFNULL(MAX(id), 0) FROM notifs"));
	}

	// The messages' ids, newest first.
	public ArrayList<String> getNotifs(Context cont) {
		return query(cont, "SELECT id FROM notifs ORDER BY id DESC");
	}

	public String getNotifTitle(Context cont, int id) {
		return first(cont, "SELECT title FROM notifs WHERE id = ?", id);
	}

	public String getNotifContent(Context cont, int id) {
		return first(cont, "SELECT content FROM notifs WHERE id = ?", id);
	}

	public boolean getNotifReaded(Context cont, int id) {
		// A missing id gives null and therefore false.
		return "1".equals(first(cont, "SELECT readed FROM notifs WHERE id = ?", id));
	}

	public void setNotifReaded(Context cont, int id) {
		exec(cont, "UPDATE notifs SET readed = 1 WHERE id = ?", id);
	}

	// Stores a purchase, not yet reported to the server.
	public void addPurchase(Context cont, String email, String phone, String sku, String time, String orderid, String token, String arg1, String arg2, String arg3) {
		exec(cont, "INSERT INTO purchases (email, phone, sku, time, orderid, token, arg1, arg2, arg3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				email, phone, sku, time, orderid, token, arg1, arg2, arg3);
	}

	// The nine values of the latest purchase not yet reported; empty when there is none.
	public ArrayList<String> getPurchase(Context cont) {
		// Newest unreported first: with two unreported rows, the later one is returned.
		return query(cont, "SELECT email, phone, sku, time, orderid, token, arg1, arg2, arg3 FROM purchases WHERE completed = 0 ORDER BY rowid DESC LIMIT 1");
	}

	// Marks the purchase getPurchase returns as reported.
	public void setPurchaseCompleted(Context cont) {
		// Chooses the row by the same MAX(rowid) rule as getPurchase; with no unreported purchase
		// it updates nothing.
		exec(cont, "UPDATE purchases SET completed = 1 WHERE rowid = (SELECT MAX(rowid) FROM purchases WHERE completed = 0)");
	}
}
