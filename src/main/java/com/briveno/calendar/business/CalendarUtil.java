/*
 * Reads calendars and their events from the platform calendar content provider and turns each
 * event row into an EventAgenda. The static block picks the provider URIs once by API level;
 * getAllCalendars returns the calendar ids, and getAllEvents is called per id to load that
 * calendar's events. Start and end times arrive as millisecond strings and are turned into
 * formatted date-time strings by getDateTimeStr.
 */
package com.briveno.calendar.business;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.utils.DateUtil;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class CalendarUtil {

	private static String	calanderURL;
	private static String	calanderEventURL;

	static {
		calanderURL = "";
		calanderEventURL = "";
		// API level 8 and above use the com.android.calendar authority; older releases use the
		// calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
		}
	}

	/**
	 * A null or unparsable value is logged and treated as 0 ms, so it formats as the epoch start
	 * in the device time zone instead of failing.
	 */
	public static String getDateTimeStr(String millis) {
		long startmillions = 0;
		try {
			startmillions = Long.parseLong(millis);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startmillions); // 传入毫秒数
		return DateUtil.formatDatetime((calendar.getTime()));
	}

	/**
	 * Returns null, not an empty array, when no calendars exist or the query fails; otherwise one
	 * id per row in cursor order.
	 */
	public static int[] getAllCalendars() {
		String[] queryField = new String[] { "_id" };
		String calendarsUri = calanderURL;
		Cursor calendarCursor = null;
		int[] ids = null;
		try {
			calendarCursor = AppStoreApplication.getInstance().getContentResolver().query(Uri.parse(calendarsUri), queryField, null, null, null);
			if (calendarCursor.moveToFirst()) {
				ids = new int[calendarCursor.getCount()];
				// 遍历所有的日历
				int cnt = 0;
				int idCol = calendarCursor.getColumnIndex(queryField[0]);
				do {
					int calId = calendarCursor.getInt(idCol);
					ids[cnt] = calId;
					cnt++;
				} while (calendarCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (calendarCursor != null && !calendarCursor.isClosed()) {
				calendarCursor.close();
			}
		}

		return ids;
	}

	public static List<EventAgenda> getAllEvents(int calendarId) {
		// 事件
		String eventUri = calanderEventURL;
		// Column indexes below are looked up by these names, so each queryField position must
		// match the index variable that reads it.
		String[] queryField = new String[] { "_id", "title", "description", "eventLocation", "dtstart", "dtend", "allDay", "hasAlarm" };
		Cursor eventCursor = null;
		List<EventAgenda> agendas = null;
		try {
			eventCursor = AppStoreApplication.getInstance().getContentResolver()
					.query(Uri.parse(eventUri), queryField, "calendar_id=" + calendarId, null, "dtstart DESC, dtend DESC");
			if (eventCursor != null && eventCursor.getCount() > 0) {
				agendas = new LinkedList<EventAgenda>();
				int eventIdCol = eventCursor.getColumnIndex(queryField[0]);
				int titleCol = eventCursor.getColumnIndex(queryField[1]);
				int descCol = eventCursor.getColumnIndex(queryField[2]);
				int eventLocationCol = eventCursor.getColumnIndex(queryField[3]);
				int dtstartCol = eventCursor.getColumnIndex(queryField[4]);
				int dtendCol = eventCursor.getColumnIndex(queryField[5]);
				int allDayCol = eventCursor.getColumnIndex(queryField[6]);
				int hasAlarmCol = eventCursor.getColumnIndex(queryField[7]);

				// 取出eventUri列表中的事件
				if (eventCursor.moveToFirst()) {
					do {
						long eventid = eventCursor.getLong(eventIdCol);// 事件的id
						String title = eventCursor.getString(titleCol);// 事件标题
						String desc = eventCursor.getString(descCol);// 事件描述
						String eventLocation = eventCursor.getString(eventLocationCol);// 事件地址
						String dtstart = eventCursor.getString(dtstartCol);// 开始日期
						String dtend = eventCursor.getString(dtendCol); // 结束日期
						String allDay = eventCursor.getString(allDayCol);// 是否是全天
						eventCursor.getInt(hasAlarmCol);// 是否有提醒（未使用）
						EventAgenda agenda = new EventAgenda();
						// Every imported event gets flag 1 and type 1, and hasAlarm is set to
						// false whatever the provider's hasAlarm column holds.
						agenda.setFlag(1);
						agenda.setTitle(title);
						agenda.setDescription(desc);
						agenda.setEventLocation(eventLocation);
						agenda.setDtstart(getDateTimeStr(dtstart));
						agenda.setDtend(getDateTimeStr(dtend));
						agenda.setAllDay(allDay);
						agenda.setHasAlarm(false);
						agenda.setType(1);
						// The path joins calendar and event ids, so calendar 3 and event 42 give
						// "3_42", pointing back to the source row.
						agenda.setPath(calendarId + "_" + eventid);
						agendas.add(agenda);
					} while (eventCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (eventCursor != null && !eventCursor.isClosed()) {
				eventCursor.close();
			}
		}
		// Null when the calendar has no events or the query fails.
		return agendas;
	}
}
