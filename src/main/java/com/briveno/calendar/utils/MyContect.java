/*
 * Plain holder for one contact's name and number; both fields start null and are set independently
 * through their setters.
 */
package com.briveno.calendar.utils;

/**
 * 日程邀请的联系人：姓名与号码
 */
public class MyContect {

	private String Name;

	private String Number;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

}
