/*
 * Shows the page named by the intent's "url" extra in a full-screen ProgressWebView with
 * JavaScript on, and opens every followed link in that same view. Back walks the view's history
 * before the activity closes. The view is destroyed together with the activity.
 */
package com.briveno.calendar.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briveno.calendar.ui.customControl.ProgressWebView;

/**
 * 网页显示: shows the page given under EXTRA_URL, following its links in place. Back goes back
 * through the pages visited, then closes.
 */
public class ChinesePage extends Activity {
	public static final String EXTRA_URL = "url";

	private WebView mWebView;

	/**
	 * Builds the intent that starts this page. The url goes under EXTRA_URL, which is the key
	 * onCreate reads back.
	 */
	public static Intent creatIntent(Context context, String url) {
		Intent vIntent = new Intent(context, ChinesePage.class);
		vIntent.putExtra(EXTRA_URL, url);
		return vIntent;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new ProgressWebView(this, null);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mWebView);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loading the link here and returning true keeps navigation inside this WebView, so Back
		// can return to earlier pages.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String vUrl = getIntent().getStringExtra(EXTRA_URL);
		// Without the extra, nothing is loaded and the view stays blank.
		if (vUrl != null) {
			mWebView.loadUrl(vUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken only while the view has history; with none, the default handling closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so it is released while the activity
		// still exists.
		mWebView.destroy();
		super.onDestroy();
	}
}
