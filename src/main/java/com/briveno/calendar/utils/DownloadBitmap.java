/*
 * Implements PhotoLoader's IDownloadBitmap by decoding the image file at a local path into a
 * Bitmap. A bounds-only pass comes first, then a full decode.
 */
package com.briveno.calendar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从文件路径解码图片
 */
public class DownloadBitmap implements PhotoLoader.IDownloadBitmap {

	@Override
    public Bitmap download(String pUrl) throws OutOfMemoryError{
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        
        // 第一步：只读取图片尺寸
        bitmapOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pUrl, bitmapOption);

        // 第二步：按原尺寸解码
        bitmapOption.inJustDecodeBounds = false;
        // A sample size of 1 means no downscaling, so a large image can raise the declared
        // OutOfMemoryError.
        bitmapOption.inSampleSize = 1;
        Bitmap returnBmp = BitmapFactory.decodeFile(pUrl, bitmapOption);
        return returnBmp;
    }
}
