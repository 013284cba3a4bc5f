/*
 * Groups what belongs to one calendar day: the date, its media files, its events and an
 * integer-to-integer flag map, next to nine named flag codes 1 to 9.
 */
package com.briveno.calendar.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 *所有对应当前事件的信息
 *
 */
public class AllInfo {
	
	public static final int Flag_Video=0x01;
	public static final int Flag_Audio=0x02;
	public static final int Flag_Image=0x03;
	public static final int Flag_Money=0x04;
	public static final int Flag_Text=0x05;
    public static final int Flag_Birthday = 0x6;
    public static final int Flag_J = 0x7;
    public static final int Flag_Chunyun = 0x8;
    public static final int Flag_Foodball = 0x9;
	/**
	 * Starts null; only the two lists and the map below are created with the object.
	 */
	public Date mDate; 
    /**
     * Created empty with each instance, so callers can add to it at once without a null check.
     */
    public List<MediaInfo> mMedia=new ArrayList<MediaInfo>();
    public List<EventEntity> mEvent=new ArrayList<EventEntity>();
    public Map<Integer, Integer>flag=new HashMap<Integer, Integer>();
}
