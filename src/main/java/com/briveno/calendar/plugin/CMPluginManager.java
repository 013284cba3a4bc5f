/*
 * Holds two process-wide plugin switches, both true until loadPluginConfig overwrites them from
 * stored preferences under the money and syllabus keys; a missing key keeps that plugin enabled.
 */
package com.briveno.calendar.plugin;

import android.content.Context;

import com.briveno.calendar.utils.PreferencesWrapper;

/**
 * 插件模块初始化类
 * 
 */
public class CMPluginManager {

	public enum PluginType {
		JiZhang, KeCheng
	}

	/** 记账插件可用/不可用标志 */
	public static boolean JiZhangEnabled = true;
	/** 课程表插件可用/不可用标志 */
	public static boolean KeChengEnabled = true;
	/** 课程表插件配置键 */
	public static final String PLUGIN_SYLL = "plugin_syll";
	/** 记账插件配置键 */
	public static final String PLUGIN_MONEY = "plugin_money";

	/**
	 * 从偏好设置载入插件配置
	 */
	public static void loadPluginConfig(Context mContext) {
		PreferencesWrapper wrapper = new PreferencesWrapper(mContext);
		JiZhangEnabled = wrapper.getBooleanValue(PLUGIN_MONEY, true);
		KeChengEnabled = wrapper.getBooleanValue(PLUGIN_SYLL, true);
	}

}
