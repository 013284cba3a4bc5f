/*
 * Mutable holder pairing a name string with an int image resource id, changed only through its
 * setters and never checked.
 */
package com.briveno.calendar.entity;

/**
 * 首页星座条目：星座名称与图标
 */
public class CLEntityInfo {

	private String cl_name;

	/** 图标的 drawable 资源id */
	private int cl_imgId;

	public String getCl_name() {
		return cl_name;
	}

	public void setCl_name(String cl_name) {
		this.cl_name = cl_name;
	}

	public int getCl_imgId() {
		return cl_imgId;
	}

	public void setCl_imgId(int cl_imgId) {
		this.cl_imgId = cl_imgId;
	}

}
