/*
 * Stand-in for the Umeng social share SDK: which platforms the share board offers, in which order,
 * and the sign-on handlers registered for them.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final List<UMSsoHandler> mSsoHandlers = new ArrayList<UMSsoHandler>();

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler(context, appId, contentUrl, false);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler(context, appId, contentUrl, true);
	}

	/** Adds the given platforms to the board if they are not on it. */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			if (!mPlatforms.contains(p)) {
				mPlatforms.add(p);
			}
		}
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mPlatforms.removeAll(Arrays.asList(platforms));
	}

	/** Puts the given platforms first, in this order; the others follow. */
	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		List<SHARE_MEDIA> first = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA p : platforms) {
			if (mPlatforms.remove(p)) {
				first.add(p);
			}
		}
		mPlatforms.addAll(0, first);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(mPlatforms);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		for (int i = 0; i < mSsoHandlers.size(); i++) {
			if (mSsoHandlers.get(i).getClass() == handler.getClass()) {
				mSsoHandlers.set(i, handler);
				return;
			}
		}
		mSsoHandlers.add(handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : mSsoHandlers) {
			if (h.getRequstCode() == requestCode) {
				return h;
			}
		}
		return null;
	}

	public UMSsoHandler getSinaSsoHandler() {
		for (UMSsoHandler h : mSsoHandlers) {
			if (h instanceof SinaSsoHandler) {
				return h;
			}
		}
		return null;
	}
}
