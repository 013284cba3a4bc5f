/*
 * Stand-in for the Baidu OAuth SDK (a sign-in service, not rebuilt): instead of the web sign-in
 * page it completes at once, on the main thread, with a newly issued access token and the user
 * name given by the system property calendar.oauth.user (default: the user.name property).
 * A missing api key ends in onException, as the real sign-in would.
 */
package com.baidu.oauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BaiduOAuth {

	public interface OAuthListener {
		void onComplete(BaiduOAuthResponse response);

		void onException(String msg);

		void onCancel();
	}

	public static class BaiduOAuthResponse {
		private final String mAccessToken;
		private final String mUserName;

		BaiduOAuthResponse(String accessToken, String userName) {
			mAccessToken = accessToken;
			mUserName = userName;
		}

		public String getAccessToken() {
			return mAccessToken;
		}

		public String getUserName() {
			return mUserName;
		}
	}

	public void startOAuth(Context context, final String apiKey, String[] scopes, final OAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (apiKey == null || apiKey.length() == 0) {
					listener.onException("invalid api key");
					return;
				}
				String user = System.getProperty("calendar.oauth.user", System.getProperty("user.name"));
				String token = UUID.randomUUID().toString().replace("-", "");
				listener.onComplete(new BaiduOAuthResponse(token, user));
			}
		});
	}
}
