package com.app.weatherclock;

import android.content.Context;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

/**
 * Persian text for phones that cannot join letters, and unit conversions from the server's units
 * (deg C, m/s). A value that does not parse throws NumberFormatException, as Double.parseDouble does.
 */
public class ConversationClass {

	/**
	 * Reshape setting 0 returns the text as given. Setting 1 joins the letters (presentation
	 * forms) and puts them in visual order, for phones that draw them as stored. null stays null.
	 */
	public String reshape(Context cont, String text)
	{
		if(text==null)
			return null;
		PrefClass pref=new PrefClass();
		if(pref.getReshape(cont)==0)
			return text;
		try
		{
			ArabicShaping shaping=new ArabicShaping(ArabicShaping.LETTERS_SHAPE|ArabicShaping.LENGTH_GROW_SHRINK|ArabicShaping.TEXT_DIRECTION_LOGICAL);
			String shaped=shaping.shape(text);
			Bidi bidi=new Bidi(shaped,Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
			return bidi.writeReordered(Bidi.DO_MIRRORING);
		}catch(ArabicShapingException ex)
		{
			ex.printStackTrace();
			return text;
		}
	}

	// deg C, rounded
	public int toCelsius(String temp)
	{
		return (int) Math.round(Double.parseDouble(temp));
	}

	// deg C to deg F, rounded
	public int toFahrenheit(String temp)
	{
		return (int) Math.round(Double.parseDouble(temp)*9/5+32);
	}

	// m/s to km/h, rounded
	public int toKM(String speed)
	{
		return (int) Math.round(Double.parseDouble(speed)*3.6);
	}

	// m/s to mph, rounded
	public int toMile(String speed)
	{
		return (int) Math.round(Double.parseDouble(speed)*2.237);
	}
}
