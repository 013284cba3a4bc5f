/*
 * Stand-in for the Umeng update SDK: every check answers "no update" (status 1) through the
 * listener the app set, on the main thread, as the SDK does after its network check.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	/** Status the SDK reports when the newest version is installed already. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sUpdateListener;
	private static UmengDownloadListener sDownloadListener;
	private static boolean sOnlyWifi = true;
	private static boolean sAutoPopup = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	public static void update(Context context) {
		Log.d(TAG, "update check (onlyWifi=" + sOnlyWifi + ", autoPopup=" + sAutoPopup + "): no update");
		final UmengUpdateListener listener = sUpdateListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			});
		}
	}

	/** Only reached with an available update, which this stand-in never reports. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		Log.d(TAG, "showUpdateDialog: " + updateInfo);
	}
}
