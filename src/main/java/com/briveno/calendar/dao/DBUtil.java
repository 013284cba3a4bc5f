/*
 * Reads and writes a local SQLite database for a calendar app through one shared DBUtil instance.
 * Agenda rows in table calendar hold file entries and events: inserts write flag 0 for a bare file
 * row and flag 1 for an event, soft deletion sets flag 2, and the date queries skip flag 2. Read
 * methods turn rows into EventAgenda objects through fetchAgendasFromCursor. Report methods sum
 * keyed values from table newcalendar, where key 5 counts as income and key 4 as expense.
 * AccountsQuery builds one union query whose row order IntervalCursor relies on when it labels
 * each row, so the two must change together. Most methods open a database from the helper, catch
 * and print SQLiteMisuseException and IllegalStateException, and close the database before
 * returning.
 */
package com.briveno.calendar.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.entity.FileAgenda;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.FileUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @package calendar
 * @types 数据库操作
 */
public class DBUtil {
	/**
	 * Source of every database handle; each method opens its own handle through it and closes that
	 * handle itself.
	 */
	private DBHelper helper;
	/**
	 * Created eagerly when the class loads, so the constructor runs then and reads
	 * AppStoreApplication.getInstance() at that moment.
	 */
	private static DBUtil instance = new DBUtil();
	public static DBUtil getInstance(){
		return instance;
	}
	/**
	 * Writers and the synchronized fetch methods both serialize on the instance, so a read waits
	 * for a write in progress. Every method closes the database in its
	 * finally block, and the next call reopens it through helper.
	 */
	private DBUtil(){
		 // Opens the database file named "calendar" through the helper singleton.
		 helper = DBHelper.getInstance(AppStoreApplication.getInstance(),
					"calendar");
	}
	
