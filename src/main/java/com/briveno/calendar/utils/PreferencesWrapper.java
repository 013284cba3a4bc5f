/*
 * Reads and writes typed values in one private preferences file, opened by a fixed name in the
 * constructor. Each getter returns the supplied default when the key is absent. Each setter opens
 * a fresh editor, writes one key and commits at once, returning whether the write reached storage.
 */
package com.briveno.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写。所有实例共用同一个偏好文件，所以界面、接收器和服务读到的是同一份值；
 * set...ValueAndCommit 立即提交。
 */
public class PreferencesWrapper {

	private static final String PREFS_NAME = "briveno_calendar_prefs";

	private SharedPreferences mPrefs;

	public PreferencesWrapper(Context pContext) {
		mPrefs = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBooleanValue(String pKey, boolean pDefault) {
		return mPrefs.getBoolean(pKey, pDefault);
	}

	public int getIntValue(String pKey, int pDefault) {
		return mPrefs.getInt(pKey, pDefault);
	}

	public long getLongValue(String pKey, long pDefault) {
		return mPrefs.getLong(pKey, pDefault);
	}

	public String getStringValue(String pKey, String pDefault) {
		return mPrefs.getString(pKey, pDefault);
	}

	/**
	 * commit() is synchronous, so a call on the main thread waits for the disk write before
	 * returning.
	 */
	public boolean setBooleanValueAndCommit(String pKey, boolean pValue) {
		return mPrefs.edit().putBoolean(pKey, pValue).commit();
	}

	public boolean setIntValueAndCommit(String pKey, int pValue) {
		return mPrefs.edit().putInt(pKey, pValue).commit();
	}

	public boolean setLongValueAndCommit(String pKey, long pValue) {
		return mPrefs.edit().putLong(pKey, pValue).commit();
	}

	/**
	 * null 表示删除该项（如 "mbOauth" 置 null 即解除绑定）
	 */
	public boolean setStringValueAndCommit(String pKey, String pValue) {
		if (pValue == null) {
			// Removing the key instead of storing a value means later getStringValue calls get
			// their default back.
			return mPrefs.edit().remove(pKey).commit();
		}
		return mPrefs.edit().putString(pKey, pValue).commit();
	}

}
