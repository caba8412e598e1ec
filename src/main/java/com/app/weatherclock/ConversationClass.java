/*
 * Two separate jobs share this class. reshape prepares Persian text for display according to the
 * user's reshape setting, and the to* methods turn the server's number strings into rounded ints
 * in the user's units. reshape swaps in letters that ICU shapes, shapes them, maps the chosen
 * forms back and reorders the result for display.
 */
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

	// Persian letters that ArabicShaping leaves alone, the Arabic letters that join as they do, and
	// the isolated presentation form of each (the final, initial and medial forms follow it).
	private static final String PERSIAN="\u067E\u0686\u0698\u06A9\u06AF\u06CC";
	private static final String ARABIC="\u0628\u062C\u0632\u0643\u0643\u064A";
	/**
	 * The four tables line up by index: letter k of PERSIAN stands in as letter k of ARABIC, and
	 * index k of the form tables gives the bases the offset is measured from.
	 */
	private static final int[] ARABIC_FORMS={0xFE8F,0xFE9D,0xFEAF,0xFED9,0xFED9,0xFEF1};
	private static final int[] PERSIAN_FORMS={0xFB56,0xFB7A,0xFB8A,0xFB8E,0xFB92,0xFBFC};

	/**
	 * Reshape setting 0 returns the text as given. Setting 1 joins the letters (presentation
	 * forms) and puts them in visual order, for phones that draw them as stored. null stays null.
	 */
	public String reshape(Context cont, String text)
	{
		if(text==null)
			return null;
		PrefClass pref=new PrefClass();
		// Setting 0 returns before any ICU object is made.
		if(pref.getReshape(cont)==0)
			return text;
		try
		{
			ArabicShaping shaping=new ArabicShaping(ArabicShaping.LETTERS_SHAPE|ArabicShaping.LENGTH_GROW_SHRINK|ArabicShaping.TEXT_DIRECTION_LOGICAL);
			char[] letters=text.toCharArray();
			for(int i=0;i<letters.length;i++)
			{
				int k=PERSIAN.indexOf(letters[i]);
				if(k>=0)
					letters[i]=ARABIC.charAt(k);
			}
			// LENGTH_GROW_SHRINK lets the output be shorter than the input, so the next loop walks
			// the two strings with separate indexes.
			StringBuilder shaped=new StringBuilder(shaping.shape(new String(letters)));
			// each Persian letter takes the form its Arabic stand-in took; a lam-alef is two letters in one
			for(int i=0,j=0;i<text.length() && j<shaped.length();i++,j++)
			{
				char c=shaped.charAt(j);
				int k=PERSIAN.indexOf(text.charAt(i));
				// One output character here stands for two input letters, so i skips one extra to
				// keep the indexes aligned.
				if(c>='\uFEF5' && c<='\uFEFC')
					i++;
				else if(k>=0)
					shaped.setCharAt(j,(char) (PERSIAN_FORMS[k]+c-ARABIC_FORMS[k]));
			}
			Bidi bidi=new Bidi(shaped.toString(),Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
			// Text without strong characters is read as right-to-left, and mirroring swaps paired
			// signs such as brackets.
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
		// Example: "21.4" gives 70.52, which rounds to 71.
		return (int) Math.round(Double.parseDouble(temp)*9/5+32);
	}

	// m/s to km/h, rounded
	public int toKM(String speed)
	{
		// Example: "5" m/s gives 18 km/h.
		return (int) Math.round(Double.parseDouble(speed)*3.6);
	}

	// m/s to mph, rounded
	public int toMile(String speed)
	{
		return (int) Math.round(Double.parseDouble(speed)*2.237);
	}
}
