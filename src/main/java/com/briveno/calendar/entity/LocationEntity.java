/*
 * Mutable location holder: latitude and longitude kept as strings rather than numbers, plus two
 * place-name strings, each behind a plain getter and setter.
 */
package com.briveno.calendar.entity;

/**
 * 定位结果：纬度、经度（文本）、区县与街道
 */
public class LocationEntity {

	private String lat;

	private String lng;

	/** 区县名 */
	private String distan;

	private String street;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDistan() {
		return distan;
	}

	public void setDistan(String distan) {
		this.distan = distan;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

}
