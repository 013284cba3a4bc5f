/*
 * A SeekBar that draws its track and a row of evenly spaced marker bitmaps once into a cached
 * bitmap the size of the view, then paints that bitmap under the stock thumb on every draw. The
 * marker count from setNum is read when the cache is built, so a later change does not move
 * markers already drawn. getPosPoint returns marker x positions recorded during that build.
 * Detaching from the window frees the cache and puts the original progress drawable back, so the
 * next draw rebuilds everything.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.briveno.calendar.R;

public class SeekBarEx extends SeekBar {
	
	/**
	 * Number of markers, six by default; it sets the length of mPos when the cache is built.
	 */
	private int mCount = 6;
	private float[] mPos = null;
	
	public SeekBarEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeekBarEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBarEx(Context context) {
		super(context);
	}

	public void setNum(int count){
		mCount = count;
	}
	
	/**
	 * Returns the x recorded for marker idx during the cache build, or 0 when idx is outside 0 to
	 * mCount-1.
	 */
	public float getPosPoint(int idx){
		if (idx >= 0 && idx < mCount){
			return mPos[idx];
		}
		
		return 0;
	}
	
	/**
	 * Cached track and markers; null means the next onDraw builds them again.
	 */
	Bitmap bmp = null;
	Paint mPaint = null;
	/**
	 * Keeps the original progress drawable while it is removed from the view, so
	 * onDetachedFromWindow can restore it.
	 */
	Drawable mTrack = null;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The track and tick marks are rendered once into a cached bitmap
		if (bmp == null){
			
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			
			int w = this.getMeasuredWidth();
			int h = this.getMeasuredHeight();
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			
			Bitmap thume_begin = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thume_begin);
			Bitmap thume_middle = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thume_middle);
			Bitmap thume_end = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thume_end);
			
			Drawable dd = this.getProgressDrawable();
			mTrack = dd;
			// The progress drawable is removed so super.onDraw does not paint it again over the
			// cached copy. While bmp is kept, it exists only inside bmp.
			this.setProgressDrawable(null);
			c.save();
			// The clip starts 0.6 of a middle marker's width to the right of the track start, so
			// the left end of the track stays hidden.
			c.clipRect(this.getPaddingLeft() - this.getThumbOffset()  + thume_middle.getWidth() * 0.6f, 0, w - this.getPaddingRight() + this.getThumbOffset(), this.getBottom());
			dd.draw(c);
			c.restore();
			
			// Splits the width minus one marker width into mCount steps: for example, w 300, a 30
			// px marker and a count of 6 give 45 px, so markers start at 0, 45, ... 225, shifted
			// by left padding minus thumb offset.
			float offset = (w - thume_middle.getWidth()) / (float)mCount;
			 mPos = new float[mCount];
			for (int i = 0;  i < mCount; i++){
				float x = this.getPaddingLeft() - this.getThumbOffset() + i * offset ;
				mPos[i]  = x;
				// The begin image is used only when a marker lands exactly at x 0, which can only
				// be the first one, when left padding equals the thumb offset.
				if (x == 0){
					c.drawBitmap(thume_begin, x, this.getPaddingTop(), mPaint);
				}else{
					c.drawBitmap(thume_middle, x, this.getPaddingTop(), mPaint);
				}
				
				
			}
			
			// The end marker is right-aligned against the right padding, independent of the loop
			// spacing.
			c.drawBitmap(thume_end, w - thume_end.getWidth() - this.getPaddingRight() + this.getThumbOffset(), this.getPaddingTop(), mPaint);
			
			// The source bitmaps can be recycled here because their pixels are already drawn into
			// bmp.
			if (!thume_begin.isRecycled()){
				thume_begin.recycle();
			}
			
			if (!thume_middle.isRecycled()){
				thume_middle.recycle();
			}
			
			if (!thume_end.isRecycled()){
				thume_end.recycle();
			}
			
			
		}
		
		if (bmp != null){
			canvas.drawBitmap(bmp, 0, 0, mPaint);	
		}
		
		// The stock drawing runs after the cached bitmap, so the thumb ends up on top of it.
		super.onDraw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// The drawable is restored only when the cache is freed, so it is off the view exactly
		// while bmp holds its image.
		if (bmp != null && !bmp.isRecycled()){
			bmp.recycle();
			bmp = null;
			this.setProgressDrawable(mTrack);
		}
	}
	
	
}
