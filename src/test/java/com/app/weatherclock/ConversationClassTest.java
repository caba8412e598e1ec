/*
 * Checks ConversationClass's unit conversions and their rounding, its optional Arabic-script
 * reshaping, and that CalendarTool turns PersianDate's Shamsi dates back into the same Gregorian
 * dates. The reshape test depends on order: output only changes after the reshape preference is
 * set through PrefClass.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationClassTest {
	private Context ctx;
	private ConversationClass cnv;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		cnv = new ConversationClass();
	}

	@Test
	public void unitsConvertAndRound() {
		// The results are rounded to the nearest whole number, half up: 21.5 becomes 22, and -0.4
		// becomes 0 rather than -1.
		assertEquals(22, cnv.toCelsius("21.5"));
		assertEquals(0, cnv.toCelsius("-0.4"));
		assertEquals(32, cnv.toFahrenheit("0"));
		assertEquals(99, cnv.toFahrenheit("37"));	// 98.6
		// The wind value is multiplied by 3.6 (2.5 × 3.6 = 9.0), and toMile by about 2.237 (10
		// gives 22.37, rounded to 22).
		assertEquals(9, cnv.toKM("2.5"));	// 9.0
		assertEquals(22, cnv.toMile("10"));	// 22.37
	}

	@Test
	public void reshapeJoinsAndReordersOnlyWhenSet() {
		String salam = "\u0633\u0644\u0627\u0645";	// "سلام" in logical order
		// The reshape preference has not been set yet, so the text comes back unchanged.
		assertEquals(salam, cnv.reshape(ctx, salam));
		// reshape reads the preference on every call, so the same ConversationClass instance
		// starts giving visual-order text after this line.
		new PrefClass().setReshape(ctx, 1);
		// visual order: meem isolated, lam-alef final, seen initial
		assertEquals("\uFEE1\uFEFC\uFEB3", cnv.reshape(ctx, salam));
		// Persian letters too: "پیک" is kaf final, yeh medial, peh initial
		assertEquals("\uFB8F\uFBFF\uFB58", cnv.reshape(ctx, "\u067E\u06CC\u06A9"));
		// A null input gives null and no exception.
		assertNull(cnv.reshape(ctx, null));
	}

	@Test
	public void calendarToolInvertsPersianDate() {
		// every day of 2015..2030 (leap years 2016, 2020, 2024, 2028) back and forth
		CalendarTool tool = new CalendarTool();
		Calendar day = new GregorianCalendar(2015, Calendar.JANUARY, 1);
		while (day.get(Calendar.YEAR) <= 2030) {
			String miladi = String.format("%04d/%02d/%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
			// MiladiToShamsi takes the zero-padded yyyy/MM/dd text built above and returns a
			// Shamsi year/month/day joined by slashes.
			String[] shamsi = PersianDate.MiladiToShamsi(miladi).split("/");
			tool.setIranianDate(Integer.parseInt(shamsi[0]), Integer.parseInt(shamsi[1]), Integer.parseInt(shamsi[2]));
			// The round trip must give back the exact zero-padded string, so any off-by-one day
			// near a leap year or a year boundary fails here.
			assertEquals(miladi, tool.getGDate("/"));
			day.add(Calendar.DATE, 1);
		}
		tool.setIranianDate(1402, 1, 12);
		// The separator is the caller's choice: the same date comes out with dashes here and with
		// slashes in the loop.
		assertEquals("2023-04-01", tool.getGDate("-"));
	}
}
