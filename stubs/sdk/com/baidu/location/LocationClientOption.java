/*
 * Stand-in for the Baidu location SDK: the options of a location request. The stand-in uses
 * openGps (the fix type) and addrType (whether the address comes with the fix); priority,
 * coordinate type, cache and POI count change nothing for a fix read from settings.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps;
	String mAddrType = "";

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setPriority(int priority) {
	}

	/** "all" asks for the address (district, street) with each fix. */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}
}
