/*
 * Persists a calendar app's data in SQLite: events stored as one row per field in an attribute
 * table keyed by nid and a numeric key, archive and backup records, upload progress rows, a weekly
 * timetable, collected gift items, and a legacy event table that is only read. Methods that touch
 * the database take a handle from the shared static DbRefreshCount, run their statement, and
 * release it with the same reader or writer flag in a finally block, while writes hold the static
 * mWriteLock. Events go in by reflecting over annotated EventEntity fields and come back through
 * AgendaFormCurcor, which folds consecutive rows with one nid into one entity, so event queries
 * order by nid or select a single nid. AccountsQuery and IntervalCursor share a fixed row order
 * for income and expense totals, and most failures are printed and turned into null, -1 or false.
 */
package com.briveno.calendar.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.entity.Syllabus;
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.util.BrivenoLog;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataBaseUtil {
	/**
	 * Event attribute table: an insert supplies NULL for the first column, then nid, createtime,
	 * modifytime, key and value, so one event spans as many rows as it has stored fields, all
	 * sharing one nid.
	 */
	private String TABLE_NAME = "newcalendar";
	private String TBALE_ARCHIVE_NAME = "calendar_archive";
	private String TABLE_LIPIN_NAME = "collection_lipin";
	/**
	 * Upload progress table, holding one row per flag value as long as writes go through
	 * modifyState.
	 */
	private String TABLE_STATE = "upload_state";
	/**
	 * Legacy event table with one column per field, read only by getOldAdagendaInfo into
	 * EventAgenda objects.
	 */
	private String OLD_TABLE_NAME = "calendar";

	/**
	 * Shared by every instance: each getInstance call overwrites it, and while it is non-null
	 * DbRefreshCount hands this handle to readers and writers alike and its close does nothing, so
	 * passing null switches all instances back to helper-managed handles.
	 */
	public static SQLiteDatabase mUpdateDb = null;
	/**
	 * One counter for the whole process; it is built when the class is first loaded, so
	 * AppStoreApplication.getInstance() must already return the application object by then.
	 */
	private static final DbRefreshCount mDbRC = new DbRefreshCount();
	/**
	 * Serializes writes from all instances; InsertAgenda also holds it across MaxNid, so two
	 * inserts through this class cannot compute the same nid.
	 */
	private static final byte[] mWriteLock = new byte[0];

	/**
	 * Returns a fresh object on each call; the lasting effect is the static mUpdateDb assignment,
	 * which applies to every existing instance too.
	 */
	public static DataBaseUtil getInstance(SQLiteDatabase pUpdateDb) {
		return new DataBaseUtil(pUpdateDb);
	}

	private DataBaseUtil(SQLiteDatabase pUpdateDb) {
		mUpdateDb = pUpdateDb;
	}

	/**
	 * 插入事件的各个子项到数据表中
	 * 
	 * @param pEvent
	 * @return
	 */
	public int InsertAgenda(EventEntity pEvent) {
		// Writes one row per EventFieldType-annotated field of pEvent, all under a new nid, and
		// returns that nid or -1 on any exception. Example: with a highest stored nid of 7 and an
		// event whose only non-default fields are a title and an amount of 12.5, two rows with nid
		// 8 are inserted and 8 is returned.
		SQLiteDatabase vDb = null;
		int nid;
		StringBuilder vSqlInsrt = new StringBuilder("insert into ");
		vSqlInsrt.append(TABLE_NAME).append(" values(NULL,?,?,?,?,?)");

		try {
			vDb = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				// Computed inside the lock and before the transaction; MaxNid opens and releases
				// the reader on its own, nested inside the writer already held here.
				nid = MaxNid() + 1;
				// The transaction makes all rows of the event land together; if any field fails,
				// endTransaction below rolls back the rows already written.
				vDb.beginTransaction();
				try {
				Field[] fields = pEvent.getClass().getDeclaredFields();
				for (Field f : fields) {
					Annotation[] ans = f.getAnnotations();
					if (ans.length > 0) {
						// Only the first annotation is read and it is cast straight to
						// EventFieldType, so a field whose first annotation is of another type
						// throws, the transaction rolls back and -1 is returned.
						EventFieldType t = (EventFieldType) ans[0];
						Object obj = f.get(pEvent);
						// Values whose text is "0", "0.0" or empty are skipped, so no row is
						// stored for them and AgendaFormCurcor leaves such fields at their Java
						// defaults when reading back.
						if ((obj != null)
								&& (!obj.toString().equals("0") && !obj
										.toString().equals("0.0") && !obj
										.toString().equals(""))) {
							String value = obj.toString();
							// 取得所有以EventFieldType域的类型
							int key = t.FieldType().number;
							BrivenoLog.e(value + key + "注解");
							vDb.execSQL(vSqlInsrt.toString(), new Object[] {
									nid, String.valueOf(pEvent.CreateTime),
									String.valueOf(pEvent.ModifyTime), key,
									value });
							BrivenoLog.d("insert", vSqlInsrt.toString());
						}
					}
				}

				// Without this mark endTransaction discards the inserts even when no exception
				// occurred.
				vDb.setTransactionSuccessful();
				} finally {
					vDb.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returned after the rollback; the finally block still releases the writer, so the
			// reference count stays balanced.
			return -1;
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
		return nid;
	}

	/**
	 * 删除
	 * 
	 * @param pEvent
	 * @return
	 */
	public boolean deleteAgenda(EventEntity pEvent, boolean pFlag) {
		// Removes every row of the event's nid and, when pFlag is set, the file at pEvent.Path.
		// The result reflects only whether the delete ran: a nid with no rows deletes 0 rows and
		// still returns true, while an exception leaves num at -1 and returns false without
		// touching the file.
		SQLiteDatabase vDb = null;
		int num = -1;
		StringBuilder vSql = new StringBuilder("nid='");
		vSql.append(pEvent.Id).append("'");
		try {
			vDb = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				num = vDb.delete(TABLE_NAME, vSql.toString(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
		if (num != -1) {
			if (pFlag) {
				// With pFlag true, pEvent.Path must be non-null, since new File(null) throws
				// NullPointerException outside any catch; the result of File.delete is not
				// checked.
				File vFile = new File(pEvent.Path);
				vFile.delete();
			}
			return true;
		}
		return false;
	}

	/**
	 * 获取生日事件
	 * 
	 * @return
	 */
	public List<EventEntity> getBirthdayOJ() {
		// Returns events that have a key 14 or key 15 row whose value is 1, with all their rows,
		// or null when none match or the query fails.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String sql = "select * from newcalendar where nid in (select nid from (select nid,value from newcalendar where key = 14 or key = 15) where value = 1) order by nid";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
			vCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 获取提醒时间(时:分)与指定时间相同的事件
	 * 
	 * @param pDate
	 * @return
	 */
	public List<EventEntity> getEventByDateTime(Date pDate) {
		// Matches events whose key 10 value has the same hour and minute as pDate whatever its
		// date, so a value holding 08:30 on any day matches any pDate at 08:30;
		// DateUtil.formatDatetime must yield text that SQLite strftime can parse.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String vdateStr = DateUtil.formatDatetime(pDate);
		String s = "select * from " + TABLE_NAME
				+ " where strftime('%Y%m',modifytime) = strftime('%Y%m',"
				+ "'" + vdateStr + "') order by nid ";
		String sql = "select * from newcalendar where nid in (select nid from (select nid,value from newcalendar where key = 10) where strftime('%H:%M',value) = strftime('%H:%M','"
				+ vdateStr + "')) order by nid";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 获取指定月份的事件
	 * 
	 * @param pDate
	 * @return
	 */
	public List<EventEntity> getAgendaForMonth(Date pDate) {
		// Selects every row of events whose createtime falls in the same year and month as pDate.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String vdateStr = DateUtil.formatDatetime(pDate);
		String sql = "select * from " + TABLE_NAME
				+ " where strftime('%Y-%m',createtime) = strftime('%Y-%m',"
				+ "'" + vdateStr + "') order by nid ";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 获取所有日程
	 * 
	 * @return
	 */
	public List<EventEntity> getAgendaForAll() {
		// Loads every event; gives null rather than an empty list when the table is empty.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String sql = "select * from " + TABLE_NAME + " order by nid ";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql, null);

			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}

		return vData;
	}

	/**
	 * 获取指定日期创建的事件,pFlag不为1时只取收支记录
	 * 
	 * @param pDate
	 * @return
	 */
	public List<EventEntity> getAgendaForDay(Date pDate, int pFlag) {
		// With pFlag 1 returns all events created on pDate's day in ascending nid order; any other
		// value keeps only events that own a key 4 or key 5 row and orders them newest nid first,
		// which still suits AgendaFormCurcor because it only needs rows of one nid to be adjacent.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String vdateStr = DateUtil.formatDatetime(pDate);
		String sql = "";
		if (pFlag == 1) {
			sql = "select * from "
					+ TABLE_NAME
					+ " where strftime('%Y%m%d',createtime) = strftime('%Y%m%d',"
					+ "'" + vdateStr + "') order by nid ";
		} else {
			sql = "select * from "
					+ TABLE_NAME
					+ " where strftime('%Y%m%d',createtime) = strftime('%Y%m%d',"
					+ "'" + vdateStr
					+ "') and  nid in (select nid from newcalendar "
					+ "where key in(4,5) group by nid) order by nid desc";
		}
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 获取指定nid的事件
	 * 
	 * @param pNid
	 * @return
	 */
	public List<EventEntity> getAgendaByNid(int pNid) {
		// All matching rows share the nid, so the list holds at most one entity, or is null when
		// the nid is absent.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String sql = "select * from " + TABLE_NAME + " where nid='" + pNid
				+ "';";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 组装事件子项
	 * 
	 * @param pCursor
	 */
	private List<EventEntity> AgendaFormCurcor(Cursor pCursor) {
		// Folds a result set into entities: a new EventEntity starts whenever nid differs from the
		// previous row, so rows of one event must be adjacent or the event is split into several
		// entities. Example: rows (3, key 1, "a"), (3, key 4, "12.5"), (5, key 1, "b") produce
		// entities 3 and 5, with entity 3 holding both of its values.
		List<EventEntity> entitys = null;
		int id = -1;
		// An empty or null cursor gives null rather than an empty list, and callers pass that null
		// on.
		if ((pCursor != null) && (pCursor.getCount() >= 1)) {
			entitys = new ArrayList<EventEntity>();
			EventEntity entity = null;
			while (pCursor.moveToNext()) {

				// 根据ID得到事件信息
				int nid = pCursor.getInt(pCursor.getColumnIndex("nid"));
				// createtime and modifytime are read from the first row of each nid only; values
				// on later rows of that nid are ignored.
				if (nid != id) {
					entity = new EventEntity();
					id = nid;
					entity.Id = nid;
					entity.CreateTime = (pCursor.getString(pCursor
							.getColumnIndex("createtime")));
					entity.ModifyTime = (pCursor.getString(pCursor
							.getColumnIndex("modifytime")));
					entitys.add(entity);
				}

				// 查找当前key对应的属性
				E_Key k = E_Key.values()[pCursor.getInt(pCursor
						.getColumnIndex("key")) - 1];
				Field f = null;
				try {
					f = entity.getClass().getDeclaredField(k.name());
					Annotation[] ans = f.getAnnotations();
					if (ans.length > 0) {
						EventFieldType eft = (EventFieldType) ans[0];
						// 根据注解的类型选用不同的方式强制转换
						switch (eft.DataType()) {
						case 0:
							f.set(entity, pCursor.getString(pCursor
									.getColumnIndex("value")));
							break;
						case 1:
							f.setFloat(entity, pCursor.getFloat(pCursor
									.getColumnIndex("value")));
							break;
						case 2:
							f.setInt(entity, pCursor.getInt(pCursor
									.getColumnIndex("value")));
							break;
						case 3:
							f.setDouble(entity, pCursor.getDouble(pCursor
									.getColumnIndex("value")));
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return entitys;
	}

	/**
	 * 获取某个时间段内的事件,key为14、15、16的事件只比较月日
	 * 
	 * @param pStartDate
	 * @param pEndDate
	 * @return
	 */
	public List<EventEntity> getAgendaForDayToDay(Date pStartDate,
			Date pEndDate) {
		// Keeps an event if its key 10 date falls in the range, or, for events typed 1 to 3 from
		// keys 14, 15 and 16, if its month and day alone fall in the range, so those repeat every
		// year. Example: a key 14 event whose key 10 value is May 5 of a past year matches a range
		// from May 1 to May 10 of any year. A range crossing a year end puts the start month-day
		// above the end, such as "1230" and "0102", so only the full-date test can match.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String vStartStr = DateUtil.formatDatetime(pStartDate);
		String vEndStr = DateUtil.formatDatetime(pEndDate);
		// Subquery t2 reduces each nid to time1, its key 10 value or 0, and type1, the highest
		// code among its rows, where key 14 gives 1, 15 gives 2, 16 gives 3 and 4 or 5 give 4; an
		// event with both a key 14 and a key 4 row gets type1 4 and takes only the full-date test.
		// The outer join returns each t1 row alongside its t2 row, so both nid columns carry the
		// same value.
		String sql = "select * from newcalendar as t1,"
				+ "(select nid,max(case when key = '10' "
				+ "then nc.value else 0 end) as time1,"
				+ "max(case when key = '14' "
				+ "then 1 when key = '15' then 2 when key = '16' "
				+ "then 3 when key ='4' or key='5' then 4 else 0 end) as type1 "
				+ "from newcalendar as nc group by nid having "
				+ "(strftime('%m%d',time1) >= strftime('%m%d','"
				+ vStartStr
				+ "')and "
				+ "strftime('%m%d',time1)"
				+ " <= strftime('%m%d','"
				+ vEndStr
				+ "') and type1 BETWEEN  1 and 3)"
				+ "or (strftime('%Y%m%d',time1) <= strftime('%Y%m%d',"
				+ "'"
				+ vEndStr
				+ "')and strftime('%Y%m%d',time1) >= strftime('%Y%m%d','"
				+ vStartStr
				+ "'))) "
				+ "as t2 where t1.nid in (t2.nid) order by t1.nid";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 修改事件
	 * 
	 * @param pEntity
	 * @return
	 */
	public boolean modifyAgendaForOneDay(EventEntity pEntity) {
		// Brings the stored rows of pEntity.Id in line with its fields: keys still present are
		// updated, new ones inserted and leftover ones deleted, all in one transaction. Example:
		// stored keys [1, 4, 10] and an entity now carrying a title and a key 10 value but an
		// amount of 0 update keys 1 and 10, then delete key 4. Returns false after a rollback.
		SQLiteDatabase vDb = null;
		// Read before the writer and the write lock are taken; null when the nid has no rows or
		// the read fails, and then every non-default field is inserted as a new row.
		List<Integer> vKey = getKey(pEntity.Id);
		try {
			vDb = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				vDb.beginTransaction();
				try {
				Field[] fields = pEntity.getClass().getDeclaredFields();
				for (Field f : fields) {
					Annotation[] ans = f.getAnnotations();
					if (ans.length > 0) {
						EventFieldType t = (EventFieldType) ans[0];
						Object obj = f.get(pEntity);
						if ((obj != null)
								&& (!obj.toString().equals("0") && !obj
										.toString().equals("0.0") && !obj
										.toString().equals(""))) {
							String value = obj.toString();
							// 取得所有以EventFieldType域的类型
							int key = t.FieldType().number;
							StringBuilder sql = new StringBuilder();
							// 已存在的key更新
							if (vKey != null && vKey.contains(key)) {
								sql.append("update '").append(TABLE_NAME)
										.append("' set createtime=?,")
										.append("modifytime=?,")
										.append("value=?")
										.append(" where nid=?")
										.append(" and key=?;");
								BrivenoLog.d("udpate", sql.toString());
								vDb.execSQL(sql.toString(), new Object[] {
										String.valueOf(pEntity.CreateTime),
										String.valueOf(pEntity.ModifyTime),
										value, pEntity.Id, key });
								// Boxing selects List.remove(Object); remove(int) would drop by
								// position instead. Removing here leaves vKey holding only the
								// keys the entity no longer has.
								vKey.remove(Integer.valueOf(key));
							}
							// 不存在的key插入
							else {
								StringBuilder vSqlInsrt = new StringBuilder(
										"insert into ");
								vSqlInsrt.append(TABLE_NAME).append(
										" values(NULL,?,?,?,?,?)");
								vDb.execSQL(vSqlInsrt.toString(), new Object[] {
										pEntity.Id,
										String.valueOf(pEntity.CreateTime),
										String.valueOf(pEntity.ModifyTime),
										key, value });
							}
						}
					}
				}
				// 删除不再使用的key
				if (vKey != null && vKey.size() > 0) {
					for (Integer key : vKey) {
						StringBuilder delSql = new StringBuilder();
						delSql.append("delete from ").append(TABLE_NAME)
								.append(" where nid='").append(pEntity.Id)
								.append("' and key='").append(key).append("'");
						vDb.execSQL(delSql.toString());
					}
				}
				vDb.setTransactionSuccessful();
				} finally {
					vDb.endTransaction();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}

		return true;
	}

	/**
	 * 获取某个时间段的的日程
	 * 
	 * @param pStartDate
	 * @param pEndDate
	 * @return
	 */
	public List<EventEntity> getRemindAgendaDayToDay(Date pStartDate,
			Date pEndDate) {
		// With only pStartDate, matches events whose key 10 value is on that day; with both dates,
		// on any day from start to end inclusive; with neither, returns every event. With only
		// pEndDate, vStartStr stays empty, strftime of an empty string is NULL and the comparison
		// selects nothing.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String vStartStr = "";
		String sql = "";
		if (pStartDate != null) {
			vStartStr = DateUtil.formatDatetime(pStartDate);
		}
		if (pEndDate == null) {
			sql = "select * from "
					+ TABLE_NAME
					+ " where nid in(select nid from "
					+ TABLE_NAME
					+ " where "
					+ "strftime('%Y%m%d',value) == strftime('%Y%m%d',"
					+ "'" + vStartStr + "') and key ==10)order by nid ";
		} else {
			String vEndStr = DateUtil.formatDatetime(pEndDate);
			sql = "select * from "
					+ TABLE_NAME
					+ " where nid in(select nid from "
					+ TABLE_NAME
					+ " where strftime('%Y%m%d',value) >= strftime('%Y%m%d',"
					+ "'" + vStartStr + "') and strftime('%Y%m%d',value)"
					+ " <= strftime('%Y%m%d',"
					+ "'" + vEndStr + "') and key ==10)order by nid ";

		}
		// Checked last so it replaces whatever query the branches above built.
		if (pStartDate == null && pEndDate == null) {
			sql = "select * from " + TABLE_NAME + " order by nid ";
		}
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 根据关键字获取日程
	 * 
	 * @param keyWrods
	 * @return
	 */
	public List<EventEntity> getAgendaByKeyWords(String keyWrods) {
		// The keyword is bound as a parameter and wrapped in %, so only key 1 values containing it
		// match; % or _ inside the keyword still act as LIKE wildcards, and a null keyword becomes
		// the text "null".
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		String sql = "select * from " + TABLE_NAME + " where nid in("
				+ "select nid from " + TABLE_NAME
				+ " where key=1 and value like ?)"
				+ "order by nid ";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql);
			Cursor vCursor = vDb.rawQuery(sql,
					new String[] { "%" + keyWrods + "%" });
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 获取最大的nid用来插入
	 * 
	 * @return
	 */
	public int MaxNid() {
		// Returns the highest nid, or 0 when the query fails; on an empty table max(nid) is NULL,
		// and the first nid InsertAgenda uses is one more than what getInt reads for that NULL.
		SQLiteDatabase vDb = null;
		int maxId = 0;
		String sql = "select max(nid) as nid from " + TABLE_NAME;
		try {
			// When called from InsertAgenda the writer is already held; if the helper returns one
			// object for both kinds, close(false) sees mReader equal to mWriter and leaves it open
			// under the running transaction.
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql, null);
			if ((vCursor != null) && (vCursor.getCount() >= 1)) {
				if (vCursor.moveToFirst()) {
					maxId = vCursor.getInt(vCursor.getColumnIndex("nid"));
				}
			}
			if (vCursor != null) {
				vCursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return maxId;
	}

	/**
	 * 获取事件的key
	 */
	private List<Integer> getKey(int pNid) {
		// Lists the key values stored for pNid, or null when there are none or the query fails;
		// modifyAgendaForOneDay treats both as an event with no existing rows.
		SQLiteDatabase vDb = null;
		List<Integer> vKey = new ArrayList<Integer>();
		String sql = "select key from " + TABLE_NAME + " where nid='" + pNid
				+ "'";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql, null);
			if ((vCursor != null) && (vCursor.getCount() >= 1)) {
				while (vCursor.moveToNext()) {
					vKey.add(Integer.valueOf(vCursor.getInt(vCursor
							.getColumnIndex("key"))));
				}
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}

		return vKey;
	}

	/**
	 * 保存上传云端
	 * 
	 * @param pInfo
	 */
	public void SaveCloudInfo(ArchiveInfo pInfo) {
		// Upserts an archive record keyed by archive_path, always setting back_id to -1; a null
		// pInfo does nothing. The existence check runs before the write lock is taken.
		if (pInfo != null) {
			StringBuilder sql = null;
			Object[] args = null;
			if (!CloudInfoIsExist(pInfo)) {
				sql = new StringBuilder("insert into '").append(
						TBALE_ARCHIVE_NAME).append(
						"'(back_id,create_time,archive_date,archive_flag,"
								+ "description,archive_path,Is_cloud_backup,"
								+ "size,is_synchro)values (-1,");
				sql.append("?,?,?,?,?,?,?,?) ;");
				args = new Object[] { String.valueOf(pInfo.mCreateTime),
						String.valueOf(pInfo.mArchiveTime), pInfo.mFlag,
						String.valueOf(pInfo.mDescription),
						String.valueOf(pInfo.mPath),
						String.valueOf(pInfo.mCloudPath), pInfo.mSize,
						pInfo.mIsSyn };
			} else {
				sql = new StringBuilder("update '").append(TBALE_ARCHIVE_NAME);
				sql.append("' set back_id=-1,create_");
				sql.append("time=?,");
				sql.append("archive_date= ?,");
				sql.append("archive_flag= ?,");
				sql.append("description=?,");
				sql.append(" archive_path=?,");
				sql.append("Is_cloud_backup=?,");
				sql.append("size=?,");
				sql.append("is_synchro=?");
				sql.append(" where archive_path=?;");
				args = new Object[] { String.valueOf(pInfo.mCreateTime),
						String.valueOf(pInfo.mArchiveTime), pInfo.mFlag,
						String.valueOf(pInfo.mDescription),
						String.valueOf(pInfo.mPath),
						String.valueOf(pInfo.mCloudPath),
						String.valueOf(pInfo.mSize), pInfo.mIsSyn,
						String.valueOf(pInfo.mPath) };
			}
			SQLiteDatabase vDb = null;
			try {
				vDb = mDbRC.getOpenDataBase(true);
				synchronized (mWriteLock) {
					vDb.execSQL(sql.toString(), args);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (vDb != null) {
					mDbRC.close(true);
				}
			}
		}
	}

	/**
	 * 获取备份是否存在
	 * 
	 * @param pInfo
	 * @return
	 */
	public boolean CloudInfoIsExist(ArchiveInfo pInfo) {
		// True only when the first row with pInfo's path has a nonzero archive_id; no row, an
		// archive_id of 0 or a query failure give false. pInfo must be non-null.
		SQLiteDatabase vDb = null;
		int id = 0;
		String sql = "select * from '" + TBALE_ARCHIVE_NAME
				+ "' where archive_path=?";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql,
					new String[] { String.valueOf(pInfo.mPath) });
			if ((vCursor != null) && (vCursor.getCount() >= 1)) {
				if (vCursor.moveToFirst()) {
					id = vCursor.getInt(vCursor
							.getColumnIndex("archive_id"));
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		if (id != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查找上传成功的内容
	 */
	public List<ArchiveInfo> getUpLoaded(Date pStart, Date pEnd) {
		// Archive records whose archive_date day is within pStart to pEnd and whose
		// Is_cloud_backup is not empty. A NULL Is_cloud_backup fails both != '' here and = '' in
		// deleteErrorUpLoadFile, so such rows are neither listed nor deleted by this pair.
		SQLiteDatabase vDb = null;
		List<ArchiveInfo> vArchiveInfo = null;
		String vStartStr = DateUtil.formatDatetime(pStart);
		String vEndStr = DateUtil.formatDatetime(pEnd);
		try {
			vDb = mDbRC.getOpenDataBase(false);
			String sql = "select * from " + TBALE_ARCHIVE_NAME
					+ " where strftime('%Y%m%d',archive_date) >= strftime('%Y%m%d',"
					+ "'" + vStartStr + "')and strftime('%Y%m%d',"
					+ "archive_date) <= strftime('%Y%m%d',"
					+ "'" + vEndStr + "') and Is_cloud_backup !=''";
			Cursor vCursor = vDb.rawQuery(sql, null);
			vArchiveInfo = archiveCursor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vArchiveInfo;
	}

	/**
	 * 删除错误的备份文件
	 * 
	 * @param pStart
	 * @param pEnd
	 */
	public void deleteErrorUpLoadFile(Date pStart, Date pEnd) {
		// Deletes, within the same day range, the archive records whose Is_cloud_backup is an
		// empty string; only rows go, no files are removed.
		String vStartStr = DateUtil.formatDatetime(pStart);
		String vEndStr = DateUtil.formatDatetime(pEnd);
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(true);
			String sql = "delete  from " + TBALE_ARCHIVE_NAME
					+ " where strftime('%Y%m%d',archive_date) >= strftime('%Y%m%d',"
					+ "'" + vStartStr + "')and strftime('%Y%m%d',"
					+ "archive_date) <= strftime('%Y%m%d',"
					+ "'" + vEndStr + "') and Is_cloud_backup =''";
			synchronized (mWriteLock) {
				vDb.execSQL(sql);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
	}

	/**
	 * 查找上传失败的文件,就是Is_cloud_backup为空的
	 * 
	 * @return
	 */
	public List<ArchiveInfo> getupLoadHaveInfo() {
		// Lists records with an empty Is_cloud_backup across all dates; exceptions are caught
		// without printing and give null.
		List<ArchiveInfo> list = null;
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TBALE_ARCHIVE_NAME
					+ "' where Is_cloud_backup=''";
			Cursor vCursor = vDb.rawQuery(sql, null);
			if (vCursor == null || vCursor.getCount() < 1) {
				return null;
			}
			list = archiveCursor(vCursor);
		} catch (Exception e) {
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return list;
	}

	/**
	 * 组装arhchivieInfo
	 * 
	 * @param pCursor
	 * @return
	 */
	private List<ArchiveInfo> archiveCursor(Cursor pCursor) {
		// Maps each archive row to an ArchiveInfo, with Is_cloud_backup going into mCloudPath;
		// null for an empty cursor.
		List<ArchiveInfo> vArchiveInfo = null;
		if ((pCursor != null) && (pCursor.getCount() >= 1)) {
			vArchiveInfo = new ArrayList<ArchiveInfo>();
			while (pCursor.moveToNext()) {
				ArchiveInfo info = new ArchiveInfo();
				info.mArchiveId = (pCursor.getInt(pCursor
						.getColumnIndex("archive_id")));
				info.mBackId = (pCursor.getInt(pCursor
						.getColumnIndex("back_id")));
				info.mCreateTime = (pCursor.getString(pCursor
						.getColumnIndex("create_time")));
				info.mArchiveTime = (pCursor.getString(pCursor
						.getColumnIndex("archive_date")));
				info.mFlag = (pCursor.getInt(pCursor
						.getColumnIndex("archive_flag")));
				info.mDescription = (pCursor.getString(pCursor
						.getColumnIndex("description")));
				info.mPath = (pCursor.getString(pCursor
						.getColumnIndex("archive_path")));
				info.mCloudPath = (pCursor.getString(pCursor
						.getColumnIndex("Is_cloud_backup")));
				info.mIsSyn = (pCursor.getInt(pCursor
						.getColumnIndex("is_synchro")));
				info.mSize = (pCursor.getLong(pCursor
						.getColumnIndex("size")));
				vArchiveInfo.add(info);
			}
		}
		return vArchiveInfo;
	}

	/**
	 * 更新已经存在的文件
	 * 
	 * @param pInfo
	 */
	public void updateHaveInfo(ArchiveInfo pInfo) {
		// Rewrites the record whose archive_path equals pInfo.mPath, leaving back_id as stored,
		// unlike the update branch of SaveCloudInfo; a path with no record updates nothing.
		if (pInfo != null) {
			SQLiteDatabase vDb = null;
			try {
				vDb = mDbRC.getOpenDataBase(true);
				StringBuilder sql = new StringBuilder("update '").append(
						TBALE_ARCHIVE_NAME).append("' set create_");
				sql.append("time=?,");
				sql.append("archive_date= ?,");
				sql.append("archive_flag= ?,");
				sql.append("description=?,");
				sql.append(" archive_path=?,");
				sql.append("Is_cloud_backup=?,");
				sql.append("size=?,");
				sql.append("is_synchro=?");
				sql.append(" where archive_path=?;");
				Object[] args = new Object[] {
						String.valueOf(pInfo.mCreateTime),
						String.valueOf(pInfo.mArchiveTime), pInfo.mFlag,
						String.valueOf(pInfo.mDescription),
						String.valueOf(pInfo.mPath),
						String.valueOf(pInfo.mCloudPath), pInfo.mSize,
						pInfo.mIsSyn, String.valueOf(pInfo.mPath) };
				synchronized (mWriteLock) {
					vDb.execSQL(sql.toString(), args);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (vDb != null) {
					mDbRC.close(true);
				}
			}
		}

	}

	/**
	 * 添加结状态信息
	 * 
	 * @param pState
	 */
	public void modifyState(UpLoadState pState) {
		// Upsert keyed by flag. stateIsExist answers true when its query throws, so a failed check
		// leads to an update rather than a second row; the check and the write take the write lock
		// separately.
		if (stateIsExist(pState)) {
			updateState(pState);

		} else {
			insertState(pState);
		}

	}

	/**
	 * 添加上传数据状态
	 * 
	 * @param pState
	 */
	public void insertState(UpLoadState pState) {
		// Values are written into the text of the statement rather than bound. The column is
		// spelled Flag here and flag elsewhere; SQLite column names are case-insensitive, so both
		// name the same column.
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(true);
			StringBuilder sql = new StringBuilder("insert into '")
					.append(TABLE_STATE)
					.append("'(curren_count,all_count,state,Flag)values (");
			sql.append(pState.mCurrenCount).append(", ").append(pState.mCount)
					.append(", ");
			sql.append(pState.mState).append(",").append(pState.mFlag)
					.append(") ;");
			synchronized (mWriteLock) {
				vDb.execSQL(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
	}

	/**
	 * 判断状态数据是否存在
	 * 
	 * @param pState
	 * @return
	 */
	private boolean stateIsExist(UpLoadState pState) {
		// True when at least one row has pState.mFlag, false when none do or the cursor is null,
		// and true on a query exception.
		SQLiteDatabase vDb = null;
		int count = 0;
		String sql = "select * from '" + TABLE_STATE + "' where flag= "
				+ pState.mFlag;
		try {
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql, null);
			if (vCursor == null) {
				return false;
			}
			count = vCursor.getCount();
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		if (count < 1) {
			return false;
		}
		return true;
	}

	/**
	 * 查找当前的状态
	 * 
	 * @return
	 */
	public UpLoadState QueryState(int pFlag) {
		// Null when no row has pFlag or on failure; if several rows share the flag the loop
		// overwrites state each time, so the last row read wins.
		UpLoadState state = null;
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TABLE_STATE + "' where flag="
					+ pFlag;
			Cursor vCursor = vDb.rawQuery(sql, null);
			if (vCursor == null || vCursor.getCount() < 1) {
				return null;
			}
			state = new UpLoadState();
			while (vCursor.moveToNext()) {
				state.mCurrenCount = (vCursor.getInt(vCursor
						.getColumnIndex("curren_count")));
				state.mCount = (vCursor.getInt(vCursor
						.getColumnIndex("all_count")));
				state.mState = (vCursor.getInt(vCursor
						.getColumnIndex("state")));
				state.mFlag = (vCursor.getInt(vCursor
						.getColumnIndex("flag")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return state;
	}

	/**
	 * 更新状态信息
	 * 
	 * @param pState
	 */
	public void updateState(UpLoadState pState) {
		// Sets counts and state on every row with pState.mFlag; no row is created when none match,
		// which is why modifyState inserts in that case.
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(true);
			StringBuilder sql = new StringBuilder("update '")
					.append(TABLE_STATE).append("' set ");
			sql.append("curren_count=").append(pState.mCurrenCount)
					.append(",all_count=").append(pState.mCount).append(",");
			sql.append("state= ").append(pState.mState).append(" ");
			sql.append("where flag =").append(pState.mFlag).append(";");
			synchronized (mWriteLock) {
				vDb.execSQL(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
	}

	/**
	 * 删除状态信息
	 * 
	 * @param pFlag
	 */
	public void deleteState(int pFlag) {
		// Removes every state row for pFlag.
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(true);
			StringBuilder sql = new StringBuilder("delete from '")
					.append(TABLE_STATE).append("' where flag =")
					.append(pFlag);
			synchronized (mWriteLock) {
				vDb.execSQL(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
	}

	/**
	 * 获取Is_synchro==1的已经上传成功的备份文件
	 * 
	 * @return
	 */
	public List<ArchiveInfo> getSyncArchiveInfo() {
		// Records that were uploaded and still have is_synchro 1; updateArichve sets is_synchro to
		// 2, which drops a record from this list.
		List<ArchiveInfo> list = null;
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TBALE_ARCHIVE_NAME
					+ "' where Is_cloud_backup!='' and is_synchro=1";
			Cursor vCursor = vDb.rawQuery(sql, null);
			if (vCursor == null || vCursor.getCount() < 1) {
				return null;
			}
			list = archiveCursor(vCursor);
		} catch (Exception e) {
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return list;
	}

	/**
	 * 获取所有的本机备份
	 * 
	 * @return
	 */
	public List<ArchiveInfo> getAllSyncArchiveInfo() {
		// Every archive record in archive_id order, or null when there are none or the query
		// throws.
		List<ArchiveInfo> list = null;
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TBALE_ARCHIVE_NAME
					+ "' order by archive_id";
			Cursor vCursor = vDb.rawQuery(sql, null);
			if (vCursor == null || vCursor.getCount() < 1) {
				return null;
			}
			list = archiveCursor(vCursor);
		} catch (Exception e) {
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return list;
	}

	/**
	 * 查询收支
	 * 
	 * @param date
	 * @return
	 */
	public List<Bill> AccountsQuery(Date date) {
		// Builds one UNION ALL query whose rows each hold totalin, the sum of key 5 values, and
		// totalout, the sum of key 4 values: row 0 for date's day, row 1 for date's week, then one
		// row per month from the current month back to January of the current year, then one per
		// year for the current year and the four before. IntervalCursor labels rows by position
		// alone, so this order must stay in step with it. Example: run in April it yields 11 rows:
		// day, week, April, March, February, January and five years.
		SQLiteDatabase vDb = null;
		String dateStr = DateUtil.formatDatetime(date);
		List<Bill> agendas = null;
		try {
			List<String> selectionArgs = new ArrayList<String>();
			// The day row embeds dateStr in the text; every later row uses ? placeholders, and
			// each para adds four of them, start, end, start, end, which the argument lists below
			// fill in that same order. A period with no rows for a key sums to NULL.
			String sql = "select(select sum(value) from newcalendar where strftime('%Y%m%d',createtime) = strftime('%Y%m%d',"
					+ "'"
					+ dateStr
					+ "') "
					+ "group by key having (key=5)) "
					+ "as totalin,"
					+

					"(select sum(value) from newcalendar "
					+ "where strftime('%Y%m%d',createtime) = strftime('%Y%m%d',"
					+ "'"
					+ dateStr
					+ "') "
					+ "group by key having (key=4)) "
					+ "as totalout"
					+

					" union all "
					+

					"select(select sum(value) from newcalendar "
					+ "where date(createtime) >= ? and date(createtime) <= ? "
					+ "group by key having (key=5)) "
					+ "as totalin,"
					+

					"(select sum(value) from newcalendar "
					+ "where date(createtime) >= ? and date(createtime) <= ? "
					+ "group by key having (key=4)) " + "as totalout";

			// Two start-end pairs for the week row: the Monday of date's week and
			// DateUtil.getWeekLastDay of that Monday.
			for (int j = 0; j < 2; j++) {
				selectionArgs.add(DateUtil.formatDate(DateUtil
						.getMonday(date)));
				selectionArgs.add(DateUtil.formatDate(DateUtil
						.getWeekLastDay(DateUtil.getMonday(date))));
			}

			String para = " union all "
					+

					"select(select sum(value) from newcalendar where date(createtime) >= ? and date(createtime) <= ? group by key having (key=5)) as totalin,"
					+ "(select sum(value) from newcalendar where date(createtime) >= ? and date(createtime) <= ? group by key having (key=4)) as totalout";

			// 从本月往前逐月统计,直到今年一月
			Calendar cureeDate = null;
			int j = 0;
			boolean isLast = true;
			// Walks month offsets j = 0, -1, -2 and on from the current month, not from date. The
			// current month is added at j = 0; December steps j back and continues, January ends
			// at once, since continue in a do-while still checks isLast. Other months are added as
			// j goes down, and reaching December of the year before stops the loop without adding
			// it. Example in April: j = 0 adds April, -1 March, -2 February, -3 January, and -4
			// lands on December and stops.
			do {
				cureeDate = Calendar.getInstance();
				cureeDate.add(Calendar.MONTH, j);
				int vMonth = cureeDate.get(Calendar.MONTH);
				Date startDate = DateUtil.getFirstDayOfMonth(cureeDate
						.getTime());
				Date endDate = DateUtil.getLastDayOfMonth(cureeDate.getTime());

				if (j == 0) {
					sql = sql + para;
					for (int i = 0; i < 2; i++) {
						selectionArgs.add(DateUtil.formatDate(startDate));
						selectionArgs.add(DateUtil.formatDate(endDate));
					}

					if (vMonth == Calendar.DECEMBER) {
						isLast = true;
						j--;
						continue;
					} else if (vMonth == Calendar.JANUARY) {
						isLast = false;
						continue;
					}
				}

				if (vMonth != Calendar.DECEMBER) {
					if (j != 0) {
						sql = sql + para;
						for (int i = 0; i < 2; i++) {
							selectionArgs.add(DateUtil.formatDate(startDate));
							selectionArgs.add(DateUtil.formatDate(endDate));
						}
					}
					j--;
				} else {
					isLast = false;
				}
			} while (isLast);

			// 最近五年的年度统计
			for (int k = 0; k < 5; k++) {
				// Year rows span January 1 to December 31 of the current year minus k, for k from
				// 0 to 4, again taken from the current clock rather than date.
				Calendar caYear = Calendar.getInstance();
				caYear.add(Calendar.YEAR, -k);
				caYear.set(Calendar.MONTH, Calendar.JANUARY);
				caYear.set(Calendar.DAY_OF_MONTH, 1);
				Date startYear = caYear.getTime();
				caYear.set(Calendar.MONTH, Calendar.DECEMBER);
				caYear.set(Calendar.DAY_OF_MONTH, 31);
				Date endYear = caYear.getTime();
				sql = sql + para;
				for (int i = 0; i < 2; i++) {
					selectionArgs.add(DateUtil.formatDate(startYear));
					selectionArgs.add(DateUtil.formatDate(endYear));
				}

			}

			// The reader is opened only after the whole statement and its arguments are built.
			// Only SQLiteMisuseException and IllegalStateException are caught below, so any other
			// failure propagates to the caller after the finally block releases the handle.
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql + ";",
					selectionArgs.toArray(new String[0]));
			agendas = IntervalCursor(vCursor);
			vCursor.close();
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
			System.gc();
		}
		return agendas;
	}

	/**
	 * 组装游标
	 * 
	 * @param pCursor
	 * @return
	 */
	public List<Bill> IntervalCursor(Cursor pCursor) {
		// Labels rows by position, mirroring AccountsQuery: 0 today, 1 this week, 2 this month,
		// then earlier months down to January, then years. Labels for rows 0 and 1 use the current
		// time, while AccountsQuery takes those ranges from its date argument, so they agree when
		// that date is today.
		List<Bill> agendas = null;
		if ((pCursor != null) && (pCursor.getCount() >= 1)) {
			agendas = new LinkedList<Bill>();
			Calendar curee = Calendar.getInstance();
			Calendar cureeD = null;
			Date stratD = null;
			int month = 0;
			int y = 0;
			boolean bool = true;
			int j = -1;
			while (pCursor.moveToNext()) {
				j++;
				Bill bill = new Bill();
				switch (j) {
				case 0:
					bill.mFlag = 0;
					bill.mTitle = "今天";
					bill.mDate = DateUtil.getDateToStr(curee);
					break;
				case 1:
					bill.mFlag = 1;
					bill.mTitle = "本周";
					stratD = DateUtil.getMonday(curee.getTime());
					bill.mDate = getWeekDate(stratD,
							DateUtil.getWeekLastDay(stratD));
					break;
				case 2:
					bill.mFlag = 2;
					bill.mTitle = "本月";
					bill.mDate = getMonthDate(curee.getTime());
					// bool stays true only when later rows are months; in January AccountsQuery
					// added no earlier month rows, so the next row is already a year.
					bool = (curee.get(Calendar.MONTH) != Calendar.JANUARY);
					y = 2;
					break;
				default:
					// Example in April: rows 3, 4 and 5 go back 1, 2 and 3 months to March,
					// February and January, and January sets y to 5.
					if (bool) {
						cureeD = Calendar.getInstance();
						cureeD.add(Calendar.MONTH, -(j - 2));
						month = cureeD.get(Calendar.MONTH);
						bill.mFlag = 2;
						bill.mTitle = (month + 1) + "月";
						bill.mDate = getMonthDate(cureeD.getTime());
						if (month == Calendar.JANUARY) {
							bool = false;
							y = j;
						}
					} else {
						cureeD = Calendar.getInstance();
						// y is the index of the last month row, so row y + 1 is the current year,
						// y + 2 the year before, and so on; in April row 6 has offset 0 and row 10
						// offset -4.
						cureeD.add(Calendar.YEAR, -(j - y - 1));
						int year = cureeD.get(Calendar.YEAR);
						bill.mFlag = 3;
						bill.mTitle = year + "年";
						bill.mDate = year + ".1——" + year + ".12";
					}
					break;
				}

				// Values are read by column name, so the order of totalin and totalout inside each
				// union row does not matter.
				bill.mInPrice = pCursor.getDouble(pCursor
						.getColumnIndex("totalin"));
				bill.mOutPrice = pCursor.getDouble(pCursor
						.getColumnIndex("totalout"));
				agendas.add(bill);
			}
		}
		return agendas;
	}

	/**
	 * Formats a range as month.day——month.day, adding 1 because Calendar.MONTH counts from 0; a
	 * range from March 4 to March 10 gives "3.4——3.10".
	 */
	private String getWeekDate(Date start, Date end) {
		Calendar st = Calendar.getInstance();
		st.setTime(start);
		Calendar en = Calendar.getInstance();
		en.setTime(end);
		return (st.get(Calendar.MONTH) + 1) + "." + st.get(Calendar.DAY_OF_MONTH)
				+ "——" + (en.get(Calendar.MONTH) + 1) + "."
				+ en.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Formats as year.month with a 1-based, unpadded month, so a March date in year Y gives "Y.3".
	 */
	private String getMonthDate(Date curee) {
		Calendar result = Calendar.getInstance();
		result.setTime(curee);
		return result.get(Calendar.YEAR) + "."
				+ (result.get(Calendar.MONTH) + 1);
	}

	/**
	 * 根据开始时间和结束时间返回一个账单
	 * 
	 * @param start
	 * @param end
	 * @return
	 */

	public List<Bill> WeekTOYear(Date start, Date end, int flag) {
		// Sums key 5 values into totalin and key 4 values into totalout for createtime dates from
		// start to end inclusive, one row per month when flag is 3 and per day otherwise, labelled
		// with the matching strftime format. Each CASE maps the other key to 0.0, so a day with a
		// key 5 row of 100 and a key 4 row of 30 yields one Bill with in 100 and out 30.
		SQLiteDatabase vDb = null;
		String dateStart = DateUtil.formatDate(start);
		String dateEnd = DateUtil.formatDate(end);
		List<Bill> agendas = null;
		try {
			List<String> selectionArgs = new ArrayList<String>();
			String sql = "";
			if (flag == 3) {
				sql = "select strftime('%Y.%m',createtime) as mdate, sum( case when key=4 then 0.0 else value end ) as totalin, sum( case when key=5 then 0.0 else value end ) as totalout from newcalendar"
						+ " where date(createtime) >= ? and date(createtime) <= ? and key in (4,5) group by strftime('%Y-%m',createtime)"
						+ " order by createtime desc";
			} else {
				sql = "select strftime('%Y.%m.%d',createtime) as mdate, sum( case when key=4 then 0.0 else value end ) as totalin, sum( case when key=5 then 0.0 else value end ) as totalout from newcalendar"
						+ " where date(createtime) >= ? and date(createtime) <= ?"
						+ " and key in (4,5) group by strftime('%Y-%m-%d',createtime)"
						+ "order by createtime desc";
			}

			selectionArgs.add(dateStart);
			selectionArgs.add(dateEnd);
			// Logs the statement and each bound argument at error level before running it.
			BrivenoLog.e(sql);
			for (int i = 0; i < selectionArgs.size(); i++) {
				BrivenoLog.e(selectionArgs.get(i));
			}

			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql,
					selectionArgs.toArray(new String[0]));
			agendas = WeekYearCursor(vCursor);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
			System.gc();
		}
		return agendas;

	}

	/**
	 * 将游标组装位周、月、年递弟一个账单List
	 * 
	 * @param pCursor
	 * @return
	 */
	public List<Bill> WeekYearCursor(Cursor pCursor) {
		// Copies mdate, totalin and totalout of each row into a Bill, keeping the query's order;
		// null for an empty cursor.
		List<Bill> agendas = null;
		if ((pCursor != null) && (pCursor.getCount() >= 1)) {
			agendas = new LinkedList<Bill>();
			while (pCursor.moveToNext()) {
				Bill vBill = new Bill();
				vBill.mDate = pCursor
						.getString(pCursor.getColumnIndex("mdate"));
				vBill.mInPrice = pCursor.getDouble(pCursor
						.getColumnIndex("totalin"));
				vBill.mOutPrice = pCursor.getDouble(pCursor
						.getColumnIndex("totalout"));
				agendas.add(vBill);
			}
		}
		return agendas;

	}

	/**
	 * 查询课程表中的条数
	 */
	public int getSyllabusSize() {
		// Row count of the syllabus table; any exception, including a missing table, gives 0.
		int vSize = 0;
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(false);
			String slqStr = "select count(*) from syllabus;";
			Cursor vC = vDb.rawQuery(slqStr, null);
			if (vC.moveToFirst()) {
				vSize = vC.getInt(0);
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vSize;
	}

	/**
	 * 获取课程表的所有行
	 * 
	 * @return
	 */
	public List<Syllabus> getSyllabus() {
		// Unlike most readers here, returns an empty list rather than null when there are no rows
		// or the query fails. Rows come sorted by the time column as stored text.
		List<Syllabus> vSyllabus = new LinkedList<Syllabus>();
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(false);
			String slqStr = "select * from syllabus order by time;";
			Cursor vC = vDb.rawQuery(slqStr, null);
			while (vC.moveToNext()) {
				Syllabus vS = new Syllabus();
				vS._id = vC.getInt(vC.getColumnIndex("_id"));
				vS.time = vC.getString(vC.getColumnIndex("time"));
				vS.monday = vC.getString(vC.getColumnIndex("monday"));
				vS.tuesday = vC.getString(vC.getColumnIndex("tuesday"));
				vS.wednesday = vC.getString(vC.getColumnIndex("wednesday"));
				vS.thursday = vC.getString(vC.getColumnIndex("thursday"));
				vS.friday = vC.getString(vC.getColumnIndex("friday"));
				vS.saturday = vC.getString(vC.getColumnIndex("saturday"));
				vS.sunday = vC.getString(vC.getColumnIndex("sunday"));
				vSyllabus.add(vS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
			System.gc();
		}
		return vSyllabus;
	}

	/**
	 * 插入课程表的行
	 * 
	 * @param pS
	 */
	public void insertSyllabus(Syllabus pS) {
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(true);
			String slqStr = "insert into syllabus (time,monday,tuesday,wednesday,"
					+ "thursday,friday,saturday,sunday) values ("
					+ "?,?,?,?,?,?,?,?)";
			// String.valueOf turns a null cell into the text "null", which getSyllabus later reads
			// back as that text.
			Object[] args = new Object[] { String.valueOf(pS.time),
					String.valueOf(pS.monday), String.valueOf(pS.tuesday),
					String.valueOf(pS.wednesday), String.valueOf(pS.thursday),
					String.valueOf(pS.friday), String.valueOf(pS.saturday),
					String.valueOf(pS.sunday) };
			synchronized (mWriteLock) {
				vDb.execSQL(slqStr, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
			System.gc();
		}
	}

	/**
	 * 删除课程表的所有数据
	 */
	public void deleteSyllabus() {
		// Clears every timetable row in one statement.
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(true);
			String sql = "delete  from syllabus";
			synchronized (mWriteLock) {
				vDb.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}

	}

	/**
	 * 更新某一行
	 * 
	 * @param pS
	 */
	public void updateSy(Syllabus pS) {
		// Overwrites all eight text columns of the row with pS._id; null cells become the text
		// "null" as in insertSyllabus.
		SQLiteDatabase vDb = null;
		try {
			vDb = mDbRC.getOpenDataBase(true);
			String sqlStr = "update syllabus set " + "time = ?, "
					+ "monday = ?, " + "tuesday = ?, " + "wednesday = ?, "
					+ "thursday = ?, " + "friday = ?, " + "saturday = ?, "
					+ "sunday = ? " + "where _id = ?;";
			Object[] args = new Object[] { String.valueOf(pS.time),
					String.valueOf(pS.monday), String.valueOf(pS.tuesday),
					String.valueOf(pS.wednesday), String.valueOf(pS.thursday),
					String.valueOf(pS.friday), String.valueOf(pS.saturday),
					String.valueOf(pS.sunday), pS._id };
			synchronized (mWriteLock) {
				vDb.execSQL(sqlStr, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
			System.gc();
		}
	}

	/**
	 * 更新备份信息中的id和是否成功
	 * 
	 * @param pId
	 * @param archiveId
	 * @param isUpdate
	 */
	public void updateArichve(int pId, int archiveId, boolean isUpdate) {
		// Marks an archive record as synced by setting is_synchro to 2, which removes it from
		// getSyncArchiveInfo; with isUpdate it also stores pId as back_id.
		SQLiteDatabase vDb = null;
		try {
			StringBuilder sql = null;
			if (isUpdate) {
				sql = new StringBuilder("update '").append(TBALE_ARCHIVE_NAME)
						.append("' set back_id=").append(pId)
						.append(",is_synchro= 2 where archive_id=")
						.append(archiveId).append(";");
			} else {
				sql = new StringBuilder("update '").append(TBALE_ARCHIVE_NAME)
						.append("' set is_synchro= 2 where archive_id=")
						.append(archiveId).append(";");
			}
			vDb = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				vDb.execSQL(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}

		}

	}

	/**
	 * 获取需要同步的账户信息
	 * 
	 * @return
	 */
	public List<EventEntity> getSyncMoney() {
		// Events that own a key 4 or key 5 row and also a key 17 row with value 1, returned with
		// all their rows.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		StringBuilder sql = new StringBuilder("select * from  ");
		sql.append(TABLE_NAME).append(" where nid in(select nid from ");
		sql.append(TABLE_NAME).append(" where nid in(select nid from ")
				.append(TABLE_NAME);
		sql.append(" where key=4  or key =5) and key=17 and value=1 ) order by nid");
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql.toString());
			Cursor vCursor = vDb.rawQuery(sql.toString(), null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 获取需要同步的日程
	 * 
	 * @return
	 */
	public List<EventEntity> getSyncAdgenda() {
		// Events with a key 17 row of value 1 that own no key 4, 5, 14 or 15 row. With
		// getSyncMoney this splits flagged events into money records and other events, and events
		// with key 14 or 15 but no money key appear in neither list.
		SQLiteDatabase vDb = null;
		List<EventEntity> vData = null;
		StringBuilder sql = new StringBuilder("select * from ");
		sql.append(TABLE_NAME).append(" where nid in(select nid from ");
		sql.append(TABLE_NAME).append(" where nid not in(select nid from ");
		sql.append(TABLE_NAME)
				.append(" where key =4 or key =5 or key =14 or key=15 ) ");
		sql.append("and key =17 and value =1) order by nid");
		try {
			vDb = mDbRC.getOpenDataBase(false);
			BrivenoLog.d("query", sql.toString());
			Cursor vCursor = vDb.rawQuery(sql.toString(), null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 查看备份是否存在
	 * 
	 * @param date
	 * @return true :存在
	 */
	public boolean isExistArchive(String date) {
		// True when the first record with exactly this create_time text has a nonzero archive_id;
		// no match, an archive_id of 0 or a failure give false.
		SQLiteDatabase vDb = null;
		int id = 0;
		String sql = "select * from '" + TBALE_ARCHIVE_NAME
				+ "' where create_time=?";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql,
					new String[] { String.valueOf(date) });
			if (vCursor == null || vCursor.getCount() < 1) {
				return false;
			}
			if (vCursor.moveToFirst()) {
				id = vCursor.getInt(vCursor
						.getColumnIndex("archive_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		if (id != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 同步时插入备份信息
	 * 
	 * @param pInfo
	 */
	public void InsertSyncArchiveInfo(ArchiveInfo pInfo) {
		// Inserts without an existence check and, unlike SaveCloudInfo, keeps pInfo.mBackId;
		// isExistArchive on create_time is the matching lookup.
		SQLiteDatabase vDb = null;
		try {
			StringBuilder sql = new StringBuilder("insert into '")
					.append(TBALE_ARCHIVE_NAME)
					.append("'(back_id,create_time,archive_date,archive_flag,description");
			sql.append(",archive_path,Is_cloud_backup,size,is_synchro)values (");
			sql.append("?,?,?,?,?,?,?,?,?) ;");
			Object[] args = new Object[] { pInfo.mBackId,
					String.valueOf(pInfo.mCreateTime),
					String.valueOf(pInfo.mArchiveTime), pInfo.mFlag,
					String.valueOf(pInfo.mDescription),
					String.valueOf(pInfo.mPath),
					String.valueOf(pInfo.mCloudPath), pInfo.mSize,
					pInfo.mIsSyn };
			vDb = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				vDb.execSQL(sql.toString(), args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
	}

	/**
	 * 查看日程或账号是否存在
	 * 
	 * @param date
	 * @return true :存在
	 */
	public boolean isExistMoenyOrAdagenda(String date) {
		// Matches the createtime text exactly, so the value must be in the same format as stored;
		// a first matching nid of 0 counts as absent.
		SQLiteDatabase vDb = null;
		int id = 0;
		String sql = "select * from '" + TABLE_NAME
				+ "' where createtime=?";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql,
					new String[] { String.valueOf(date) });
			if (vCursor == null || vCursor.getCount() < 1) {
				return false;
			}
			if (vCursor.moveToFirst()) {
				id = vCursor.getInt(vCursor
						.getColumnIndex("nid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		if (id != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 同步插入账号和日程信息
	 * @param pEvent
	 */
	public void InsertSyncMoenyOrAdagenda(EventEntity pEvent) {
		// A new local nid is assigned and the return value dropped; the event keeps its own
		// createtime, which is what isExistMoenyOrAdagenda matches on.
		InsertAgenda(pEvent);
	}

	
	
	/**
	 * 读取旧表中的日程
	 * 
	 * @return 日程集合
	 */
	public List<EventAgenda> getOldAdagendaInfo() {
		// Reads only legacy rows with flag 1, earliest displayDatetime first; a row with a NULL
		// hasAlarm throws in fetchAgendasFromCursor and the catch here returns null.
		SQLiteDatabase vDb = null;
		List<EventAgenda> vData = null;
		String sql = "select * from " + OLD_TABLE_NAME
				+ " where flag = 1 order by displayDatetime asc;";
		try {
			BrivenoLog.d("query", sql);
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = fetchAgendasFromCursor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 保存收藏的礼品
	 * 
	 * @param tpl
	 */
	public void InsertCollectionLiPin(LiPinInfo tpl) {
		// user_title is stored in the title column and read back into user_title by
		// collectionLipinCursor; nothing here prevents duplicates, and isExistLiPin looks up the
		// same picurl key.
		SQLiteDatabase vDb = null;

		try {
			StringBuilder sql = new StringBuilder("insert into '")
					.append(TABLE_LIPIN_NAME)
					.append("'(title,base_price,free_price,url,type,picurl,flag)values (");
			sql.append("?,?,?,?,?,?,?) ;");
			Object[] args = new Object[] { String.valueOf(tpl.user_title),
					String.valueOf(tpl.base_price),
					String.valueOf(tpl.free_price), String.valueOf(tpl.url),
					tpl.type, String.valueOf(tpl.picurl), tpl.flag };
			vDb = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				vDb.execSQL(sql.toString(), args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param pInfo
	 */
	public void DeleteCollectionLiPin(LiPinInfo pInfo) {
		// picurl serves as the identity of a collected item: every row with that picurl is
		// removed.
		SQLiteDatabase vDb = null;
		try {
			StringBuilder sql = new StringBuilder("delete  from '")
					.append(TABLE_LIPIN_NAME).append("' where ");
			sql.append("picurl=?");
			vDb = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				vDb.execSQL(sql.toString(),
						new Object[] { String.valueOf(pInfo.picurl) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(true);
			}
		}
	}

	/**
	 * 查找收藏的礼品
	 * 
	 * @param flag
	 * @return
	 */
	public List<LiPinInfo> getCollectionLipin(int flag) {
		// flag is concatenated as a number; rows come sorted by type, and the list is null when
		// none match.
		SQLiteDatabase vDb = null;
		List<LiPinInfo> vData = null;
		String sql = "select * from '" + TABLE_LIPIN_NAME
				+ "' where flag =" + flag + " order by type asc;";
		try {
			BrivenoLog.d("query", sql);
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql, null);
			vData = collectionLipinCursor(vCursor);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		return vData;
	}

	/**
	 * 是否已经收藏了该物品
	 * 
	 * @param pInfo
	 * @return
	 */
	public boolean isExistLiPin(LiPinInfo pInfo) {
		// Looks up by picurl, the same column DeleteCollectionLiPin uses; an id of 0 counts as
		// absent and a query failure gives false.
		SQLiteDatabase vDb = null;
		int id = 0;
		String sql = "select * from '" + TABLE_LIPIN_NAME
				+ "' where picurl=?";
		try {
			vDb = mDbRC.getOpenDataBase(false);
			Cursor vCursor = vDb.rawQuery(sql,
					new String[] { String.valueOf(pInfo.picurl) });
			if (vCursor == null || vCursor.getCount() < 1) {
				return false;
			}
			if (vCursor.moveToFirst()) {
				id = vCursor.getInt(vCursor
						.getColumnIndex("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vDb != null) {
				mDbRC.close(false);
			}
		}
		if (id != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 组装收藏的礼品到集合
	 * 
	 * @param pCursor
	 * @return
	 */
	private List<LiPinInfo> collectionLipinCursor(Cursor pCursor) {
		// The flag column is not copied into the objects; getCollectionLipin has already selected
		// by it.
		List<LiPinInfo> lipin = null;
		if ((pCursor != null) && (pCursor.getCount() >= 1)) {
			lipin = new LinkedList<LiPinInfo>();
			while (pCursor.moveToNext()) {
				LiPinInfo rtl = new LiPinInfo();
				rtl.id = pCursor.getInt(pCursor.getColumnIndex("id"));
				rtl.user_title = pCursor.getString(pCursor
						.getColumnIndex("title"));
				rtl.base_price = pCursor.getString(pCursor
						.getColumnIndex("base_price"));
				rtl.free_price = pCursor.getString(pCursor
						.getColumnIndex("free_price"));
				rtl.url = pCursor.getString(pCursor.getColumnIndex("url"));
				rtl.picurl = pCursor.getString(pCursor
						.getColumnIndex("picurl"));
				rtl.type = pCursor.getInt(pCursor.getColumnIndex("type"));
				lipin.add(rtl);
			}
		}
		return lipin;
	}

	/**
	 * 填充日程事件
	 * 
	 * @param pCursor
	 * @return
	 */
	private List<EventAgenda> fetchAgendasFromCursor(Cursor pCursor) {
		// Copies each legacy row into an EventAgenda through its setters, turning the phones text
		// into a map with getPhonesFromStr.
		List<EventAgenda> agendas = null;
		if ((pCursor != null) && (pCursor.getCount() >= 1)) {
			agendas = new LinkedList<EventAgenda>();
			while (pCursor.moveToNext()) {
				EventAgenda agenda = new EventAgenda();
				agenda.setFlag(pCursor.getInt(pCursor.getColumnIndex("flag")));
				agenda.setTitle(pCursor.getString(pCursor
						.getColumnIndex("title")));
				agenda.setDescription(pCursor.getString(pCursor
						.getColumnIndex("description")));
				agenda.setEventLocation(pCursor.getString(pCursor
						.getColumnIndex("eventLocation")));
				agenda.setDtstart(pCursor.getString(pCursor
						.getColumnIndex("dtstart")));
				agenda.setDtend(pCursor.getString(pCursor
						.getColumnIndex("dtend")));
				agenda.setAllDay(pCursor.getString(pCursor
						.getColumnIndex("allDay")));
				// hasAlarm is true only for the text "1"; a NULL column makes equals throw, which
				// ends the whole read.
				agenda.setHasAlarm(pCursor.getString(
						pCursor.getColumnIndex("hasAlarm")).equals("1"));
				agenda.setMinutes(pCursor.getInt(pCursor
						.getColumnIndex("minutes")));
				agenda.setType(pCursor.getInt(pCursor
						.getColumnIndex("agendaType")));
				agenda.setPath(pCursor.getString(pCursor
						.getColumnIndex("path")));
				agenda.setDateTime(pCursor.getString(pCursor
						.getColumnIndex("createDatetime")));
				agenda.setId(pCursor.getInt(pCursor.getColumnIndex("id")));
				agenda.setDisplayDatetime(pCursor.getString(pCursor
						.getColumnIndex("displayDatetime")));
				agenda.setPhones(getPhonesFromStr(pCursor
						.getString(pCursor.getColumnIndex("phones"))));
				agenda.setMoneyIn(pCursor.getDouble(pCursor
						.getColumnIndex("moneyin")));
				agenda.setMoneyOut(pCursor.getDouble(pCursor
						.getColumnIndex("moneyout")));
				agenda.setMoneyDesc(pCursor.getString(pCursor
						.getColumnIndex("moneydesc")));
				agendas.add(agenda);
			}
		}
		return agendas;
	}

	/**
	 * 将电话的字符串还原成map
	 * 
	 * @param str
	 * @return
	 */
	private Map<String, String> getPhonesFromStr(String str) {
		// Parses text shaped like a map's toString, "{k=v, k=v}": the outer characters are
		// dropped, items split on commas and each item on "=". Example: "{111=x, 222=null}" gives
		// 111 mapped to "x" and 222 to null. Empty text or text under 3 characters gives null.
		Map<String, String> map = null;
		if (TextUtils.isEmpty(str)) {
			return map;
		}
		map = new HashMap<String, String>();

		int len = str.length();
		if (len < 3) {
			return null;
		}

		// Items with no "=" or more than one are skipped, and a comma inside a name splits the
		// item. A body made only of commas, such as "{,}", splits into no items and returns null.
		String[] items = str.substring(1, len - 1).split(",");
		if (items.length < 1) {
			return null;
		}

		for (String item : items) {
			String[] itemVals = item.trim().split("=");
			if (itemVals.length == 2) {
				String phone = itemVals[0].trim();
				String contactName = itemVals[1].trim();
				if (contactName.equalsIgnoreCase("null")) {
					contactName = null;
				}
				map.put(phone, contactName);
			}
		}
		return map;

	}

	/**
	 * A reference-counted, shared reader and writer. Every getOpenDataBase must be matched by one
	 * close with the same flag, and a handle is closed when its count reaches zero, unless the
	 * other kind still holds the same object. While
	 * mUpdateDb is set, both kinds return mUpdateDb and close does nothing, leaving the counts as
	 * they are.
	 */
	private static class DbRefreshCount {
		/**
		 * Helper for the "calendar" database; mWriter and mReader cache the current handles, and
		 * the two counts track how many callers hold each kind.
		 */
		DBHelper mDb = null;
		SQLiteDatabase mWriter = null;
		SQLiteDatabase mReader = null;
		int mWriterCount = 0;
		int mReaderCount = 0;
		/**
		 * Guards only the counts and cached handles; statements run outside it, and mWriteLock
		 * orders the writes.
		 */
		final byte[] mLock = new byte[0];

		public DbRefreshCount() {
			mDb = DBHelper.getInstance(AppStoreApplication.getInstance(),
					"calendar");
		}

		/**
		 * @param isWriter
		 *            True---打开写数据库,False---打开读的数据库
		 * @return
		 */
		public SQLiteDatabase getOpenDataBase(boolean isWriter) {
			// An open returns the cached handle of that kind, replacing one that was closed
			// elsewhere; while mUpdateDb is set it returns that instead of asking the helper.
			if (isWriter) {
				synchronized (mLock) {
					// A handle closed outside this counter is dropped so a fresh one is fetched
					// rather than a closed one returned.
					if (mWriter != null && !mWriter.isOpen()) {
						mWriter = null;
					}
					if (mWriter == null && mUpdateDb == null) {
						mWriter = mDb.getWritableDatabase();

					} else if (mUpdateDb != null) {
						mWriter = mUpdateDb;

					}
					mWriterCount++;
				}
				return mWriter;
			} else {
				synchronized (mLock) {
					if (mReader != null && !mReader.isOpen()) {
						mReader = null;
					}
					if (mReader == null && mUpdateDb == null) {
						mReader = mDb.getReadableDatabase();

					} else if (mUpdateDb != null) {

						mReader = mUpdateDb;
					}
					mReaderCount++;
				}
				return mReader;
			}
		}

		public void close(boolean isWriter) {
			if (mUpdateDb == null) {
				if (isWriter) {
					synchronized (mLock) {
						mWriterCount--;
						if (mWriterCount < 1) {
							mWriterCount = 0;
							// isOpen is called on mWriter before the identity check, so the cached
							// writer must still be set when its count drops to zero.
							if (mWriter.isOpen() && mWriter != mReader) {
								mWriter.close();
							}
							// Cleared even when it stays open because the reader shares it, so the
							// next writer request asks the helper again.
							mWriter = null;
						}
					}
				} else {
					synchronized (mLock) {
						mReaderCount--;
						if (mReaderCount < 1) {
							mReaderCount = 0;
							if (mReader.isOpen() && mReader != mWriter) {
								mReader.close();
							}
							mReader = null;
						}
					}
				}
			}
		}
	}

}
