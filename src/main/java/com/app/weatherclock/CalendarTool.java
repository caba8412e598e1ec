package com.app.weatherclock;

// SKELETON: to be filled in.
public class CalendarTool {
	public void setIranianDate(int year, int month, int day) {}
	public String getGDate(String separator) { return null; }
}
