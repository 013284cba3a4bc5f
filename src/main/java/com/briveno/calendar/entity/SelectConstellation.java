/*
 * Plain holder for a constellation's display name, its time-range text and an int image value, all
 * set by the constructor and changeable later through setters.
 */
package com.briveno.calendar.entity;

/**
 * 星座实体类（名称、时间段、图片资源）
 */
public class SelectConstellation {

	private String CL_Name;
	private String CL_Time;
	private int image;

	public SelectConstellation(String cL_Name, String cL_Time, int image) {
		super();
		CL_Name = cL_Name;
		CL_Time = cL_Time;
		this.image = image;
	}

	public String getCL_Name() {
		return CL_Name;
	}

	public void setCL_Name(String cL_Name) {
		CL_Name = cL_Name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getCL_Time() {
		return CL_Time;
	}

	public void setCL_Time(String cL_Time) {
		CL_Time = cL_Time;
	}
	
}
