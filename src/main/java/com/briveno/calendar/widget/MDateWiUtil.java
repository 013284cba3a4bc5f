package com.briveno.calendar.widget;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送广告的工具: fetches a push from the ad server, and shows it as a notification.
 */
public class MDateWiUtil {
	private static final int TIMEOUT = 15000;

	/**
	 * Fetches a push with an HTTP GET. The answer is plain UTF-8 text: its first non-blank line is
	 * the text to show, the next non-blank line the address to open.
	 *
	 * @return {text, url}; null when the request fails, the status is not 200, or a line is missing
	 */
	public static String[] getP(String url) {
		HttpURLConnection vConn = null;
		try {
			vConn = (HttpURLConnection) new URL(url).openConnection();
			vConn.setConnectTimeout(TIMEOUT);
			vConn.setReadTimeout(TIMEOUT);
			if (vConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader vReader = new BufferedReader(new InputStreamReader(vConn.getInputStream(), "UTF-8"));
			List<String> vLines = new ArrayList<String>();
			String vLine;
			while (vLines.size() < 2 && (vLine = vReader.readLine()) != null) {
				vLine = vLine.trim();
				if (vLine.length() > 0) {
					vLines.add(vLine);
				}
			}
			vReader.close();
			if (vLines.size() < 2) {
				return null;
			}
			return new String[] { vLines.get(0), vLines.get(1) };
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (vConn != null) {
				vConn.disconnect();
			}
		}
	}

	/**
	 * 用浏览器打开网址
	 */
	public static Intent getBrowserIntent(Context context, String url) {
		Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return vIntent;
	}

	/**
	 * 显示通知. Tapping it starts intent (none when null) and clears it.
	 *
	 * @param title
	 *            the notification's title; the application's name when empty
	 */
	public static void toNotiFy(Activity activity, int icon, String text, int id, Intent intent, String title) {
		Notification vNotification = new Notification();
		vNotification.icon = icon;
		vNotification.tickerText = text;
		vNotification.when = System.currentTimeMillis();
		vNotification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent vPending = intent == null ? null
				: PendingIntent.getActivity(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		CharSequence vTitle = (title == null || title.length() == 0)
				? activity.getApplicationInfo().loadLabel(activity.getPackageManager()) : title;
		vNotification.setLatestEventInfo(activity, vTitle, text, vPending);
		NotificationManager vManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		vManager.notify(id, vNotification);
	}

	/**
	 * @return the SIM's IMSI, or "" when it cannot be read
	 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager vTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String vImsi = vTm.getSubscriberId();
			return vImsi == null ? "" : vImsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * @return "wifi", the mobile network's kind (e.g. "EDGE", "LTE"), "none" without a connection,
	 *         "unknown" when the system does not name it
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager vCm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo vInfo = vCm.getActiveNetworkInfo();
		if (vInfo == null || !vInfo.isConnected()) {
			return "none";
		}
		if (vInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String vName = vInfo.getSubtypeName();
		if (vName == null || vName.length() == 0) {
			vName = vInfo.getTypeName();
		}
		return vName == null ? "unknown" : vName;
	}
}
