/*
 * Sets up app-wide state at startup. It keeps this object in a static field for getInstance,
 * registers ResetEventReceiver for the system time tick, and starts the Baidu map engine with
 * mapKey. MyGeneralListener shows its toasts through getInstance, so it needs onCreate to have run
 * first.
 */
package com.briveno.calendar.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.briveno.calendar.receiver.ResetEventReceiver;

public class AppStoreApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static AppStoreApplication instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("test", "进入 AppStoreApplication onCreate ");
		AppStoreApplication.instance = this;
		
		//添加一个时间改变的广播
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, so
		// this receiver is registered here and not in the manifest.
		BroadcastReceiver mTimeReceiver = new ResetEventReceiver();
		registerReceiver(mTimeReceiver, timeFilter); 
		
		// 初始化百度地图引擎
		initEngineManager(AppStoreApplication.instance);
		Log.i("test", "离开 AppStoreApplication onCreate ");
	}
	
	@Override
	public void onLowMemory() {
		//当收到系统发出的低内存警告信息时，主动触发垃圾回收
		System.gc();
		super.onLowMemory();
	}

	public static AppStoreApplication getInstance() {
		return instance;
	}

	// 百度地图添加---------------------------------------------------------------------------
	// 常量
	public static final String mapKey  = "YOUR_BAIDU_MAP_KEY";
	public BMapManager mBMapManager = null;

	@Override
	public void onTerminate() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}

	/**
	 * Reuses an existing manager but calls init on every call; a false return only shows a long
	 * toast and keeps the manager.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(mapKey, new MyGeneralListener())) {
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only code 3 shows a toast; 2 and all other values are ignored.
			if (iError == 2) {
				// 网络连接错误不做提示
			} else if (iError == 3) {
				Toast.makeText(AppStoreApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 is reported; other permission codes are ignored.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(
						AppStoreApplication.getInstance()
								.getApplicationContext(),
						"请在 AppStoreApplication.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
