/*
 * Scales a font size designed for a reference screen to the current screen.
 */
package com.briveno.calendar.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕适配
 */
public class DisplayUtils {

	/**
	 * 把按 pBaseWidth x pBaseHeight 屏幕设计的字号 pSize 换算成本机屏幕的像素字号：
	 * 乘以宽、高两个缩放比中较小的一个，使文字在两个方向上都放得下
	 */
	public static float getCountSize(Context pContext, int pSize, int pBaseWidth, int pBaseHeight) {
		DisplayMetrics vDm = pContext.getResources().getDisplayMetrics();
		// The short side is compared with the base width and the long side with the base height,
		// so orientation does not matter: 1080x1920 against 720x1280 gives a scale of 1.5, which
		// turns size 20 into 30.
		int vShort = Math.min(vDm.widthPixels, vDm.heightPixels);
		int vLong = Math.max(vDm.widthPixels, vDm.heightPixels);
		float vScale = Math.min((float) vShort / pBaseWidth, (float) vLong / pBaseHeight);
		return pSize * vScale;
	}

}
