/*
 * Checks Lunar, which turns a solar Date into lunar year, month and day plus names, festivals,
 * solar terms and stem-branch (cyclical) names. It also checks ChineseCalendar's static
 * converters, which return 8-digit yyyyMMdd strings in both directions. The helpers build a
 * local-midnight Date from a 1-based month and print a Lunar's numbers with no leap marker. A leap
 * month and its ordinary month therefore print alike, and only getLunarDateString tells them
 * apart. Cases reach the 1902 and 2037 ends of the range, leap months in 2012 and 2023, and
 * day-by-day stepping with tomorrow().
 */
package com.briveno.calendar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Lunar conversion rules. The expected values are published dates: Chinese New Year, leap
 * months, festivals and solar terms of the years named.
 */
public class LunarTest {

	/**
	 * Wraps date() so each case reads as a solar year, month and day.
	 */
	private static Lunar lunar(int y, int m, int d) {
		return new Lunar(date(y, m, d));
	}

	private static Date date(int y, int m, int d) {
		// GregorianCalendar months are 0-based, hence m - 1; the time is midnight in the default
		// zone.
		return new GregorianCalendar(y, m - 1, d).getTime();
	}

	private static String ymd(Lunar pLunar) {
		// Prints year-month-day without any leap marker or zero padding, e.g. 2012-4-1 for both
		// fourth months of 2012.
		return pLunar.getLunarYear() + "-" + pLunar.getLunarMonth() + "-" + pLunar.getLunarDay();
	}

	@Test
	public void leapMonthsFollowTheirOrdinaryMonth() {
		// 2012: 四月初一 = 04-21, 闰四月初一 = 05-21.
		Lunar vLeap = lunar(2012, 5, 21);
		assertEquals("2012-4-1", ymd(vLeap));
		// The leap shows only in the date string, as 闰四月.
		assertTrue(vLeap.getLunarDateString().contains("闰四月"));
		Lunar vOrdinary = lunar(2012, 4, 21);
		assertEquals("2012-4-1", ymd(vOrdinary));
		assertFalse(vOrdinary.getLunarDateString().contains("闰"));
		assertEquals("四", vLeap.getLunarMonthString());
		// The ordinary fourth month of 2012 has 30 days, from 04-21 to 05-20, so the leap month
		// starts on 05-21.
		assertEquals(30, Lunar.getLunarMonthDays(2012, 4));
		assertEquals("20120421", ChineseCalendar.sCalendarLundarToSolar(2012, 4, 1));
		// The solar-to-lunar string for a leap-month day carries no leap marker, so it equals the
		// ordinary month's.
		assertEquals("20120401", ChineseCalendar.sCalendarSolarToLundar(2012, 5, 21));
		// The month after the leap month is the fifth: 五月初一 = 06-19, 端午 = 06-23.
		assertEquals("20120619", ChineseCalendar.sCalendarLundarToSolar(2012, 5, 1));

		// 2023: 二月初一 = 02-20, 闰二月初一 = 03-22, 三月初一 = 04-20.
		assertEquals("2023-2-30", ymd(lunar(2023, 3, 21)));
		// 2023-03-21 is the 30th of the second month, so the next day opens the leap second month.
		assertTrue(lunar(2023, 3, 22).getLunarDateString().contains("闰二月初一"));
		assertEquals("20230220", ChineseCalendar.sCalendarLundarToSolar(2023, 2, 1));
		assertEquals("20230420", ChineseCalendar.sCalendarLundarToSolar(2023, 3, 1));
		assertEquals(30, Lunar.getLunarMonthDays(2023, 2));
	}

