/*
 * Stand-in for the Umeng social share SDK: the WeChat (or WeChat moments) platform settings.
 */
package com.umeng.socialize.controller;

import android.content.Context;

public class UMWXHandler {
	private final String mAppId;
	private final String mContentUrl;
	private final boolean mCircle;

	public UMWXHandler(Context context, String appId, String contentUrl, boolean circle) {
		mAppId = appId;
		mContentUrl = contentUrl;
		mCircle = circle;
	}

	@Override
	public String toString() {
		return (mCircle ? "WeChat moments " : "WeChat ") + mAppId + " " + mContentUrl;
	}
}
