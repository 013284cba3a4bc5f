/*
 * Serializable pair of two strings, a name and a file path, each with a plain getter and setter.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * 提醒铃声：名称与文件路径
 */
public class Voice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName;

	private String mPath;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPath() {
		return mPath;
	}

	public void setmPath(String mPath) {
		this.mPath = mPath;
	}

}
