/*
 * Stand-in for the Baidu map SDK: a position to show on the map (the app only creates one).
 */
package com.baidu.mapapi.map;

public class LocationData {
}
