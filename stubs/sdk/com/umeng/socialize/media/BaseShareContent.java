/*
 * Stand-in for the Umeng social share SDK: what one platform is to share (text and image).
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
	private String mShareContent;
	private UMImage mShareImage;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}

	@Override
	public String toString() {
		return "{text=" + mShareContent + ", image=" + mShareImage + "}";
	}
}
