/*
 * Stand-in for the Baidu map SDK: moves a map view. There are no tiles to draw, so it keeps the
 * centre it is given, and the view reports it.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint mCenter;

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}
}
