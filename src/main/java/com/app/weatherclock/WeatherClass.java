package com.app.weatherclock;

import android.content.Context;

import java.util.ArrayList;

// SKELETON: to be filled in.
public class WeatherClass {
	public ArrayList<String> getLocations(Context cont) { return new ArrayList<String>(); }
	public ArrayList<String> getCurrentWeather(Context cont, int id) { return new ArrayList<String>(); }
	public ArrayList<String> getFirstHour(Context cont, int id, int hour) { return new ArrayList<String>(); }
	public ArrayList<String> getHourlyWeather(Context cont, int id, int pos) { return null; }
	public ArrayList<String> getFirstWeek(Context cont, int id, int day) { return new ArrayList<String>(); }
	public ArrayList<String> getWeeklyWeather(Context cont, int id, int day) { return new ArrayList<String>(); }
	public void updateCity(Context cont, int id, int newcity) {}
}
