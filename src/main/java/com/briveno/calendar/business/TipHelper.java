/*
 * Static helpers that start or cancel vibration through the Vibrator system service obtained from
 * the given activity.
 */
package com.briveno.calendar.business;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class TipHelper {

	/**
	 * 震动milliseconds毫秒〈1000毫秒=1秒)
	 * 
	 * @param activity
	 * @param milliseconds
	 */
	public static void vibrate(final Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * 第一个参数为等待指定时间后开始震动， 震动时间为第二个参数
	 * 后边的参数如果是0则一直震动，不是0则从pattern的指定下标开始继续震动
	 * 
	 * @param activity
	 * @param pattern
	 */
	public static void vibrate(final Activity activity, long[] pattern,
			boolean isRepeat) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		// Repeat index 2 makes the vibrator loop from the third pattern entry after one full pass;
		// -1 plays the pattern once.
		vib.vibrate(pattern, isRepeat ? 2 : -1);
	}

	/**
	 * 关闭震动
	 * 
	 * @param activity
	 */
	public static void cancel(final Activity activity) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		vib.cancel();
	}

}
