/*
 * Stores and reads calendar rows and sums bill amounts in a local SQLite database, through one
 * shared DBUtil instance built on DBHelper. Each method that opens a database gets it from the
 * helper, runs raw SQL or an InsertHelper, and closes the database in its finally block, so no
 * connection outlives a call. Writes share the static writeLock monitor, while queries are
 * synchronized on the instance. Rows carry a flag: 0 for file rows, 1 for event rows with full
 * fields, and 2 for rows hidden by a logical delete, which the day, month and period queries skip.
 * Agenda and Bill lists come back null when no row matched.
 */
package com.briveno.calendar.business;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.entity.FileAgenda;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.util.BrivenoLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DBUtil {

	/**
	 * Zero-length array used only as a monitor that serializes the write blocks and the close in
	 * fetchAgendasOneMinute; queries lock the DBUtil instance instead, so a read and a write can
	 * overlap.
	 */
	private static final byte [] writeLock = new byte[0];
	/**
	 * Created eagerly when the class loads, so AppStoreApplication.getInstance() must already
	 * return the application the first time DBUtil is touched.
	 */
	private static DBUtil instance = new DBUtil();

	/**
	 * Source of every connection here; insertFileAgendas declares a local InsertHelper also named
	 * helper, so that method reaches this field as this.helper.
	 */
	private DBHelper helper;

	private DBUtil() {
		this.helper = DBHelper.getInstance(AppStoreApplication.getInstance(),
				"calendar");
	}

	public static DBUtil getInstance() {
		return instance;
	}

	// 转义单引号，使拼接进SQL字符串常量中的值保持完整；null 仍拼接为 null
	private static String escapeSql(Object value) {
		// A null value concatenates as the word null, so a quoted null field becomes 'null', which
		// replaceNullStr then rewrites to SQL NULL; example: O'Neil becomes O''Neil.
		return value == null ? null : value.toString().replace("'", "''");
	}

	public void insertFileAgenda(FileAgenda agenda) {
		SQLiteDatabase db = null;
		// The row gets flag 0 and a createTime from SQLite's datetime('now'), which is UTC;
		// createDatetime passes the agenda's text through datetime(), which yields NULL for text
		// SQLite cannot parse.
		String sql = "insert into calendar(createTime,flag,agendaType,path,createDatetime)values ("
				+ "datetime('now'), 0, "
				+ agenda.getType()
				+ ",'"
				+ escapeSql(agenda.getPath())
				+ "', datetime('" + escapeSql(agenda.getDateTime()) + "')) ;";
		// Example: a null path first produces ,'null', and this turns it into ,null, so the column
		// holds SQL NULL rather than the four-letter text.
		sql = replaceNullStr(sql);
		// Only SQLiteMisuseException and IllegalStateException are caught and printed; any other
		// SQLException from execSQL reaches the caller, while the finally still closes the
		// connection.
		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	public void deleteAgenda(String path, Boolean physicsDeleteFlag) {
		SQLiteDatabase db = null;
		String sql = "delete   from calendar where path = '" + escapeSql(path) + "';";
		sql = replaceNullStr(sql);

		// 物理删除
		if (physicsDeleteFlag && !TextUtils.isEmpty(path))
			FileUtil.deleteFile(path);

		// The file delete above has already run, so the file is gone even when this statement
		// fails; the row is removed by path whatever its type or flag.
		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	// 清空所有日程表
	public void clearAllAgendas() {
		SQLiteDatabase db = null;
		// Rows of agendaType 1 survive; every other type is removed, whatever its flag.
		String sql = "delete   from calendar where agendaType != 1;";

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	public void updateLastModifiedTime(String path, Date modifyDatetime) {
		SQLiteDatabase db = null;
		// The date goes through DateUtil.formatDatetime without escaping, while the path is
		// escaped; a null path becomes path=null, which matches no row in SQL.
		String sql = "update calendar set createDatetime='"
				+ DateUtil.formatDatetime(modifyDatetime) + "'  where path='"
				+ escapeSql(path) + "';";
		sql = replaceNullStr(sql);

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	/**
	 * Removes or hides the row, then either deletes the file or leaves a fresh file row behind for
	 * the same path.
	 */
	public void deleteAgenda(EventAgenda agenda, Boolean physicsDeleteFlag) {
		SQLiteDatabase db = null;
		int type = agenda.getType();
		// Default is a delete by id; a type-1 agenda with a path is instead marked flag 2, which
		// keeps the row in the table but out of the day, month and period queries.
		String sql = "delete  from calendar where id = " + agenda.getId() + ";";

		// 文件类型的日程逻辑删除
		if (type == 1 && !TextUtils.isEmpty(agenda.getPath()))
			sql = "update calendar set flag = 2 where id = " + agenda.getId()
					+ ";";

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}

		// Runs after the write lock is released; insertFileAgenda takes the lock again on its own,
		// so the delete and the re-insert are two separate writes.
		if (physicsDeleteFlag) {
			if (!TextUtils.isEmpty(agenda.getPath()))
				FileUtil.deleteFile(agenda.getPath());
		} else {
			// EventAgenda is passed where a FileAgenda is expected, so it is one; the new row
			// keeps type, path and datetime but has flag 0 and no event fields. Example: a type-3
			// event removed without physical deletion leaves a new flag-0 type-3 row with its
			// path.
			if (agenda.getType() != 1 && agenda.getType() != 5)
				insertFileAgenda(agenda);// 再插入一条文件类型的日程。
		}
	}

	private static String replaceNullStr(String sql) {
		// replaceAll runs over the whole statement, so every quoted 'null' becomes NULL, including
		// a title or description whose text is exactly null.
		return sql.replaceAll("'null'", "null");
	}

	/**
	 * Bulk insert through a precompiled DatabaseUtils.InsertHelper inside one transaction, instead
	 * of building a statement string per row as insertFileAgenda does.
	 */
	public void insertFileAgendas(List<FileAgenda> fileAgendas) {
		SQLiteDatabase db = null;
		DatabaseUtils.InsertHelper helper = null;

		Iterator<FileAgenda> it = fileAgendas.iterator();

		synchronized (writeLock) {
			try {
				db = this.helper.getWritableDatabase();
				// If the connection is not open the method returns before any transaction starts;
				// the finally block still runs and its isOpen guards skip the transaction calls.
				if(null != db && db.isOpen())
					helper = new DatabaseUtils.InsertHelper(db, "calendar");
				else
					return;
				
				int createTimeColumn = -1;
				int flagColumn = -1;
				int agendaTypeColumn = -1;
				int pathColumn = -1;
				int createDateTimeColumn = -1;

				if (null != db && db.isOpen()) {
					// Column indexes are looked up once here and reused for every agenda bound in
					// the loop.
					createTimeColumn = helper.getColumnIndex("createTime");
					flagColumn = helper.getColumnIndex("flag");
					agendaTypeColumn = helper.getColumnIndex("agendaType");
					pathColumn = helper.getColumnIndex("path");
					createDateTimeColumn = helper.getColumnIndex("createDatetime");
				} else
					return;

				if (null != db && db.isOpen())
					db.beginTransaction();
				else
					return;
				
				while (it.hasNext()) {
					FileAgenda agentFile = it.next();
					// Resets the previous row's bindings so values from one agenda never carry
					// into the next.
					helper.prepareForInsert();
					// Unlike insertFileAgenda, createTime is the device clock formatted by
					// DateUtil rather than SQLite's datetime('now'), and createDatetime is bound
					// as raw text without datetime().
					helper.bind(createTimeColumn, DateUtil.formatDatetime(new Date()));
					helper.bind(flagColumn, 0);
					helper.bind(agendaTypeColumn, agentFile.getType());
					helper.bind(pathColumn, agentFile.getPath());
					helper.bind(createDateTimeColumn, agentFile.getDateTime());
					// A failed row is only logged; the loop continues and the transaction is still
					// marked successful, so the other rows are committed.
					if (-1 == helper.execute()) { // 有错误时。
						BrivenoLog.i("gary", "error while executing insert: " + agentFile.getPath());
					}
				}
				
				// Reached only when no exception left the loop; without it, endTransaction in the
				// finally rolls back every inserted row.
				db.setTransactionSuccessful();

			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// endTransaction has to run before close; its isOpen guard matches the early
				// returns, which happen only when no connection is open.
				if(null != db && db.isOpen())
					db.endTransaction();
				
				if (helper != null)
					helper.close();
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}
	
	public void setDataSynchronous(Boolean syncFlag) {
		SQLiteDatabase db = null;

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				if (syncFlag) {
					db.execSQL("PRAGMA synchronous=NORMAL");
				} else {
					db.execSQL("PRAGMA synchronous=OFF");
				}
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	/**
	 * Writes the same rows as insertFileAgenda, one string-built statement per agenda, all in a
	 * single transaction so they commit together.
	 */
	public void insertFileAgendas_bak(List<FileAgenda> fileAgendas) {
		SQLiteDatabase db = null;

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.beginTransaction();
				Iterator<FileAgenda> it = fileAgendas.iterator();
				while (it.hasNext()) {
					FileAgenda agentFile = it.next();
					String sql = "insert into calendar(createTime,flag,agendaType,path,createDatetime)values ("
							+ "datetime('now'), 0, "
							+ agentFile.getType()
							+ ",'"
							+ escapeSql(agentFile.getPath())
							+ "', datetime('"
							+ escapeSql(agentFile.getDateTime())
							+ "')) ;";
					sql = replaceNullStr(sql);
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	public void insertEventAgenda(EventAgenda agenda) {
		SQLiteDatabase db = null;
		// Writes an empty map onto the caller's agenda object, because getPhones().toString()
		// below needs a non-null map.
		if (agenda.getPhones() == null) {
			agenda.setPhones(new HashMap<String, String>());
		}
		// Event rows get flag 1, which the reminder queries require; hasAlarm is stored as 1 or 0,
		// and phones as the map's toString text such as {100=A, 200=B}, which getPhonesFromStr
		// parses back.
		String sql = "insert into calendar(createTime,flag,title, description, eventLocation,dtstart, dtend, allDay, hasAlarm, minutes, agendaType,path,createDatetime,phones,moneyin,moneyout,moneydesc) values ("
				+ "datetime('now'), 1,'"
				+ escapeSql(agenda.getTitle())
				+ "','"
				+ escapeSql(agenda.getDescription())
				+ "','"
				+ escapeSql(agenda.getEventLocation())
				+ "', datetime('"
				+ escapeSql(agenda.getDtstart())
				+ "'),"
				+ " datetime('"
				+ escapeSql(agenda.getDtend())
				+ "'),"
				+ agenda.getAllDay()
				+ ","
				+ (agenda.isHasAlarm() ? 1 : 0)
				+ ","
				+ agenda.getMinutes()
				+ ","
				+ agenda.getType()
				+ ",'"
				+ escapeSql(agenda.getPath())
				+ "',  datetime('"
				+ escapeSql(agenda.getDateTime())
				+ "'),'"
				+ escapeSql(agenda.getPhones().toString())
				+ "',"
				+ agenda.getMoneyIn()
				+ "," + agenda.getMoneyOut() + ",'" + escapeSql(agenda.getMoneyDesc()) + "');";
		sql = replaceNullStr(sql);
		// The whole statement, user text included, is written to the log before it runs.
		BrivenoLog.i("sch", "sql语句：" + sql);
		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
				BrivenoLog.i("sch", "插入成功");
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Only this method also catches every other Exception, so a failed insert is
				// printed and never reported to the caller.
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	/**
	 * Builds the same statement as insertEventAgenda for each agenda inside one transaction; an
	 * SQLException from any statement escapes before setTransactionSuccessful, so the whole batch
	 * rolls back.
	 */
	public void insertEventAgendas(List<EventAgenda> eventAgendas) {
		SQLiteDatabase db = null;

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.beginTransaction();
				Iterator<EventAgenda> it = eventAgendas.iterator();
				while (it.hasNext()) {
					EventAgenda agenda = it.next();
					// Same empty-map default as insertEventAgenda, applied to each agenda in the
					// list.
					if (agenda.getPhones() == null) {
						agenda.setPhones(new HashMap<String, String>());
					}
					String sql = "insert into calendar( createTime,flag,title, description, eventLocation,dtstart, dtend, allDay, hasAlarm, minutes, agendaType,path,createDatetime,phones,moneyin,moneyout,moneydesc) values ("
							+ "datetime('now'), 1,'"
							+ escapeSql(agenda.getTitle())
							+ "','"
							+ escapeSql(agenda.getDescription())
							+ "','"
							+ escapeSql(agenda.getEventLocation())
							+ "', datetime('"
							+ escapeSql(agenda.getDtstart())
							+ "'),"
							+ " datetime('"
							+ escapeSql(agenda.getDtend())
							+ "'),"
							+ agenda.getAllDay()
							+ ","
							+ (agenda.isHasAlarm() ? 1 : 0)
							+ ","
							+ agenda.getMinutes()
							+ ","
							+ agenda.getType()
							+ ",'"
							+ escapeSql(agenda.getPath())
							+ "',   datetime('"
							+ escapeSql(agenda.getDateTime())
							+ "'), '"
							+ escapeSql(agenda.getPhones().toString())
							+ "',"
							+ agenda.getMoneyIn()
							+ ","
							+ agenda.getMoneyOut()
							+ ",'"
							+ escapeSql(agenda.getMoneyDesc()) + "');";
					sql = replaceNullStr(sql);
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	/**
	 * Maps every row of the cursor to an EventAgenda by column name; returns null, not an empty
	 * list, when the cursor is null or has no rows, so callers must check for null.
	 */
	private List<EventAgenda> fetchAgendasFromCursor(Cursor cursor) {
		List<EventAgenda> agendas = null;
		if (cursor != null && cursor.getCount() >= 1) {
			agendas = new LinkedList<EventAgenda>();
			// Starting before the first row, moveToNext visits each row exactly once.
			while (cursor.moveToNext()) {
				// 日程类型
				int type = cursor.getInt(cursor.getColumnIndex("agendaType"));
				// 日程文件存储路径
				String path = cursor.getString(cursor.getColumnIndex("path"));
				// 文本内容从数据库中记录恢复。
				EventAgenda agenda = new EventAgenda();
				agenda.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
				agenda.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				agenda.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				agenda.setEventLocation(cursor.getString(cursor
						.getColumnIndex("eventLocation")));
				agenda.setDtstart(cursor.getString(cursor
						.getColumnIndex("dtstart")));
				agenda.setDtend(cursor.getString(cursor
						.getColumnIndex("dtend")));
				agenda.setAllDay(cursor.getString(cursor
						.getColumnIndex("allDay")));
				// hasAlarm is read as text, and the agenda gets true only when that text is
				// exactly 1.
				agenda.setHasAlarm(cursor.getString(
						cursor.getColumnIndex("hasAlarm")).equals("1") ? true
						: false);
				agenda.setMinutes(cursor.getInt(cursor
						.getColumnIndex("minutes")));
				agenda.setType(type);
				agenda.setPath(path);
				agenda.setDateTime(cursor.getString(cursor
						.getColumnIndex("createDatetime")));
				agenda.setId(cursor.getInt(cursor.getColumnIndex("id")));
				// The day, month, period and reminder queries filter or sort on this column.
				agenda.setDisplayDatetime(cursor.getString(cursor
						.getColumnIndex("displayDatetime")));
				// phones is parsed back from its stored map text; see getPhonesFromStr for the
				// format.
				agenda.setPhones(getPhonesFromStr(cursor.getString(cursor
						.getColumnIndex("phones"))));
				agenda.setMoneyIn(cursor.getDouble(cursor
						.getColumnIndex("moneyin")));
				agenda.setMoneyOut(cursor.getDouble(cursor
						.getColumnIndex("moneyout")));
				agenda.setMoneyDesc(cursor.getString(cursor
						.getColumnIndex("moneydesc")));

				agendas.add(agenda);
			}
		}
		return agendas;
	}

	/**
	 * Parses the Map.toString text written by the insert and update methods back into a map from
	 * phone to name; empty or null text gives null.
	 */
	private Map<String, String> getPhonesFromStr(String str) {
		Map<String, String> map = null;
		if (TextUtils.isEmpty(str))
			return null;
		map = new HashMap<String, String>();
		int len = str.length();
		// Any text under 3 characters, including "{}" from an empty map, reads back as null
		// rather than as an empty map.
		if (len < 3) // 长度不足3个字符时视为无效
			return null;
		// Strips the outer braces: {100=A, 200=null} becomes 100=A, 200=null.
		str = str.substring(1, len - 1);
		// Splitting on commas cuts a name containing a comma into pieces; any piece that does not
		// split into exactly two parts around = is skipped.
		String tmp[] = str.split(",");
		if (tmp.length < 1)
			return null;
		for (String item : tmp) {
			String[] t = item.trim().split("=");
			if (t.length == 2) {
				String phone = t[0].trim();
				String name = t[1].trim();
				// The text null, which toString writes for a null name, comes back as a null
				// value, so 200=null maps key 200 to null.
				if (name.equalsIgnoreCase("null"))
					name = null;
				map.put(phone, name);
			}
		}
		return map;
	}

	/**
	 * Returns reminder rows whose alarm minute equals the minute of date, the alarm being dtstart
	 * minus minutes minutes compared as %Y-%m-%d %H:%M. Example: dtstart 10:30 with minutes 15
	 * alarms at 10:15, so any date from 10:15:00 to 10:15:59 on that day matches.
	 */
	public synchronized List<EventAgenda> fetchAgendasOneMinute(Date date) {
		SQLiteDatabase db = null;
		String dateStr = DateUtil.formatDatetime(date);
		List<EventAgenda> agendas = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// 只计算分钟是否一致
			String sql = "select * from calendar  where strftime('%Y-%m-%d %H:%M', datetime(dtstart,'-'|| minutes||' minute'))= strftime('%Y-%m-%d %H:%M','"
					+ dateStr
					+ "')  and flag=1 and hasalarm = 1 order by datetime(dtstart,'-'|| minutes||' minute') asc;";
			cursor = db.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			// The close is also done under writeLock, so it cannot happen while another thread is
			// inside a write block.
			synchronized (writeLock) {
				if (db != null && db.isOpen())
					db.close();
			}
		}
		return agendas;
	}

	/**
	 * Year and month are compared, so only rows from the same month of the same year are returned.
	 */
	public synchronized List<EventAgenda> fetchAgendasOneMonth(Date date) {
		SQLiteDatabase db = null;
		String dateStr = DateUtil.formatDatetime(date);
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			db = helper.getReadableDatabase();
			// 只比较年月是否一致
			String sql = "select * from calendar where strftime('%Y%m',displayDatetime)=strftime('%Y%m','"
					+ dateStr + "')  and flag != 2 order by displayDatetime asc;";
			// Rows with flag 2 are dropped and the rest come sorted by displayDatetime; any date
			// in a given month matches every row displayed in that month of that year.
			cursor = db.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return agendas;
	}

	/**
	 * 获取所有文件类型日程中，其关联文件不存在的日程记录id这些记录需要在日历数据库中删除。
	 */
	public synchronized List<Integer> fetchNotExistAgendaIDs() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Integer> ids = new LinkedList<Integer>();
		try {
			db = helper.getReadableDatabase();
			// Reads every row with no flag filter, so logically deleted rows are checked too.
			String sql = "select * from calendar ";
			cursor = db.rawQuery(sql, null);
			// 遍历当前日历库中的所有项目, 找出其关联文件已经不存在的项目
			while (cursor.moveToNext()) {
				// 日程类型
				int type = cursor.getInt(cursor.getColumnIndex("agendaType"));
				// 日程文件存储路径
				String path = cursor.getString(cursor.getColumnIndex("path"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				// 判断关联记录的文件已经不存在的项目
				if (type != 1 && !FileUtil.checkFileExist(path)) {
					// Only rows whose agendaType is not 1 reach here, and only when
					// FileUtil.checkFileExist reports their path missing; type-1 rows are kept
					// whatever their path.
					ids.add(id);
				}
			}
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return ids;
	}

	/**
	 * Deletes each id in one transaction, for example the list from fetchNotExistAgendaIDs; an
	 * empty list commits an empty transaction, and ints need no quoting in the SQL.
	 */
	public void deleteNotExistFileAgendas(List<Integer> ids) {
		SQLiteDatabase db = null;

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.beginTransaction();
				Iterator<Integer> it = ids.iterator();
				while (it.hasNext()) {
					int id = it.next();
					String sql = "delete from calendar where id = " + id + ";";
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	public synchronized List<EventAgenda> fetchAgendasOneDay(Date date) {
		SQLiteDatabase db = null;
		String dateStr = DateUtil.formatDatetime(date);
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			db = helper.getReadableDatabase();

			// 只比较年月日是否一致
			String sql = "select * from calendar where strftime('%Y%m%d',displayDatetime)=strftime('%Y%m%d','"
					+ dateStr + "') and flag != 2 order by displayDatetime asc;";
			// Year, month and day must all match the given date; flag-2 rows are excluded and the
			// rest are sorted by displayDatetime.
			cursor = db.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return agendas;
	}

	/**
	 * Both ends are inclusive at day precision, because date() drops the time, so a row displayed
	 * late on the end day is still returned.
	 */
	public synchronized List<EventAgenda> fetchAgendasPeriod(Date startDate,
			Date endDate) {
		SQLiteDatabase db = null;
		String startStr = DateUtil.formatDatetime(startDate);
		String endStr = DateUtil.formatDatetime(endDate);
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			db = helper.getReadableDatabase();

			String sql = "select * from calendar where "
					+ " date(displayDatetime)>= date('" + startStr
					+ "') and date(displayDatetime)<= date('" + endStr
					+ "')  and flag != 2 order by displayDatetime asc;";
			// Asks the helper for a connection again if the one obtained above reports closed.
			if (!db.isOpen()) {
				db = helper.getReadableDatabase();
			}

			cursor = db.rawQuery(sql, null);

			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return agendas;
	}

	/**
	 * Returns one Date per matching row in display order, so a day with three agendas appears
	 * three times; the list is empty when nothing matches, and null only if rawQuery returned
	 * null.
	 */
	public synchronized List<Date> fetchDatesPeriod(Date startDate, Date endDate) {
		SQLiteDatabase db = null;
		String startStr = DateUtil.formatDatetime(startDate);
		String endStr = DateUtil.formatDatetime(endDate);
		Cursor cursor = null;

		List<Date> dates = new LinkedList<Date>();

		try {
			db = helper.getReadableDatabase();

			String sql = "select  date(displayDatetime) from calendar where "
					+ " date(displayDatetime)>= date('" + startStr
					+ "') and date(displayDatetime)<= date('" + endStr
					+ "') and flag != 2 order by displayDatetime";

			cursor = db.rawQuery(sql, null);
			if (cursor == null)
				return null;

			while (cursor.moveToNext()) {
				// Column 0 is the date(displayDatetime) text, turned into a Date by
				// DateUtil.parseDefaultDate.
				String str = cursor.getString(0);
				Date date = DateUtil.parseDefaultDate(str);
				dates.add(date);
			}
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return dates;
	}

	/**
	 * 获取所有需要提醒的日程表
	 */
	public synchronized List<EventAgenda> fetchAllRemindAgendas() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			db = helper.getReadableDatabase();
			db.isDbLockedByOtherThreads();
			// Every row with flag 1 and hasalarm 1, whatever its time, sorted by displayDatetime;
			// clearRemindFlag removes a row from this set.
			String sql = "select * from calendar  where flag = 1 and hasalarm =1   order by displayDatetime asc;";
			cursor = db.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return agendas;
	}

	// 清除提醒标志
	public void clearRemindFlag(int id) {
		SQLiteDatabase db = null;
		// Setting hasalarm to 0 drops the row from fetchAgendasOneMinute and
		// fetchAllRemindAgendas, which both require hasalarm = 1.
		String sql = "update calendar set hasalarm = 0 where id = " + id + ";";

		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}

	/**
	 * Saves an event in two statements under one lock: first by id, or a bare insert for a new
	 * agenda, then an update keyed on path that copies the event fields onto every row with that
	 * path.
	 */
	public void modifyEventAgenda(EventAgenda agenda) {
		SQLiteDatabase db = null;
		if (agenda.getPhones() == null) {
			agenda.setPhones(new HashMap<String, String>());
		}

		String sql;
		// An id above 0 marks an existing row, and every field, path included, is rewritten by id.
		if (agenda.getId() > 0) {
			sql = "update calendar set flag = " + agenda.getFlag()
					+ ", title='" + escapeSql(agenda.getTitle()) + "', description='"
					+ escapeSql(agenda.getDescription()) + "', eventLocation='"
					+ escapeSql(agenda.getEventLocation()) + "',"
					+ " dtstart=datetime('" + escapeSql(agenda.getDtstart())
					+ "'), dtend=datetime('" + escapeSql(agenda.getDtend()) + "'),allDay="
					+ agenda.getAllDay() + ", " + " hasAlarm="
					+ (agenda.isHasAlarm() ? 1 : 0) + ", minutes="
					+ agenda.getMinutes() + ", agendaType=" + agenda.getType()
					+ ", path = '" + escapeSql(agenda.getPath())
					+ "', createDatetime=datetime('" + escapeSql(agenda.getDateTime())
					+ "'), phones = '" + escapeSql(agenda.getPhones().toString())
					+ "',  " + "moneyin = " + agenda.getMoneyIn()
					+ ", moneyout = " + agenda.getMoneyOut() + ", moneydesc = '"
					+ escapeSql(agenda.getMoneyDesc()) + "'" + " where id="
					+ agenda.getId() + "; ";
		} else {
			// With no id yet, only a flag-0 row with type, path and datetime is inserted; the path
			// update that follows fills in the event fields.
			sql = "insert into calendar(createTime,flag,agendaType,path,createDatetime)values ("
					+ "datetime('now'), 0, "
					+ agenda.getType()
					+ ",'"
					+ escapeSql(agenda.getPath())
					+ "', datetime('" + escapeSql(agenda.getDateTime()) + "')) ;";
		}

		sql = replaceNullStr(sql);
		BrivenoLog.i("sch", "sql语句：" + sql);
		synchronized (writeLock) {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(sql);
				// Runs in both cases and sets flag, text, times, alarm, phones and money on all
				// rows with this path; unlike the first statement it is not passed through
				// replaceNullStr, so a null field is written as the text null.
				sql = "update calendar set flag = " + agenda.getFlag()
						+ ", title='" + escapeSql(agenda.getTitle()) + "', description='"
						+ escapeSql(agenda.getDescription()) + "', eventLocation='"
						+ escapeSql(agenda.getEventLocation()) + "',"
						+ " dtstart=datetime('" + escapeSql(agenda.getDtstart())
						+ "'), dtend=datetime('" + escapeSql(agenda.getDtend())
						+ "'),allDay=" + agenda.getAllDay() + ", "
						+ " hasAlarm=" + (agenda.isHasAlarm() ? 1 : 0)
						+ ", minutes=" + agenda.getMinutes() + ", agendaType="
						+ agenda.getType() + ",  createDatetime=datetime('"
						+ escapeSql(agenda.getDateTime()) + "'), phones='"
						+ escapeSql(agenda.getPhones().toString()) + "' "
						+ ", moneyin = " + agenda.getMoneyIn()
						+ ", moneyout = " + agenda.getMoneyOut()
						+ ", moneydesc = '" + escapeSql(agenda.getMoneyDesc()) + "'"
						+ " where  path = '" + escapeSql(agenda.getPath()) + "'; ";
				db.execSQL(sql);
				BrivenoLog.i("sch", "修改成功");
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
		}
	}
	
	/**
	 * Builds one UNION ALL query whose rows are, in order, today, this week, each month of the
	 * current year from this month back to January, then the current and four previous years; each
	 * row sums value for key 5 as totalin and key 4 as totalout. IntervalCursor labels rows by
	 * this exact order.
	 */
	public List<Bill> AccountsQuery(Date date) {
		SQLiteDatabase db = null;
		String dateStr = DateUtil.formatDatetime(date);
		Cursor cursor = null;
		List<Bill> agendas = null;
		try {
			List<String> selectionArgs = new ArrayList<String>();
			// Today's row has dateStr spliced into the text; every later row uses four ?
			// placeholders, filled from selectionArgs in the same order.
			String sql = "select" +
					"(select sum(value) from newcalendar where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','" + dateStr + "') " +
					"group by key having (key=5)) " +
					"as totalin," +
					"(select sum(value) from newcalendar " +
					"where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','" + dateStr + "') " +
					"group by key having (key=4)) " +
					"as totalout" +
					" union all " +
					"select" +
					"(select sum(value) from newcalendar " +
					"where date(createtime) >= ? and date(createtime) <= ? " +
					"group by key having (key=5)) " +
					"as totalin," +
					"(select sum(value) from newcalendar " +
					"where date(createtime) >= ? and date(createtime) <= ? " +
					"group by key having (key=4)) " +
					"as totalout";
			//first week
			for (int i = 0; i < 2; i++) {
				// Two passes add four arguments, Monday and the week's last day twice, one pair
				// for each subquery of the week row.
				selectionArgs.add(DateUtil.formatDate(DateUtil.getMonday(date)));
				selectionArgs.add(DateUtil.formatDate(DateUtil.getWeekLastDay(DateUtil.getMonday(date))));
			}
			//month
			Calendar cureeDate;
			Date startDate;
			Date endDate;
			boolean isLast = true;
			int mi = 0;
			String para = " union all select" +
					"(select sum(value) from newcalendar " +
					"where date(createtime) >= ? and date(createtime) <= ? " +
					"group by key having (key=5)) " +
					"as totalin," +
					"(select sum(value) from newcalendar " +
					"where date(createtime) >= ? and date(createtime) <= ? " +
					"group by key having (key=4)) " +
					"as totalout";
			// Walks back month by month from the current one; mi is the month offset from now, and
			// isLast keeps the loop going.
			do {
				int vMonth;
				cureeDate = Calendar.getInstance();
				// Field 2 is Calendar.MONTH, so this moves now by mi months.
				cureeDate.add(2, mi);
				vMonth = cureeDate.get(2);
				startDate = DateUtil.getFirstDayOfMonth(cureeDate.getTime());
				endDate = DateUtil.getLastDayOfMonth(cureeDate.getTime());
				// The current month is always appended; in January the loop stops after this
				// single row.
				if(mi == 0){
					sql = sql.concat(para);
					for (int i = 0; i < 2; i++) {
						selectionArgs.add(DateUtil.formatDate(startDate));
						selectionArgs.add(DateUtil.formatDate(endDate));
					}
					if (vMonth == Calendar.DECEMBER) {
						mi--;
					}else if(vMonth == Calendar.JANUARY){
						isLast = false;
					}else{
						mi--;
					}
				}else{
					// Reaching December means the previous year has begun, so the loop stops
					// without appending it. Example: in April the rows are April, March, February
					// and January, and mi = -4 ends the loop; in December there are twelve month
					// rows.
					if(vMonth == Calendar.DECEMBER){
						isLast = false;
						
					}else{
						if(mi != 0){
							sql = sql.concat(para);
							for (int i = 0; i < 2; i++) {
								selectionArgs.add(DateUtil.formatDate(startDate));
								selectionArgs.add(DateUtil.formatDate(endDate));
							}
						}
						mi--;
					}
				}
			
			} while (isLast);
		  //year
			for(int i=0;i<5;i++){
				 // Five year rows at offsets 0 to -4 from the current year, each spanning January
				 // 1 to December 31 of that year.
				 Calendar caYear = Calendar.getInstance();
				 caYear.add(caYear.YEAR,-i);
				 caYear.set(Calendar.MONTH, Calendar.JANUARY);// 1月
				 caYear.set(Calendar.DAY_OF_MONTH, 1);//某月中的第一天
				 Date startYear = caYear.getTime();//该年第一天日期
				 caYear.set(Calendar.MONTH, Calendar.DECEMBER);// 12月
				 caYear.set(Calendar.DAY_OF_MONTH, 31);
				 Date endYear = caYear.getTime();//该年最后一天日期
				 sql = sql.concat(para);
				 for (int k = 0; k < 2; k++) {
					 selectionArgs.add(DateUtil.formatDate(startYear));
					 selectionArgs.add(DateUtil.formatDate(endYear));
				 }
			}
			db = helper.getReadableDatabase();
				// Placeholder count is 4 for the week, plus 4 per month, plus 4 per year. Example:
				// in April this gives 4 + 16 + 20 = 40 arguments.
				cursor = db.rawQuery(sql + ";",
						selectionArgs.toArray(new String[0]));
			agendas = IntervalCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
			System.gc();
		}
		return agendas;
	}
	
	/**
	 * Labels AccountsQuery rows by position alone, so it must follow that query's row order;
	 * returns null when the cursor has no row.
	 */
	public List<Bill> IntervalCursor(Cursor cursor) {
		List<Bill> agendas = null;
		Bill bill;
		if (cursor != null && cursor.getCount() >= 1) {
			agendas = new LinkedList<Bill>();
			Calendar curee = Calendar.getInstance();
			int i=-1;
			int y=0;
			boolean bool=true;
			while (cursor.moveToNext()) {
				Calendar DateD;
				int month;
				Calendar DateY;
				int year;
				i++;
				bill = new Bill();
				// Rows 0, 1 and 2 are today, this week and this month; bool says whether the rows
				// after them are still months.
				switch (i) {
				case 0: //今天
					bill.mFlag = 0;
					bill.mTitle = "今天";
					bill.mDate = DateUtil.getDateToStr(curee);
					break;
				case 1:	//本周
					bill.mFlag = 1;//周
					bill.mTitle = "本周";
					Date stratD = DateUtil.getMonday(curee.getTime());
					bill.mDate = getWeekDate(stratD, DateUtil.getWeekLastDay(stratD));
					break;
				case 2: //本月
					bill.mFlag = 2;//月
					bill.mTitle = "本月";
					bill.mDate = getMonthDate(curee.getTime());
					// In January the month row is already the last month row, so the following
					// rows are years.
					if(curee.get(Calendar.MONTH) == 0){
						bool = false;
					}else{
						bool = true;
					}
					y=2;
					break;
				default:
					if(bool){
						DateD = Calendar.getInstance();
						// Row i is i-2 months before now; when that month is January, bool turns
						// false and y keeps the row index.
						DateD.add(Calendar.MONTH, -(i-2));
						month = DateD.get(DateD.MONTH);
						bill.mFlag = 2;//月
						bill.mTitle =(month+1)+ "月";
						bill.mDate = getMonthDate(DateD.getTime());
						if(month == 0){
							bool = false;
							y=i;
						}
					}else{//年
						DateY = Calendar.getInstance();
						// The first year row is at i = y+1 with offset 0, the current year, then
						// one year further back per row. Example in April: month rows at indexes 2
						// to 5, y = 5, year rows 6 to 10.
						DateY.add(DateY.YEAR,-(i-y-1));
						year = DateY.get(DateY.YEAR);
						bill.mFlag = 3;//年
						bill.mTitle = year+ "年";
						bill.mDate =year+".1——"+year+".12";
					}
					break;
				}
				
				// Both sums are read whatever the label; a subquery with no key 5 or key 4 rows
				// yields NULL in that column.
				bill.mInPrice = cursor.getDouble(cursor.getColumnIndex("totalin"));
				bill.mOutPrice = cursor.getDouble(cursor.getColumnIndex("totalout"));
				agendas.add(bill);
			}
		}
		return agendas;
	}

	private String getWeekDate(Date start,Date end){
		Calendar st = Calendar.getInstance();
		st.setTime(start);
		Calendar en = Calendar.getInstance();
		en.setTime(end);
		// Gives M.D.——M.D with one-based months and no zero padding; Calendar months start at 0,
		// hence the +1.
		return st.get(st.MONTH)+1+"."+st.get(st.DATE)+".——"+(en.get(en.MONTH)+1)+"."+en.get(en.DATE);
	}
	private String getMonthDate(Date curee){
		Calendar result = Calendar.getInstance();
		result.setTime(curee);
		// Year and one-based month joined by a dot, with no zero padding.
		return result.get(result.YEAR)+"."+(result.get(result.MONTH)+1);
	}
	
	/**
	 * Per-day totals, or per-month totals when flag is 3, between start and end inclusive and
	 * newest first: totalin sums key 5 values, totalout sums key 4, other keys are excluded.
	 */
	public List<Bill> WeekTOYear(Date start,Date end,int flag) {
		SQLiteDatabase db = null;
		String dateStart = DateUtil.formatDate(start);
		String dateEnd = DateUtil.formatDate(end);
		Cursor cursor = null;
		List<Bill> agendas = null;
		try {
			List<String> selectionArgs = new ArrayList<String>();
			String sql;
			if(flag == 3){
				// Each CASE zeroes the other key's value, so a single scan yields both sums for
				// each group.
				sql = "select strftime('%Y.%m',createtime) as mdate, " +	//Y.M
				"sum( case when key=4 then 0.0 " +
				"else value end ) as totalin, " +
				"sum( case when key=5 then 0.0 " +
				"else value end ) as totalout " +
				"from newcalendar " +
				"where date(createtime) >= ? and date(createtime) <= ? and key in (4,5) " +
				"group by strftime('%Y-%m',createtime) " +
				"order by createtime desc";
			}else{
				sql = "select strftime('%Y.%m.%d',createtime) as mdate, " +	//Y.M.D
				"sum( case when key=4 then 0.0 " +
				"else value end ) as totalin, " +
				"sum( case when key=5 then 0.0 " +
				"else value end ) as totalout " +
				"from newcalendar " +
				"where date(createtime) >= ? and date(createtime) <= ? and key in (4,5) " +
				"group by strftime('%Y-%m-%d',createtime)" +
				"order by createtime desc";
			}

				
				selectionArgs.add(dateStart);
				selectionArgs.add(dateEnd);
				
				// The SQL and both date arguments are logged at error level on every call.
				BrivenoLog.e(sql);
				for(int i=0;i<selectionArgs.size();i++){
					BrivenoLog.e(selectionArgs.get(i));
				}
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql,
					selectionArgs.toArray(new String[0]));
			agendas = WeekYearCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
			System.gc();
		}
		return agendas;
	}
	
	/**
	 * Copies the mdate label and both sums from each row in query order; returns null when the
	 * cursor has no row.
	 */
	public  List<Bill> WeekYearCursor(Cursor cursor) {
		List<Bill> agendas = null;
		Bill vBill;
		if (cursor != null && cursor.getCount() >= 1) {
			agendas = new LinkedList<Bill>();
			while (cursor.moveToNext()) {
				vBill = new Bill();
				vBill.mDate = cursor.getString(cursor.getColumnIndex("mdate"));
				vBill.mInPrice = cursor.getDouble(cursor.getColumnIndex("totalin"));
				vBill.mOutPrice= cursor.getDouble(cursor.getColumnIndex("totalout"));
				agendas.add(vBill);
			}	
		}
		return agendas;
	}

}
