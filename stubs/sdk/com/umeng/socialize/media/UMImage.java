/*
 * Stand-in for the Umeng social share SDK: an image to share, from a bitmap or a drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final Bitmap mBitmap;
	private final int mResId;

	public UMImage(Context context, Bitmap bitmap) {
		mBitmap = bitmap;
		mResId = 0;
	}

	public UMImage(Context context, int resId) {
		mBitmap = null;
		mResId = resId;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getResId() {
		return mResId;
	}

	@Override
	public String toString() {
		if (mBitmap != null) {
			return "bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight();
		}
		return "resource 0x" + Integer.toHexString(mResId);
	}
}
