/*
 * Web page screen. The url extra is loaded into a WebView with JavaScript enabled, which keeps
 * link navigation inside itself and shows a toast on load errors. Back steps through the page
 * history before closing, and the top bar is recoloured on skin changes. With no url, the activity
 * finishes before setting any layout.
 */
package com.briveno.calendar.ui.activitys.gatherings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;

/**
 * 商户点评：在 WebView 中打开 "url"（商户的全部评论页）。
 */
public class CalendarJuhuiShopInfoActivity extends BaseActivity implements SimpleSkinInterface {

	private RelativeLayout mTopLayout;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String vUrl = getIntent().getStringExtra("url");
		// Finishing here leaves mWebView null, which is why onKeyDown checks for null.
		if (vUrl == null || "".equals(vUrl)) {
			finish();
			return;
		}
		setContentView(R.layout.calendar_shop_info);
		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		ImageView vBack = (ImageView) __findViewById(R.id.go_back);
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) __findViewById(R.id.shop_info);
		WebSettings vSetting = mWebView.getSettings();
		vSetting.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(getApplicationContext(), "打开页面出错，或网络未连接！", Toast.LENGTH_LONG).show();
			}
		});
		mWebView.loadUrl(vUrl);

		// Registered last, so a skin refresh finds mTopLayout already set.
		SimpleSkin.getInstance().addListenerEx("juhui_shop_info", this);
	}

	/** Back first walks the web history. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When no history is left, Back falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);
	}
}
