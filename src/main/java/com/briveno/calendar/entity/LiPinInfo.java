/*
 * Public-field record of a collected item; prices are text, and the two named flag values are 1
 * and 2.
 */
package com.briveno.calendar.entity;

public class LiPinInfo {
    public int flag;
    public int id;
    public int type;
    public String picurl;
    public String url;
    public String base_price;
    public String free_price;
    public String user_title;
    public static final int COLLECTION_LIPIN_FLAG = 0x01;
    public static final int COLLECTION_YOUHUI_FLAG = 0x02;
}
