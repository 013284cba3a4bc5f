/*
 * Supplies text labels for a wheel whose positions run from minValue to maxValue: position index
 * stands for minValue + index, and the count is maxValue - minValue + 1. The format string picks
 * the label style in getItem, from plain digits to suffixed or Chinese-numeral forms. Three
 * formats read labels from a list or array by index instead of from the value.
 */
package com.briveno.calendar.UI.DialogCalendar;

import com.briveno.calendar.business.Utils;

import java.util.List;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format;
	/**
	 * Labels for the "年月" format; only the four-argument constructor sets this, and the other
	 * constructors leave it null.
	 */
	private List<String> mStr;
	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}
	public NumericWheelAdapter(int minValue, int maxValue,List<String> pStr,String format) {
		mStr = pStr;
		this.format = format;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	@Override
	public String getItem(int index) {
		// The format checks below are separate ifs, but the strings differ, so at most one
		// matches; a non-null format that matches none returns the empty string.
		int value = minValue + index;
		String result = "";
		if("月".equals(format)){
			result = value+"月";
		}
		if("年".equals(format)){
			result = value + "年";
		}
		if("农历年".equals(format)){
			// 将年份分开判断 分离出每位数字
			int b1 = value / 1000;
			int b2 = ((value - b1*1000) / 100);
			int b3 = ((value - b1*1000 - b2*100) / 10);
			int b4 = ((value - b1*1000 - b2*100 - b3*10) / 1);
			String vQ = "";
			String vB = "";
			String vS = "";
			String vG = "";
			switch (b1) {
			case 1:
				vQ = "一";
				break;
			case 2:
				vQ = "二";
				break;
			}
			switch (b2) {
			case 0:
				vB = "零";
				break;
			case 9:
				vB = "九";
				break;
			}
			switch(b3){
			case 0:
				vS = "零";
				break;
			case 1:
				vS = "一";
				break;
			case 2:
				vS = "二";
				break;
			case 3:
				vS = "三";
				break;
			case 4:
				vS = "四";
				break;
			case 5:
				vS = "五";
				break;
			case 6:
				vS = "六";
				break;
			case 7:
				vS = "七";
				break;
			case 8:
				vS = "八";
				break;
			case 9:
				vS = "九";
				break;
			}
			switch(b4){
			case 0:
				vG = "零";
				break;
			case 1:
				vG = "一";
				break;
			case 2:
				vG = "二";
				break;
			case 3:
				vG = "三";
				break;
			case 4:
				vG = "四";
				break;
			case 5:
				vG = "五";
				break;
			case 6:
				vG = "六";
				break;
			case 7:
				vG = "七";
				break;
			case 8:
				vG = "八";
				break;
			case 9:
				vG = "九";
				break;
			}
			result = vQ+vB+vS+vG;
		}
		if("年月".equals(format)){
			// This uses index, not value, so mStr must hold at least getItemsCount() entries.
			result = mStr.get(index);
		}
		if("日".equals(format)){
			result = value + "日";
		}
		if("时".equals(format)){
			result = value +" :";
		}
		if(format == null){
			result = Integer.toString(value);
		}
		if("农历月".equals(format)){
			// Lunar month and day labels are also looked up by index, so minValue has no effect on
			// them.
			result = Utils.MONTH[index];
		}
		if("农历日".equals(format)){
			result = Utils.LUNAR_DATE[index];
		}
		return result;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Counts the digits of the wider bound plus one for a minus sign, not the suffixes getItem
		// adds; for -5 to 12 the result is 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
