package com.briveno.calendar.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历日期：由公历日期换算农历年月日、闰月、干支、生肖、二十四节气和传统节日。
 * <p>
 * Covers the solar dates 1900-01-31 (lunar 1900, first month, day 1) to 2050-12-31. The tables were
 * worked out from the astronomical new moons and solar terms by the rules of the modern Chinese
 * calendar: a month starts on the day of the new moon, the month holding the winter solstice is
 * the 11th, and in a year of 13 months the first month without a major term is the leap month.
 * Days are reckoned in China's time, UTC+8 (before 1929, Beijing local time, UTC+7:45:40).
 */
public class Lunar {

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2050;

	/**
	 * One entry per lunar year from 1900. The low 4 bits hold the leap month (0 = none). Bit 4 + i
	 * is set when the i-th month of the year, counted in order with the leap month in its place,
	 * has 30 days; otherwise it has 29.
	 */
	private static final int[] LUNAR_INFO = {
			0x16d28, 0x07520, 0x0ea50, 0x164a5, 0x064b0, 0x0a9b0, 0x155a4, 0x056a0, 0x0b590, 0x17522, // 1900-1909
			0x07520, 0x1b256, 0x0b250, 0x0a4b0, 0x14ab5, 0x02ad0, 0x056b0, 0x0b692, 0x0da90, 0x1d927, // 1910-1919
			0x0e920, 0x0d250, 0x1a4d5, 0x0a560, 0x02b60, 0x15b54, 0x06d40, 0x0ea90, 0x1e922, 0x0e920, // 1920-1929
			0x0d266, 0x052b0, 0x0a570, 0x12b65, 0x0b5a0, 0x06d40, 0x0ec93, 0x07490, 0x16937, 0x0a930, // 1930-1939
			0x052b0, 0x0a5b6, 0x0aad0, 0x056a0, 0x1b554, 0x0ba40, 0x0b490, 0x1a932, 0x0a950, 0x152d7, // 1940-1949
			0x05360, 0x0aad0, 0x15aa5, 0x05b20, 0x0da50, 0x1d4a3, 0x0d4a0, 0x0a958, 0x0a970, 0x05560, // 1950-1959
			0x0ab56, 0x0ad50, 0x06d20, 0x0ea54, 0x0ea50, 0x064a0, 0x0c973, 0x0a9b0, 0x155a7, 0x056a0, // 1960-1969
			0x0b690, 0x17525, 0x0b520, 0x0b250, 0x164b4, 0x0a4b0, 0x14ab8, 0x02ad0, 0x056d0, 0x0b696, // 1970-1979
			0x0da90, 0x0d920, 0x1d254, 0x0d250, 0x1a4da, 0x0a560, 0x02b60, 0x05b56, 0x06d50, 0x0ea90, // 1980-1989
			0x1e925, 0x0e920, 0x0d260, 0x0a563, 0x0a570, 0x14d68, 0x035a0, 0x06d50, 0x16c95, 0x07490, // 1990-1999
			0x06930, 0x152b4, 0x052b0, 0x0a5b0, 0x155a2, 0x056a0, 0x1b557, 0x0ba40, 0x0b490, 0x1a935, // 2000-2009
			0x0a950, 0x052d0, 0x0aad4, 0x0ab50, 0x15aa9, 0x05d20, 0x0da50, 0x1d4a6, 0x0d4a0, 0x0c950, // 2010-2019
			0x152e4, 0x05560, 0x0ab50, 0x15b22, 0x06d20, 0x0ea56, 0x07250, 0x064b0, 0x0c975, 0x0cab0, // 2020-2029
			0x055a0, 0x0ad63, 0x0b690, 0x1752b, 0x0b520, 0x0b250, 0x1a4b6, 0x0a4b0, 0x04ab0, 0x055b5, // 2030-2039
			0x05ad0, 0x0b6a0, 0x1b522, 0x0d920, 0x1d257, 0x0d250, 0x0a550, 0x14ad5, 0x04b60, 0x05b50, // 2040-2049
			0x0daa3, // 2050
	};

