/*
 * Stand-in for the Umeng social share SDK (a sign-in/share service, not rebuilt): it holds the
 * platform contents the app sets, and openShare, instead of showing the share board and posting,
 * keeps what it was handed in lastShare and logs it.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	/** What one openShare was handed. */
	public static class Share {
		public final String descriptor;
		/** Class name of the activity that opened the board. */
		public final String activity;
		public final List<SHARE_MEDIA> platforms;
		public final Map<SHARE_MEDIA, BaseShareContent> contents;
		public final UMImage image;

		Share(String descriptor, String activity, List<SHARE_MEDIA> platforms,
				Map<SHARE_MEDIA, BaseShareContent> contents, UMImage image) {
			this.descriptor = descriptor;
			this.activity = activity;
			this.platforms = platforms;
			this.contents = contents;
			this.image = image;
		}
	}

	/** The last share board that was asked for, or null. */
	public static Share lastShare;

	private final String mDescriptor;
	private final SocializeConfig mConfig = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> mContents = new LinkedHashMap<SHARE_MEDIA, BaseShareContent>();
	private UMImage mImage;

	UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareMedia(BaseShareContent content) {
		mContents.put(content.getTargetPlatform(), content);
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	public void openShare(Activity activity, boolean directShare) {
		Share share = new Share(mDescriptor, activity.getClass().getName(), mConfig.getPlatforms(),
				new LinkedHashMap<SHARE_MEDIA, BaseShareContent>(mContents), mImage);
		lastShare = share;
		List<String> parts = new ArrayList<String>();
		for (Map.Entry<SHARE_MEDIA, BaseShareContent> e : share.contents.entrySet()) {
			parts.add(e.getKey() + "=" + e.getValue());
		}
		Log.i("UMSocialService", "openShare from " + share.activity
				+ " platforms=" + share.platforms + " contents=" + parts + " image=" + mImage);
	}
}
