/*
 * Sends all app log lines under the single TAG.
 */
package com.briveno.calendar.utils;

import android.util.Log;

/**
 * 日志输出（android.util.Log，统一标签）
 */
public class LoggUtils {

	private static final String TAG = "BrivenoCalendar";

	public static void info(String msg) {
		// String.valueOf turns a null message into the text "null" instead of handing null to Log.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

}
