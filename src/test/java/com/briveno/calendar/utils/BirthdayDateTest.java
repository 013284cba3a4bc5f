package com.briveno.calendar.utils;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.MonthDay;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The next date of a birthday or anniversary, as the birthday list, detail and reminders read it. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayDateTest {

    @Test public void nextSolarDateIsThisYearsUnlessPassedThenNextYears() {
        LocalDate today = LocalDate.now();
        for (int shift : new int[] { -1, 0, 1 }) {
            LocalDate born = today.plusDays(shift).withYear(1990);
            LocalDate next = MonthDay.from(born).atYear(today.getYear());
            if (next.isBefore(today)) {
                next = MonthDay.from(born).atYear(today.getYear() + 1);
            }
            assertEquals(next.toString(), Utils.GetBirthday(born + " 10:00:00"));
        }
        // 29 February falls on the 28th in a common year
        LocalDate feb = LocalDate.of(today.getYear(), 2, 1);
        if (feb.withDayOfMonth(feb.lengthOfMonth()).isBefore(today)) {
            feb = feb.plusYears(1);
        }
        LocalDate leap = feb.withDayOfMonth(feb.lengthOfMonth());
        assertEquals(leap.toString(), Utils.GetBirthday("1988-02-29 10:00:00"));
    }

    @Test public void nextLunarDateWithOrWithoutTheYearFollowsTheChineseCalendar() {
        LocalDate next = nextLunar(8, 15);
        assertEquals(next.toString(), Utils.getChineseDateStr("八月十五"));
        assertEquals(next.toString(), Utils.getChineseDateStr("一九九零年八月十五"));
        // with its year: the birth date itself, for the zodiac and the star sign
        assertEquals("1990-10-03", Utils.getChineseDateStr2("一九九零年八月十五"));
        Calendar born = new GregorianCalendar(1990, Calendar.OCTOBER, 3);
        assertEquals("马", Utils.date2Zodica(born));
        assertEquals("天秤座", Utils.date2Constellation(born));
        assertEquals("魔羯座", Utils.date2Constellation(new GregorianCalendar(1991, Calendar.JANUARY, 19)));
        assertEquals("水瓶座", Utils.date2Constellation(new GregorianCalendar(1991, Calendar.JANUARY, 20)));
    }

    /** The next day (today or later) whose Chinese-calendar month and day are these, per ICU (read at noon). */
    static LocalDate nextLunar(int month, int day) {
        LocalDate d = LocalDate.now();
        for (int i = 0; i < 400; i++, d = d.plusDays(1)) {
            android.icu.util.ChineseCalendar cc = new android.icu.util.ChineseCalendar(
                    new GregorianCalendar(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth(), 12, 0).getTime());
            if (cc.get(android.icu.util.Calendar.MONTH) + 1 == month && cc.get(android.icu.util.Calendar.DAY_OF_MONTH) == day
                    && cc.get(android.icu.util.Calendar.IS_LEAP_MONTH) == 0) {
                return d;
            }
        }
        throw new AssertionError("no " + month + "/" + day);
    }
}
