/*
 * Gives static info, error and debug logging calls, with or without a tag; every method body is
 * empty, so no call produces any output.
 */
package com.briveno.calendar.utils;

/**
 * 日志（当前不输出任何内容）
 */
public class BrivenoLog {

    private static final String TAG = "Briveno";

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String msg) {
    }

    public static void d(String msg) {
    }

    public static void e(String msg) {
    }

}
