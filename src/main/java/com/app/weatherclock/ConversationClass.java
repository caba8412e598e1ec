package com.app.weatherclock;

import android.content.Context;

// SKELETON: to be filled in.
public class ConversationClass {
	public String reshape(Context cont, String text) { return text; }
	public int toCelsius(String temp) { return 0; }
	public int toFahrenheit(String temp) { return 0; }
	public int toKM(String speed) { return 0; }
	public int toMile(String speed) { return 0; }
}
