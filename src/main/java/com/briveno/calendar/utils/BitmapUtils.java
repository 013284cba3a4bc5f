/*
 * Builds new bitmaps from files or other bitmaps: thumbnails, round avatars, horizontal tiles and
 * size-limited decodes. toRoundBitmap and getBitmapAutoResize both go through decodeFile, which
 * reads only the image bounds first and then decodes with a power-of-two sample size.
 */
package com.briveno.calendar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 图片处理：缩略图、圆形图、横向平铺、按大小解码
 */
public class BitmapUtils {

	/** 圆形图的边长（dp） */
	private static final int ROUND_SIZE_DP = 80;

	/** getBitmapAutoResize 解码后的最长边上限（像素） */
	private static final int AUTO_RESIZE_MAX = 1024;

	/**
	 * 居中裁剪并缩放到 pWidth x pHeight；pSource 为 null 时返回 null
	 */
	public static Bitmap extractThumbnail(Bitmap pSource, int pWidth, int pHeight) {
		if (pSource == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(pSource, pWidth, pHeight);
	}

	/**
	 * 读取图片（读不出时取视频缩略图），居中裁成正方形后切成圆形；都读不出时返回 null
	 */
	public static Bitmap toRoundBitmap(Context pContext, String pPath) {
		// dp to pixels, rounded: 80 dp at density 1.5 is 120.5, which gives 120.
		int vSize = (int) (ROUND_SIZE_DP * pContext.getResources().getDisplayMetrics().density + 0.5f);
		// In short-side mode the decoded image keeps its short side at least vSize, so the square
		// crop below is seldom enlarged.
		Bitmap vSrc = decodeFile(pPath, vSize, false);
		if (vSrc == null) {
			vSrc = ThumbnailUtils.createVideoThumbnail(pPath, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (vSrc == null) {
			return null;
		}
		Bitmap vSquare = ThumbnailUtils.extractThumbnail(vSrc, vSize, vSize);
		Bitmap vOutput = Bitmap.createBitmap(vSize, vSize, Bitmap.Config.ARGB_8888);
		Canvas vCanvas = new Canvas(vOutput);
		Paint vPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The oval is drawn first as a mask; SRC_IN then keeps picture pixels only where the oval
		// has alpha, leaving the corners transparent.
		vCanvas.drawOval(new RectF(0, 0, vSize, vSize), vPaint);
		vPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		vCanvas.drawBitmap(vSquare, null, new Rect(0, 0, vSize, vSize), vPaint);
		// extractThumbnail can return its source unchanged; this guard keeps that same bitmap from
		// being recycled twice.
		if (vSquare != vSrc) {
			vSrc.recycle();
		}
		vSquare.recycle();
		return vOutput;
	}

	/**
	 * 把 pSrc 横向重复铺满 pWidth 宽，高度不变
	 */
	public static Bitmap createRepeater(int pWidth, Bitmap pSrc) {
		// Rounds up: a width of 100 with 30-pixel tiles needs (100+29)/30 = 4 tiles, and the
		// fourth is clipped at 100.
		int vCount = (pWidth + pSrc.getWidth() - 1) / pSrc.getWidth();
		Bitmap vBitmap = Bitmap.createBitmap(pWidth, pSrc.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas vCanvas = new Canvas(vBitmap);
		for (int i = 0; i < vCount; i++) {
			vCanvas.drawBitmap(pSrc, i * pSrc.getWidth(), 0, null);
		}
		return vBitmap;
	}

	/**
	 * 解码图片文件，按2的幂缩小到最长边不超过 AUTO_RESIZE_MAX，避免大图占满内存
	 */
	public static Bitmap getBitmapAutoResize(String pPath) {
		return decodeFile(pPath, AUTO_RESIZE_MAX, true);
	}

	/**
	 * 按2的幂采样解码文件。pFitLongSide 为 true 时缩到最长边不超过 pSide；
	 * 否则取使短边仍不小于 pSide 的最大采样率（图片较小时不缩）
	 */
	private static Bitmap decodeFile(String pPath, int pSide, boolean pFitLongSide) {
		BitmapFactory.Options vOpts = new BitmapFactory.Options();
		vOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pPath, vOpts);
		// A file that is not a decodable image leaves the bounds unset, so null is returned;
		// toRoundBitmap then tries a video thumbnail.
		if (vOpts.outWidth <= 0 || vOpts.outHeight <= 0) {
			return null;
		}
		int vSample = 1;
		if (pFitLongSide) {
			// Example: 3000x2000 with a limit of 1024: 3000 is over, 1500 is over, 750 fits, so
			// the sample size is 4.
			while (Math.max(vOpts.outWidth, vOpts.outHeight) / vSample > pSide) {
				vSample *= 2;
			}
		} else {
			// Example: 1000x600 with side 120: 600/2 = 300 and 600/4 = 150 pass, 600/8 = 75 fails,
			// so the sample size is 4 and the short side stays 150.
			while (Math.min(vOpts.outWidth, vOpts.outHeight) / (vSample * 2) >= pSide) {
				vSample *= 2;
			}
		}
		// The second pass decodes the pixels at the sample size chosen above.
		vOpts.inJustDecodeBounds = false;
		vOpts.inSampleSize = vSample;
		return BitmapFactory.decodeFile(pPath, vOpts);
	}

}
