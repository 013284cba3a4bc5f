/*
 * Overlays a horizontal ProgressBar on a WebView and drives it from the WebChromeClient set in the
 * constructor. Progress below 100 shows the bar and sets its value; 100 hides it. WebView places
 * its children as AbsoluteLayout children in content coordinates, so onScrollChanged moves the bar
 * to the current scroll position to keep it at the top of the visible area.
 */
package com.briveno.calendar.ui.customControl;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带进度条的WebView: a thin bar across the top shows the page's loading progress and hides when
 * the page is loaded.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	/** 进度条高度 (dp) */
	private static final int BAR_HEIGHT_DP = 3;

	private final ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		// The height in pixels is 3 dp times the screen density, so a density of 2.0 gives 6 px;
		// the int cast truncates any fraction.
		int height = (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(mProgressBar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					mProgressBar.setVisibility(GONE);
				} else {
					if (mProgressBar.getVisibility() == GONE) {
						mProgressBar.setVisibility(VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条固定在可见区域的顶部 (null while WebView's own constructor runs)
		if (mProgressBar != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
			lp.x = l;
			lp.y = t;
			mProgressBar.setLayoutParams(lp);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
