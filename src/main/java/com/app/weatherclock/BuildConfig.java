package com.app.weatherclock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
