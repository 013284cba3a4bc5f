/*
 * One timetable row: a time slot plus the course text for each weekday, all in public fields and
 * Serializable.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

// 课程表中的一行：时间段及周一至周日的课程
public class Syllabus implements Serializable {
	public int _id;
	public String time;
	public String monday;
	public String tuesday;
	public String wednesday;
	public String thursday;
	public String friday;
	public String saturday;
	public String sunday;
}
