package com.briveno.calendar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
