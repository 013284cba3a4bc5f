/*
 * Shows the page from the "url" extra in a WebView with back, forward and reload buttons, and
 * closes the screen if the intent or the url is missing. History, form data and cache are cleared
 * before loading, and JavaScript is enabled. The waiting dialog opened after loadUrl closes in
 * onPageFinished.
 */
package com.briveno.calendar.ui.activitys.gifts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;

public class CalendarLiPinDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mWebBack;
	private Button mWebNext;
	private Button mRefresh;
	WebView mWebView;
	ProgressDialog mDialog;
	boolean mIsFirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lipindetail_layout);
		if (getIntent() == null) {
			finish();
		} else {
			mWebView = (WebView) __findViewById(R.id.detail_info_webview);
			mWebBack = (Button) __findViewById(R.id.webview_back);
			mWebBack.setOnClickListener(this);
			mWebNext = (Button) __findViewById(R.id.webview_next);
			mWebNext.setOnClickListener(this);
			mRefresh = (Button) __findViewById(R.id.webview_refresh);
			mRefresh.setOnClickListener(this);

			String vUrl = getIntent().getStringExtra("url");
			if (vUrl == null) {
				finish();
			} else {
				mWebView.clearHistory();
				mWebView.clearFormData();
				mWebView.clearCache(true);
				WebSettings vSetting = mWebView.getSettings();
				vSetting.setJavaScriptEnabled(true);
				mWebView.requestFocusFromTouch();
				mWebView.setWebViewClient(new WebViewClient() {
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						// Errors with code -10 show no toast; any other code shows it. The dialog
						// still waits for onPageFinished either way.
						if (errorCode != -10) {
							Toast.makeText(getApplicationContext(),
									"打开页面出错，或网络未连接！", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						closeSimpleWaitingDialog();
					}

				});
				mWebView.loadUrl(vUrl);

				this.openSimpleWaitingDialog("正在加载页面，请稍后！");
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.webview_back:
			// Back is checked against history first, while forward calls goForward with no check.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.webview_next:
			mWebView.goForward();
			break;
		case R.id.webview_refresh:
			mWebView.reload();
			break;
		}

	}
}
