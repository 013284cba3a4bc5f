/*
 * A Gallery that, when enabled through setScrollShell, asks the enclosing ScrollShell not to
 * intercept touches from a press onward, so swipes stay with the gallery. The request is lifted
 * only on ACTION_CANCEL.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/*
 * 自定义的Gallery
 * */
public class CustomGallery extends Gallery {
	private ScrollShell mScrollShell;
	private boolean mIsFlag = false;

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollShell(ScrollShell pScrollView, boolean pIsFlag) {
		mScrollShell = pScrollView;
		mIsFlag = pIsFlag;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Whenever mIsFlag is true, mScrollShell must be non-null or the calls below throw
		// NullPointerException.
		if (mIsFlag) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mScrollShell.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				mScrollShell.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
