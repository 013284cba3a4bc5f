/*
 * Four public int fields with no behaviour; callers read and write them directly.
 */
package com.briveno.calendar.entity;

public class UpLoadState {
	public int mCount;

	public int mFlag;

	public int mState;

	public int mCurrenCount;
}
