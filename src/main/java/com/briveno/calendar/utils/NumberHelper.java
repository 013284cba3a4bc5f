/*
 * Formats an int with at least two digits, for example 7 as "07" and 123 as "123".
 */
package com.briveno.calendar.utils;

import java.text.DecimalFormat;

public class NumberHelper {

	public static String leftPadTowZero (int pStr) {
		DecimalFormat vFormat = new DecimalFormat("00");
		return vFormat.format(pStr);
	}
}
