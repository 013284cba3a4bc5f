/*
 * Requests the shopping site address from the server and stores it in preferences under
 * "shoppingurl". requestShoppingInfo builds a private instance so that its Handler, bound to the
 * calling thread's Looper, receives the reply as a JSON array string.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.PreferencesWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingInfoBiz {
	private Context context;
	private PreferencesWrapper wrapper;

	private ShoppingInfoBiz(Context context) {
		this.context = context;
		wrapper = new PreferencesWrapper(context);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				// 接收到返回的json数据
				String jsonData = (String) msg.obj;
				try {
					JSONArray jsonArray = new JSONArray(jsonData);
					// Each element with resultcode 0 saves its "ebusinessurl", so when several
					// succeed the last one wins. A parse error, or an element that is not an
					// object, stops the loop while keeping any address already saved.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						int resultcode = jsonObject.getInt("resultcode");
						if (resultcode == 0) {
							String shoppingUrl = jsonObject
									.getString("ebusinessurl");
							isSave(shoppingUrl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 保存商城地址到偏好设置
	 * 
	 * @param url
	 */
	private void isSave(String url) {
		// A null or empty address leaves the stored value unchanged.
		if (url == null || "".equals(url)) {
			return;
		}
        LoggUtils.info("保存地址="+url);
		wrapper.setStringValueAndCommit("shoppingurl", url);

	}

	/**
	 * 请求商城信息
	 * 
	 * @param context
	 */
	public static void requestShoppingInfo(Context context) {
		ShoppingInfoBiz infoBiz = new ShoppingInfoBiz(context);
		RequestString.GetShoppingInfo requestTourismInfo = new RequestString.GetShoppingInfo();
		ApiHelper api = new ApiHelper(infoBiz.mHandler, 10001, 10002);
		api.post(false, requestTourismInfo);
	}
}
