/*
 * Rules a line one pixel below each text line's baseline, drawn before the EditText paints its
 * text so the text sits on top. The lines start at the first line's baseline and step by the line
 * height. They continue past the last line of text until they reach the bottom of the visible
 * area, and scrollY is included so that scrolled text stays ruled.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带横线的输入框: a ruled line under every text line, and down to the bottom of the box.
 */
public class LinedEditText extends EditText {
	private final Rect mRect = new Rect();
	private final Paint mPaint = new Paint();

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		// With a zero line height the baseline would never advance and the loop below could not
		// end.
		if (lineHeight > 0) {
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			int bottom = getHeight() - getPaddingBottom() + getScrollY();
			int baseline = getLineBounds(0, mRect);
			int count = getLineCount();
			// The loop runs while text lines remain or the next line still fits. Example: line
			// height 40, first baseline 30, bottom 200 draws lines at 31, 71, 111, 151 and 191.
			for (int i = 0; i < count || baseline + 1 <= bottom; i++) {
				canvas.drawLine(left, baseline + 1, right, baseline + 1, mPaint);
				baseline += lineHeight;
			}
		}
		super.onDraw(canvas);
	}
}
