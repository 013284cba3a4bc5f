/*
 * Clips the whole draw pass, background included, to a rounded rectangle the size of the view. The
 * path is rebuilt on every draw, so a size change needs no extra handling.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: the picture (and background) is clipped to a rectangle with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
	/** 圆角半径 (dp) */
	private static final float RADIUS_DP = 8;

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius;

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius in pixels is 8 dp times the density, so 16 px at density 2.
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		mPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
