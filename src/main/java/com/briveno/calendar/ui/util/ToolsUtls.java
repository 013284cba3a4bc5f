/*
 * Resolves a storage root: the mounted external storage directory, else /mnt/sdcard2 if that
 * exists, else an empty string, which getCachePath prefixes to the cache folder.
 */
package com.briveno.calendar.ui.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ToolsUtls {

	public static String getCachePath() {
		// With no card found the prefix is empty and the result is /briveno_calendar/cache.
		return new StringBuilder().append(getSDcardPath())
				.append("/briveno_calendar/cache").toString();
	}

	/**
	 * 判断是否有SDCARD
	 */
	public static boolean checkHaveSDcard() {
		boolean isHaveSdcard=true;
		// When external storage is not mounted, a card counts as present only if /mnt/sdcard2/
		// exists.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File("/mnt/sdcard2/");
			if (file.exists()) {
				Log.v("test", "-------->发现内置SD卡....");
			}else {
				isHaveSdcard=false;
				Log.v("test", "-------->未发现外置SD卡....");
			}
		}
		return isHaveSdcard;
	}

	/**
	 * 获取SDCARD路径
	 */
	public static String getSDcardPath() {
		// Uses the same two checks as checkHaveSDcard, but returns the path instead of a flag.
		boolean isHaveSDcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File file;
		String path = "";
		if (isHaveSDcard) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			return path;
		} else {
			file = new File("/mnt/sdcard2/");
			if (file.exists()) {
				path = file.getAbsolutePath();
				return path;
			} else {
				path = "";
			}
		}
		return path;

	}

}
