/*
 * Callback that receives a LocationEntity through its one method, backValues.
 */
package com.briveno.calendar.entity;

/**
 * 地理坐标回调接口
 * 
 */
public interface CallBack {
	void backValues(LocationEntity entity);
}
