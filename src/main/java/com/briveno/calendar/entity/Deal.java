/*
 * Serializable bean of three strings (id, description and link), each set through its own setter
 * with no checks. Shops holds a list of these in its deals field.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * 点评商户的一条团购：编号、描述、链接
 */
public class Deal implements Serializable {

	/**
	 * Explicit serial version; changing the fields without changing this id can break reading
	 * objects serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String deals_id;

	private String deals_description;

	private String deals_url;

	public String getDeals_id() {
		return deals_id;
	}

	public void setDeals_id(String deals_id) {
		this.deals_id = deals_id;
	}

	public String getDeals_description() {
		return deals_description;
	}

	public void setDeals_description(String deals_description) {
		this.deals_description = deals_description;
	}

	public String getDeals_url() {
		return deals_url;
	}

	public void setDeals_url(String deals_url) {
		this.deals_url = deals_url;
	}

}
