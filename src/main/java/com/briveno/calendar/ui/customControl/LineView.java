package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 日程列表项下面的分隔线. setWidth fixes its width in pixels; the line runs across it at mid-height.
 */
public class LineView extends View {
	private final Paint mPaint = new Paint();
	private int mWidth = 0;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		mPaint.setStrokeWidth(1);
	}

	/**
	 * @param px 线的宽度(像素); 0 or less keeps the width the layout gives
	 */
	public void setWidth(int px) {
		mWidth = px;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mWidth > 0) {
			setMeasuredDimension(mWidth, Math.max(getMeasuredHeight(), 1));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, mPaint);
	}
}
