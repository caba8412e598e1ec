/*
 * Pulls single values out of a weather JSON document, either from its nested "currently" object or
 * from the top level, always handing them back as strings. Any parse or type failure is caught and
 * turned into null, so callers only ever check for null.
 */
package com.app.weatherclock;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values out of the server's JSON (also in encodejson's single-quote form).
 */
public class jsonClass {
	// The value of key in the "currently" object, as text; null when absent or the text doesn't parse.
	public String getCurrentData(Context cont, String json, String key) {
		try {
			// getJSONObject throws when "currently" is missing or is not an object, and that case
			// also ends in the catch below.
			JSONObject currently = new JSONObject(json).getJSONObject("currently");
			// isNull is true both for a missing key and for an explicit JSON null; getString turns
			// numbers into text, so 4 comes back as "4".
			return currently.isNull(key) ? null : currently.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	// The value of key in the top-level object, as text; null when absent or the text doesn't parse.
	public String getNotifData(Context cont, String json, String key) {
		try {
			// The whole text is parsed again on every call, so reading several keys parses the
			// document once per key.
			JSONObject object = new JSONObject(json);
			return object.isNull(key) ? null : object.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}
}
