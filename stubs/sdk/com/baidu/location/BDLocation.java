/*
 * Stand-in for the Baidu location SDK: one location fix.
 */
package com.baidu.location;

public class BDLocation {
	/** Fix from satellites. */
	public static final int TypeGpsLocation = 61;
	/** Fix from the network. */
	public static final int TypeNetWorkLocation = 161;

	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;
	private final String mDistrict;
	private final String mStreet;

	/**
	 * Package-private here, unlike the SDK's public constructor, so only LocationClient.readFix
	 * builds a fix.
	 */
	BDLocation(int locType, double latitude, double longitude, String district, String street) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mDistrict = district;
		mStreet = street;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}
}
