/*
 * Serializable bean for one business record, with field names matching the response keys. It holds
 * identity and contact strings, region and category lists, coordinates, ratings and scores as
 * floats, a distance, and photo and page links. It also holds three offer flags, each with its
 * detail fields: coupon id, description and link; a Deal list; and a reservation link. Nothing is
 * checked or derived, and the flags stay ints that are not tied to their detail fields.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 点评商户（find_businesses 返回的 businesses 中的一项），字段名与接口返回的键相同
 */
public class Shops implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so a record without an id reads as 0.
	 */
	private int business_id;

	private String name;

	private String branch_name;

	private String address;

	private String telephone;

	private String city;

	/**
	 * Both lists stay null until set, and the getters return the stored list itself, not a copy.
	 */
	private List<String> regions;

	private List<String> categories;

	/**
	 * A float has a 24-bit mantissa. For a longitude near 116 the step between values is 2^-17
	 * degrees, about 7.6e-6, which is under a metre on the ground.
	 */
	private float latitude;

	private float longitude;

	/**
	 * Ratings, price and scores are floats that default to 0, so a missing value cannot be told
	 * apart from a real 0.
	 */
	private float avg_rating;

	private float avg_price;

	private float product_score;

	private float decoration_score;

	private float service_score;

	/** 与查询坐标的距离（米） */
	private int distance;

	private String business_url;

	private String s_photo_url;

	/** 1 有优惠券，0 没有 */
	private int has_coupon;

	/**
	 * Stored independently of has_coupon; nothing here keeps the flag and these coupon fields
	 * consistent.
	 */
	private int coupon_id;

	private String coupon_description;

	private String coupon_url;

	/** 1 有团购，0 没有 */
	private int has_deal;

	/**
	 * Deal is Serializable too, so a Shops object can be serialized with its deals, as long as the
	 * List implementation put here is serializable.
	 */
	private List<Deal> deals;

	/** 1 可在线预订，0 不可 */
	private int has_online_reservation;

	private String online_reservation_url;

	public int getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBranch_name() {
		return branch_name;
	}

	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public List<String> getRegions() {
		return regions;
	}

	public void setRegions(List<String> regions) {
		this.regions = regions;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getAvg_rating() {
		return avg_rating;
	}

	public void setAvg_rating(float avg_rating) {
		this.avg_rating = avg_rating;
	}

	public float getAvg_price() {
		return avg_price;
	}

	public void setAvg_price(float avg_price) {
		this.avg_price = avg_price;
	}

	public float getProduct_score() {
		return product_score;
	}

	public void setProduct_score(float product_score) {
		this.product_score = product_score;
	}

	public float getDecoration_score() {
		return decoration_score;
	}

	public void setDecoration_score(float decoration_score) {
		this.decoration_score = decoration_score;
	}

	public float getService_score() {
		return service_score;
	}

	public void setService_score(float service_score) {
		this.service_score = service_score;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getBusiness_url() {
		return business_url;
	}

	public void setBusiness_url(String business_url) {
		this.business_url = business_url;
	}

	public String getS_photo_url() {
		return s_photo_url;
	}

	public void setS_photo_url(String s_photo_url) {
		this.s_photo_url = s_photo_url;
	}

	/**
	 * Returns the int flag as stored; any value other than the documented 0 and 1 passes through
	 * unchanged.
	 */
	public int getHas_coupon() {
		return has_coupon;
	}

	public void setHas_coupon(int has_coupon) {
		this.has_coupon = has_coupon;
	}

	public int getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getCoupon_description() {
		return coupon_description;
	}

	public void setCoupon_description(String coupon_description) {
		this.coupon_description = coupon_description;
	}

	public String getCoupon_url() {
		return coupon_url;
	}

	public void setCoupon_url(String coupon_url) {
		this.coupon_url = coupon_url;
	}

	public int getHas_deal() {
		return has_deal;
	}

	public void setHas_deal(int has_deal) {
		this.has_deal = has_deal;
	}

	/**
	 * Null unless setDeals was called, so no list and an empty list are two different states.
	 */
	public List<Deal> getDeals() {
		return deals;
	}

	public void setDeals(List<Deal> deals) {
		this.deals = deals;
	}

	public int getHas_online_reservation() {
		return has_online_reservation;
	}

	public void setHas_online_reservation(int has_online_reservation) {
		this.has_online_reservation = has_online_reservation;
	}

	public String getOnline_reservation_url() {
		return online_reservation_url;
	}

	public void setOnline_reservation_url(String online_reservation_url) {
		this.online_reservation_url = online_reservation_url;
	}

}
