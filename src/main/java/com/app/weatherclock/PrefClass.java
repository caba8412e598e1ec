/*
 * Keeps the app's settings as key/value pairs in one private SharedPreferences file. Each getter
 * returns a fixed default until the matching setter has stored a value. Each getter and setter
 * pair works only while both use the same key string, because no constant ties them together.
 * Alongside the stored settings sit an in-memory `updating` counter, a network check and two
 * helpers that swap quote characters so JSON text can be kept in a string setting. Each call opens
 * the file itself, so callers need no set-up step and no particular call order.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Thin wrapper over the private "WeatherPref" preferences file. Every accessor reopens the file
 * and overwrites the settings field, so the field only holds the most recent handle. Each setter
 * uses commit(), which writes to disk before returning.
 */
public class PrefClass {

	/**
	 * Only the accessors that touch the file assign this field, and each of them reads it straight
	 * away. It carries nothing from one call to the next.
	 */
	SharedPreferences settings;
	/**
	 * Static and never written to the preferences file, so every PrefClass instance in the process
	 * sees the same value. It is 0 again whenever the process starts.
	 */
	static int updating=0;

	/**
	 * Because the field is static, a value set through one `new PrefClass()` is seen through any
	 * other instance.
	 */
	public void setUpdating(int val) {

		updating=val;
	}

	public int getUpdating() {

		return updating;
	}

	/**
	 * A key that was never written reads as 0, so a fresh install reports 0 here until setfirstrun
	 * stores something else.
	 */
	public int getfirstrun(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("firstrun", 0);
	}

	public void setfirstrun(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("firstrun", val);
		prefEditor.commit();
	}

	public int getHelpMode(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("helpmode", 0);
	}

	public void setHelpMode(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("helpmode", val);
		prefEditor.commit();
	}

	/**
	 * Unlike most int settings here, the fallback is 10000, not 0 or 1.
	 */
	public int getNotifDelay(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("notifdelay", 10000);
	}

	public void setNotifDelay(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("notifdelay", val);
		prefEditor.commit();
	}

	public int getOfflineCity(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("offlinecity", 0);
	}

	public void setOfflineCity(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("offlinecity", val);
		prefEditor.commit();
	}

	public int getOfflineAccess(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("offlineaccess", 0);
	}

	public void setOfflineAccess(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("offlineaccess", val);
		prefEditor.commit();
	}

	public int getDatabase(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("database", 0);
	}

	/**
	 * Takes no value and always stores 1. Once it has run, getDatabase returns 1, and no method in
	 * this class writes 0 back.
	 */
	public void setDatabase(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("database", 1);
		prefEditor.commit();
	}

	public int getUpdate(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("updateneeded", 0);
	}

	public void setUpdate(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("updateneeded", val);
		prefEditor.commit();
	}

	public int getCityAdd(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("cityadd", 0);
	}