	@Test
	public void yyyyMMddContractBothWays() {
		// Lunar 2014-01-01 (Spring Festival) is solar 2014-01-31, and back again on the next line.
		assertEquals("20140101", ChineseCalendar.sCalendarSolarToLundar(2014, 1, 31));
		assertEquals("20140131", ChineseCalendar.sCalendarLundarToSolar(2014, 1, 1));
		// 中秋 2014 was 09-08.
		assertEquals("20140815", ChineseCalendar.sCalendarSolarToLundar(2014, 9, 8));
		assertEquals("20140908", ChineseCalendar.sCalendarLundarToSolar(2014, 8, 15));
		// 2014-01-30 is 除夕, still lunar 2013.
		String vEve = ChineseCalendar.sCalendarSolarToLundar(2014, 1, 30);
		// Lunar year 2013, month 12, day 30: the output is always 8 digits, and the year can
		// differ from the solar year given.
		assertEquals(8, vEve.length());
		assertEquals(20131230, Integer.parseInt(vEve));
	}

	@Test
	public void rangeEnds1902And2037() {
		Lunar v1902 = lunar(1902, 2, 8);
		// The lower end: 1902-02-08 is the first day of lunar 1902, a 壬寅 tiger year.
		assertEquals("1902-1-1", ymd(v1902));
		assertEquals("壬寅", v1902.getCyclicaYear());
		assertEquals("虎", v1902.getAnimalString());
		assertEquals("19020208", ChineseCalendar.sCalendarLundarToSolar(1902, 1, 1));
		Lunar vEve1902 = lunar(1902, 2, 7);
		// One solar day earlier is still lunar 1901, on its eve.
		assertEquals(1901, vEve1902.getLunarYear());
		assertEquals("除夕", vEve1902.getLFestivalName());

		Lunar v2037 = lunar(2037, 2, 15);
		// The upper end: 2037-02-15 is lunar new year, a 丁巳 snake year.
		assertEquals("2037-1-1", ymd(v2037));
		assertEquals("丁巳", v2037.getCyclicaYear());
		assertEquals("蛇", v2037.getAnimalString());
		assertEquals("20370215", ChineseCalendar.sCalendarLundarToSolar(2037, 1, 1));
		assertEquals("20370101", ChineseCalendar.sCalendarSolarToLundar(2037, 2, 15));
		assertEquals("除夕", lunar(2037, 2, 14).getLFestivalName());
	}

	@Test
	public void springFestivalDatesWithCyclicalYearAndAnimal() {
		// Rows: solar year, month and day of Spring Festival, then that year's stem-branch name
		// and animal.
		Object[][] vCases = { { 1984, 2, 2, "甲子", "鼠" }, { 2014, 1, 31, "甲午", "马" },
				{ 2024, 2, 10, "甲辰", "龙" }, { 2025, 1, 29, "乙巳", "蛇" } };
		for (Object[] c : vCases) {
			Lunar vL = lunar((Integer) c[0], (Integer) c[1], (Integer) c[2]);
			assertEquals(c[0] + "-1-1", ymd(vL));
			assertEquals("春节", vL.getLFestivalName());
			assertEquals(c[3], vL.getCyclicaYear());
			assertEquals(c[4], vL.getAnimalString());
		}
		// The day before is still the old year.
		Lunar vEve = lunar(2014, 1, 30);
		// The day before Spring Festival keeps the old year's stem-branch and animal, so the year
		// changes on lunar new year.
		assertEquals("癸巳", vEve.getCyclicaYear());
		assertEquals("蛇", vEve.getAnimalString());
	}

	@Test
	public void lunarAndSolarFestivals() {
		Lunar vMid = lunar(2014, 9, 8);
		assertTrue(vMid.isLFestival());
		assertEquals("中秋节", vMid.getLFestivalName());
		assertEquals("八", vMid.getLunarMonthString());
		assertEquals("十五", vMid.getLunarDayString());
		assertEquals("端午节", lunar(2014, 6, 2).getLFestivalName());
		assertEquals("腊八节", lunar(2014, 1, 8).getLFestivalName());
		// The fifth day of the 2012 leap fourth month is no 端午.
		assertFalse(lunar(2012, 5, 25).isLFestival());
		assertEquals("端午节", lunar(2012, 6, 23).getLFestivalName());
		// The day after 中秋 has no lunar festival.
		assertFalse(lunar(2014, 9, 9).isLFestival());

		Lunar vNational = lunar(2014, 10, 1);
		assertTrue(vNational.isSFestival());
		assertEquals("国庆节", vNational.getSFestivalName());
		assertFalse(lunar(2014, 10, 2).isSFestival());
		// No solar festival gives an empty string, not null.
		assertEquals("", lunar(2014, 10, 2).getSFestivalName());
	}

