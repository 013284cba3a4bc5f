/*
 * Stores and queries a calendar app's data in SQLite: agenda and money entries, backup archive
 * records, upload progress, a timetable, saved gift items and an older agenda table. Agenda
 * entries live in one table as key–value rows that share an nid. They are written by reflection
 * over the annotated fields of EventEntity and rebuilt by AgendaFormCurcor. Methods that touch the
 * database borrow a handle from the shared DbRefreshCount and return it with close, passing true
 * for writes and false for reads; writes also hold mWriteLock. Failures are mostly caught inside
 * each method and turned into null, false, -1 or no action rather than thrown.
 */
package com.briveno.calendar.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.briveno.calendar.business.E_Key;
import com.briveno.calendar.business.EventFieldType;
import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.entity.Syllabus;
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.LoggUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Instances carry only table names. The handle override, the open counter and the write lock are
 * static, so every instance shares them.
 */
public class DataBaseUtil {
	/**
	 * Shared by all instances; hands out the reader and writer handles and counts how many
	 * borrowers of each are still open.
	 */
	private static final DbRefreshCount mDbRC = new DbRefreshCount();
	/**
	 * When non-null, DbRefreshCount returns this handle for both reads and writes and never closes
	 * it. Each getInstance call overwrites it, so passing null switches every instance back to the
	 * helper's own handles.
	 */
	public static SQLiteDatabase mUpdateDb = null;
	/**
	 * Agenda table: one row per stored field, with columns nid, createtime, modifytime, key and
	 * value after a leading column that inserts fill with NULL.
	 */
	private String TABLE_NAME ="newcalendar";
	private String TBALE_ARCHIVE_NAME="calendar_archive";
	/**
	 * Held around every write statement or transaction so that two writers in this process never
	 * interleave; reads do not take it.
	 */
	private static final byte[] mWriteLock = new byte[0];
	private String TABLE_LIPIN_NAME = "collection_lipin";
	private String TABLE_STATE = "upload_state";
	/**
	 * Older layout with one column per field, read only by getOldAdagendaInfo.
	 */
	private String OLD_TABLE_NAME = "calendar";
	
	/**
	 * Private; callers go through getInstance.
	 */
	private DataBaseUtil(SQLiteDatabase db) {
		mUpdateDb = db;
	}
	
	/**
	 * Returns a new instance on each call, but the db argument lands in the static mUpdateDb and
	 * so changes which handle every instance uses.
	 */
	public static DataBaseUtil getInstance(SQLiteDatabase db) {
		return new DataBaseUtil(db);
	}

