/*
 * Stand-in for the Baidu map SDK: the map search service (the app only creates one and never
 * searches with it).
 */
package com.baidu.mapapi.search;

public class MKSearch {
}