	/**
	 * 插入一个非日程事件
	 * 
	 * @param agenda
	 */
	public void insertFileAgenda(FileAgenda agenda) {
		SQLiteDatabase database=null;
		// Only the type is concatenated into the SQL, as a number; path and date are bound.
		// datetime(?) normalizes the bound text and yields NULL if SQLite cannot parse it;
		// datetime('now') gives UTC time.
		String sql = "insert into calendar(createTime,flag,agendaType,path,createDatetime)"
				+ "values (datetime('now'), 0, "
				+ agenda.getType()
				+ ", ?, datetime(?)) ;";
		Object[] bindArgs = new Object[] { agenda.getPath(),
				agenda.getDateTime() };
		// The SQL text is built outside the lock; only database work holds the instance monitor.
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql, bindArgs);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}
	
	/**
	 * 根据文件路径删除非日程事件
	 * @param path
	 */
	public void deleteAgenda(String path,Boolean physicsDeleteFlag){
		SQLiteDatabase database=null;
		// Removes every row with that path. A null path binds NULL, and "path = NULL" matches no
		// row.
		String sql = "delete   from calendar where path = ?;";
		// Unboxing a null physicsDeleteFlag throws NullPointerException. The file is removed
		// before the row and outside the lock, so a failed delete leaves a row for a missing file,
		// which fetchNotExistAgendaIDs reports later unless its type is 1.
		if(physicsDeleteFlag && !TextUtils.isEmpty(path)){
			FileUtil.deleteFile(path);
		}
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql, new Object[] { path });
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
		
	}
	
	/**清空所有日程*/
	public void clearAllAgendas(){
		SQLiteDatabase database=null;
		// Keeps every type 1 row and removes every other type whatever its flag.
		String sql = "delete   from calendar where agendaType != 1;";
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
		
	}
	
	/**
	 * 根据文件路径更新文件最后一次修改时间
	 * @param path
	 */
	public void updateLastModifiedTime(String path,Date modifyDatetime){
		SQLiteDatabase database=null;
		// The time is stored as DateUtil.formatDatetime returns it, without datetime(), and every
		// row sharing the path gets the same value.
		String sql = "update calendar set createDatetime=?  where path=?;";
		Object[] bindArgs = new Object[] {
				DateUtil.formatDatetime(modifyDatetime), path };
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql, bindArgs);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
		
	}

	/**
	 * 删除一个日程事件
	 * 
	 * @param agenda
	 * @param physicsDeleteFlag
	 *            是否物理删除
	 */
	public void deleteAgenda(EventAgenda agenda, Boolean physicsDeleteFlag) {
		SQLiteDatabase database=null;
		int agendaType = agenda.getType();
		// The id is concatenated as an integer. Rows of any type other than 1, and type 1 rows
		// without a path, are removed outright.
		String sql = "delete  from calendar where id = " + agenda.getId() + ";";
		// A type 1 row with a path is only marked flag 2, which the month, day and period queries
		// exclude, so the row and its file link survive.
		if (agendaType == 1 && !TextUtils.isEmpty(agenda.getPath())) {
			sql = "update calendar set flag = 2 where id = " + agenda.getId()
					+ ";";
		}
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}

		// Runs after the row change and outside the lock. Example: a type 3 agenda deleted with
		// false loses its row, and then a fresh flag 0 row with a new id is inserted for the same
		// path. A type 1 agenda deleted with false is only flagged and keeps its file.
		if (physicsDeleteFlag) {
			if (!TextUtils.isEmpty(agenda.getPath())) {
				FileUtil.deleteFile(agenda.getPath());
			}
		} else {
			// When the file is kept, types other than 1 and 5 are reinserted as a bare file row
			// with flag 0, so the file stays listed while its event fields are dropped. This runs
			// after the delete above, and insertFileAgenda takes the instance lock itself.
			if (agenda.getType() != 1 && agenda.getType() != 5) {
				// Passing an EventAgenda here compiles only because it is a FileAgenda, so the new
				// row gets path, type and date from the same object.
				insertFileAgenda(agenda);
			}
		}
	}

	private static String replaceNullStr(String sql) {
		// Rewrites each quoted 'null' literal into SQL null, so values ('null', 3) becomes values
		// (null, 3). The pattern has no regex metacharacters.
		return sql.replaceAll("'null'", "null");
	}

	/**
	 * Inserts all rows through one compiled InsertHelper statement inside a single transaction, so
	 * the batch commits or rolls back as a whole. A null list throws NullPointerException, which
	 * is not caught.
	 */
	public void insertFileAgendas(List<FileAgenda> fileAgendas) {
		SQLiteDatabase database = null;
		DatabaseUtils.InsertHelper insResHelper = null;
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				// If the handle comes back closed, the method returns before a transaction starts;
				// the finally block still runs and closes nothing.
				if (database.isOpen()) {
					insResHelper = new DatabaseUtils.InsertHelper(database,
							"calendar");
				} else {
					return;
				}
				if (!database.isOpen()) {
					return;
				}
				// Column indexes are resolved once before the loop and reused for every row.
				int createTime = insResHelper
						.getColumnIndex("createTime");
				int flagId = insResHelper
						.getColumnIndex("flag");
				int agendaType = insResHelper
						.getColumnIndex("agendaType");
				int pathId = insResHelper
						.getColumnIndex("path");
				int createDatatime = insResHelper
						.getColumnIndex("createDatetime");

				if (database.isOpen()) {
					database.beginTransaction();

					for (Iterator iterator = fileAgendas.iterator(); iterator
							.hasNext();) {
						FileAgenda ft = (FileAgenda) iterator.next();
						// Clears the previous row's bindings so that no value carries over between
						// rows.
						insResHelper.prepareForInsert();
						// createTime here is the local time text from DateUtil, whereas
						// insertFileAgenda uses SQLite's UTC datetime('now').
						insResHelper.bind(createTime,
								DateUtil.formatDatetime(new Date()));
						insResHelper.bind(flagId, 0);
						insResHelper.bind(agendaType, ft.getType());
						insResHelper.bind(pathId, ft.getPath());
						// Bound as given, without datetime() normalization.
						insResHelper.bind(createDatatime, ft.getDateTime());
						insResHelper.execute();
					}

					// Skipped when an exception leaves the loop, so endTransaction in the finally
					// block rolls back every row of the batch.
					database.setTransactionSuccessful();
				}
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.endTransaction();
				}
				// The compiled statement is released before the database handle is closed.
				if (insResHelper != null) {
					insResHelper.close();
				}
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * 设置数据库同步模式
	 * 
	 * @param syncFlag
	 *            true为NORMAL，false为OFF
	 */
	public void setDataSynchronous(Boolean syncFlag) {
		// A null syncFlag throws NullPointerException on unboxing, and that exception is not
		// caught.
		SQLiteDatabase database = null;
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				// NORMAL syncs at fewer points than FULL, and OFF hands writes to the operating
				// system without waiting, which is faster but can lose recent commits on power
				// loss.
				if (syncFlag) {
					database.execSQL("PRAGMA synchronous=NORMAL");
				} else {
					database.execSQL("PRAGMA synchronous=OFF");
				}
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	// 批量插入文件类型的日程
	public void insertFileAgendas_bak(List<FileAgenda> fileAgendas) {
		SQLiteDatabase database = null;
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.beginTransaction();

				for (Iterator iterator = fileAgendas.iterator(); iterator
						.hasNext();) {
					FileAgenda fileAgenda = (FileAgenda) iterator.next();
					// Uses the same statement text as insertFileAgenda, rebuilt for each row
					// because the type is concatenated into it; all rows share one transaction.
					String sql = "insert into calendar(createTime,flag,agendaType,path,createDatetime)"
							+ "values (datetime('now'), 0, "
							+ fileAgenda.getType()
							+ ", ?, datetime(?)) ;";
					database.execSQL(sql, new Object[] { fileAgenda.getPath(),
							fileAgenda.getDateTime() });

				}
				database.setTransactionSuccessful();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * 保存一个新的日程事件
	 * 
	 * @param agenda
	 */
	public void insertEventAgenda(EventAgenda agenda) 
	{
		SQLiteDatabase database=null;
		// Replaces a null map on the caller's object, so phones is stored as "{}" rather than
		// failing on toString.
		if(agenda.getPhones() == null){
			agenda.setPhones(new HashMap<String, String>());
		}
		// Ten placeholders are bound in order: title, description, location, start, end, allDay,
		// path, date, phones, money description. hasAlarm becomes 1 or 0, and minutes, type and
		// both money values are concatenated as numbers. flag 1 marks an event row.
		String sql = "insert into calendar(createTime,flag,title, description, eventLocation,"
				+ "dtstart, dtend, allDay, hasAlarm, minutes, agendaType,path,createDatetime,phones,moneyin,moneyout,moneydesc)"
				+ " values (datetime('now'), 1,?,?,?, datetime(?),"
				+ " datetime(?),?,"
				+ (agenda.isHasAlarm() ? 1 : 0)
				+ ","
				+ agenda.getMinutes()
				+ ","
				+ agenda.getType()
				+ ",?,  datetime(?),?,"+agenda.getMoneyIn()+","+agenda.getMoneyOut()+",?);";
		// The order must match the placeholders above. Phones are stored as HashMap.toString text,
		// e.g. "{100=A, 200=null}", which getPhonesFromStr parses back.
		Object[] bindArgs = new Object[] { agenda.getTitle(),
				agenda.getDescription(), agenda.getEventLocation(),
				agenda.getDtstart(), agenda.getDtend(), agenda.getAllDay(),
				agenda.getPath(), agenda.getDateTime(),
				agenda.getPhones().toString(), agenda.getMoneyDesc() };
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql, bindArgs);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	// 批量插入日程事件
	public void insertEventAgendas(List<EventAgenda> eventAgendas) 
	{
		// Same per-row statement as insertEventAgenda, in one transaction; a caught exception
		// mid-list skips the commit, so none of the rows are kept.
		SQLiteDatabase database = null;
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.beginTransaction();

				for (Iterator iterator = eventAgendas.iterator(); iterator
						.hasNext();) {
					EventAgenda eventAgenda = (EventAgenda) iterator.next();
					// Each null phones map on the caller's objects is replaced before toString is
					// called.
					if(eventAgenda.getPhones() == null){
						eventAgenda.setPhones(new HashMap<String, String>());
					}
					String sql = "insert into calendar( createTime,flag,title, description, eventLocation,"
							+ "dtstart, dtend, allDay, hasAlarm, minutes, agendaType,path,createDatetime,phones,moneyin,moneyout,moneydesc)"
							+ " values (datetime('now'), 1,?,?,?, datetime(?),"
							+ " datetime(?),?,"
							+ (eventAgenda.isHasAlarm() ? 1 : 0)
							+ ","
							+ eventAgenda.getMinutes()
							+ ","
							+ eventAgenda.getType()
							+ ",?,   datetime(?), ?,"+eventAgenda.getMoneyIn()+","+eventAgenda.getMoneyOut()+",?);";
					Object[] bindArgs = new Object[] { eventAgenda.getTitle(),
							eventAgenda.getDescription(),
							eventAgenda.getEventLocation(),
							eventAgenda.getDtstart(), eventAgenda.getDtend(),
							eventAgenda.getAllDay(), eventAgenda.getPath(),
							eventAgenda.getDateTime(),
							eventAgenda.getPhones().toString(),
							eventAgenda.getMoneyDesc() };
					database.execSQL(sql, bindArgs);
				}
				database.setTransactionSuccessful();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * 查询日程事件
	 * 
	 * @param cursor
	 * @return
	 */
	private List<EventAgenda> fetchAgendasFromCursor(Cursor cursor) {
		// Returns null, not an empty list, when the cursor is null or has no rows, so callers must
		// check for null.
		List<EventAgenda> agendas = null;
		String path = null;
		int type = 0;

		if (cursor != null && cursor.getCount() >= 1) {
			agendas = new LinkedList<EventAgenda>();
			// A fresh cursor sits before the first row, so moveToNext visits every row from the
			// first.
			while (cursor.moveToNext()) {
				type = cursor.getInt(cursor.getColumnIndex("agendaType"));
				path = cursor.getString(cursor.getColumnIndex("path"));

				EventAgenda eventAgenda = new EventAgenda();

				eventAgenda
						.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
				eventAgenda.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				eventAgenda.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				eventAgenda.setEventLocation(cursor.getString(cursor
						.getColumnIndex("eventLocation")));
				eventAgenda.setDtstart(cursor.getString(cursor
						.getColumnIndex("dtstart")));
				eventAgenda.setDtend(cursor.getString(cursor
						.getColumnIndex("dtend")));
				eventAgenda.setAllDay(cursor.getString(cursor
						.getColumnIndex("allDay")));
				// Event inserts store hasAlarm as 1 or 0, and only the text "1" maps to true.
				eventAgenda
						.setHasAlarm(cursor
								.getString(cursor.getColumnIndex("hasAlarm"))
								.equals("1"));
				eventAgenda.setMinutes(cursor.getInt(cursor
						.getColumnIndex("minutes")));
				eventAgenda
						.setType(cursor.getInt(cursor
								.getColumnIndex("agendaType")));
				eventAgenda.setPath(cursor.getString(cursor
						.getColumnIndex("path")));
				eventAgenda.setDateTime(cursor.getString(cursor
						.getColumnIndex("createDatetime")));
				eventAgenda.setId(cursor.getInt(cursor.getColumnIndex("id")));
				// displayDatetime is the column the month, day and period queries filter and sort
				// on.
				eventAgenda.setDisplayDatetime(cursor.getString(cursor.getColumnIndex("displayDatetime")));
				
				// Null or very short phone text comes back as a null map, not an empty one.
				eventAgenda.setPhones(getPhonesFromStr(cursor.getString(cursor.getColumnIndex("phones"))));
				eventAgenda.setMoneyIn(cursor.getDouble(cursor.getColumnIndex("moneyin")));
				eventAgenda.setMoneyOut(cursor.getDouble(cursor.getColumnIndex("moneyout")));
				eventAgenda.setMoneyDesc(cursor.getString(cursor.getColumnIndex("moneydesc")));
				agendas.add(eventAgenda);
			}
		}
		return agendas;
	}
	
	//从Sqlite对象中获得联系人信息
	private Map<String,String> getPhonesFromStr(String phonesStr){
		// Reverses HashMap.toString. "{100=A, 200=null}" has its braces stripped, is split on
		// commas into "100=A" and " 200=null", and each part is trimmed and split on "=", giving
		// 100→A and 200→null. An entry whose key or value contains "," or "=" splits into more
		// than two parts and is dropped.
		Map<String,String> result = null;
		if(TextUtils.isEmpty(phonesStr)){
			return result;
		}
		result = new HashMap<String,String>();
		int len = phonesStr.length();
		//长度不足3的字符串视为没有联系人信息
		if(len < 3){
			return null;
		}
		
		String[] contacts = phonesStr.substring(1,len-1).split(",");
		// Only a body made of separators reaches this, e.g. "{,}" gives "," whose split yields
		// zero parts.
		if(contacts.length < 1){
			return null;
		}
		for(String contact : contacts){
			String[] ct_arry = contact.trim().split("=");
			if(ct_arry.length == 2){
				String phone = ct_arry[0].trim();
				String cName =  ct_arry[1].trim();
				// Turns the text "null" written by HashMap.toString back into a Java null value.
				if(cName.equalsIgnoreCase("null")){
					cName = null;
				}
				result.put(phone, cName);
			}
		}
		return result;
	}

	/**
	 * 查询一分钟内要提醒的日程
	 * 
	 * @param date
	 * @return
	 */
	public synchronized List<EventAgenda> fetchAgendasOneMinute(Date date) 
	{
		SQLiteDatabase database= null;
		// Spliced into the SQL inside quotes rather than bound.
		String processedStr = DateUtil.formatDatetime(date);
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			database = helper.getReadableDatabase();
			// The reminder time is dtstart minus minutes, built as a modifier such as '-15
			// minute', and compared at minute precision. Example: dtstart 09:30 with minutes 15
			// gives 09:15, which matches a date at 09:15:40 because seconds are dropped. Only
			// alarmed events with flag 1 are returned.
			String sql = "select * from calendar  "
					+ "where strftime('%Y-%m-%d %H:%M', datetime(dtstart,'-'|| minutes||' minute'))= "
					+ "strftime('%Y-%m-%d %H:%M','"
					+ processedStr
					+ "')  and flag=1 and hasalarm = 1 order by datetime(dtstart,'-'|| minutes||' minute') asc;";
			cursor = database.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return agendas;
	}
	


	/**
	 * 获取一个月的日程事件数据
	 * 
	 * @param date
	 * @return
	 */
	public synchronized List<EventAgenda> fetchAgendasOneMonth(Date date) 
	{
		SQLiteDatabase database= null;
		// Only the year and month of this value reach the comparison.
		String processedStr = DateUtil.formatDatetime(date);
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			database = helper.getReadableDatabase();
			// Compares year and month, so only rows from this month of this year are
			// returned.
			String sql = "select * from calendar "
					+ "where strftime('%Y%m',displayDatetime)=strftime('%Y%m','"
					+ processedStr + "')  and flag != 2 "
					+ "order by displayDatetime asc;";
			// flag != 2 keeps both file rows (flag 0) and events (flag 1); an empty month yields
			// null.
			cursor = database.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return agendas;
	}

	/**
	 * Checks every row except type 1 against the file system, one lookup per row. The scan holds
	 * the instance lock, as the writers do.
	 */
	public synchronized List<Integer> fetchNotExistAgendaIDs() {
		SQLiteDatabase database=null;
		Cursor cursor = null;
		// Starts empty, so no matching rows give an empty list rather than null.
		List<Integer> ids = new LinkedList<Integer>();
		try {
			database = helper.getReadableDatabase();
			String sql = "select * from calendar ";
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int agendaType = cursor.getInt(cursor
						.getColumnIndex("agendaType"));
				String path = cursor.getString(cursor.getColumnIndex("path"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				// Feeds deleteNotExistFileAgendas. The two are separate locked calls, so rows may
				// change between the scan and the delete.
				if (agendaType != 1 && !FileUtil.checkFileExist(path)) {
					ids.add(id);
				}
			}

		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return ids;
	}

	/**
	 * Deletes each id with its own statement inside one transaction; an empty list commits
	 * nothing.
	 */
	public void deleteNotExistFileAgendas(List<Integer> ids) {
		SQLiteDatabase database = null;
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.beginTransaction();

				for (Iterator<Integer> iterator = ids.iterator(); iterator.hasNext();) {
					int id = iterator.next();
					String sql = "delete from calendar where id = " + id + ";";
					database.execSQL(sql);
				}
				database.setTransactionSuccessful();
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * 获取一天的日程事件数据
	 * 
	 * @param date
	 * @return
	 */
	public synchronized List<EventAgenda> fetchAgendasOneDay(Date date) 
	{
		SQLiteDatabase database= null;
		String processedStr = DateUtil.formatDatetime(date);
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			database = helper.getReadableDatabase();

			String sql = "select * from calendar "
					+ "where strftime('%Y%m%d',displayDatetime)=strftime('%Y%m%d','"
					+ processedStr + "') and flag != 2 "
					+ "order by displayDatetime asc;";
			cursor = database.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return agendas;
	}

	/**
	 * 获取时间段的日程事件数据
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public synchronized List<EventAgenda> fetchAgendasPeriod(Date start, Date end) 
	{
		SQLiteDatabase database= null;
		String stars = DateUtil.formatDatetime(start);
		String ends = DateUtil.formatDatetime(end);
		Cursor cursor = null;
		List<EventAgenda> agendas = null;
		try {
			database = helper.getReadableDatabase();
			// date() on both sides drops the time, so both bounds are whole days, inclusive: a
			// start of 10:00 on some day still includes that day's 08:00 rows.
			String sql = "select * from calendar " + "where  date(displayDatetime)>= date('"
					+ stars + "') and date(displayDatetime)<= date('" + ends
					+ "')  and flag != 2 " + "order by displayDatetime asc;";
			// Reopens the handle if it came back closed, before running the query.
			if(!database.isOpen()){
				database = helper.getReadableDatabase();
			}
			cursor = database.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return agendas;
	}
	/**
	 * 获取时间段的日程事件数据(日期)
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public synchronized List<Date> fetchDatesPeriod(Date start, Date end) 
	{
		SQLiteDatabase database= null;
		String stars = DateUtil.formatDatetime(start);
		String ends = DateUtil.formatDatetime(end);
		Cursor cursor = null;
		// Returned as an empty list when nothing matches, and returned with whatever it holds if a
		// caught exception interrupts the loop.
		List<Date> dates = new LinkedList<Date>();
		try {
			database = helper.getReadableDatabase();

			// Gives one date per matching row, not per day, so a day with three agendas appears
			// three times in order.
			String sql = "select  date(displayDatetime) from calendar " +
					"where  date(displayDatetime)>= date('"
					+ stars + "') and date(displayDatetime)<= date('" + ends
					+ "') and flag != 2 " + "order by displayDatetime";
			cursor = database.rawQuery(sql, null);
			if(cursor == null){
				return null;
			}
			while(cursor.moveToNext()){
				// Column 0 is the year-month-day text produced by date().
				String dstr = cursor.getString(0);
				Date d = DateUtil.parseDefaultDate(dstr);
				dates.add(d);
			}
			return dates;
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return dates;
	}

	/**
	 * 获取所有的待提醒日程
	 * 
	 * @return
	 */
	public synchronized List<EventAgenda> fetchAllRemindAgendas() 
	{
		SQLiteDatabase database=null;
		Cursor cursor = null;
		List<EventAgenda> agendas = null;

		try {
			database = helper.getReadableDatabase();
			database.isDbLockedByOtherThreads();
			// Returns every alarmed event with flag 1, whatever its time, in displayDatetime
			// order.
			String sql = "select * from calendar  "
					+ " where flag = 1 and hasalarm =1   order by displayDatetime asc;";
			cursor = database.rawQuery(sql, null);
			agendas = fetchAgendasFromCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return agendas;
	}

	/**
	 * 清除提醒标记
	 * 
	 * @param agendaId
	 */
	public void clearRemindFlag(int agendaId) {
		SQLiteDatabase database=null;
		// SQLite column names ignore case, so hasalarm is the hasAlarm column. The row stays, but
		// neither reminder query returns it afterwards.
		String sql = "update calendar set hasalarm = 0 where id = " + agendaId
				+ ";";
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * 编辑日程事件,
	 * 
	 * @param agenda
	 */
	public void modifyEventAgenda(EventAgenda agenda) {
		SQLiteDatabase database=null;
		if(agenda.getPhones() == null){
			agenda.setPhones(new HashMap<String, String>());
		}
		String sql = "";
		Object[] bindArgs;
		// A positive id updates that row in full, flag included. Otherwise a bare flag 0 row is
		// inserted for the path, as insertFileAgenda does.
		if (agenda.getId() > 0) {
			sql = "update calendar set flag = "
					+ agenda.getFlag()
					+ ", title=?, description=?, eventLocation=?,"
					+ " dtstart=datetime(?), dtend=datetime(?),allDay=?, "
					+ " hasAlarm="
					+ (agenda.isHasAlarm() ? 1 : 0)
					+ ", minutes="
					+ agenda.getMinutes()
					+ ", agendaType="
					+ agenda.getType()
					+ ", path = ?, createDatetime=datetime(?), phones = ?,  "
					+ "moneyin = " + agenda.getMoneyIn() + ", moneyout = " + agenda.getMoneyOut()
					+ ", moneydesc = ?" 
					+ " where id="
					+ agenda.getId() + "; ";
			bindArgs = new Object[] { agenda.getTitle(),
					agenda.getDescription(), agenda.getEventLocation(),
					agenda.getDtstart(), agenda.getDtend(),
					agenda.getAllDay(), agenda.getPath(),
					agenda.getDateTime(), agenda.getPhones().toString(),
					agenda.getMoneyDesc() };
		} else {
			sql = "insert into calendar(createTime,flag,agendaType,path,createDatetime)"
					+ "values (datetime('now'), 0, "
					+ agenda.getType()
					+ ", ?, datetime(?)) ;";
			bindArgs = new Object[] { agenda.getPath(), agenda.getDateTime() };
		}
		synchronized (this) {
			try {
				database = helper.getWritableDatabase();
				database.execSQL(sql, bindArgs);
				// This update always runs next, keyed by path, and overwrites the event fields of
				// every row sharing the path. For a new agenda with id 0, it turns the row just
				// inserted into a full event carrying the agenda's flag. If the path is null,
				// "path = NULL" matches nothing and the bare row stays. Both statements run
				// without a transaction, so a failure in the second leaves the first applied.
				sql = "update calendar set flag = "
						+ agenda.getFlag()
						+ ", title=?, description=?, eventLocation=?,"
						+ " dtstart=datetime(?), dtend=datetime(?),allDay=?, "
						+ " hasAlarm="
						+ (agenda.isHasAlarm() ? 1 : 0)
						+ ", minutes="
						+ agenda.getMinutes()
						+ ", agendaType="
						+ agenda.getType()
						+ ",  createDatetime=datetime(?), phones=? "
						+ ", moneyin = " + agenda.getMoneyIn() + ", moneyout = " + agenda.getMoneyOut()
						+ ", moneydesc = ?" 
						+ " where  path = ?; ";
				bindArgs = new Object[] { agenda.getTitle(),
						agenda.getDescription(), agenda.getEventLocation(),
						agenda.getDtstart(), agenda.getDtend(),
						agenda.getAllDay(), agenda.getDateTime(),
						agenda.getPhones().toString(), agenda.getMoneyDesc(),
						agenda.getPath() };
				database.execSQL(sql, bindArgs);
			} catch (SQLiteMisuseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	
	/**
	 * 统计今天、本周、各月及近五年的收支合计
	 * 
	 * @param date
	 * @return
	 */
	public synchronized List<Bill> AccountsQuery(Date date) 
	{
		SQLiteDatabase database= null;
		// Today's bounds are spliced into the SQL; all later bounds are bound as arguments.
		String processedStr = DateUtil.formatDatetime(date);
		Cursor cursor = null;
		List<Bill> agendas = null;
		try {
			List<String> selectionArgs = new ArrayList<String>();
			// Each union row has two scalar subqueries: the sum for key 5 as totalin and the sum
			// for key 4 as totalout, each NULL when no rows match. Row order is today, this week,
			// months from the current month back to January, then five whole years.
			StringBuffer sql = new StringBuffer(
					"select(select sum(value) from newcalendar where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','"
							+ processedStr + "') ");
			sql.append("group by key having (key=5)) ");
			sql.append("as totalin,");
			sql.append("(select sum(value) from newcalendar ");
			sql.append("where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','"
					+ processedStr + "') ");
			sql.append("group by key having (key=4)) ");
			sql.append("as totalout");
				
				//本周统计
				sql.append(" union all ");
					sql.append("select(select sum(value) from newcalendar ");
					sql.append("where date(createtime) >= ? and date(createtime) <= ? ");
					sql.append("group by key having (key=5)) ");
					sql.append("as totalin,");
					sql.append("(select sum(value) from newcalendar ");
					sql.append("where date(createtime) >= ? and date(createtime) <= ? ");
					sql.append("group by key having (key=4)) ");
					sql.append("as totalout");
					// Adds Monday and week end twice, matching the four placeholders of the week
					// row.
					for (int i = 0; i < 2; i++) {
					selectionArgs.add(DateUtil.formatDate(DateUtil.getMonday(date)));
					selectionArgs.add(DateUtil.formatDate(DateUtil.getWeekLastDay(DateUtil.getMonday(date))));
				}
				//按时间段查询，用于各月和各年
				String WeekSQL = " union all select(select sum(value) from newcalendar where date(createtime) >= ? and date(createtime) <= ? group by key having (key=5)) as totalin,(select sum(value) from newcalendar where date(createtime) >= ? and date(createtime) <= ? group by key having (key=4)) as totalout";
			boolean isGoon = true;
			int movemonth = 0;

			// Months are taken from Calendar.getInstance(), the current clock, not from date.
			// Example in March: offset 0 adds March, -1 adds February, -2 adds January, and -3
			// reaches December, which stops the loop, giving three month rows. In January only
			// January is added.
			do {
				Calendar beforeTheMonth = Calendar.getInstance(); // 获取当前日期
				beforeTheMonth.add(Calendar.MONTH, movemonth);
				int month = beforeTheMonth.get(Calendar.MONTH);
				Date begin = DateUtil
						.getFirstDayOfMonth(beforeTheMonth.getTime());
				Date end = DateUtil.getLastDayOfMonth(beforeTheMonth.getTime());
				if (movemonth == 0) {
					sql.append(WeekSQL);
					for (int i = 0; i < 2; i++) {
						selectionArgs.add(DateUtil.formatDate(begin));
						selectionArgs.add(DateUtil.formatDate(end));
					}
					// When the current month is December, this skips the December stop at the
					// check below, so all twelve months are added.
					if (month == 11) {
						movemonth--;
						continue;
					}
					if (month == 0) {
						isGoon = false;
						continue;
					}
				}
				if (month == 11) {
					isGoon = false;
					continue;
				} else {
					// Offset 0 has already been appended above, so it is not appended twice.
					if (movemonth != 0) {
						sql.append(WeekSQL);
						for (int i = 0; i < 2; i++) {
							selectionArgs.add(DateUtil.formatDate(begin));
							selectionArgs.add(DateUtil.formatDate(end));
						}
					}
					movemonth--;
				}
			} while (isGoon);

			
			// 按年查询相关

			for (int i = 0; i < 5; i++) {
				Calendar beforeTheYear = Calendar.getInstance(); // 获取当前日期
				beforeTheYear.add(Calendar.YEAR, -i);
				beforeTheYear.set(Calendar.MONTH, 0);
				beforeTheYear.set(Calendar.DAY_OF_MONTH, 1);
				Date start = beforeTheYear.getTime();
				beforeTheYear.set(Calendar.MONTH, 11);
				beforeTheYear.set(Calendar.DAY_OF_MONTH, 31);
				Date ends = beforeTheYear.getTime();
				sql.append(WeekSQL);
				for (int i1 = 0; i1 < 2; i1++) {
					selectionArgs.add(DateUtil.formatDate(start));
					selectionArgs.add(DateUtil.formatDate(ends));
				}
			}
	
			database = helper.getReadableDatabase();
			cursor = database.rawQuery(sql.toString() + ";",selectionArgs.toArray(new String[0]));
			agendas = IntervalCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
			System.gc();
		}
		return agendas;
	}
	

	/**
	 * Labels rows purely by position, matching the order AccountsQuery builds; it returns null
	 * when there are no rows.
	 */
	public List<Bill> IntervalCursor(Cursor cursor) {
		List<Bill> agendas = null;

		if (cursor != null && cursor.getCount() >= 1) {
			agendas = new LinkedList<Bill>();
			// Labels come from the current clock, like the month and year ranges in AccountsQuery.
			Calendar today = Calendar.getInstance(); // 添加今天
			int i = -1;
			boolean isMonth = true;
			int nowYearnum=0;
			while (cursor.moveToNext()) {
				i++;
				Bill vBill = new Bill();
				switch (i) {
				case 0:
					vBill.mFlag = 0;
					vBill.mTitle = "今天";
					vBill.mDate = DateUtil.getDateToStr(today);
					break;
				case 1:
					vBill.mFlag = 1;
					vBill.mTitle = "本周";
					Date monday=DateUtil.getMonday(today.getTime());
					vBill.mDate=getWeekDate(monday,DateUtil.getWeekLastDay(monday));
					break;
				case 2:
					vBill.mFlag = 2;
					vBill.mTitle = "本月";
					vBill.mDate = getMonthDate(today.getTime());
					// If the current month is January, the month section ends here and the years
					// follow next.
					isMonth = (today.get(Calendar.MONTH) == 0) ? false : true;
					nowYearnum=2;
					break;
				default:
					if (isMonth) { // 往前逐月统计
						Calendar beforeTheMonth = Calendar.getInstance(); // 获取当前日期
						// Row 3 is one month back, row 4 two months back, and so on.
						beforeTheMonth.add(Calendar.MONTH, -(i - 2));
						int month = beforeTheMonth.get(Calendar.MONTH);
						vBill.mFlag = 2;
						vBill.mTitle = (month + 1) + "月";
						vBill.mDate = getMonthDate(beforeTheMonth.getTime());
						// nowYearnum records the January row's position, so the year offset
						// restarts at zero on the next row.
						if (month == 0) { // 查到1月结束，之后按年统计
							isMonth = false;
							nowYearnum=i;
						}

					} else { // 按年查询
						Calendar beforeTheYear = Calendar.getInstance(); // 获取当前日期
						// In March, January is row 4, so row 5 gives offset 0, the current year,
						// and row 9 gives four years back, covering the five year rows.
						beforeTheYear.add(Calendar.YEAR, -(i - nowYearnum-1));
						int year = beforeTheYear.get(Calendar.YEAR);
						vBill.mFlag = 3;
						vBill.mTitle = year + "年";
						vBill.mDate = year+".1——"+year+".12";
					}
					break;
				}
				// Read by column name from the union row in the same position.
				vBill.mInPrice = cursor.getDouble(cursor
						.getColumnIndex("totalin"));
				vBill.mOutPrice = cursor.getDouble(cursor
						.getColumnIndex("totalout"));
				agendas.add(vBill);
			}
		}
		return agendas;
	}

	//把当前的时间周期转成String带
	private String getWeekDate(Date start,Date end){
		Calendar st = Calendar.getInstance();
		st.setTime(start);
		Calendar en = Calendar.getInstance();
		en.setTime(end);
		// Months are 1-based; a week from the 3rd to the 9th of June gives "6.3.——6.9".
		return (st.get(Calendar.MONTH) + 1)+"."+st.get(Calendar.DAY_OF_MONTH) + ".——"+(en.get(Calendar.MONTH) + 1)
				+ "." + en.get(Calendar.DAY_OF_MONTH) ;
	}
	
	private String getMonthDate(Date curee) {
		Calendar CalendarDate = Calendar.getInstance();
		CalendarDate.setTime(curee);
		// Year followed by the unpadded 1-based month, so March gives the year then ".3".
		return CalendarDate.get(Calendar.YEAR)+"."+ (CalendarDate.get(Calendar.MONTH) + 1);
	}

	public synchronized List<Bill> WeekTOYear(Date start, Date end, int nowFlag) {
		SQLiteDatabase database = null;
		String startDate = DateUtil.formatDate(start);
		String endDate = DateUtil.formatDate(end);
		Cursor cursor = null;
		List<Bill> agendas = null;
		try {

			final String SQL_ALL_EVENTS;
			List<String> selectionArgs = new ArrayList<String>();
			// nowFlag 3 groups by month with labels like year.month; any other value groups by day
			// with year.month.day. Both bounds are inclusive whole days.
			if (nowFlag == 3) {
				// Each value counts only on its own side: a day with key 5 value 30 and key 4
				// value 12 gives totalin 30.0 and totalout 12.0.
				SQL_ALL_EVENTS = "select strftime('%Y.%m',createtime) as mdate,"
						+ " sum( case when key=4 then 0.0 else value end ) as totalin,"
						+ " sum( case when key=5 then 0.0 else value end ) as totalout "
						+ "from newcalendar where date(createtime) >= ? and date(createtime) <= ? and key in (4,5)"
						+ " group by strftime('%Y-%m',createtime) order by createtime desc";
			} else {
				SQL_ALL_EVENTS = "select strftime('%Y.%m.%d',createtime) as mdate,"
						+ " sum( case when key=4 then 0.0 else value end ) as totalin,"
						+ " sum( case when key=5 then 0.0 else value end ) as totalout "
						+ "from newcalendar where date(createtime) >= ? and date(createtime) <= ? and key in (4,5)"
						+ " group by strftime('%Y-%m-%d',createtime)order by createtime desc";
			}
			selectionArgs.add(startDate);
			selectionArgs.add(endDate);
			
				
			for (int i = 0; i < selectionArgs.size(); i++) {
				
			}
			database = helper.getReadableDatabase();
			cursor = database.rawQuery(SQL_ALL_EVENTS, selectionArgs.toArray(new String[0]));
			agendas = WeekYearCursor(cursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
			System.gc();
		}
		return agendas;
	}

	/**
	 * Copies each grouped row into a Bill, newest first as the query orders them; returns null
	 * when there are no rows.
	 */
	public List<Bill> WeekYearCursor(Cursor cursor) {
		List<Bill> agendas = null;
		if (cursor != null && cursor.getCount() >= 1) {
			agendas = new LinkedList<Bill>();
			while (cursor.moveToNext()) {
				Bill vBill = new Bill();
				vBill.mDate = cursor.getString(cursor
						.getColumnIndex("mdate"));
				vBill.mInPrice = cursor.getDouble(cursor
						.getColumnIndex("totalin"));
				vBill.mOutPrice = cursor.getDouble(cursor
						.getColumnIndex("totalout"));
				agendas.add(vBill);
			}
		}
		return agendas;
	}
	
	
}
