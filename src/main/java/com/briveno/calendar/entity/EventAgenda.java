/*
 * Serializable record that extends FileAgenda with event, alarm, invitee and money fields, so one
 * object carries the type, path and creation time of a row as well as its event data. Every field
 * is a plain private value behind a getter and setter pair, and nothing is computed or checked.
 * Times stay as strings in whatever format the writer used.
 */
package com.briveno.calendar.entity;

import java.util.Map;

/**
 * 旧版日程表 calendar 中的一条日程（事件、账单或文件），供旧数据迁移、导入系统日历和旧提醒使用
 */
public class EventAgenda extends FileAgenda {

	private static final long serialVersionUID = 1L;

	private int id;

	/** 0 文件，1 事件，2 已删除 */
	private int flag;

	private String title;

	private String description;

	private String eventLocation;

	/**
	 * Start and end are kept as text and never parsed here, so every writer and reader must agree
	 * on the format.
	 */
	private String dtstart;

	private String dtend;

	/**
	 * allDay is a String rather than a boolean, so whatever text the writer stored is kept as is.
	 */
	private String allDay;

	private boolean hasAlarm;

	/** 提前提醒的分钟数 */
	private int minutes;

	private String displayDatetime;

	/** 邀请的联系人：号码 -> 姓名 */
	private Map<String, String> phones;

	/**
	 * Income and expense are separate doubles that default to 0.0, so an unset amount cannot be
	 * told apart from a real zero.
	 */
	private double moneyIn;

	private double moneyOut;

	private String moneyDesc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public String getDtstart() {
		return dtstart;
	}

	public void setDtstart(String dtstart) {
		this.dtstart = dtstart;
	}

	public String getDtend() {
		return dtend;
	}

	public void setDtend(String dtend) {
		this.dtend = dtend;
	}

	public String getAllDay() {
		return allDay;
	}

	public void setAllDay(String allDay) {
		this.allDay = allDay;
	}

	public boolean isHasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public String getDisplayDatetime() {
		return displayDatetime;
	}

	public void setDisplayDatetime(String displayDatetime) {
		this.displayDatetime = displayDatetime;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller show up in this object. It is
	 * null until setPhones is called.
	 */
	public Map<String, String> getPhones() {
		return phones;
	}

	public void setPhones(Map<String, String> phones) {
		this.phones = phones;
	}

	public double getMoneyIn() {
		return moneyIn;
	}

	public void setMoneyIn(double moneyIn) {
		this.moneyIn = moneyIn;
	}

	public double getMoneyOut() {
		return moneyOut;
	}

	public void setMoneyOut(double moneyOut) {
		this.moneyOut = moneyOut;
	}

	public String getMoneyDesc() {
		return moneyDesc;
	}

	public void setMoneyDesc(String moneyDesc) {
		this.moneyDesc = moneyDesc;
	}

}
