/*
 * Signs the user in through a third-party web page shown in a WebView, then logs in to the app's
 * own API with the username and password carried back in the redirect URL. onCreate picks the
 * start page from the "login" extra. The WebViewClient watches every page start for the success or
 * failure URL prefixes, pulls the credentials out of a success URL with REX_STR, stores them in
 * GlobalConfig and posts a LoginUser request through ApiHelper. mHandler receives that request's
 * outcome, saves the login state to preferences and, on success, sets result 1 and finishes the
 * activity.
 */
package com.briveno.calendar.ui.activitys.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarWebLoginActivity extends Activity {

	// 第三方登录网址
	private final String HOST_API = "http://www.calendar-portal.example/social.php?type=";
	// 新浪平台
	private final String SINA_URL = "sina";
	// 腾讯平台
	private final String TENCENT_URL = "qq";
	// 新浪成功
	private final String SINA_OK = "http://www.calendar-portal.example/sina/o.txt";
	// 新浪失败
	private final String SINA_FAIL = "http://www.calendar-portal.example/sina/f.txt";
	// 腾讯成功
	private final String TENCENT_OK = "http://www.calendar-portal.example/tencent/o.txt";
	// 腾讯失败
	private final String TENCENT_FAIL = "http://www.calendar-portal.example/tencent/f.txt";
	// 正则表达式,获取帐号和密码
	private final String REX_STR = "username=(.*)&userpwd=(.*)";

	private WebView mWebView;
	private PreferencesWrapper mPreferencesWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing intent, or a "login" extra that is 0 or absent (it defaults to 0), closes the
		// activity at once; only nonzero values reach the web login.
		if (null == intent || intent.getIntExtra("login", 0) == 0) {
			finish();
		} else {
			mWebView = new WebView(this);
			setContentView(mWebView);
			mPreferencesWrapper = new PreferencesWrapper(this);
			// Clearing history, form data and cache, together with the settings below, keeps an
			// earlier page or typed form data from being reused on a new launch.
			mWebView.clearHistory();
			mWebView.clearFormData();
			mWebView.clearCache(true);
			WebSettings setting = mWebView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setSaveFormData(false);
			setting.setSavePassword(false);
			setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.requestFocusFromTouch();
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// Checking in onPageStarted catches the redirect before its page loads, and
					// stopLoading keeps the result URL from being fetched.
					if (url.startsWith(SINA_OK) || url.startsWith(TENCENT_OK)) {
						mWebView.stopLoading();
						// Group 1 is the text between "username=" and "&userpwd=", and group 2 is
						// the rest of the URL. For example, ".../o.txt?username=ann&userpwd=x1"
						// gives "ann" and "x1", taken as they appear without URL-decoding.
						Pattern pattern = Pattern.compile(REX_STR);
						Matcher m = pattern.matcher(url);
						if (m.find() && m.groupCount() >= 2) {
							String userName = m.group(1);// 用户名
							String userPwd = m.group(2);// 密码
							// 保存登陆全局变量
							GlobalConfig.User_Account = userName;
							GlobalConfig.User_Pwd = userPwd;
							// Is_Login stays false until the server confirms the account in
							// mHandler.
							GlobalConfig.Is_Login = false;
							// 请求网络
							RequestString.LoginUser rp = new RequestString.LoginUser();
							rp.loginfrom = 0;
							// Current time in epoch milliseconds, sent as a decimal string.
							rp.timestamp = new Date().getTime() + "";
							rp.username = userName;
							rp.userpwd = userPwd;
							// ApiHelper reports back through mHandler, where message 10000 carries
							// the response list and 10001 signals a network failure.
							new ApiHelper(mHandler)
									.post(new RequestString.ReqPackage[] { rp });
						} else {
							Toast.makeText(getApplicationContext(), "授权失败！",
									Toast.LENGTH_LONG).show();
							finish();
						}

					} else if (url.startsWith(SINA_FAIL)
							|| url.startsWith(TENCENT_FAIL)) {
						mWebView.stopLoading();
						Toast.makeText(getApplicationContext(), "授权失败！",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						super.onPageStarted(view, url, favicon);
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					Toast.makeText(getApplicationContext(), description,
							Toast.LENGTH_LONG).show();
					finish();
				}
			});
			String url;
			// A value of 1 selects the TENCENT_URL type, and 2 or any other nonzero value selects
			// the SINA_URL type.
			switch (intent.getIntExtra("login", 0)) {
			case 1:
				url = HOST_API + TENCENT_URL;
				break;
			case 2:
				url = HOST_API + SINA_URL;
				break;
			default:
				url = HOST_API + SINA_URL;
				break;
			}
			mWebView.loadUrl(url);
			Log.i("test", "打开连接是：   " + url);
		}
	}

	/**
	 * The first element of the list is read as a ResCode. Result code 0 with a package counts as
	 * success, and any other code shows the server's resultdesc. Message values other than 10000
	 * and 10001 are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10000:
				if (null != msg.obj && msg.obj instanceof List<?>) {
					ResponseString.ResCode rCode = (ResponseString.ResCode) ((List) msg.obj).get(0);
					if (rCode.resultcode == 0) {
						if (rCode.pkg != null) {
							// 获取系统用户唯一标识
							ResponseString.ResLoginUserInfo rui = (ResponseString.ResLoginUserInfo) rCode.pkg;
							GlobalConfig.System_uid = rui.system_uid;
							GlobalConfig.Is_Login = true;
							mPreferencesWrapper.setBooleanValueAndCommit(
									"Is_Login", true);
							mPreferencesWrapper.setStringValueAndCommit(
									"UserName", GlobalConfig.User_Account);
							mPreferencesWrapper.setStringValueAndCommit(
									"passwrod", GlobalConfig.User_Pwd);
							mPreferencesWrapper.setIntValueAndCommit(
									"System_uid", rui.system_uid);
							Toast.makeText(getApplicationContext(), "登录成功！",
									Toast.LENGTH_LONG).show();
							// Result code 1 tells the calling activity that the login succeeded.
							CalendarWebLoginActivity.this.setResult(1);
							finish();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								rCode.resultdesc, Toast.LENGTH_LONG).show();
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(), "登录失败！",
							Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			case 10001:
				Toast.makeText(getApplicationContext(), "登录失败！\n请检查网络！",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		};
	};

}
