/*
 * Stand-in for the Umeng analytics SDK: the calls the app makes, all no-ops (nothing is counted or
 * sent).
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setAutoLocation(boolean auto) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}
}
