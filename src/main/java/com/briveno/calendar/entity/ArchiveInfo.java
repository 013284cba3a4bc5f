/*
 * Public-field record of one archive entry: ids, local and cloud paths, float size, status ints
 * and time strings.
 */
package com.briveno.calendar.entity;

public class ArchiveInfo {
    public int mArchiveId;
    public int mBackId;
    public String mArchiveTime;
    public String mPath;
    public String mCloudPath;
    public float mSize;
    public String mDescription;
    public int mFlag;
    public int mIsSyn;
    public String mCreateTime;
}
