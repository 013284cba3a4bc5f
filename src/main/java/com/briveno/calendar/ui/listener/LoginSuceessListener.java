/*
 * Receives an authorization login's outcome through isSuccess, or cancel when it is abandoned.
 */
package com.briveno.calendar.ui.listener;

/************************************************************
 * 此页面监听请求授权是否成功
 */
public interface LoginSuceessListener {
	void isSuccess(boolean pValue);
	void cancel();
}