	@Test
	public void solarTerms() {
		// Both term getters return the name on the term's day; getTermString2 gives an empty
		// string on other days.
		assertEquals("清明", lunar(2014, 4, 5).getTermString2());
		assertEquals("清明", lunar(2014, 4, 5).getTermString());
		assertEquals("", lunar(2014, 4, 4).getTermString2());
		assertEquals("冬至", lunar(2013, 12, 22).getTermString2());
		assertEquals("", lunar(2013, 12, 21).getTermString2());
		assertEquals("立春", lunar(2014, 2, 4).getTermString2());
		// The 2021 winter solstice falls on the 21st, not the 22nd as in 2013.
		assertEquals("冬至", lunar(2021, 12, 21).getTermString2());
	}

	@Test
	public void cyclicalMonthChangesOnTheTermAndDayRunsSixtyDays() {
		// 甲午 year: 立春 (02-04) opens 丙寅, 清明 (04-05) opens 戊辰.
		assertEquals("乙丑", lunar(2014, 2, 3).getCyclicaMonth());
		// The cyclical month changes on the solar term (立春), not on the lunar first day.
		assertEquals("丙寅", lunar(2014, 2, 4).getCyclicaMonth());
		assertEquals("丁卯", lunar(2014, 4, 4).getCyclicaMonth());
		assertEquals("戊辰", lunar(2014, 4, 5).getCyclicaMonth());
		// The day's stem-branch name runs in a 60-day cycle; these two dates pin it.
		assertEquals("甲子", lunar(1949, 10, 1).getCyclicaDay());
		assertEquals("戊午", lunar(2000, 1, 1).getCyclicaDay());
	}

	@Test
	public void calendarCellTextAndTomorrow() {
		// Solar 2014-01-23 is lunar twelfth month, day 23, whose cell text is 小年.
		Lunar vL = lunar(2014, 1, 23);
		assertEquals("小年", vL.getLunarCalendarStr());
		vL.tomorrow();
		assertEquals("廿四", vL.getLunarDayString());
		assertEquals("廿四", vL.getLunarCalendarStr());
		for (int i = 0; i < 6; i++) {
			// Six more days after 廿四 reach 三十, so lunar 2013's twelfth month has 30 days.
			vL.tomorrow();
		}
		assertEquals("三十", vL.getLunarDayString());
		// The last day of the year shows 除夕 in the cell.
		assertEquals("除夕", vL.getLunarCalendarStr());
		vL.tomorrow();
		// One more day rolls over to lunar 2014-1-1, shown as 春节.
		assertEquals("2014-1-1", ymd(vL));
		assertEquals("春节", vL.getLunarCalendarStr());
		vL.tomorrow();
		assertEquals("初二", vL.getLunarCalendarStr());
		// A first day without festival shows the month; a solar festival beats the lunar day.
		assertEquals("二月", lunar(2014, 3, 1).getLunarCalendarStr());
		// A solar festival takes the cell text ahead of the lunar day.
		assertEquals("元旦", lunar(2014, 1, 1).getLunarCalendarStr());
		// A solar term day shows the term's name in the cell.
		assertEquals("清明", lunar(2014, 4, 5).getLunarCalendarStr());
		// The full date string puts the stem-branch year before the month and day.
		assertEquals("甲午年三月初六", lunar(2014, 4, 5).getLunarDateString());
	}
}
