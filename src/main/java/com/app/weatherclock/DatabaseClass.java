package com.app.weatherclock;

import android.content.Context;

import java.util.ArrayList;

// SKELETON: to be filled in.
public class DatabaseClass {
	public void createDatabase(Context cont) {}
	public String getCityName(Context cont, int id) { return null; }
	public boolean checkCity(Context cont, int id) { return false; }
	public void addCity(Context cont, int id) {}
	public void updateCity(Context cont, String id, String weatherdata) {}
	public String getWeather(Context cont, int id) { return null; }
	public ArrayList<String> getLocations(Context cont) { return new ArrayList<String>(); }
	public boolean deleteLocation(Context cont, int id) { return false; }
	public ArrayList<String> getcityinfo(Context cont, int id) { return new ArrayList<String>(); }
	public ArrayList<String> getProvinces(Context cont) { return new ArrayList<String>(); }
	public ArrayList<String> getCities(Context cont, int province) { return new ArrayList<String>(); }
	public void addNotif(Context cont, int id, String type, String title, String content) {}
	public int get_last_notif_no(Context cont) { return 0; }
	public ArrayList<String> getNotifs(Context cont) { return new ArrayList<String>(); }
	public String getNotifTitle(Context cont, int id) { return null; }
	public String getNotifContent(Context cont, int id) { return null; }
	public boolean getNotifReaded(Context cont, int id) { return false; }
	public void setNotifReaded(Context cont, int id) {}
	public void addPurchase(Context cont, String email, String phone, String sku, String time, String orderid, String token, String arg1, String arg2, String arg3) {}
	public ArrayList<String> getPurchase(Context cont) { return new ArrayList<String>(); }
	public void setPurchaseCompleted(Context cont) {}
}
