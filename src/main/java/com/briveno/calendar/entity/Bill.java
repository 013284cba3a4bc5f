/*
 * Public-field record of one bill line with separate income and expense amounts; toString prints
 * all five fields.
 */
package com.briveno.calendar.entity;

public class Bill {
    public int mFlag;
    public String mTitle;
    public String mDate;
    public double mInPrice;
    public double mOutPrice;
    @Override
    public String toString() {
        return "Bill [mFlag=" + mFlag + ", mTitle=" + mTitle + ", mDate=" + mDate + ", mInPrice=" + mInPrice
                + ", mOutPrice=" + mOutPrice + "]";
    }
}
