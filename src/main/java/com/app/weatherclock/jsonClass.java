package com.app.weatherclock;

import android.content.Context;

// SKELETON: to be filled in.
public class jsonClass {
	public String getCurrentData(Context cont, String json, String key) { return null; }
	public String getNotifType(Context cont, String json, String key) { return null; }
}
