/*
 * Serializable data holder for one day cell of a month view, carrying flags for which kinds of
 * content exist, its Gregorian and lunar labels, and the day's event list and calendar.
 */
package com.briveno.calendar.business;

import com.briveno.calendar.entity.AllInfo;
import com.briveno.calendar.entity.EventAgenda;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class CalendarItem implements Serializable {

	public boolean	isMoney;
	public boolean	isPhoto;
	public boolean	isVoice;
	public boolean	isVideo;
	public boolean	isText;
	public boolean	isToday;
	/** 是否当前月 */
	public boolean	isThisMonth;
	public boolean[]			isHaveEvents;
	/** 公历 */
	public String	mGregorianCalendar;
	/** 阴历 */
	public String	mLunarCalendar;
	public AllInfo	mAllInfo;
	public List<EventAgenda> mEAs;
	public Calendar mCalendar;
}
