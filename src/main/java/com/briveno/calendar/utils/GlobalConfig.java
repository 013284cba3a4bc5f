/*
 * Static fields shared by the whole app: login identity and session timing, which
 * checkSessionValid combines.
 */
package com.briveno.calendar.utils;

/**
 * 运行期全局状态：登录用户与服务端会话。
 * 登录信息由 FirstLoadActivity 从设置中载入，会话信息由 ApiHelper 从登录返回中填写。
 */
public class GlobalConfig {

	/** 是否已登录 */
	public static boolean Is_Login = false;

	/** 服务端的用户编号 */
	public static int System_uid = 0;

	public static String User_Account;

	public static String User_Pwd;

	public static String User_Email;

	public static String User_Tel;

	/** 服务端会话编号（sid），null 表示没有会话 */
	public static String Session_Id;

	/** 会话有效时长（分钟） */
	public static int Session_Valid_Time = 30;

	/** 会话计时起点（毫秒），每次收到服务端返回时更新 */
	public static long Session_Start_Time = 0;

	/**
	 * 会话是否仍有效：有 sid，且距上次计时起点未超过有效时长
	 */
	public static boolean checkSessionValid() {
		if (Session_Id == null || Session_Id.length() == 0 || Session_Valid_Time <= 0) {
			return false;
		}
		long vElapsed = System.currentTimeMillis() - Session_Start_Time;
		// Example: 30 minutes is 1,800,000 ms. The 60L keeps the multiplication in long, so large
		// minute values cannot overflow int.
		return vElapsed < Session_Valid_Time * 60L * 1000L;
	}

}
