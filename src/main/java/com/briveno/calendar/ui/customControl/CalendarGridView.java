/*
 * Sets up a seven-column month grid with one-pixel gaps, fixed colors and a selector. It centers
 * the grid by splitting the screen width left over after seven whole columns into equal side
 * padding. Drag moves are swallowed so the grid never scrolls by finger.
 */
package com.briveno.calendar.ui.customControl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.briveno.calendar.R;

//日历主界面GridView布局

public class CalendarGridView extends GridView {
	private Context mContext;

	public CalendarGridView(Context context) {
		super(context);
		mContext = context;
		setGirdView();
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setGirdView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming ACTION_MOVE stops GridView scrolling; down and up still reach super, so taps
		// still select items.
		if (MotionEvent.ACTION_MOVE == ev.getAction()) {
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	private void setGirdView() {
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(vParams);
		this.setNumColumns(7);
		this.setVerticalSpacing(1);
		this.setHorizontalSpacing(1);
		this.setBackgroundColor(getResources().getColor(R.color.all_yellow2));
		this.setSelector(R.drawable.home_item_p);

		// The context must be an Activity or this cast throws ClassCastException.
		WindowManager vWindowManager = ((Activity) mContext).getWindowManager();
		Display vDisplay = vWindowManager.getDefaultDisplay();
		int vColunmnWidth = vDisplay.getWidth() / 7;
		// Integer division leaves a remainder, e.g. a width of 1080 gives columns of 154 and 2
		// spare pixels, so 1 pixel of padding on each side.
		int vTotlaPading = vDisplay.getWidth() - vColunmnWidth * 7;
		int vPading = vTotlaPading / 2;
		this.setPadding(vPading, 0, vPading, 0);
	}
}
