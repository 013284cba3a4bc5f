package com.briveno.calendar.utils;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 公历与农历互换，日期都写成"yyyyMMdd"（8 位数字）。Uses the tables of {@link Lunar}.
 */
public class ChineseCalendar {

	/**
	 * 公历转农历. Month 1-12; month or day values out of range roll over as in Calendar. A day of
	 * a leap month comes back with the number of the month it follows.
	 */
	public static String sCalendarSolarToLundar(int pYear, int pMonth, int pDay) {
		Lunar vLunar = new Lunar(new GregorianCalendar(pYear, pMonth - 1, pDay).getTime());
		return format(vLunar.getLunarYear(), vLunar.getLunarMonth(), vLunar.getLunarDay());
	}

	/**
	 * 农历转公历. Month 1-12, always the ordinary month, not the leap month of the same number.
	 * A day beyond the month runs on into the next month.
	 */
	public static String sCalendarLundarToSolar(int pYear, int pMonth, int pDay) {
		int[] vSolar = Lunar.solarDate(Lunar.lunarDayNumber(pYear, pMonth, pDay));
		return format(vSolar[0], vSolar[1], vSolar[2]);
	}

	private static String format(int y, int m, int d) {
		return String.format(Locale.US, "%04d%02d%02d", y, m, d);
	}
}
