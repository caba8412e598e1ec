package com.app.weatherclock;

import android.app.Activity;

// SKELETON: to be filled in.
public class RegisterActivity extends Activity {
}
