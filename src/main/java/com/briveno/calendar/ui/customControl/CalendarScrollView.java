/*
 * A ScrollView that hides the soft keyboard whenever the user presses or drags on it. It uses the
 * focused view's window token from an activity handed in through setWindowToken. Until that call,
 * touches scroll normally and the keyboard is left alone.
 */
package com.briveno.calendar.ui.customControl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

/*
 * 自定义的ScrollView
 * */
public class CalendarScrollView extends ScrollView {
	private InputMethodManager imm;
	private Activity mActivity;

	public CalendarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public CalendarScrollView(Context context) {
		super(context);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Both the activity and a focused view are needed, since the window token comes
				// from the focused view.
				if (null != mActivity && null != mActivity.getCurrentFocus()) {
					imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (null != mActivity && null != mActivity.getCurrentFocus()) {
					imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			}
			default:
				break;
		}
		// The touch is always passed on, so hiding the keyboard never blocks scrolling.
		return super.onTouchEvent(ev);
	}

	/**
	 * Stores the activity; the token is read from its focused view on each touch.
	 */
	public void setWindowToken(Activity mActivity) {
		this.mActivity = mActivity;
	}
}
