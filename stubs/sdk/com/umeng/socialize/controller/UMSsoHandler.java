/*
 * Stand-in for the Umeng social share SDK: a platform's single-sign-on handler, found again by the
 * request code of its sign-in activity. The stand-in never starts a sign-in, so no result comes
 * back for it to take.
 */
package com.umeng.socialize.controller;

import android.content.Intent;
import android.util.Log;

public abstract class UMSsoHandler {
	private final int mRequestCode;

	protected UMSsoHandler(int requestCode) {
		mRequestCode = requestCode;
	}

	public int getRequstCode() {
		return mRequestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", getClass().getSimpleName() + " result " + requestCode + "/" + resultCode);
	}
}
