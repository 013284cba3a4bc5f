/*
 * Requests football match info from the server and writes the first result group's payload to
 * local storage through Utils.writeWordcupInfo. The static entry builds a throwaway instance only
 * so its Handler can receive the reply, and the no-argument Handler binds to the calling thread's
 * Looper.
 */
package com.briveno.calendar.business;

import android.os.Handler;
import android.os.Message;

import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求足球赛事信息业务逻辑类
 */
public class FoodballinfoBiz {
	/**
	 * 静态方法，请求足球赛事信息
	 */
	public static void requestWordcupInfo() {
		FoodballinfoBiz infoBiz = new FoodballinfoBiz();
		RequestString.GetWordcupInfo requestWordcupInfo = new RequestString.GetWordcupInfo();
		ApiHelper api = new ApiHelper(infoBiz.mHandler, 10001, 10002);
		api.post(true, requestWordcupInfo);
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				// 接收到返回的java数据
				try {
					// Only what-code 10001 is handled. A non-List obj, or an empty list at get(0),
					// throws here, and the catch swallows it, so nothing is written.
					List<ResponseString.ResCode> groups = (List<ResponseString.ResCode>) msg.obj;
					ResponseString.ResCode vCode;

					List<ResponseString.ResWordcupInfo> lstWordcupInfo = new ArrayList<ResponseString.ResWordcupInfo>();
					// 取得第一组信息
					vCode = groups.get(0);
					lstWordcupInfo = (List<ResponseString.ResWordcupInfo>) vCode.pkg;
					Utils.writeWordcupInfo(lstWordcupInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
