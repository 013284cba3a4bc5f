/*
 * Public-field record of used and total amounts as longs, plus an error code.
 */
package com.briveno.calendar.entity;

public class QuotaInfo {
    public long mUsed;
    public long mTotal;
    public int mErrorCode;
}
