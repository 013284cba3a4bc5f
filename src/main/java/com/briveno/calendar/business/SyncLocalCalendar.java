/*
 * Imports the device's calendar events into the app's agenda store on a low-priority background
 * thread until the import is marked done. It reads the system calendar provider's events and turns
 * each row with positive start and end times into an EventEntity with formatted times. It hands
 * those entities to AllAgendaOp in batches. Progress lives in preferences as a done flag and a
 * cursor index, so an interrupted import resumes at the saved row.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncLocalCalendar extends Thread {
	private Context mContext;
	private PreferencesWrapper mPw;
	private AllAgendaOp mOp;
	/**
	 * Read once in the constructor; when true, run does nothing at all.
	 */
	private boolean mIsImportDone;
	private String mCalanderURL = "";
	private String mCalanderEventURL = "";
	private String mCalanderRemiderURL = "";
	
	/**
	 * Formats provider times, which are epoch milliseconds, in the device's default time zone.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SyncLocalCalendar(Context pContext) {
		mContext = pContext;
		this.setPriority(MIN_PRIORITY);
		mPw = new PreferencesWrapper(mContext);
		mOp = AllAgendaOp.getInstance(null, mContext);
		mIsImportDone = mPw.getBooleanValue("__isimportdone__", false);
	}

	@Override
	public void run() {
		if (!mIsImportDone) { 		
			// Build.VERSION.SDK is a string; API level 8 and above use the com.android.calendar
			// authority, older levels the bare calendar authority, and only the events URI is
			// queried below.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				mCalanderURL = "content://com.android.calendar/calendars";
				mCalanderEventURL = "content://com.android.calendar/events";
				mCalanderRemiderURL = "content://com.android.calendar/reminders";
			} else {
				mCalanderURL = "content://calendar/calendars";
				mCalanderEventURL = "content://calendar/events";
				mCalanderRemiderURL = "content://calendar/reminders";
			}
			Uri vUri = Uri.parse(mCalanderEventURL);
			Cursor mCur = mContext.getContentResolver().query(vUri, null, null,
					null, null);
			List<EventEntity> datas = new ArrayList<EventEntity>();
			if (mCur != null) {
				try {
					// 取得事件标题主体的索引值
					int vTitleIdx = mCur.getColumnIndex("title");
					// 取得开始时间的索引值
					int vDTStartIdx = mCur.getColumnIndex("dtstart");
					// 取得结束时间的索引值
					int vDTEndIdx = mCur.getColumnIndex("dtend");
					// 取得是否是一整天的索引值
					int vALLDAYIdx = mCur.getColumnIndex("allDay");
					// 取得事件总数目
					int vCount = mCur.getCount();
					// -2 means no index is stored yet, so the first run only records -1 and
					// returns and importing starts on a later run; -1 means begin at row 0. The
					// finally block still closes the cursor on that return.
					int curPos = mPw.getIntValue("__isimportidx__", -2);
					if (curPos == -2) {
						mPw.setIntValueAndCommit("__isimportidx__", -1);
						return;
					} else if (curPos < 0) curPos = 0;
					// If the saved index lies past the last row, nothing is read and neither
					// preference changes.
					if (mCur.moveToPosition(curPos)) {
						String vTitle = "";
						String vStimeStr = "";
						String vEndStr = "";
						long vDTStart = 0;
						long vDTEnd = 0;
						int vALLDAY = 0;
						do {
							// Taken before the row is read, so the checkpoint written below points
							// one row past the event just added.
							curPos = mCur.getPosition();
							vTitle = "";
							vDTStart = 0;
							vDTEnd = 0;
							vALLDAY = 0;
							if (vTitleIdx != -1)
								vTitle = mCur.getString(vTitleIdx);

							if (vDTStartIdx != -1)
								vDTStart = mCur.getLong(vDTStartIdx);

							if (vDTEndIdx != -1)
								vDTEnd = mCur.getLong(vDTEndIdx);

							if (vALLDAYIdx != -1)
								vALLDAY = mCur.getInt(vALLDAYIdx);
							
							// Rows with a missing or non-positive start or end are skipped but
							// still advance the position and still wait out the pause.
							if ((vDTStart > 0) && (vDTEnd > 0)) {
								EventEntity vEvent = new EventEntity();
								vEvent.Title = vTitle;
								Date vStime = new Date(vDTStart);
								vStimeStr = df.format(vStime);
								// Both CreateTime and ModifyTime take the start time; RemindTime
								// takes the end time, or the start time of an all-day event.
								vEvent.CreateTime = vStimeStr;
								vEvent.ModifyTime = vStimeStr;
								vEvent.AllDay = vALLDAY;
								Date vEnd = new Date(vALLDAY == 1 ? vDTStart : vDTEnd);
								vEndStr = df.format(vEnd);
								vEvent.RemindTime = vEndStr;
								datas.add(vEvent);
								// Writes every 101 collected events and records the next cursor
								// position, so a crash loses at most one batch.
								if (datas.size() > 100) {
									mOp.insertAgendas(datas);
									datas.clear();
									mPw.setIntValueAndCommit("__isimportidx__", curPos + 1);
								}
								
							}
							// One second per row, so 500 events take more than eight minutes.
							SystemClock.sleep(1000);
						} while (mCur.moveToNext());
						// Flushes the last partial batch, then marks the import done and resets
						// the index so later runs return at once.
						if (datas.size() != 0)
							mOp.insertAgendas(datas);
						mPw.setBooleanValueAndCommit("__isimportdone__", true);
						mPw.setIntValueAndCommit("__isimportidx__", -1);
					}
				} catch (Exception e) {
					// An exception ends the import without setting the done flag, leaving the last
					// checkpoint for the next run.
					e.printStackTrace();
				} finally {
					mCur.close();
				}
			}
		}
	}
}
