/*
 * Converts between Date, Calendar and text in several fixed patterns and computes related days:
 * same-day checks, day offsets, Monday-to-Sunday week bounds, month bounds and one-month shifts.
 * Every method is static and builds a fresh Calendar or SimpleDateFormat per call, so no formatter
 * state is shared between calls. Calendar work uses the default time zone and locale, and months
 * follow Calendar's zero-based numbering, which the int month overloads expect. The week helpers
 * build on dayForWeek, changeDay and getMonday. The parse-to-Date and parse-to-Calendar helpers
 * return null on a ParseException, while stringToFormatDate, formatToString and formatToString2
 * hand back their input.
 */
package com.briveno.calendar.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 判断两个日期是否同一天
     * 
     * @param date1
     * @param date2
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Both calendars use the default time zone, so two instants count as the same day when
        // their local year, month and day-of-month match; time of day is ignored.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
            calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
            calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Shared by the default parsers: a ParseException is printed and swallowed, so callers get
     * null instead of an exception. DateFormat.parse(String) may stop before the end of the text,
     * so a datetime string parsed with a date pattern yields that day at midnight.
     */
    private static Date parseDate(String date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date result = null;
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将默认日期字符串 转换成对应的默认格式日期
     * 
     * @param date
     */
    public static Date parseDefaultDate(String date) {
        // A null argument means today: the current date is formatted and then reparsed, giving
        // today at local midnight.
        if (date == null) {
            date = formatDate(new Date());
        }
        return parseDate(date, "yyyy-MM-dd");
    }

    public static Date parseDefaultDateTime(String date) {
        return parseDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将默认日期转换成对应的默认格式时间
     * 
     * @param date
     */
    public static Date parseDefaultDate(Date date) {
        // Formats with the datetime pattern, then parses with the date-only pattern; parsing stops
        // after the day field, so the result is the same day truncated to midnight.
        return parseDefaultDate(formatDatetime(date));
    }

    public static String formatDatetime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 将字符串转为 yyyy-MM-dd
     * 
     * @param date
     */
    public static String stringToFormatDate(String date) {
        try {
            // The no-argument SimpleDateFormat uses the default locale's short date-time pattern,
            // so only text in that shape parses. On a ParseException the empty catch leaves the
            // original string, which is returned unchanged.
            SimpleDateFormat dd = new SimpleDateFormat();
            Date dates = dd.parse(date);
            date = formatDate(dates);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 日期转字符串，包含 月日 MMdd
     * 
     * @param date
     */
    public static String formatDateMonthDay(Date date) {
        return new SimpleDateFormat("MMdd").format(date);
    }

    /**
     * 日期转字符串，包含 月日 M月dd日
     * 
     * @param date
     */
    public static String formatDateMonthDayStr(Date date) {
        return new SimpleDateFormat("M月dd日").format(date);
    }

    /**
     * 将日期格式化 yyyy年MM月dd日
     * 
     * @param pDate
     */
    public static String formatDate2(Date pDate) {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日");
        String date = formatDate.format(pDate);
        return date;
    }

    /**
     * 日期带星期
     * 
     * @param date
     */
    public static String formatDateStr(Date date) {
        String dateStr = "";
        dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one maps Sunday to 0
        // and Saturday to 6, and the result reads as the date, two spaces, then the short weekday
        // name.
        int val = c.get(Calendar.DAY_OF_WEEK) - 1;
        switch (val) {
        case 0:
            dateStr += "  周日";
            break;
        case 1:
            dateStr += "  周一";
            break;
        case 2:
            dateStr += "  周二";
            break;
        case 3:
            dateStr += "  周三";
            break;
        case 4:
            dateStr += "  周四";
            break;
        case 5:
            dateStr += "  周五";
            break;
        case 6:
            dateStr += "  周六";
            break;
        default:
            break;
        }
        return dateStr;
    }

    /**
     * 日期转包含星期的字符
     * @param date
     * @return
     */
    public static String formatDateWeek(Date date) {
        String dateStr = "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Uses the same weekday mapping as formatDateStr, but the result is only the two-space
        // prefix and the weekday name, without the date.
        int val = c.get(Calendar.DAY_OF_WEEK) - 1;
        switch (val) {
        case 0:
            dateStr += "  周日";
            break;
        case 1:
            dateStr += "  周一";
            break;
        case 2:
            dateStr += "  周二";
            break;
        case 3:
            dateStr += "  周三";
            break;
        case 4:
            dateStr += "  周四";
            break;
        case 5:
            dateStr += "  周五";
            break;
        case 6:
            dateStr += "  周六";
            break;
        default:
            break;
        }
        return dateStr;
    }

    /**
     * date1在date2之后
     * 
     * @param date1
     * @param date2
     */
    public static boolean after(Date date1, Date date2) {
        return date1.after(date2);
    }

    /**
     * date1在date2之前
     * 
     * @param date1
     * @param date2
     */
    public static boolean before(Date date1, Date date2) {
        return date1.before(date2);
    }

    /**
     * 添加一天<br/>
     * 当前日期+整数，则返回正的第x天 <br/>
     * 当前日期+负数，则返回负的第x天
     * 
     * @param date
     * @param offset
     */
    public static Date changeDay(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting DAY_OF_YEAR out of range relies on the lenient Calendar to roll over. In a
        // 365-day year, day 364 plus 3 becomes day 2 of the next year, and day 1 minus 1 becomes
        // the last day of the previous year; time of day is kept.
        calendar.set(Calendar.DAY_OF_YEAR,
                calendar.get(Calendar.DAY_OF_YEAR) + offset);
        return calendar.getTime();
    }

    /**
     * 获取传入日期所在的那周的周一
     * 
     * @return
     */
    public static Date getMonday(Date date) {
        Calendar c = Calendar.getInstance();
        // In Sunday-first locales a calendar week puts Sunday before Monday, so setting
        // DAY_OF_WEEK to Monday on a Sunday would jump forward. Stepping back to Saturday first
        // keeps the result on the Monday before, six days earlier than the original Sunday.
        if (dayForWeek(date) == 7) {
            date = changeDay(date, -1);
        }
        c.setTime(date);
        // 2 is Calendar.MONDAY; the date moves within the current calendar week and keeps its time
        // of day.
        c.set(Calendar.DAY_OF_WEEK, 2);
        return c.getTime();
    }

    /**
     * 得到传入日期往后第6天
     */
    public static Date getWeekLastDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Unlike getLastDay, this adds six days to whatever date is passed, without aligning to
        // Monday first.
        c.add(Calendar.DATE, 6);
        return c.getTime();
    }

    /**
     * 得到某年某月的最后一天
     * 
     * @return
     */
    public static Date getLastDayOfMonth(int date, int month) {
        // year is the calendar year and month is zero-based (0 is January), matching what getYear
        // and getMonth return.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date);
        // 设置月份
        cal.set(Calendar.MONTH, month);
        // Day 1 is set before getActualMaximum forces the fields to be computed, so a current day
        // such as the 31st cannot push a shorter target month into the next one. Example: month 1
        // in a leap year gives lastDay 29. The time of day stays the current time.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // 获取某月最大天数
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay);

        return cal.getTime();
    }

    /**
     * 得到当前日期所在月份的最后一天
     * 
     * @return
     */
    public static Date getLastDayOfMonth(Date date) {
        int year = getYear(date);
        // getMonth returns the zero-based month, which is exactly what the int overload expects,
        // so no adjustment is needed.
        int month = getMonth(date);
        Date d = getLastDayOfMonth(year, month);
        return d;

    }

    /**
     * 得到某年某月的第一天
     * 
     * @return
     */
    public static Date getFirstDayOfMonth(int date, int month) {
        // Sets the year, the zero-based month and then DATE to getMinimum(DATE), which is 1, so
        // the result is the first of that month at the current time of day.
        Calendar cal = Calendar.getInstance();
        // 设置年份
        cal.set(Calendar.YEAR, date);
        // 设置月份
        cal.set(Calendar.MONTH, month);
        // 获取某月最小天数
        int firstDay = cal.getMinimum(Calendar.DATE);
        // 设置日历中月份的最小天数
        cal.set(Calendar.DATE, firstDay);
        return cal.getTime();
    }

    /**
     * 得到当前日期所在月的第一天
     * 
     * @return
     */
    public static Date getFirstDayOfMonth(Date date) {
        int year = getYear(date);
        int month = getMonth(date);
        Date d = getFirstDayOfMonth(year, month);
        return d;
    }

    /**
     * 获取date的年份
     * 
     * @param date
     */
    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    /**
     * 获取date的月份
     * 
     * @param date
     */
    public static int getMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Zero-based: January is 0 and December is 11.
        return cal.get(Calendar.MONTH);
    }

    /**
     * 判断传过去的date是当前周的第几天
     * 
     * @param date 必须是Date类型，所以需要先将其转化成date
     * @return 当前天是当前周的第几天
     */
    public static int dayForWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayForWeek = 0;
        // Converts Calendar's Sunday-first numbering to Monday-first: Sunday (1) becomes 7 and
        // every other day drops by one, so Wednesday (4) becomes 3.
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayForWeek;
    }

    /**
     * 第一天
     * @return
     */
    public static Date getFirstDay(Date date) {
        // Stepping a Sunday back to Saturday leads to the same Monday that getMonday alone
        // returns, so the result equals getMonday(date).
        if (dayForWeek(date) == 7) {
            date = changeDay(date, -1);
        }
        Date monday = getMonday(date);
        return monday;
    }

    /**
     * 最后一天
     * 
     * @return
     */
    public static Date getLastDay(Date date) {
        if (dayForWeek(date) == 7) {
            date = changeDay(date, -1);
        }
        Date monday = getMonday(date);
        // Monday plus six days is the Sunday that closes the Monday-first week. For a Sunday input
        // this is that same Sunday, with the input's time of day.
        Date lastDay = changeDay(monday, 6);
        return lastDay;
    }

    /**
     * 当前日期的前一个月的时间
     * 
     * @param date
     */
    public static Date getPreviousDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add on MONTH keeps the day-of-month but clamps it to the target month's length,
        // so the 31st goes back to the 30th of a 30-day previous month.
        cal.add(Calendar.MONTH, -1);
        // 获取之后的日期
        return cal.getTime();
    }

    /**
     * 当前日期的下一个月
     * 
     * @param date
     */
    public static Date getNextDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Clamps the same way as getPreviousDay: the 31st moves to the 30th of a 30-day next
        // month, or to the last day of February.
        cal.add(Calendar.MONTH, 1);
        // 获取之后的日期
        return cal.getTime();
    }

    /**
     * 把当前的时间转换成String
     * 
     * @param calendar
     */
    public static String getDateToStr(Calendar calendar) {
        String date1 = "";
        // Builds yyyy.MM.dd by hand: the zero-based month is increased by one, and month and day
        // get a leading zero below 10. Example: MONTH 2 and DAY_OF_MONTH 5 give the year followed
        // by .03.05.
        date1 = calendar.get(Calendar.YEAR)
                + "."
                + ((calendar.get(Calendar.MONTH)+1) > 9 ? ((calendar.get(Calendar.MONTH)+1)) :
                    ("0" + (calendar.get(Calendar.MONTH)+1))) + "."
                + (calendar.get(Calendar.DAY_OF_MONTH) > 9 ? (calendar
                        .get(Calendar.DAY_OF_MONTH)) : ("0" + calendar
                        .get(Calendar.DAY_OF_MONTH)));
        return date1;
    }

    /**
     * 将String转为对应的Calendar
     * 
     * @param date
     */
    public static Calendar StringToCalendar(String date, String formatStr) {
        // A null date string returns null, and a null pattern falls back to yyyy-MM-dd. A
        // ParseException is printed and also returns null, so callers must check for null.
        if (date == null) {
            return null;
        }
        if (formatStr == null) {
            formatStr = "yyyy-MM-dd";
        }
        DateFormat df = new SimpleDateFormat(formatStr);
        Date time = null;
        Calendar calendar = Calendar.getInstance();
        try {
            time = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        calendar.setTime(time);
        return calendar;
    }

    /**
     * 日期带星期
     * 
     * @param date
     */
    public static String getDateStr(Date date) {
        String dateStr = "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Uses the same Sunday-to-Saturday mapping as formatDateStr, but the long 星期 names are
        // padded with spaces and no date is included.
        int val = c.get(Calendar.DAY_OF_WEEK) - 1;
        switch (val) {
        case 0:
            dateStr += " 星期日 ";
            break;
        case 1:
            dateStr += " 星期一  ";
            break;
        case 2:
            dateStr += " 星期二 ";
            break;
        case 3:
            dateStr += " 星期三 ";
            break;
        case 4:
            dateStr += " 星期四 ";
            break;
        case 5:
            dateStr += " 星期五 ";
            break;
        case 6:
            dateStr += " 星期六 ";
            break;
        default:
            break;
        }
        return dateStr;
    }

    /**
     * 将字符串转日期
     * 
     * @param pdate
     */
    public static Date strToDate(String pdate) {
        // Expects the dot-separated yyyy.MM.dd that DateToStr and getDateToStr produce; when
        // parsing fails it prints the ParseException and returns null.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
        Date date = null;
        try {
            date = formatDate.parse(pdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将日期格式化 yyyy.MM.dd
     * 
     * @param pDate
     */
    public static String DateToStr(Date pDate) {

        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
        String date = formatDate.format(pDate);
        return date;
    }

    /**
     * 
     * date格式化为yyyy.M.dd HH:mm
     * 
     * @param date
     */
    public static String formatToString(String date) {
        // The input must be in yyyy-MM-dd HH:mm:ss form, and if parsing fails the original string
        // is returned. Otherwise the month is printed without padding, and four spaces separate
        // the date from the time.
        Date vDate = parseDefaultDateTime(date);
        if (vDate == null) {
            return date;
        }
        return new SimpleDateFormat("yyyy.M.dd    HH:mm").format(vDate);
    }
    
    /**
     * 
     * date格式化为H:mm
     * 
     * @param date
     */
    public static String formatToString2(String date) {
        // Uses the same fallback as formatToString; H drops the hour's leading zero, so 09:05
        // prints as 9:05.
        Date vDate = parseDefaultDateTime(date);
        if (vDate == null) {
            return date;
        }
        return new SimpleDateFormat("H:mm").format(vDate);
    }

    public static String formartToString(String vDate) {
        // Splits on hyphens and uses the first three parts, so text shaped yyyy-MM-dd becomes
        // yyyy年MM月dd日 with each part unchanged; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] vDs = vDate.split("-");
        return vDs[0] + "年" + vDs[1] + "月" + vDs[2] + "日";
    }

    /**
     * 将日期格式化 yyyyMMdd
     * 
     * @param pDate
     */
    public static String DateToStr2(Date pDate) {

        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
        String date = formatDate.format(pDate);
        return date;
    }

    
    /**
     * 将字符串 yyyyMMdd 转日期
     * 
     * @param pdate
     */
    public static Date strToDate2(String pdate) {
        // Inverse of DateToStr2; when the text does not parse it prints the ParseException and
        // returns null.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = formatDate.parse(pdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    
    /** 将日期格式化 MM月dd日*/
    public static String formatDate3(Date pDate){
    	return new SimpleDateFormat("MM月dd日").format(pDate);
    }
    
    /** 将日期格式化 dd*/
    public static String formatDate4(Date pDate){
    	return new SimpleDateFormat("dd").format(pDate);
    }
    
    public static String formatStringToString(String sDate){
    	// Turns a yyyyMMdd string into MM月dd日 by parsing with strToDate2 and then formatting with
    	// formatDate3.
    	Date date = strToDate2(sDate);
    	String pDate = formatDate3(date);
    	return pDate;
    }
}