	/** Earliest day of the month of each term, in the order of TERM_NAMES. */
	private static final int[] TERM_BASE = { 5, 19, 3, 18, 5, 20, 4, 19, 5, 20, 5, 20, 6, 22,
			7, 22, 7, 22, 7, 23, 7, 21, 6, 21 };

	/**
	 * One string per solar year from 1900: character k is the day of term k minus TERM_BASE[k].
	 * Term 2m and 2m+1 fall in the solar month m+1.
	 */
	private static final String[] TERM_INFO = {
			"111111111112111111211211", "121111121212211212211221", "122111221222221212211222", "122222222222222222211222", "222211111112111111211211", // 1900-1904
			"121111121212211212211221", "122111221212221212211222", "122222222222222222211222", "222211111112111111211211", "111111121212211212211221", // 1905-1909
			"122111221212221212211222", "122222221222222222211222", "122211111112111111111111", "111111121212211211211221", "121111121212221212211222", // 1910-1914
			"122212221222221222211222", "122211111112111111111111", "111111121112211211211211", "121111121212221212211221", "122212221222221222211222", // 1915-1919
			"122211111112111111111111", "111111111112211211211211", "121111121212221212211221", "122111221222221222211222", "122211111112111111111111", // 1920-1924
			"111111111112211211211211", "121111121212211212211221", "122111221222221212211222", "122211111111111111100111", "111111111112111111211211", // 1925-1929
			"121111121212211212211221", "122111221222221212211222", "122211111111111111100111", "111111111112111111211211", "121111121212211212211221", // 1930-1934
			"122111221212221212211222", "122211111111111111100111", "111111111112111111211211", "121111121212211212211221", "122111221212221212211222", // 1935-1939
			"122211111111111111100111", "111111111112111111211211", "121111121212211212211221", "122111221212221212211222", "122211110111111111100111", // 1940-1944
			"111111111112111111111111", "111111121212211211211221", "121111121212221212211222", "122201110111110111100111", "011111111112111111111111", // 1945-1949
			"111111111112211211211221", "121111121212221212211222", "122201110111110111100111", "011111111112111111111111", "111111111112211211211211", // 1950-1954
			"121111121212211212211221", "122200110111110111100111", "011111111112111111111111", "111111111112111111211211", "121111121212211212211221", // 1955-1959
			"122100110111110101100111", "011111111111111111100111", "111111111112111111211211", "121111121212211212211221", "122100110111110101100111", // 1960-1964
			"011111111111111111100111", "111111111112111111211211", "121111121212211212211221", "122100110101110101100111", "011111111111111111100111", // 1965-1969
			"111111111112111111211211", "121111121212211212211221", "122100110101110101100111", "011111110111111111100111", "111111111112111111211211", // 1970-1974
			"121111121212211211211221", "122100010101110101100111", "011111110111110111100111", "111111111112111111111211", "111111121112211211211221", // 1975-1979
			"122100010101110101100111", "011111110111110111100111", "111111111112111111111111", "111111111112211211211221", "121100010101100101100111", // 1980-1984
			"011101110111110111100111", "011111111112111111111111", "111111111112111211211211", "121100010101100101100110", "011100110111110101100111", // 1985-1989
			"011111111111111111111111", "111111111112111111211211", "121100010101100101100110", "011000110111110101100111", "011111111111111111100111", // 1990-1994
			"111111111112111111211211", "121100010101100101100110", "011000110101110101100111", "011111111111111111100111", "111111111112111111211211", // 1995-1999
			"121100010101100101100110", "011000110101110101100111", "011111111111111111100111", "111111111112111111211211", "121100010101100101100110", // 2000-2004
			"011000110101110101100111", "011111110111110111100111", "111111111112111111211211", "121100010101100100100110", "011000010101110101100111", // 2005-2009
			"011111110111110111100111", "111111111112111111111211", "121100010001100100100110", "011000010101100101100111", "011111110111110111100111", // 2010-2014
			"111111111112111111111111", "111100000001100100100110", "010000010101100101100111", "011101110111110111100111", "011111111111111111111111", // 2015-2019
			"111100000001000000100110", "010000010101100101100110", "011100110111110101100111", "011111111111111111111111", "111100000001000000100100", // 2020-2024
			"010000010101100101100110", "011000110101110101100111", "011111111111111111100111", "111100000001000000100100", "010000010101100101100110", // 2025-2029
			"011000110101110101100111", "011111111111111111100111", "111100000001000000100100", "010000010101100101100110", "011000110101110101100111", // 2030-2034
			"011111110111110111100111", "111100000001000000100100", "010000010101100101100110", "011000110101110101100111", "011111110111110111100111", // 2035-2039
			"111100000001000000100100", "010000010001100100100110", "011000010101110101100111", "011111110111110111100111", "111100000001000000000100", // 2040-2044
			"010000000001100100100110", "011000010101100101100111", "011111110111110111100111", "111100000000000000000000", "000000000001000000100110", // 2045-2049
			"010000010101100101100111", // 2050
	};

