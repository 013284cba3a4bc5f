/*
 * Serializable public-field record of one media file; toString prints path, add date and type
 * joined by dashes.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

public class MediaInfo implements Serializable{
    public int mType;
    public String mPath;
    public String mDateAdd;
    public long mSize;

    @Override
    public String toString() {
        return mPath+"-----"+mDateAdd+"----"+mType;
    }
}