	public void setCityAdd(Context cont, int status)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("cityadd", status);
		prefEditor.commit();
	}

	/**
	 * Returns the empty string when no address has been stored.
	 */
	public String getEmail(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getString("email", "");
	}

	/**
	 * Passing null to putString removes the key, so a later getEmail returns "" again.
	 */
	public void setEmail(Context cont, String email)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("email", email );
		prefEditor.commit();
	}

	/**
	 * The key is "getlastupdate", not "lastupdate". setLastUpdate uses the same literal, and
	 * changing one without the other would hide values already saved.
	 */
	public String getLastUpdate(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getString("getlastupdate", "");
	}

	public void setLastUpdate(Context cont, String lastupdate)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("getlastupdate", lastupdate );
		prefEditor.commit();
	}

	/**
	 * Unlike the other string settings, the fallback here is a non-empty address, used until
	 * setLink stores another.
	 */
	public String getLink(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getString("weblink", "http://app.example");
	}

	public void setLink(Context cont, String url)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("weblink", url );
		prefEditor.commit();
	}

	public String getPhone(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getString("phone", "");
	}

	public void setPhone(Context cont, String phone)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("phone", phone );
		prefEditor.commit();
	}

	public int getCurrentNotif(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("currentnotif", 0);
	}

	public void setCurrentNotif(Context cont, int cnotif)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("currentnotif", cnotif);
		prefEditor.commit();
	}

	/**
	 * Defaults to 1, not 0, so a fresh install already has a current city id. By contrast,
	 * selectedcity and defaultloc default to 0.
	 */
	public int getCurrentCity(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("current_city", 1);
	}

	public void setCurrentCity(Context cont, int cityid)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("current_city", cityid);
		prefEditor.commit();
	}

	/**
	 * Also defaults to 1, independent of current_city. Each of these city keys is stored and read
	 * on its own.
	 */
	public int getTimeCity(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("timecity", 1);
	}

	public void setTimeCity(Context cont, int cityid)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("timecity", cityid);
		prefEditor.commit();
	}

	/**
	 * Defaults to 1, like the other per-screen city keys above.
	 */
	public int getMarketCity(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("marketcity", 1);
	}

	public void setMarketCity(Context cont, int cityid)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("marketcity", cityid);
		prefEditor.commit();
	}

	/**
	 * Defaults to 1 until setUnit stores another value. The class applies no range check, so any
	 * int the caller passes is kept.
	 */
	public int getUnit(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("unit", 1);
	}

	public void setUnit(Context cont, int unit)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("unit", unit);
		prefEditor.commit();
	}

	/**
	 * Speed unit is a separate key from "unit", and it also defaults to 1.
	 */
	public int getSpeedUnit(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("speedunit", 1);
	}

	public void setSpeedUnit(Context cont, int unit)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("speedunit", unit);
		prefEditor.commit();
	}

	public int getReshape(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("reshape", 0);
	}

	public void setReshape(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("reshape", val);
		prefEditor.commit();
	}

	/**
	 * ProvinceAdapter writes this key when a province row is tapped, just before it starts
	 * CityActivity. The default is 0.
	 */
	public int getSelectedProvince(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("selectedprovince", 0);
	}

	public void setSelectedProvince(Context cont, int id)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("selectedprovince", id);
		prefEditor.commit();
	}

	public int getSelectedCity(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("selectedcity", 0);
	}

	public void setSelectedCity(Context cont, int id)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("selectedcity", id);
		prefEditor.commit();
	}

	public int getDefaultLocation(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("defaultloc", 0);
	}

	public void setDefaultLocation(Context cont, int locid)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("defaultloc", locid);
		prefEditor.commit();
	}

	public int getShareCount(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("sharecount", 0);
	}

	/**
	 * Stores the given count as is. Any counting up has to be done by the caller, for example by
	 * reading getShareCount, adding 1 and passing the result.
	 */
	public void setShareCount(Context cont, int count)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("sharecount", count);
		prefEditor.commit();
	}

	public int getShareAccess(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("shareaccess", 0);
	}

	public void setShareAccess(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("shareaccess", val);
		prefEditor.commit();
	}

	public int getWidgetAccess(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("widgetaccess", 0);
	}

	public void setWidgetAccess(Context cont, int val)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("widgetaccess", val);
		prefEditor.commit();
	}

	/**
	 * Defaults to 1, so this flag reads as set on a fresh install, while showad and showmainad
	 * default to 0.
	 */
	public int getNotifStatus(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("notifstatus", 1);
	}

	public void setNotifStatus(Context cont, int st)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("notifstatus", st);
		prefEditor.commit();
	}

	public int getShowAd(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("showad", 0);
	}

	public void setShowAd(Context cont, int st)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("showad", st);
		prefEditor.commit();
	}

	public int getShowMainAd(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("showmainad", 0);
	}

	public void setShowMainAd(Context cont, int st)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("showmainad", st);
		prefEditor.commit();
	}

	/**
	 * The result depends only on whether getActiveNetworkInfo returns null. isConnected() is not
	 * consulted, so any active network entry counts as online.
	 */
	public boolean isOnline(Context cont)
	{
		ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null)
			return true;
		return false;
	}

	/**
	 * Replaces every double quote with a single quote, for example {"t":5} becomes {'t':5}. A null
	 * argument yields "", not null.
	 */
	public String encodejson(String weatherJson)
	{
		String str="";
		if (weatherJson != null)
			str = weatherJson.replace("\"", "'");
		return str;
	}

	/**
	 * This reverses encodejson only for text that had no single quotes to begin with. For example,
	 * {"n":"it's"} encodes to {'n':'it's'}, which decodes to {"n":"it"s"}. A null argument yields
	 * "".
	 */
	public String decodejson(String weatherJson)
	{
		String str="";
		if (weatherJson != null)
			str = weatherJson.replace("'", "\"");
		return str;
	}

	/**
	 * The help flags here and below all default to 0, and each is stored under its own key.
	 */
	public int getHelpMachine(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("helpmachine", 0);
	}

	public void setHelpMachine(Context cont, int st)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("helpmachine", st );
		prefEditor.commit();
	}

	public int getHelpOffline(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("helpoffline", 0);
	}

	public void setHelpOffline(Context cont, int st)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("helpoffline", st );
		prefEditor.commit();
	}

	public int getHelpPlaces(Context cont)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		return settings.getInt("helpplaces", 0);
	}

	public void setHelpPlaces(Context cont, int st)
	{
		settings = cont.getSharedPreferences("WeatherPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("helpplaces", st );
		prefEditor.commit();
	}
}
