package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的外壳. It takes over horizontal drags from its children; a CustomGallery inside it keeps
 * them by calling requestDisallowInterceptTouchEvent.
 */
public class ScrollShell extends HorizontalScrollView {

	public ScrollShell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
