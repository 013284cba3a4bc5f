/*
 * Stand-in for the Baidu location SDK: the device's position comes from system properties
 * instead of satellites or the network. calendar.location.lat and calendar.location.lng give the
 * fix (taken as being in the coordinate type the app asks for); calendar.location.district and
 * calendar.location.street give its address, reported when the options ask for it (addrType
 * "all"). start and requestLocation report the fix to the registered listeners on the main
 * thread; without both coordinates there is no fix and nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
	}

	/** 0 when a fix was asked for, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		final BDLocation location = readFix();
		if (location == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readFix() {
		String lat = System.getProperty("calendar.location.lat");
		String lng = System.getProperty("calendar.location.lng");
		if (lat == null || lng == null) {
			return null;
		}
		String district = null;
		String street = null;
		if ("all".equals(mOption.mAddrType)) {
			district = System.getProperty("calendar.location.district");
			street = System.getProperty("calendar.location.street");
		}
		int type = mOption.mOpenGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		return new BDLocation(type, Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()), district, street);
	}
}