	/**
	 * 插入日程
	 * @param pEvent
	 */
	public int InsertAgenda(EventEntity pEvent){
		// Writes one entity as one row per annotated field, all under the same new nid, and
		// returns that nid, or -1 on any failure. Fields that are null or whose value prints as
		// "0", "0.0" or empty are not stored, so reading the entity back leaves them at their
		// defaults. Example: with MaxNid at 7, an entity with only a title and a remind time
		// becomes two rows with nid 8, one for each of those two keys.
		SQLiteDatabase db = null;
		int nid;
		// The two %d slots get nid and key through String.format; the two times and the value are
		// bound as text.
		String sql ="insert into " + TABLE_NAME + " values(NULL,%d,?,?,%d,?)";
		try {
			db = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				// Taken inside the lock so that two concurrent inserts cannot both read the same
				// maximum and share an nid. MaxNid borrows a reader handle of its own, which is
				// counted separately from the writer.
				nid = MaxNid() +1;
				// All rows of the entity commit together. If any statement throws, endTransaction
				// runs without setTransactionSuccessful and rolls them all back.
				db.beginTransaction();
				try {
				Field[] fields = pEvent.getClass().getDeclaredFields();
				LoggUtils.info("插入日程集合数量="+fields.length);
				for(Field f : fields)
				{
					if(f.getAnnotations().length >0)
					{
						// Only the first annotation is read, so an annotated field must carry
						// EventFieldType first; any other annotation there makes the cast throw
						// and fails the whole insert.
						EventFieldType t = (EventFieldType)f.getAnnotations()[0];
						Object obj = f.get(pEvent);
						if(obj == null ||obj.toString().equals("0") ||obj.toString().equals("0.0") || obj.toString().equals("")) continue;
						
						String value = obj.toString();
						// The number of the field's E_Key goes into the key column, and
						// AgendaFormCurcor maps it back to a field from there.
						int key = t.FieldType().number;
						LoggUtils.info("注解Key+Value="+key+";"+value);
						db.execSQL(String.format(sql, nid, key), new Object[]{String.valueOf(pEvent.CreateTime), String.valueOf(pEvent.ModifyTime), value});
						LoggUtils.info("insert="+String.format(sql, nid, key)+";"+pEvent.CreateTime+";"+pEvent.ModifyTime+";"+value);
					}
				}
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached after a rollback, so -1 means no row of the entity was kept.
			nid = -1;
		}finally{
			if(db != null)
				mDbRC.close(true);
		}
		return nid;
	}
	
	/**
	 * 批量插入
	 * @param pEvents
	 * @return
	 */
    public boolean InsertAgendas(List<EventEntity> pEvents){
		// Uses the same row layout as InsertAgenda for a whole list in one transaction: either
		// every entity is stored, or on an exception none is and false is returned. Consecutive
		// nids are handed out from MaxNid()+1 in list order; with MaxNid at 7, three entities get
		// 8, 9 and 10.
		SQLiteDatabase db = null;
		int nid;
		boolean flag = true;
		String sql ="insert into " + TABLE_NAME + " values(NULL,%d,?,?,%d,?)";
		try {
			db = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				long ttt = System.currentTimeMillis();
				nid = MaxNid() +1;
				db.beginTransaction();
				try {
				for (int i=0;i<pEvents.size();i++) {
					EventEntity ee = pEvents.get(i);
					Field[] fields = ee.getClass().getDeclaredFields();
					for(Field f : fields)
					{
						if(f.getAnnotations().length >0)
						{
							EventFieldType t = (EventFieldType)f.getAnnotations()[0];
							Object obj = f.get(ee);
							if(obj == null ||obj.toString().equals("0") ||
									obj.toString().equals("0.0") || obj.toString().equals("")) continue;
							String value = obj.toString();
							int key = t.FieldType().number;
							db.execSQL(String.format(sql, nid, key), new Object[]{String.valueOf(ee.CreateTime),
									String.valueOf(ee.ModifyTime), value});
						}
					}
					// Advanced for every entity, even one whose fields were all skipped, so an
					// all-default entity leaves its nid unused.
					nid++;
				}
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				ttt = System.currentTimeMillis() - ttt;
				System.out.println("InsertAgendas 消耗时间："+ttt+"s");
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag= false;
		}finally{
			if(db != null)
				mDbRC.close(true);
		}
		return flag;
	}
	
	/**
	 * 删除日程
	 * @param pEvent
	 * @param pFlag true 删除图片
	 * @return
	 */
	public boolean deleteAgenda(EventEntity pEvent,boolean pFlag){
		// Removes every row of the entity's nid. num stays -1 only when the delete threw, so a nid
		// with no rows still returns true. When pFlag is set, the file at pEvent.Path is deleted
		// after the handle is released, and the result of that delete is ignored.
		SQLiteDatabase db = null;
		int num = -1;
		try {
		    db = mDbRC.getOpenDataBase(true);
		    synchronized (mWriteLock) {
				num = db.delete(TABLE_NAME, "nid='" + pEvent.Id + "'", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(true);
		}
		if (num == -1) {
			return false;
		}
		if (pFlag) {
			File vFile = new File(pEvent.Path);
			vFile.delete();
		}
		return true;
	}
	
	/**
	 * 获取生日日程
	 * @return
	 */
	public List<EventEntity> getBirthdayOJ(){
		List<EventEntity> vData = null;
		SQLiteDatabase db = null;
		// Picks the entries that have a key 14 or key 15 row with value 1, then returns every row
		// of those nids.
		String sql = "select * from newcalendar where nid in (select nid from (select nid,value from newcalendar where key = 14 or key = 15) where value = 1)";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	public List<EventEntity> getEventByDateTime(Date pDate){
		List<EventEntity> vData = null;
		SQLiteDatabase db = null;
		String vdateStr = DateUtil.formatDatetime(pDate);
		String s = "select * from " + TABLE_NAME +" where strftime('%Y%m',modifytime) = strftime('%Y%m','"
		+ vdateStr + "') order by nid ";
		// Matches entries whose key 10 value has the same hour and minute as pDate, whatever the
		// date part.
		String sql = "select * from newcalendar where nid in (select nid from (select nid,value from newcalendar where key = 10) where strftime('%H:%M',value) = strftime('%H:%M','"+vdateStr+"'))";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	
	/**
	 * 按月获取日程记录
	 * @param pDate
	 * @return
	 */
	public List<EventEntity> getAgendaForMonth(Date pDate){
		// The month is matched on createtime, so an entry belongs to the month it was created in,
		// not the month its key 10 time falls in.
		List<EventEntity> vData = null;
		SQLiteDatabase db = null;
		String vdateStr = DateUtil.formatDatetime(pDate);
		String sql = "select * from "+ TABLE_NAME + " where strftime('%Y-%m',createtime) = strftime('%Y-%m','" +vdateStr+"') order by nid ";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}

	/**
	 * 获取所有日程记录
	 * @return
	 */
	public List<EventEntity> getAgendaForAll(){
		List<EventEntity> vData = null;
		SQLiteDatabase db = null;
		// Ordering by nid is what lets AgendaFormCurcor group the rows into entities.
		String sql = "select * from "+ TABLE_NAME + " order by nid ";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	/**
	 * 指定日期下的日程
	 * @param pDate 日期
	 * @param pFlag 1 全部日程，其他 仅收支记录
	 * @return 
	 */
	public List<EventEntity> getAgendaForDay(Date pDate,final int pFlag){
		List<EventEntity> vData = null;
		SQLiteDatabase db = null;
		String vdateStr = DateUtil.formatDatetime(pDate);
		String sql = "";
		// pFlag 1 takes every entry created that day, in nid order. Any other value keeps only
		// entries that have a key 4 or key 5 row, newest nid first.
		if(pFlag == 1)
		   sql = "select * from "+ TABLE_NAME + " where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','"+vdateStr+"') order by nid ";
		else
		   sql = "select * from "+ TABLE_NAME + " where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','"+vdateStr+"') and  nid in (select nid from newcalendar where key in(4,5) group by nid) order by nid desc";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	
	/**
	 * 根据id获取记录
	 * @return
	 */
	public List<EventEntity> getAgendaByNid(int pNid){
		List<EventEntity> vData = null;
		SQLiteDatabase db = null;
		// Gives a list of at most one entity, or null when the nid has no rows.
		String sql = "select * from "+ TABLE_NAME + " where nid='" + pNid +"';";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	/**
	 * 从游标中分析出日程记录
	 * @param pCursor
	 * @return
	 */
	private List<EventEntity> AgendaFormCurcor(Cursor pCursor){
		// Builds entities by walking rows grouped by nid. A new entity starts whenever the nid
		// differs from the previous row's, so queries must order by nid; otherwise an entry split
		// across the result comes back as several entities. Returns null, not an empty list, for a
		// null or empty cursor, and closes the cursor when done.
		try {
		if(pCursor == null || pCursor.getCount() <1)return null;
		List<EventEntity> entitys = new ArrayList<EventEntity>();
		EventEntity entity = null;
		int id = -1;
		while(pCursor.moveToNext()){
			int nid = pCursor.getInt(pCursor.getColumnIndex("nid"));
			if(nid != id){
				entity = new EventEntity();
				id = nid;
				entity.Id = nid;
				entity.CreateTime = pCursor.getString(pCursor.getColumnIndex("createtime"));
				entity.ModifyTime = pCursor.getString(pCursor.getColumnIndex("modifytime"));
				entitys.add(entity);
			}
			// The key column is read as one more than the constant's position in E_Key, so key 1
			// is values()[0]. A key of 0, or one past the end of the enum, throws outside the
			// inner try. That ends the whole conversion and reaches the caller's catch, and the
			// caller then returns null.
			E_Key k = E_Key.values()[pCursor.getInt(pCursor.getColumnIndex("key"))-1];
			try {
				// The field is the one whose @EventFieldType names this key (E_Key.BeforeTime is the
				// field BeforTime). A missing field or a type mismatch is
				// only printed, and that key is skipped. DataType 0 is read as text, 1 as float, 2
				// as int and 3 as double; any other value leaves the field at its default.
				Field f = null;
				for (Field c : entity.getClass().getDeclaredFields())
					if (c.getAnnotations().length > 0 && ((EventFieldType) c.getAnnotations()[0]).FieldType() == k) f = c;
				if(f.getAnnotations().length >0){
					EventFieldType eft = (EventFieldType)f.getAnnotations()[0];
					switch(eft.DataType()){
				     case 0:
					    f.set(entity, pCursor.getString(pCursor.getColumnIndex("value")));
					    break;
				     case 1:
					    f.setFloat(entity, pCursor.getFloat(pCursor.getColumnIndex("value")));
					    break;
				     case 2:
					    f.setInt(entity, pCursor.getInt(pCursor.getColumnIndex("value")));
					    break;
				     case 3:
					    f.setDouble(entity, pCursor.getDouble(pCursor.getColumnIndex("value")));
					    break;
					 default:
						 break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entitys;
		} finally {
			if(pCursor != null) pCursor.close();
		}
	}
	
	/**
	 * 查询时间段内的日程数据
	 * @param pStartDate
	 * @param pEndDate
	 * @return
	 */
	public List<EventEntity> getAgendaForDayToDay(Date pStartDate,Date pEndDate)
	{
		List<EventEntity> vData = null;
		SQLiteDatabase db = null;
		String vStartStr = DateUtil.formatDatetime(pStartDate);
		String vEndStr = DateUtil.formatDatetime(pEndDate);
		LoggUtils.info("开始时间="+vStartStr+";结束时间="+vEndStr);
		// The inner query makes one row per nid. time1 is the entry's key 10 value. type1 is 1, 2
		// or 3 for keys 14, 15 and 16, and 4 when the entry also has a key 4 or 5 row, because max
		// keeps the highest. Types 1 to 3 match on month and day only, so they recur every year.
		// Any entry also matches when the full date of time1 lies in the range. Example: a key 14
		// entry timed March 15 of any year is returned for a range from March 1 to March 31.
		String sql = "select * from newcalendar as t1,(select nid,max(case when key = '10' then nc.value else 0 end) as time1,"
		        +"max(case when key = '14' then 1 when key = '15' then 2 when key = '16' then 3 when key ='4' or key='5' then 4 else 0 end) as type1 "
		        +"from newcalendar as nc group by nid having (strftime('%m%d',time1) >= strftime('%m%d','"+vStartStr+"')"
		        +"and strftime('%m%d',time1) <= strftime('%m%d','"+vEndStr+"') and type1 BETWEEN  1 and 3)"
		        +"or (strftime('%Y%m%d',time1) <= strftime('%Y%m%d','"+vEndStr+"')and strftime('%Y%m%d',time1) >= strftime('%Y%m%d','"+vStartStr+"'))) as t2"
		        +" where t1.nid in (t2.nid) order by t1.nid";
		try {
			db = mDbRC.getOpenDataBase(false);
			Cursor vCursor = db.rawQuery(sql, null);
			vData = AgendaFormCurcor(vCursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	public boolean modifyAgendaForOneDay(EventEntity pEntity){
		// Rewrites an existing entry in place under its own nid. Each non-default annotated field
		// updates its row if that key is already stored and inserts one if not. Keys left in vKey,
		// which are fields now null, zero or empty, are deleted. All steps run in one transaction,
		// so a failure restores the earlier rows and returns false.
		SQLiteDatabase db = null;
		// Read before the writer is borrowed. Null means no keys are stored, so every field
		// becomes an insert.
		List<Integer> vKey = getKey(pEntity.Id);
		try {
			db = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				db.beginTransaction();
				try {
				Field[] fields = pEntity.getClass().getDeclaredFields();
				for(Field f : fields)
				{
					if(f.getAnnotations().length >0)
					{
						EventFieldType t = (EventFieldType)f.getAnnotations()[0];
						Object obj = f.get(pEntity);
						if(obj == null ||obj.toString().equals("0") ||obj.toString().equals("0.0") || obj.toString().equals("")) continue;
						String value = obj.toString();
						int key = t.FieldType().number;
						if(vKey!=null && vKey.contains(key)){
							String sql = "update '" + TABLE_NAME+"'"
									+ " set createtime=?,modifytime=?,"
									+ "value=?"+ " where nid="
									+ pEntity.Id + " and key=" + key + ";";
							db.execSQL(sql, new Object[]{String.valueOf(pEntity.CreateTime), String.valueOf(pEntity.ModifyTime), value});
							// Removed once written, so after the loop vKey holds exactly the keys
							// the entity no longer has.
							vKey.remove(Integer.valueOf(key));
						}else{
							String insertSQL ="insert into " + TABLE_NAME + " values(NULL,%d,?,?,%d,?)";
							db.execSQL(String.format(insertSQL, pEntity.Id, key), new Object[]{String.valueOf(pEntity.CreateTime), String.valueOf(pEntity.ModifyTime), value});
						}
					}
				}
				// 删除本次未再出现的字段
				if(vKey!=null && vKey.size() >0){
					for(Integer key:vKey){
						String delSQL = "delete from " +TABLE_NAME+" where nid='" +
								pEntity.Id + "' and key='" + key + "'";
						db.execSQL(delSQL);
					}
				}
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// Returning from inside the try still runs the finally below, so the writer count
				// is still lowered.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(db != null)
				mDbRC.close(true);
		}
	}
	
	/**
	 * 获取 从开始时间 结束时间范围内的提醒事件
	 * */
	public List<EventEntity> getRemindAgendaDayToDay(Date pStartDate,Date pEndDate){
		// With only a start date, returns entries whose key 10 date equals that day. With both
		// dates, returns entries whose key 10 date lies between them, both ends included. With
		// neither, returns every entry. A null start with an end set leaves an empty start text in
		// the query.
		SQLiteDatabase db = null;
		List<EventEntity> vData = null;
		String vStartStr = "";
		if(pStartDate != null){
			vStartStr = DateUtil.formatDatetime(pStartDate);
		}
		String sql ="";
		if(pEndDate == null){
			sql ="select * from "+TABLE_NAME+" where nid in(select nid from "+ TABLE_NAME + " where strftime('%Y%m%d',value) ==" +
			" strftime('%Y%m%d','" +vStartStr+"') and key ==10)order by nid ";
		}else{
			String vEndStr = DateUtil.formatDatetime(pEndDate);
			sql ="select * from "+TABLE_NAME+" where nid in(select nid from "+ TABLE_NAME + " where strftime('%Y%m%d',value) >=" +
			" strftime('%Y%m%d','" +vStartStr+"') and strftime('%Y%m%d',value) <= strftime('%Y%m%d','" +vEndStr+"') and key ==10)order by nid ";
		}
		if(pStartDate == null && pEndDate == null){
			sql = "select * from "+ TABLE_NAME + " order by nid ";
		}
		try {
			db = mDbRC.getOpenDataBase(false);
			Cursor cursor = db.rawQuery(sql, null);
			vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	/**
	 * 根据关键字查询日程 标题
	 * */
	public List<EventEntity> getAgendaByKeyWords(String keyWrods){
		SQLiteDatabase db = null;
		List<EventEntity> vData = null;
		// Searches key 1 rows and returns whole entries for the matching nids. The keyword is
		// bound with % on both sides, so a % or _ inside it also acts as a LIKE wildcard, and a
		// null keyword becomes the text "null".
		String sql ="select * from "+TABLE_NAME+" where nid in(select nid from "+ TABLE_NAME + 
			" where key=1 and value like ?)order by nid ";
		try {
			db = mDbRC.getOpenDataBase(false);
			Cursor cursor = db.rawQuery(sql, new String[]{"%"+keyWrods+"%"});
			vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	/**
	 * 获取最大的nid
	 * @return
	 */
	public int MaxNid(){
		// Returns 0 for an empty table, where max yields one NULL row that getInt reads as 0, and
		// also on any failure. So the first nid handed out is 1.
		SQLiteDatabase db = null;
		int maxId = 0;
		String sql ="select max(nid) as nid from " + TABLE_NAME;
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			cursor = db.rawQuery(sql, null);
			if(cursor == null || cursor.getCount() <1){
				return maxId;
			}
			if(cursor.moveToFirst()){
				maxId = cursor.getInt(cursor.getColumnIndex("nid"));
				return maxId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbRC.close(false);
		}
		return maxId;
	}
	
	private List<Integer> getKey(int pNid){
		SQLiteDatabase db = null;
		// Returns null rather than an empty list when the nid has no rows or the query fails;
		// modifyAgendaForOneDay treats both cases as no stored keys.
		List<Integer> vKey = new ArrayList<Integer>();
		String sql = "select key from " + TABLE_NAME+ " where nid='" + pNid + "'";
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			cursor = db.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				return null;
			}
			while (cursor.moveToNext()) {
				vKey.add(cursor.getInt(cursor.getColumnIndex("key")));
			}
			return vKey;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				mDbRC.close(false);
		}
	}
	
	
	/**
	 * 保存云备份信息
	 */
	public void SaveCloudInfo(ArchiveInfo pInfo){
		// Saves an archive record keyed by archive_path: CloudInfoIsExist decides between insert
		// and update, and back_id is set to -1 either way. Text fields go through String.valueOf,
		// so a null one is stored as the text "null". mFlag, mSize and mIsSyn are written into the
		// statement as literals.
		if(pInfo == null)return;
		String sql = "";
		Object[] args;
		if(!CloudInfoIsExist(pInfo)) {
			sql = "insert into '"+TBALE_ARCHIVE_NAME+"'(back_id,create_time,archive_date,"
				+"archive_flag,description,archive_path,Is_cloud_backup,size,is_synchro)values "
				+"(-1,?, ?, "
				+ pInfo.mFlag
				+ ",?, ?,?,"
				+ pInfo.mSize
				+","
				+ pInfo.mIsSyn
				+") ;";
			args = new Object[]{String.valueOf(pInfo.mCreateTime), String.valueOf(pInfo.mArchiveTime),
					String.valueOf(pInfo.mDescription), String.valueOf(pInfo.mPath), String.valueOf(pInfo.mCloudPath)};
		} else {
			// The update also writes archive_path back with the same value it matches on, so the
			// record keeps its path.
			sql ="update '"+TBALE_ARCHIVE_NAME+"' set back_id=-1,create_time=?,"
			+ "archive_date= ?,"
			+ "archive_flag= "
			+ pInfo.mFlag
			+ ","
			+ "description=?, "
			+ "archive_path=?,"
			+ "Is_cloud_backup=?,"
			+ "size='"
			+ pInfo.mSize
			+ "',"
			+ "is_synchro="
			+pInfo.mIsSyn 
			+" where archive_path=?;";
			args = new Object[]{String.valueOf(pInfo.mCreateTime), String.valueOf(pInfo.mArchiveTime),
					String.valueOf(pInfo.mDescription), String.valueOf(pInfo.mPath), String.valueOf(pInfo.mCloudPath),
					String.valueOf(pInfo.mPath)};
		}
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				db.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
		}
	}
	/**
	 * 保存之前查询此数据是否存在
	 */
	public boolean CloudInfoIsExist(ArchiveInfo pInfo){
		// True only when a row with this archive_path exists and its archive_id is non-zero. A
		// failed query counts as absent.
		SQLiteDatabase db = null;
		int id = 0;
		String sql ="select * from '" + TBALE_ARCHIVE_NAME 
				+ "' where archive_path=?";
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			cursor = db.rawQuery(sql, new String[]{String.valueOf(pInfo.mPath)});
			if(cursor == null || cursor.getCount() <1){
				return false;
			}
			if(cursor.moveToFirst()){
				id = cursor.getInt(cursor.getColumnIndex("archive_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbRC.close(false);
		}
		if(id != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * 根据条件查询备份信息
	 */
	public List<ArchiveInfo> getUpLoaded(Date pStart,Date pEnd){
		List<ArchiveInfo> vArchiveInfo = null;
		// Returns archives whose archive_date day lies in the range and whose Is_cloud_backup is
		// not empty. That is the opposite set to what deleteErrorUpLoadFile removes over the same
		// range.
		String vStartStr = DateUtil.formatDatetime(pStart);
		String vEndStr = DateUtil.formatDatetime(pEnd);
	    SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			String sql = "select * from "+ TBALE_ARCHIVE_NAME + " where strftime('%Y%m%d',archive_date) >= strftime('%Y%m%d','"
					+vStartStr+"')and strftime('%Y%m%d',archive_date) <= strftime('%Y%m%d','"
					+vEndStr+"') and Is_cloud_backup !=''";
			Cursor cursor = db.rawQuery(sql, null);
			vArchiveInfo = archiveCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)
				mDbRC.close(false);
		}
		return vArchiveInfo;
	}
	
	/**
	 *  删除错误上传文件
	 * */
	public void deleteErrorUpLoadFile(Date pStart,Date pEnd){
		// Within the date range, deletes only records whose Is_cloud_backup is empty.
		String vStartStr = DateUtil.formatDatetime(pStart);
		String vEndStr = DateUtil.formatDatetime(pEnd);
	    SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(true);
			String sql = "delete  from "+ TBALE_ARCHIVE_NAME 
					+ " where strftime('%Y%m%d',archive_date) >= strftime('%Y%m%d','"
					+vStartStr
					+"')and strftime('%Y%m%d',archive_date) <= strftime('%Y%m%d','"
					+vEndStr+"') and Is_cloud_backup =''";
			synchronized (mWriteLock) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
		}
	}

	/**
	 * 得到没有云备份地址的数据
	 * @return
	 */
	public List<ArchiveInfo> getupLoadHaveInfo(){
		// Both branches end in archiveCursor, which closes the cursor and returns null when it is
		// empty. Exceptions are dropped without printing and give null.
		List<ArchiveInfo> list = null;
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TBALE_ARCHIVE_NAME + "' where Is_cloud_backup=''";
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor == null || cursor.getCount() <1){
				return archiveCursor(cursor);
			}
			list = archiveCursor(cursor);
		} catch (Exception e) {
		}finally{
			if (db != null)
				mDbRC.close(false);
		}
		return list;
	}
	
	/**
	 * 将备份信息的游标转换成 备份信息压缩包
	 */
    private List<ArchiveInfo> archiveCursor(Cursor pCursor){
    	// Copies each archive column onto an ArchiveInfo. Like AgendaFormCurcor, it returns null
    	// for an empty cursor and closes the cursor when done.
    	try {
    	if(pCursor == null || pCursor.getCount() <1)return null;
		List<ArchiveInfo> vArchiveInfo = new ArrayList<ArchiveInfo>();
    	while(pCursor.moveToNext()){
    		ArchiveInfo info = new ArchiveInfo();
    		info.mArchiveId = pCursor.getInt(pCursor.getColumnIndex("archive_id"));
    		info.mBackId = pCursor.getInt(pCursor.getColumnIndex("back_id"));
    		info.mCreateTime = pCursor.getString(pCursor.getColumnIndex("create_time"));
    		info.mArchiveTime = pCursor.getString(pCursor.getColumnIndex("archive_date"));
    		info.mFlag = pCursor.getInt(pCursor.getColumnIndex("archive_flag"));
    		info.mDescription = pCursor.getString(pCursor.getColumnIndex("description"));
    		info.mPath = pCursor.getString(pCursor.getColumnIndex("archive_path"));
    		info.mCloudPath = pCursor.getString(pCursor.getColumnIndex("Is_cloud_backup"));
    		info.mIsSyn = pCursor.getInt(pCursor.getColumnIndex("is_synchro"));
    		info.mSize = pCursor.getLong(pCursor.getColumnIndex("size"));
    		vArchiveInfo.add(info);
    	}
    	return vArchiveInfo;
    	} finally {
    		if(pCursor != null) pCursor.close();
    	}
    }
	
	/**
	 * 更新已备份信息
	 */
	public void updateHaveInfo(ArchiveInfo pInfo){
		// Matches the record by archive_path and, unlike SaveCloudInfo, leaves back_id as it is.
		// Nothing changes when no row has that path.
		if(pInfo == null)return;
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(true);
			String sql = "update '" + TBALE_ARCHIVE_NAME + "' set create_time=?,"
					+ "archive_date= ?," + "archive_flag= "
					+ pInfo.mFlag + "," + "description=?, "
					+ "archive_path=?,"
					+ "Is_cloud_backup=?,"
					+ "size=" + pInfo.mSize + "," + "is_synchro=" + pInfo.mIsSyn
					+ " where archive_path=?;";
			synchronized (mWriteLock) {
				db.execSQL(sql, new Object[]{String.valueOf(pInfo.mCreateTime), String.valueOf(pInfo.mArchiveTime),
						String.valueOf(pInfo.mDescription), String.valueOf(pInfo.mPath),
						String.valueOf(pInfo.mCloudPath), String.valueOf(pInfo.mPath)});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
		}
	}
	
	/**
	 * 插入或更新进度信息
	 */
	public void modifyState(UpLoadState pState) {
		// Keyed by mFlag: updates the progress row for that flag if one exists, otherwise inserts
		// one.
		if (stateIsExist(pState)) {
			updateState(pState);
		} else {
			insertState(pState);
		}
	}

	public void insertState(UpLoadState pState) {
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(true);
			// All four values are numbers written straight into the statement text.
			String sql = "insert into '" + TABLE_STATE
					+ "'(curren_count,all_count," + "state,Flag)values ("
					+ pState.mCurrenCount
					+ ", "
					+ pState.mCount
					+ ", "
					+ pState.mState
					+ ","
					+ pState.mFlag
					+ ") ;";
			synchronized (mWriteLock) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
		}
	}

	/**
	 * A failed query is reported as true, so modifyState then goes to updateState instead of
	 * inserting.
	 */
	private boolean stateIsExist(UpLoadState pState) {
		SQLiteDatabase db = null;
		String sql = "select * from '" + TABLE_STATE 
				+ "' where flag= "
				+pState.mFlag;
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			cursor = db.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				mDbRC.close(false);
		}
		return true;
	}

	/**
	 * 按标识查询进度状态
	 */
	public UpLoadState QueryState(int pFlag) {
		// If several rows share the flag, the values of the last row read are returned. No row, or
		// a failure, gives null.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TABLE_STATE 
					+ "' where flag="
					+ pFlag;
			cursor = db.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				return null;
			}
			UpLoadState state = new UpLoadState();
			while (cursor.moveToNext()) {
				state.mCurrenCount = cursor.getInt(cursor
						.getColumnIndex("curren_count"));
				state.mCount = cursor.getInt(cursor
						.getColumnIndex("all_count"));
				state.mState = cursor.getInt(cursor.getColumnIndex("state"));
				state.mFlag = cursor.getInt(cursor.getColumnIndex("flag"));
			}
			return state;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				mDbRC.close(false);
		}
		return null;
	}

	public void updateState(UpLoadState pState) {
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(true);
			// The flag is only matched, never changed; every row with that flag gets the new
			// counts.
			String sql = "update '" + TABLE_STATE 
					+ "' set curren_count=" + pState.mCurrenCount
					+ "," + "all_count=" + pState.mCount + ","
					+ "state= " + pState.mState + " where flag =" + pState.mFlag + ";";
			synchronized (mWriteLock) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
		}
	}
	
	/**
	 * Removes every progress row with this flag, so the next modifyState for it inserts a fresh
	 * row.
	 */
	public void deleteState(int pFlag){
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(true);
			String sql = "delete from '" + TABLE_STATE 
					+ "' where flag =" + pFlag;
			synchronized (mWriteLock) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
		}
	}
	
	/**
	 * 获取上传成功的云备份信息
	 * @return
	 */
	public List<ArchiveInfo> getSyncArchiveInfo(){
		// Selects records that have a cloud path and is_synchro 1. updateArichve sets is_synchro
		// to 2, which takes a record out of this result.
		List<ArchiveInfo> list = null;
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TBALE_ARCHIVE_NAME
					+ "' where Is_cloud_backup!='' and is_synchro=1";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				return archiveCursor(cursor);
			}
			list = archiveCursor(cursor);
		} catch (Exception e) {
		} finally {
			if (db != null)
				mDbRC.close(false);
		}
		return list;
	}
	
	/**
	 * 得到所有的同步数据
	 * 包括可以同步和不可以同步的
	 * @return
	 */
	public List<ArchiveInfo> getAllSyncArchiveInfo(){
		// No filter on path or is_synchro; ordered by archive_id.
		List<ArchiveInfo> list = null;
		SQLiteDatabase db = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			String sql = "select * from '" + TBALE_ARCHIVE_NAME
					+ "' order by archive_id";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				return archiveCursor(cursor);
			}
			list = archiveCursor(cursor);
		} catch (Exception e) {
		} finally {
			if (db != null)
				mDbRC.close(false);
		}
		return list;
	}

	/**
	 * 报表：依次查询今天、本周、本月及之前各月、近五年的收入和支出合计
     */
	public List<Bill> AccountsQuery(Date date){
		// Builds one UNION ALL query whose rows come in this order: today, this week, this month,
		// each earlier month of the current year down to January, then the current year and the
		// four before it. In each row, totalin sums the key 5 values and totalout sums the key 4
		// values created in that row's range. Each row takes four bound dates, except the first,
		// which embeds the date in the text. IntervalCursor depends on this exact row order.
		SQLiteDatabase db = null;
		String dateStr = DateUtil.formatDatetime(date);
		List<Bill> agendas = null;
		try{
			StringBuilder sb = new StringBuilder();
			List<String> selectionArgs = new ArrayList<String>();
			sb.append("select")
			.append("(select sum(value) from newcalendar ")
			.append("where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','").append(dateStr).append("') ")
			.append("group by key having (key=5)) ").append("as totalin,")
			.append("(select sum(value) from newcalendar ")
			.append("where strftime('%Y%m%d',createtime) = strftime('%Y%m%d','").append(dateStr).append("') ")
			.append("group by key having (key=4)) ").append("as totalout")
			.append(" union all ")
			
			.append("select")
			.append("(select sum(value) from newcalendar ")
			.append("where date(createtime) >= ? and date(createtime) <= ? ")
			.append("group by key having (key=5)) ").append("as totalin,")
			.append("(select sum(value) from newcalendar ")
			.append("where date(createtime) >= ? and date(createtime) <= ? ")
			.append("group by key having (key=4)) ").append("as totalout");
			
			// Both subqueries of the week row need the same Monday-to-last-day pair, so the pair
			// is added twice; every later row does the same.
			for(int i=0; i<2; ++i) {
				selectionArgs.add(DateUtil.formatDate(DateUtil.getMonday(date)));
				selectionArgs.add(DateUtil.formatDate(DateUtil.getWeekLastDay(DateUtil.getMonday(date))));
			}
			
			String para = " union all " + "select" +
					"(select sum(value) from newcalendar " +
					"where date(createtime) >= ? and date(createtime) <= ? " +
					"group by key having (key=5)) " + "as totalin," +
					"(select sum(value) from newcalendar "+
					"where date(createtime) >= ? and date(createtime) <= ? " +
					"group by key having (key=4)) " + "as totalout";
			boolean isLast=true;
			int i=0;
			// Month ranges come from the current clock, not from the date argument. Trace for
			// April: i=0 adds April; i=-1, -2 and -3 add March, February and January; i=-4 lands
			// on December of the year before and stops the loop. In January, only January is
			// added. In December, i is stepped to -1 before the loop condition, so November back
			// to January are added, and the previous December at i=-12 stops the loop.
			do {
				Calendar cureeDate = Calendar.getInstance();
				cureeDate.add(Calendar.MONTH, i);
				int vMonth = cureeDate.get(Calendar.MONTH);
				Date startDate = DateUtil.getFirstDayOfMonth(cureeDate.getTime());
				Date endDate = DateUtil.getLastDayOfMonth(cureeDate.getTime());
				
				if(i == 0) {
					sb.append(para);
					for(int j=0; j<2; ++j) {
						selectionArgs.add(DateUtil.formatDate(startDate));
						selectionArgs.add(DateUtil.formatDate(endDate));
					}
					
					// Without this step, December would fall to the else branch below and end the
					// loop before any earlier month was added.
					if(vMonth == Calendar.DECEMBER) {
						i--;
						continue;
					}
					// January has no earlier month in the same year, so the loop ends here.
					if(vMonth == Calendar.JANUARY) {
						isLast=false;
						continue;
					}
				}
				if(vMonth != Calendar.DECEMBER) {
					if(i != 0) {
						sb.append(para);
						for(int j=0; j<2; ++j) {
							selectionArgs.add(DateUtil.formatDate(startDate));
							selectionArgs.add(DateUtil.formatDate(endDate));
						}
					}
					i--;
				} else {
					isLast=false;
				}
			} while(isLast);
			LoggUtils.error("=="+"selectionArgs"+"==" + selectionArgs.toString());
			
			// Each year runs from January 1 to December 31, for the current year and the four
			// before it, again taken from the current clock.
			for(i=0; i<5; ++i) {
				Calendar caYear = Calendar.getInstance();
				caYear.add(Calendar.YEAR, -i);
				caYear.set(Calendar.MONTH, Calendar.JANUARY);
				caYear.set(Calendar.DATE, 1);
				Date startYear = caYear.getTime();
				caYear.set(Calendar.MONTH, Calendar.DECEMBER);
				caYear.set(Calendar.DATE, 31);
				Date endYear = caYear.getTime();
				
				sb.append(para);
				for(int k=0; k<2; ++k) {
					selectionArgs.add(DateUtil.formatDate(startYear));
					selectionArgs.add(DateUtil.formatDate(endYear));
				}
			}
			
			db = mDbRC.getOpenDataBase(false);
		    // Only SQLiteMisuseException and IllegalStateException are caught below. Any other
		    // exception reaches the caller after the finally has returned the handle.
		    Cursor cursor = db.rawQuery(new StringBuilder(sb).append(";").toString(), selectionArgs.toArray(new String[0]));
		    try {
		    	agendas = IntervalCursor(cursor);
		    } finally {
		    	cursor.close();
		    }
		}catch (SQLiteMisuseException e) {
			e.printStackTrace();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if(db!=null)
				mDbRC.close(false);
			db = null;
			System.gc();
		}
		return agendas;
	}
	
	/**
	 * 将报表游标转换成账单集合：今天、本周、本月、之前各月、各年
     */
	public List<Bill> IntervalCursor(Cursor cursor){
		// Labels rows by position to match AccountsQuery: 0 is today, 1 this week, 2 this month,
		// then earlier months down to January, then years. A NULL sum reads as 0 through
		// getDouble. mFlag is 0 for the day, 1 for the week, 2 for months and 3 for years.
		if(cursor == null || cursor.getCount() <1)return null;
		List<Bill> agendas = new LinkedList<Bill>();
		int j=-1;
		Calendar curee = Calendar.getInstance();
		boolean bool = true;
		int y = 0;
		while(cursor.moveToNext()) { 
			j++;
			Bill bill = new Bill();
			bill.mInPrice = cursor.getDouble(cursor.getColumnIndex("totalin"));
			bill.mOutPrice = cursor.getDouble(cursor.getColumnIndex("totalout"));
			switch(j){
			case 0:
				bill.mFlag = 0;
				bill.mTitle = "今天";
				bill.mDate = DateUtil.getDateToStr(curee);
				break;
			case 1:
				bill.mFlag = 1;
				bill.mTitle = "本周";
				Date stratD = DateUtil.getMonday(curee.getTime());
				bill.mDate = getWeekDate(stratD, DateUtil.getWeekLastDay(stratD));
				break;
			case 2:
				bill.mFlag = 2;
				bill.mTitle = "本月";
				bill.mDate = getMonthDate(curee.getTime());
				// When the current month is January, no earlier months follow, so the next row is
				// already a year; y=2 makes j=3 map to the current year.
				if(curee.get(Calendar.MONTH) == 0)
					bool = false;
				y = 2;
				break;
			default:
				if(bool){
					Calendar DateD = Calendar.getInstance();
					// Row j is j-2 months back. In April, j=3 is March and j=5 is January, which
					// sets y=5.
					DateD.add(Calendar.MONTH, -(j-2));
					int month = DateD.get(Calendar.MONTH);
					bill.mFlag = 2;
					bill.mTitle = String.valueOf(month+1)+"月";
					bill.mDate = getMonthDate(DateD.getTime());
					bill.mInPrice = cursor.getDouble(cursor.getColumnIndex("totalin"));
					bill.mOutPrice = cursor.getDouble(cursor.getColumnIndex("totalout"));
					if(month == 0){
						bool = false;
						y=j;
					}
					break;
				}else{
					Calendar DateY = Calendar.getInstance();
					// The first year row, j=y+1, is the current year, and each following row is
					// one year earlier. With y=5, j=6 is this year and j=7 last year.
					DateY.add(Calendar.YEAR, -(j-y-1));
					int year = DateY.get(Calendar.YEAR);
					bill.mFlag = 3;
					bill.mTitle = String.valueOf(year)+"年";
					bill.mDate = String.valueOf(year)+".1——"+String.valueOf(year)+".12";
					break;
				}
			}
			agendas.add(bill);
		}
		return agendas;
	}
	/**
	 * 设置显示周时间  如“12.12——12.20”
	 */
	private String getWeekDate(Date start,Date end){
		// Month and day carry no leading zeros, as in 3.4——3.10.
		Calendar st = Calendar.getInstance();
    	st.setTime(start);
    	Calendar en = Calendar.getInstance();
    	en.setTime(end);
    	return String.valueOf(st.get(Calendar.MONTH)+1)+"."+String.valueOf(st.get(Calendar.DAY_OF_MONTH))
    	      +"——"+String.valueOf(en.get(Calendar.MONTH)+1)+"."+String.valueOf(en.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * 获取月时间 格式为 年.月
	 */
	private String getMonthDate(Date curee){
		// The month is 1-based and unpadded, so March gives the year followed by .3.
		Calendar result = Calendar.getInstance();
    	result.setTime(curee);
    	return String.valueOf(result.get(Calendar.YEAR))+"."+String.valueOf(result.get(Calendar.MONTH)+1);
	}
	
	/**
	 * 周账单到年账单的查询各时间段的记录
	 * flag=3时按月分组，其他情况按日分组
	 */
    public List<Bill> WeekTOYear(Date start,Date end,int flag){
    	// flag 3 groups rows by month, with mdate as year.month; any other flag groups by day,
    	// with mdate as year.month.day. Both use zero-padded parts and put the newest first. In
    	// each group, totalin sums the key 5 values and totalout the key 4 values, and groups
    	// without money rows do not appear.
    	SQLiteDatabase db = null;
		String dateStart = DateUtil.formatDate(start);
		String dateEnd = DateUtil.formatDate(end);
		List<Bill> agendas = null;
		try{
			List<String> selectionArgs = new ArrayList<String>();
			String sql;
			if(flag == 3){
				sql = "select strftime('%Y.%m',createtime) as mdate, sum( case when key=4 then 0.0 " +
						"else value end ) as totalin, sum( case when key=5 then 0.0 else value end ) as totalout " +
						"from newcalendar where date(createtime) >= ? and date(createtime) <= ? and key in (4,5) group by strftime('%Y-%m',createtime) " +
						"order by createtime desc";
			}else{
				sql = "select strftime('%Y.%m.%d',createtime) as mdate, sum( case when key=4 then 0.0 " +
						"else value end ) as totalin, sum( case when key=5 then 0.0 else value end ) as totalout " +
						"from newcalendar where date(createtime) >= ? and date(createtime) <= ? and key in (4,5) group by strftime('%Y-%m-%d',createtime)" +
						"order by createtime desc";			
			}
			selectionArgs.add(dateStart);
			selectionArgs.add(dateEnd);
			
			for(int i=0; i<selectionArgs.size(); ++i) {
			}
			
		    db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, selectionArgs.toArray(new String[0]));
		    try {
		    	agendas = WeekYearCursor(cursor);
		    } finally {
		    	cursor.close();
		    }
		}catch (SQLiteMisuseException e) {
			e.printStackTrace();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if(db!=null)
				mDbRC.close(false);
			System.gc();
		}
		return agendas;
    }
	
    /**
     * 周账单到年账单的集合获取
     */
    public List<Bill> WeekYearCursor(Cursor cursor){
    	// Returns null for an empty cursor. Closing the cursor is left to the caller.
    	if(cursor==null || cursor.getCount() <1)return null;
    	List<Bill> agendas = new LinkedList<Bill>();
    	while(cursor.moveToNext()) { 
    		Bill vBill = new Bill();
    		vBill.mDate = cursor.getString(cursor.getColumnIndex("mdate"));
    		vBill.mInPrice = cursor.getDouble(cursor.getColumnIndex("totalin"));
    		vBill.mOutPrice = cursor.getDouble(cursor.getColumnIndex("totalout"));
    		agendas.add(vBill);
    	}
    	return agendas;
    }

    /**
     * 获取课程表条目数量
     */
    public int getSyllabusSize(){
    	// Any failure returns 0.
    	SQLiteDatabase db = null;
    	int vSize=0;
    	String slqStr;
		Cursor cursor = null;
		try{
		    db = mDbRC.getOpenDataBase(false);
		    slqStr ="select count(*) from syllabus;";
		    cursor = db.rawQuery(slqStr, null);
		    if(cursor.moveToFirst()){
		    	vSize = cursor.getInt(0);
		    }
		} catch (Exception e) {
			return 0;
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null){
				mDbRC.close(false);
			}
		}
		return vSize;
    }
    
    /**
     * 查找课程表
     * 返回课程表集合，出错时返回已读取的部分
     */
    public List<Syllabus> getSyllabus(){
		// Rows are ordered by the time column compared as text. On an exception, the rows read so
		// far are returned.
		SQLiteDatabase db = null;
		List<Syllabus> vSyllabus = new LinkedList<Syllabus>();
		String slqStr;
		Cursor cursor = null;
		try{
		    db = mDbRC.getOpenDataBase(false);
		    slqStr ="select * from syllabus order by time;";
		    cursor = db.rawQuery(slqStr, null);

		    while(cursor.moveToNext()){
    			Syllabus vS = new Syllabus();
    			vS._id = cursor.getInt(cursor.getColumnIndex("_id"));
    			vS.time = cursor.getString(cursor.getColumnIndex("time"));
    			vS.monday = cursor.getString(cursor.getColumnIndex("monday"));
    			vS.tuesday = cursor.getString(cursor.getColumnIndex("tuesday"));
    			vS.wednesday = cursor.getString(cursor.getColumnIndex("wednesday"));
    			vS.thursday = cursor.getString(cursor.getColumnIndex("thursday"));
    			vS.friday = cursor.getString(cursor.getColumnIndex("friday"));
    			vS.saturday = cursor.getString(cursor.getColumnIndex("saturday"));
    			vS.sunday = cursor.getString(cursor.getColumnIndex("sunday"));

    			vSyllabus.add(vS);
    		}
    		return vSyllabus;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null){
				mDbRC.close(false);
			}
			
			//清除内存中不必要信息
			db = null;
			System.gc();
		}
		return vSyllabus;
    }
    
    /**
     * 插入一个课程
     * @param pS 要插入的课程
     */
    public void insertSyllabus(Syllabus pS){
    	// Each field goes through String.valueOf, so a null field is stored as the text "null";
    	// _id is left for the table to fill.
    	SQLiteDatabase db = null;
    	String slqStr;
		try {
			db = mDbRC.getOpenDataBase(true);
			slqStr ="insert into syllabus (time,monday,tuesday,wednesday,thursday," +
					"friday,saturday,sunday) values (?,?,?,?,?,?,?,?)";
			synchronized (mWriteLock) {
				db.execSQL(slqStr, new Object[]{String.valueOf(pS.time), String.valueOf(pS.monday),
						String.valueOf(pS.tuesday), String.valueOf(pS.wednesday), String.valueOf(pS.thursday),
						String.valueOf(pS.friday), String.valueOf(pS.saturday), String.valueOf(pS.sunday)});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
			System.gc();
		}
    }
    
    /**
     * 删除课程表
     */
    public void deleteSyllabus(){
    	// Deletes every timetable row.
    	SQLiteDatabase db = null;
    	try {
    		db = mDbRC.getOpenDataBase(true);
    		String sql = "delete  from syllabus";
    		synchronized (mWriteLock) {
				db.execSQL(sql);
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (db != null)
    			mDbRC.close(true);
    	}
	}
    
    /**
     * 更新课程
     * @param pS表示要更新的课程
     */
    public void updateSy(Syllabus pS){
		// Matches by _id and overwrites all eight text columns, with null fields becoming "null".
		SQLiteDatabase db = null;
		String sqlStr;
		try {
			db = mDbRC.getOpenDataBase(true);
			sqlStr = "update syllabus set time = ?"
					+ ", monday = ?"
					+ ", tuesday = ?"
					+ ", wednesday = ?"
					+ ", thursday = ?"
					+ ", friday = ?"
					+ ", saturday = ?"
					+ ", sunday = ?"
					+ " where _id = " + pS._id 
					+ ";";
			synchronized (mWriteLock) {
				db.execSQL(sqlStr, new Object[]{String.valueOf(pS.time), String.valueOf(pS.monday),
						String.valueOf(pS.tuesday), String.valueOf(pS.wednesday), String.valueOf(pS.thursday),
						String.valueOf(pS.friday), String.valueOf(pS.saturday), String.valueOf(pS.sunday)});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(true);
			System.gc();
		}
	}
    
    /**
     * 更新是否同步的标志
     * 把ArchiveInfo表中的某行flag更新
     * @param pId, 备份的id
     * @param archiveId,是ArchiveInfo表的id
     */
    public void updateArichve(int pId,int archiveId,boolean isUpdate){
    	// Sets is_synchro to 2 on the record with this archive_id, and when isUpdate is true also
    	// stores pId as back_id.
    	SQLiteDatabase db = null;
    	String sql;
    	try{
    		if(isUpdate){
    			sql="update '" + TBALE_ARCHIVE_NAME+ "' set back_id="
    					+pId + ",is_synchro= 2 where archive_id="
    					+archiveId + ";";
    		}else{
    			sql = "update '" + TBALE_ARCHIVE_NAME+"' set is_synchro= 2 where archive_id="+archiveId+";";
    		}
    		db = mDbRC.getOpenDataBase(true);
    		synchronized (mWriteLock) {
    			db.execSQL(sql);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		if(db != null)
    			mDbRC.close(true);
    	}
    }
    
    
    /**
     * 获得可以同步的金钱数据
     */
    public List<EventEntity> getSyncMoney() {
		// Returns entries that have a money row (key 4 or 5) and also a key 17 row with value 1.
		SQLiteDatabase db = null;
		List<EventEntity> vData = null;
		String sql = "select * from  " + TABLE_NAME
				+ " where nid in"+"(select nid from " + TABLE_NAME+" where nid in("
				+ "select nid from " + TABLE_NAME
				+ " where key=4 " + " or key =5) and key=17 and value=1 "
				+ ")" + " order by nid ";
		
		try {
			db = mDbRC.getOpenDataBase(false);
			Cursor cursor = db.rawQuery(sql, null);
			vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(false);
		}
		return vData;
	}
    
    /**
     * 获取可以同步的日程数据
     */
    public List<EventEntity> getSyncAdgenda(){
		// Returns entries with key 17 set to 1 that have none of keys 4, 5, 14 and 15. Money
		// entries and key 14/15 entries are left to other queries.
		SQLiteDatabase db = null;
		List<EventEntity> vData = null;
		String sql ="select * from "+TABLE_NAME+" where nid in(select nid from "
		+TABLE_NAME+" where nid not in(select nid from "
		+TABLE_NAME+" where key =4 or key =5 or key =14 or key=15 ) and key =17 and value =1)"
		+" order by nid";
		
		try {
			db = mDbRC.getOpenDataBase(false);
			Cursor cursor = db.rawQuery(sql, null);
			vData = AgendaFormCurcor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				mDbRC.close(false);
		}
		return vData;
    }
    
    /**
     * 根据传过来的时间判断备份表中是否已有此数据
     * @return true是存在,false是不存在
     */
    public boolean isExistArchive(String date){
    	// Existence means an exact match on the create_time text plus a non-zero archive_id.
    	SQLiteDatabase db = null;
		int id = 0;
		String sql ="select * from '" + TBALE_ARCHIVE_NAME 
				+ "' where create_time=?";
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
			if(cursor == null || cursor.getCount() <1){
				return false;
			}
			if(cursor.moveToFirst()){
				id = cursor.getInt(cursor.getColumnIndex("archive_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbRC.close(false);
		}
		if(id != 0)
			return true;
		else
			return false;
    }
    
    /**
     * 将同步的备份信息插入到ArchiveInfo表中
     */
    public void InsertSyncArchiveInfo(ArchiveInfo pInfo){
    	SQLiteDatabase db = null;
    	try{
    		String sql = "insert into '"+TBALE_ARCHIVE_NAME+"'(back_id,create_time," +
				"archive_date,archive_flag,description,archive_path," +
				"Is_cloud_backup,size,is_synchro)values "
				+"("+pInfo.mBackId+",?, ?, "
				+ pInfo.mFlag
				+ ",?, ?,?,"
				+ pInfo.mSize
				+","
				+ pInfo.mIsSyn
				+") ;";
	
    		db = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				db.execSQL(sql, new Object[]{String.valueOf(pInfo.mCreateTime), String.valueOf(pInfo.mArchiveTime),
						String.valueOf(pInfo.mDescription), String.valueOf(pInfo.mPath), String.valueOf(pInfo.mCloudPath)});
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
			if (db != null)
				mDbRC.close(true);
    	}
    }
    
    
    /**
     * 得到需要同步的 日程 or 金额的数据是否存储过（以时间为标准）
     * @return true是存在，false是不存在 
     */
    public boolean isExistMoenyOrAdagenda(String date){
    	// Matches any row of any entry whose createtime text equals date. A found nid of 0 still
    	// counts as absent.
    	SQLiteDatabase db = null;
		int id = 0;
		String sql ="select * from '" + TABLE_NAME 
				+ "' where createtime=?";
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
			if(cursor == null || cursor.getCount() <1){
				return false;
			}
			if(cursor.moveToFirst()){
				id = cursor.getInt(cursor.getColumnIndex("nid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbRC.close(false);
		}
		if(id != 0)
			return true;
		else
			return false;
    }
    
    /**
     * 插入同步的数据 采用insertAgenda的方式插入数据
     */
    public void InsertSyncMoenyOrAdagenda(EventEntity pEvent){
    	// The synced entry gets a new nid from InsertAgenda, and the returned nid is dropped.
    	InsertAgenda(pEvent);
    }

    /**
     * 获取老日程数据
     */
    public List<EventAgenda> getOldAdagendaInfo(){	
    	List<EventAgenda> vData = null;
		SQLiteDatabase db = null;
		// Reads only flag 1 rows, earliest displayDatetime first.
		String sql = "select * from "+OLD_TABLE_NAME+" where flag = 1 order by displayDatetime asc;";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = fetchAgendasFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
    }
    
    public void InsertCollectionLiPin(LiPinInfo tpl){
    	SQLiteDatabase db = null;
    	try{
    		// Title, prices, url and picurl are bound as text; type and flag are written into the
    		// statement as numbers.
    		String sql = "insert into '"
				+TABLE_LIPIN_NAME
				+"'(title,base_price,free_price,url,type,picurl,flag)values (?,?,?,?,"
				+ tpl.type
				+ ",?," 
				+ tpl.flag
				+ ") ;";
	
    		db = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				db.execSQL(sql, new Object[]{String.valueOf(tpl.user_title), String.valueOf(tpl.base_price),
						String.valueOf(tpl.free_price), String.valueOf(tpl.url), String.valueOf(tpl.picurl)});
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
			if (db != null)
				mDbRC.close(true);
    	}
    }
    
    /**
     * 删除数据
     * @param pInfo
     */
    public void DeleteCollectionLiPin(LiPinInfo pInfo){
    	SQLiteDatabase db = null;
    	try{
    		// Removes every saved item with this picurl; picurl also serves as the identity in
    		// isExistLiPin.
    		String sql = "delete  from "+ "'" + TABLE_LIPIN_NAME 
    				+ "' where picurl=?";
    		db = mDbRC.getOpenDataBase(true);
			synchronized (mWriteLock) {
				db.execSQL(sql, new Object[]{String.valueOf(pInfo.picurl)});
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		if(db != null)
    			mDbRC.close(true);
    	}
    }
	
	/**
	 * 得到礼品收藏数据
	 * @param flag 收藏数据的类别
	 * @return
	 */
	public List<LiPinInfo> getCollectionLipin(int flag){
		List<LiPinInfo> vData = null;
		SQLiteDatabase db = null;
		// Filters by flag and orders by type.
		String sql = "select * from '" + TABLE_LIPIN_NAME + "' where flag ="+flag+" order by type asc;";
		try {
			db = mDbRC.getOpenDataBase(false);
		    Cursor cursor = db.rawQuery(sql, null);
		    vData = collectionLipinCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null)
				mDbRC.close(false);
		}
		return vData;
	}
	
	/**
	 * 根据指定的数据判断是否存过
	 * @return true 存过 false没存过
	 */
	public boolean isExistLiPin(LiPinInfo pInfo){
		SQLiteDatabase db = null;
		int id = 0;
		// True when some row has this picurl and the first such row's id is non-zero.
		String sql ="select * from '" + TABLE_LIPIN_NAME 
				+ "' where picurl=?";
		Cursor cursor = null;
		try {
			db = mDbRC.getOpenDataBase(false);
			cursor = db.rawQuery(sql, new String[]{String.valueOf(pInfo.picurl)});
			if(cursor == null || cursor.getCount() <1){
				return false;
			}
			if(cursor.moveToFirst()){
				id = cursor.getInt(cursor.getColumnIndex("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbRC.close(false);
		}
		if(id != 0)
			return true;
		else
			return false;
	}
	
	private List<LiPinInfo> collectionLipinCursor(Cursor pCursor){
		try {
		// Returns null for an empty cursor and closes the cursor in every case.
		if(pCursor == null || pCursor.getCount() <1)return null;
		List<LiPinInfo> lipin = new LinkedList<LiPinInfo>();
		while(pCursor.moveToNext()){
			LiPinInfo rtl = new LiPinInfo();
			rtl.id = pCursor.getInt(pCursor.getColumnIndex("id"));
			rtl.user_title = pCursor.getString(pCursor.getColumnIndex("title"));
			rtl.base_price = pCursor.getString(pCursor.getColumnIndex("base_price"));
			rtl.free_price = pCursor.getString(pCursor.getColumnIndex("free_price"));
			rtl.url = pCursor.getString(pCursor.getColumnIndex("url"));
			rtl.picurl = pCursor.getString(pCursor.getColumnIndex("picurl"));
			rtl.type = pCursor.getInt(pCursor.getColumnIndex("type"));
			lipin.add(rtl);
		}
		return lipin;
		} finally {
			if(pCursor != null) pCursor.close();
		}
	}
	
	private List<EventAgenda> fetchAgendasFromCursor(Cursor pCursor){
		try {
		if(pCursor == null || pCursor.getCount() <1)return null;
		List<EventAgenda> agendas = new LinkedList<EventAgenda>();
		while(pCursor.moveToNext()){
    		EventAgenda agenda = new EventAgenda();
    		agenda.setFlag(pCursor.getInt(pCursor.getColumnIndex("flag")));
    		agenda.setTitle(pCursor.getString(pCursor.getColumnIndex("title")));
    		agenda.setDescription(pCursor.getString(pCursor.getColumnIndex("description")));
    		agenda.setEventLocation(pCursor.getString(pCursor.getColumnIndex("eventLocation")));
    		agenda.setDtstart(pCursor.getString(pCursor.getColumnIndex("dtstart")));
    		agenda.setDtend(pCursor.getString(pCursor.getColumnIndex("dtend")));
    		agenda.setAllDay(pCursor.getString(pCursor.getColumnIndex("allDay")));
    		// hasAlarm is true only for the exact text "1".
    		agenda.setHasAlarm(pCursor.getString(pCursor.getColumnIndex("hasAlarm")).equals("1"));
    		agenda.setMinutes(pCursor.getInt(pCursor.getColumnIndex("minutes")));
    		agenda.setType(pCursor.getInt(pCursor.getColumnIndex("agendaType")));
    		agenda.setPath(pCursor.getString(pCursor.getColumnIndex("path")));
    		agenda.setDateTime(pCursor.getString(pCursor.getColumnIndex("createDatetime")));
    		agenda.setId(pCursor.getInt(pCursor.getColumnIndex("id")));
    		agenda.setDisplayDatetime(pCursor.getString(pCursor.getColumnIndex("displayDatetime")));
    		// The phones text is parsed by getPhonesFromStr, which gives null when that text is
    		// empty.
    		agenda.setPhones(getPhonesFromStr(pCursor.getString(pCursor.getColumnIndex("phones"))));
    		agenda.setMoneyIn(pCursor.getDouble(pCursor.getColumnIndex("moneyin")));
    		agenda.setMoneyOut(pCursor.getDouble(pCursor.getColumnIndex("moneyout")));
    		agenda.setMoneyDesc(pCursor.getString(pCursor.getColumnIndex("moneydesc")));
    		agendas.add(agenda);
    	}
    	return agendas;
		} finally {
			if(pCursor != null) pCursor.close();
		}
	}
	/**
	 * Parses text of the form {phone=name, phone=name}. The first and last characters are dropped
	 * whatever they are, items are split on commas, and only items with exactly one '=' are kept.
	 * A name of "null" becomes null, and a repeated phone keeps its last name. Null, empty, or
	 * fewer than 3 characters gives null.
	 */
	private Map<String,String> getPhonesFromStr(String str){
		
		if(TextUtils.isEmpty(str)) return null;
		
		Map<String,String> map = new HashMap<String, String>();
		int len = str.length();
		
		if(len < 3) return null;
		
		// 去掉首尾括号后按 "电话=联系人" 解析
		str = str.substring(1, len - 1);
		
		// Example: "{100=Home, 200=null}" becomes "100=Home, 200=null" and yields 100 to Home and
		// 200 to null. A body of only commas, such as "{,}", splits into no items and returns
		// null.
		String[] items = str.split(",");
		
		if(items.length < 1) return null;
		
		for(String item : items){
			
			// An item with no '=' is dropped, and so is one whose name contains a further '='
			// followed by text, because it splits into three parts.
			String[] itemVals = item.trim().split("=");
			
			if(itemVals.length == 2){
				String phone = itemVals[0].trim();
				String contactName = itemVals[1].trim();
				
				if(contactName.equalsIgnoreCase("null")){
					contactName = null;
				}
				map.put(phone, contactName);
			}
		}
		return map;
	}
    
/**
 * 数据库访问计数器
 * 按读、写分别计数，控制打开和关闭数据库
 */
private static class DbRefreshCount{
	/**
	 * Helper for the database named "calendar". mWriter and mReader cache the handles it returned,
	 * and the two counts say how many borrowers of each kind have not yet called close. All five
	 * of these fields change only under mLock.
	 */
	DBHelper mDb = null;
	SQLiteDatabase mWriter = null;
	SQLiteDatabase mReader = null;
	int mWriterCount = 0;
	int mReaderCount = 0;
	/**
	 * Guards only the handles and counts. It is separate from mWriteLock, so a writer holding
	 * mWriteLock can still borrow and return handles.
	 */
	final byte[] mLock = new byte[0];
	
	public DbRefreshCount(){
		// Runs once, when DataBaseUtil's static field is initialized, and reads the application
		// object at that moment.
		mDb = DBHelper.getInstance(AppStoreApplication.getInstance(),"calendar");
	}
	
	/**
	 * With mUpdateDb set, that handle is returned for both kinds and the helper is not touched.
	 * Otherwise the cached handle is reused while it is open and fetched again from the helper
	 * once closed. Every call raises the count that close must later lower.
	 */
	public SQLiteDatabase getOpenDataBase(boolean isWriter){
		if(isWriter){
			synchronized (mLock) {
				// A handle that was closed elsewhere is dropped here so that a fresh one is
				// fetched.
				if(mWriter != null && mWriter.isOpen() == false){
					mWriter = null;
				}
				if(mWriter == null && mUpdateDb == null){
					mWriter = mDb.getWritableDatabase();
				}else if(mUpdateDb != null){
					mWriter = mUpdateDb;
				}
				++mWriterCount;
			}
			return mWriter;
		}else{
			synchronized (mLock) {
				if(mReader != null && mReader.isOpen() == false){
					mReader = null;
				}
				if(mReader == null && mUpdateDb == null){
					mReader = mDb.getReadableDatabase();
				}else if(mUpdateDb != null){
					mReader = mUpdateDb;
				}
				++mReaderCount;
			}
			return mReader;
		}
	}
	
	/**
	 * Lowers the count for one kind of borrower. When it reaches zero, the cached reference is
	 * dropped, and the handle is closed only if the other kind has no borrowers either. Example: a
	 * read that finishes while a write is open leaves the handle open, and the writer's own close
	 * then closes it.
	 */
	public void close(boolean isWriter){
		// While an external database is set, nothing is closed here; its owner keeps it open or closes it.
		if(isWriter){
				synchronized (mLock) {
					--mWriterCount;
					// Clamped at zero so that an extra close cannot push the count negative. The
					// helper hands out one database for reading and writing, so it stays open while
					// a reader uses it.
					if(mWriterCount < 1){
						mWriterCount = 0;
						if(mUpdateDb == null && mReaderCount < 1 && mWriter.isOpen() == true){
							mWriter.close();
						}
						// Dropped even when the handle stays open, so the next writer fetches it
						// from the helper again.
						mWriter = null;
					}
				}
		}else{
				synchronized (mLock) {
					--mReaderCount;
					if(mReaderCount < 1){
						mReaderCount = 0;
						if(mUpdateDb == null && mWriterCount < 1 && (mReader.isOpen() == true || mReader != null)){
							mReader.close();
						}
						mReader = null;
					}
				}
		}
	} 
}

}
