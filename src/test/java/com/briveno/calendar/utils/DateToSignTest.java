package com.briveno.calendar.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** Utils.date2Constellation (the birthday screens' sign) on each side of every sign's first day, as the sign chooser lists them. */
public class DateToSignTest {

	@Test
	public void theFirstDayOfASignStartsItAndTheDayBeforeKeepsThePreviousOne() {
		// {month, first day, the sign before, the sign from that day}
		Object[][] vBounds = { { 1, 20, "魔羯座", "水瓶座" }, { 2, 19, "水瓶座", "双鱼座" }, { 3, 21, "双鱼座", "白羊座" },
				{ 4, 21, "白羊座", "金牛座" }, { 5, 21, "金牛座", "双子座" }, { 6, 22, "双子座", "巨蟹座" },
				{ 7, 23, "巨蟹座", "狮子座" }, { 8, 23, "狮子座", "处女座" }, { 9, 23, "处女座", "天秤座" },
				{ 10, 23, "天秤座", "天蝎座" }, { 11, 22, "天蝎座", "射手座" }, { 12, 22, "射手座", "魔羯座" } };
		for (Object[] b : vBounds) {
			int vMonth = (Integer) b[0] - 1, vDay = (Integer) b[1];
			assertEquals(b[0] + "-" + (vDay - 1), b[2], Utils.date2Constellation(day(vMonth, vDay - 1)));
			assertEquals(b[0] + "-" + vDay, b[3], Utils.date2Constellation(day(vMonth, vDay)));
		}
		assertEquals("魔羯座", Utils.date2Constellation(day(Calendar.DECEMBER, 31)));
		assertEquals("魔羯座", Utils.date2Constellation(day(Calendar.JANUARY, 1)));
	}

	private static Calendar day(int pMonth, int pDay) {
		Calendar vC = Calendar.getInstance();
		vC.clear();
		vC.set(2014, pMonth, pDay);
		return vC;
	}
}
