/*
 * Stand-in for the Baidu map SDK: the map engine. There is no engine to start or key to check
 * here, so init succeeds for any non-empty key and destroy releases the listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		mListener = listener;
		return key != null && key.length() > 0;
	}

	public void destroy() {
		mListener = null;
	}
}
