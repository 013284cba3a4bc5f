/*
 * Shows a fixed shop web page inside a WebView with back, forward and refresh buttons. JavaScript
 * is on and every link is loaded inside the same WebView, so the Back key first walks the page
 * history before leaving the screen. The first load goes through a one-shot AsyncTask that shows a
 * progress dialog, posts loadUrl to the UI thread, and then reveals the WebView, hides the loading
 * view and closes the dialog.
 */
package com.briveno.calendar.ui.activitys.shopping;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.utils.Utils;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;

public class GroupBuyInfoActivity extends BaseActivity implements
		SimpleSkinInterface, View.OnClickListener {
	private WebView mGroupInfo;
	private View mLoading;
	private View mBack;
	private RelativeLayout mTopRel;
	private Button mRefresh;
	private Button mWebBack,mWebNext;
	private ProgressDialog mNetwork = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_buy_info);
		mGroupInfo = (WebView) findViewById(R.id.info_webview);
		mLoading = findViewById(R.id.info_loading);
		mBack = findViewById(R.id.go_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mWebBack = (Button) __findViewById(R.id.webview_back);
		mWebBack.setOnClickListener(this);
		mWebNext = (Button) __findViewById(R.id.webview_next);
		mWebNext.setOnClickListener(this);
		mRefresh = (Button) __findViewById(R.id.webview_refresh);
		mRefresh.setOnClickListener(this);
		WebSettings mSet = mGroupInfo.getSettings();
		mSet.setJavaScriptEnabled(true);
		// Returning true after loading the URL keeps every link inside this WebView instead of
		// handing it to another app.
		mGroupInfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// An AsyncTask runs only once, so this single call in onCreate is the only use of the
		// field.
		mViewLoading.execute("http://shop.example/wap/touch/home/index.jsp");
		Utils.addActivity(this);
		SimpleSkin.getInstance().addListenerEx("groupbuy", this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mGroupInfo != null)
				&& mGroupInfo.canGoBack()) {
			mGroupInfo.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * onPostExecute runs as soon as the load has been posted, not when the page has finished
	 * loading.
	 */
	private AsyncTask<String, Void, Void> mViewLoading = new AsyncTask<String, Void, Void>() {
		@Override
		protected Void doInBackground(final String... paths) {
			// WebView methods belong to the UI thread, so the load is posted there.
			mGroupInfo.post(new Runnable() {
				@Override
				public void run() {
					mGroupInfo.loadUrl(paths[0]);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mGroupInfo.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			closeDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}
	};

	/**
	 * The dialog is created once and reused; it is shown only when it is not already showing and
	 * the activity is not finishing.
	 */
	private void showDialog() {
		if (mNetwork == null) {
			mNetwork = new ProgressDialog(this);
			mNetwork.setTitle("提示");
			mNetwork.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mNetwork.setIndeterminate(false);
			mNetwork.setCancelable(true);
			mNetwork.setMessage("数据加载中，请稍后...");
		}
		if (!mNetwork.isShowing() && !this.isFinishing()) {
			mNetwork.show();
		}
	}

	private void closeDialog() {
		if (mNetwork != null && mNetwork.isShowing()) {
			mNetwork.dismiss();
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode node) {
		mTopRel.setBackgroundColor(node.topColor);
	}

	/**
	 * The back button only navigates when there is history; forward and refresh act on the current
	 * page directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_back:
			if (mGroupInfo.canGoBack()) {
				mGroupInfo.goBack();
			}
			break;
			case R.id.webview_next:
			mGroupInfo.goForward();
			break;
		case R.id.webview_refresh:
			mGroupInfo.reload();
			break;

		default:
			break;
		}
	}
}
