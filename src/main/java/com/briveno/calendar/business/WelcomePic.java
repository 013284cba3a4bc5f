/*
 * Serializable holder of public fields describing a downloadable picture.
 */
package com.briveno.calendar.business;

import java.io.Serializable;

public class WelcomePic implements Serializable {
	public String mPicurl;
	public long mUsedates;
	public long mUsedatee;
	public String mSavePath;
	public long mPicsize;
}