	private static final String[] TERM_NAMES = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
			"清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露",
			"秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬",
			"癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申",
			"酉", "戌", "亥" };
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊",
			"猴", "鸡", "狗", "猪" };
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七",
			"八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八",
			"九", "十" };

	/** Lunar festivals, "MMdd" of a month that is not a leap month; 除夕 is found separately. */
	private static final String[][] L_FESTIVALS = { { "0101", "春节" }, { "0115", "元宵节" },
			{ "0202", "龙抬头" }, { "0505", "端午节" }, { "0707", "七夕" }, { "0715", "中元节" },
			{ "0815", "中秋节" }, { "0909", "重阳节" }, { "1208", "腊八节" }, { "1223", "小年" } };

	private static final String[][] S_FESTIVALS = { { "0101", "元旦" }, { "0214", "情人节" },
			{ "0308", "妇女节" }, { "0312", "植树节" }, { "0401", "愚人节" }, { "0501", "劳动节" },
			{ "0504", "青年节" }, { "0601", "儿童节" }, { "0701", "建党节" }, { "0801", "建军节" },
			{ "0910", "教师节" }, { "1001", "国庆节" }, { "1224", "平安夜" }, { "1225", "圣诞节" } };

	/** Julian day number of 1900-01-31, lunar 1900-01-01. */
	private static final int BASE_JDN = julianDay(1900, 1, 31);

	private int dayNumber; // days since 1900-01-31
	private int solarYear, solarMonth, solarDay; // month 1-12
	private int lunarYear, lunarMonth, lunarDay; // month 1-12
	private boolean leap;
	private boolean lastDayOfYear;

	public Lunar(Date pDate) {
		Calendar vCal = Calendar.getInstance();
		vCal.setTime(pDate);
		setDayNumber(julianDay(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH) + 1,
				vCal.get(Calendar.DAY_OF_MONTH)) - BASE_JDN);
	}

	/** 前进一天 */
	public void tomorrow() {
		setDayNumber(dayNumber + 1);
	}

	private void setDayNumber(int pDays) {
		int[] vSolar = fromJulianDay(BASE_JDN + pDays);
		if (pDays < 0 || vSolar[0] > MAX_YEAR) {
			throw new IllegalArgumentException("Lunar dates cover 1900-01-31 to " + MAX_YEAR
					+ "-12-31");
		}
		dayNumber = pDays;
		solarYear = vSolar[0];
		solarMonth = vSolar[1];
		solarDay = vSolar[2];

		int vYear = MIN_YEAR;
		int vOffset = pDays;
		while (vOffset >= yearDays(vYear)) {
			vOffset -= yearDays(vYear);
			vYear++;
		}
		lunarYear = vYear;
		lastDayOfYear = vOffset == yearDays(vYear) - 1;
		int vInfo = LUNAR_INFO[vYear - MIN_YEAR];
		int vLeapMonth = vInfo & 0xf;
		int i = 0;
		while (vOffset >= monthDays(vInfo, i)) {
			vOffset -= monthDays(vInfo, i);
			i++;
		}
		lunarDay = vOffset + 1;
		// Months before the leap month keep their place; from it on the number lags one behind.
		if (vLeapMonth == 0 || i < vLeapMonth) {
			lunarMonth = i + 1;
			leap = false;
		} else {
			lunarMonth = i;
			leap = i == vLeapMonth;
		}
	}

	/** Days of the i-th month of a lunar year, counted in order with any leap month in place. */
	private static int monthDays(int pInfo, int i) {
		return ((pInfo >> (4 + i)) & 1) == 1 ? 30 : 29;
	}

	private static int yearDays(int pYear) {
		int vInfo = LUNAR_INFO[pYear - MIN_YEAR];
		int vCount = (vInfo & 0xf) == 0 ? 12 : 13;
		int vDays = 0;
		for (int i = 0; i < vCount; i++) {
			vDays += monthDays(vInfo, i);
		}
		return vDays;
	}

	/** 农历某年某月（非闰月，1-12）的天数 */
	public static int getLunarMonthDays(int lunarYear, int lunarMonth) {
		int vInfo = LUNAR_INFO[lunarYear - MIN_YEAR];
		int vLeapMonth = vInfo & 0xf;
		return monthDays(vInfo, (vLeapMonth == 0 || lunarMonth <= vLeapMonth) ? lunarMonth - 1
				: lunarMonth);
	}

	/**
	 * Days from 1900-01-31 to the given lunar date (the ordinary month, not the leap month). A
	 * month outside 1-12 moves into the year before or after, and a day beyond the month runs on
	 * into the next months, as Calendar does with solar dates.
	 */
	static int lunarDayNumber(int pYear, int pMonth, int pDay) {
		while (pMonth < 1) {
			pMonth += 12;
			pYear--;
		}
		while (pMonth > 12) {
			pMonth -= 12;
			pYear++;
		}
		int vDays = 0;
		for (int y = MIN_YEAR; y < pYear; y++) {
			vDays += yearDays(y);
		}
		int vInfo = LUNAR_INFO[pYear - MIN_YEAR];
		int vLeapMonth = vInfo & 0xf;
		int vIndex = (vLeapMonth == 0 || pMonth <= vLeapMonth) ? pMonth - 1 : pMonth;
		for (int i = 0; i < vIndex; i++) {
			vDays += monthDays(vInfo, i);
		}
		return vDays + pDay - 1;
	}

	/** The solar date, {year, month 1-12, day}, of a day counted from 1900-01-31. */
	static int[] solarDate(int pDays) {
		return fromJulianDay(BASE_JDN + pDays);
	}

	private static int julianDay(int y, int m, int d) {
		int a = (14 - m) / 12;
		int yy = y + 4800 - a;
		int mm = m + 12 * a - 3;
		return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
	}

	private static int[] fromJulianDay(int pJdn) {
		int a = pJdn + 32044;
		int b = (4 * a + 3) / 146097;
		int c = a - 146097 * b / 4;
		int d = (4 * c + 3) / 1461;
		int e = c - 1461 * d / 4;
		int m = (5 * e + 2) / 153;
		return new int[] { 100 * b + d - 4800 + m / 10, m + 3 - 12 * (m / 10),
				e - (153 * m + 2) / 5 + 1 };
	}

	/** Day of the month of term k (0 = 小寒) in a solar year. */
	private static int termDay(int pYear, int k) {
		return TERM_BASE[k] + TERM_INFO[pYear - MIN_YEAR].charAt(k) - '0';
	}

	public int getLunarYear() {
		return lunarYear;
	}

	/** 1-12; a leap month has the number of the month it follows. */
	public int getLunarMonth() {
		return lunarMonth;
	}

	public int getLunarDay() {
		return lunarDay;
	}

	/** 月名，不带“月”字：正、二……十、冬、腊 */
	public String getLunarMonthString() {
		return MONTH_NAMES[lunarMonth - 1];
	}

	/** 初一……初十、十一……二十、廿一……廿九、三十 */
	public String getLunarDayString() {
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		return DAY_TENS[lunarDay / 10] + DAY_UNITS[(lunarDay - 1) % 10];
	}

	/** 如“甲午年闰九月初一” */
	public String getLunarDateString() {
		return getCyclicaYear() + "年" + (leap ? "闰" : "") + getLunarMonthString() + "月"
				+ getLunarDayString();
	}

	/**
	 * The text of a calendar cell: the lunar festival, else the solar festival, else the solar
	 * term, else the month name on the first day of a month (如“闰四月”), else the lunar day.
	 */
	public String getLunarCalendarStr() {
		if (isLFestival()) {
			return getLFestivalName();
		}
		if (isSFestival()) {
			return getSFestivalName();
		}
		String vTerm = getTermString2();
		if (vTerm.length() > 0) {
			return vTerm;
		}
		if (lunarDay == 1) {
			return (leap ? "闰" : "") + getLunarMonthString() + "月";
		}
		return getLunarDayString();
	}

	/** 当天的节气名，不是节气则为""（同 getTermString2） */
	public String getTermString() {
		return getTermString2();
	}

	/** 当天的节气名，不是节气则为"" */
	public String getTermString2() {
		int k = (solarMonth - 1) * 2;
		if (solarDay == termDay(solarYear, k)) {
			return TERM_NAMES[k];
		}
		if (solarDay == termDay(solarYear, k + 1)) {
			return TERM_NAMES[k + 1];
		}
		return "";
	}

	public boolean isLFestival() {
		return getLFestivalName().length() > 0;
	}

	/** 农历节日名，没有则为"" */
	public String getLFestivalName() {
		if (lastDayOfYear) {
			return "除夕";
		}
		if (leap) {
			return "";
		}
		String vKey = (lunarMonth < 10 ? "0" : "") + lunarMonth + (lunarDay < 10 ? "0" : "")
				+ lunarDay;
		for (String[] vFes : L_FESTIVALS) {
			if (vFes[0].equals(vKey)) {
				return vFes[1];
			}
		}
		return "";
	}

	public boolean isSFestival() {
		return getSFestivalName().length() > 0;
	}

	/** 公历节日名，没有则为"" */
	public String getSFestivalName() {
		String vKey = (solarMonth < 10 ? "0" : "") + solarMonth + (solarDay < 10 ? "0" : "")
				+ solarDay;
		for (String[] vFes : S_FESTIVALS) {
			if (vFes[0].equals(vKey)) {
				return vFes[1];
			}
		}
		return "";
	}

	/** 生肖，按农历年 */
	public String getAnimalString() {
		return ANIMALS[(lunarYear - 4) % 12];
	}

	private static String cyclical(int pIndex) {
		return GAN[pIndex % 10] + ZHI[pIndex % 12];
	}

	/** 年干支，按农历年（1984 甲子） */
	public String getCyclicaYear() {
		return cyclical(lunarYear - 4);
	}

	/**
	 * 月干支. The month changes on the first term of each solar month (小寒, 立春, 惊蛰 ...);
	 * December 1899 from 大雪 on was 丙子, index 12 of the cycle.
	 */
	public String getCyclicaMonth() {
		int vIndex = (solarYear - MIN_YEAR) * 12 + solarMonth - 1 + 12;
		if (solarDay >= termDay(solarYear, (solarMonth - 1) * 2)) {
			vIndex++;
		}
		return cyclical(vIndex);
	}

	/** 日干支；1900-01-31 was 甲辰, index 40 of the cycle. */
	public String getCyclicaDay() {
		return cyclical(dayNumber + 40);
	}
}
