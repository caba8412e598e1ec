/*
 * Fills RegisterActivity's fields through Robolectric and presses send, then checks what PrefClass
 * stored and whether the activity is finishing.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;

import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering an email and a mobile number. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private RegisterActivity a;
	private final PrefClass pref = new PrefClass();

	@Before
	public void setUp() {
		// Every test starts with the email filled in; the phone field stays empty unless a test
		// sets it.
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.email)).setText("user@example.com");
	}

	@Test
	public void typedEmailAndPhoneAreStored() {
		((EditText) a.findViewById(R.id.phone)).setText("09121234567");
		a.findViewById(R.id.send_btn).performClick();
		assertEquals("user@example.com", pref.getEmail(a));
		assertEquals("09121234567", pref.getPhone(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyFieldIsRefused() {
		// Only the email is set here, so the empty phone field makes send show a toast, store
		// neither value (both read back as empty strings) and keep the activity open.
		a.findViewById(R.id.send_btn).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals("", pref.getEmail(a));
		assertEquals("", pref.getPhone(a));
		assertFalse(a.isFinishing());
	}
}
