/*
 * Public-field record of one holiday: date, name, type, small and large images with paths, and
 * description.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

public class HolidayInfo implements Serializable{
    public String date;
    public String name;
    public int type;
    public String pic_small;
    public String pic_big;
    public String small_path;
    public String big_path;
    public String description;
}
