/*
 * Stand-in for the Baidu map SDK: the listener for network and key-permission events of the map
 * engine. The stand-in engine needs neither, so it reports no event.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
