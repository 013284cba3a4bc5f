/*
 * Serializable base record with an int type, a path string and a date-time string, each behind a
 * getter and setter. EventAgenda extends it and adds the event fields.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * 旧版日程表 calendar 中的一条记录的文件部分：类型、文件路径、创建时间
 */
public class FileAgenda implements Serializable {

	private static final long serialVersionUID = 1L;

	/** agendaType：1..5（见 DBHelper.AGENDATYPE_*） */
	private int type;

	private String path;

	/** createDatetime，"yyyy-MM-dd HH:mm:ss" */
	private String dateTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
