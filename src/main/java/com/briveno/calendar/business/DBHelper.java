/*
 * Builds and opens one shared SQLite database for the calendar app. getInstance hands out a single
 * helper. The framework runs onCreate for a new file or onUpgrade when the stored schema version
 * is lower than DATABASE_VERSION. onCreate makes eight tables and seeds the syllabus grid.
 * onUpgrade asks ManagerDB whether to rebuild the tables with almost the same statements, then
 * always lets ManagerDB add its data. The public int constants are the codes the calendar table's
 * allDay, hasAlarm, agendaType and flag columns hold, and their defaults match the column DEFAULT
 * clauses.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Stored in the CHAR allDay column, whose DEFAULT (0) equals ALLDAY_DEFAULT, so a row inserted
	 * without allDay reads as ALLDAY_NO.
	 */
	public static final int ALLDAY_NO = 0;
	public static final int ALLDAY_YES = 1;
	public static final int ALLDAY_DEFAULT = 0;

	public static final int HASALARM_NO = 0;
	public static final int HASALARM_YES = 1;
	public static final int HASALARM_DEFAULT = 0;

	/**
	 * Codes for the agendaType column; AGENDATYPE_DEFAULT is 1, the same as the column's DEFAULT
	 * (1), so an omitted agendaType means text.
	 */
	public final static int AGENDATYPE_TEXT = 1;
	public final static int AGENDATYPE_AUDIO = 2;
	public final static int AGENDATYPE_VIDEO = 3;
	public final static int AGENDATYPE_IMAGE = 4;
	public final static int AGENDATYPE_MONEY = 5;
	public final static int AGENDATYPE_DEFAULT = 1 ;
	

	/**
	 * FLAG_DEFAULT and FLAG_FILE_AGENDA are both 0, so a row stored with the column default cannot
	 * be told apart from a file agenda by flag alone.
	 */
	public static final int FLAG_DEFAULT = 0;
	public static final int FLAG_FILE_AGENDA = 0;
	public static final int FLAG_EVENT_AGENDA = 1;
	public static final int FLAG_DELETED_AGENDA = 2;
	/**
	 * The file map types reuse the agendaType numbers (audio 2, video 3, image 4), while
	 * MAP_TYPE_EVENT is 10, outside the agendaType range 1 to 5.
	 */
	public static final int MAP_TYPE_EVENT = 10;
	public static final int MAP_TYPE_FILE_AUDIO = 2;
	public static final int MAP_TYPE_FILE_VIDEO = 3;

	public static final int MAP_TYPE_FILE_IMAGE = 4;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices whose file still carries a
	 * lower version.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Set lazily by getInstance and never cleared, so one helper lives for the whole process.
	 */
	private static DBHelper instance = null;
	


	/**
	 * Synchronized so two threads racing on the first call cannot build two helpers. Only the
	 * first call's context and dbname are used: getInstance(ctx, "a.db") followed by
	 * getInstance(ctx, "b.db") still returns the helper for "a.db".
	 */
	public synchronized static DBHelper getInstance(Context context,String dbname) {
		if (null == instance) {
			instance = new DBHelper(context,dbname);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first lets the CREATE below succeed even if a calendar table already exists in
		// the file.
		String sql = "drop table if exists [calendar]";
		db.execSQL(sql);
		// path is UNIQUE with ON CONFLICT IGNORE, so an insert whose path is already stored is
		// silently skipped rather than failing. Rows with a NULL path never collide, because
		// SQLite treats NULLs as distinct in a UNIQUE index.
		sql = "CREATE TABLE [calendar] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "[createTime] DATETIME NOT NULL , "
				+ " [flag] SMALLINT NOT NULL DEFAULT (0), " + " [title] TEXT, "
				+ " [description] TEXT, "
				+ "  [eventLocation] TEXT, "
				+ " [dtstart] DATETIME,  "
				+ " [dtend] DATETIME,  "
				+ " [allDay] CHAR DEFAULT (0),  "
				+ " [hasAlarm] CHAR DEFAULT (0),  "
				+ " [minutes] INT64,  "
				+ " [agendaType] CHAR NOT NULL DEFAULT (1), "
				+ " [path] TEXT UNIQUE  on conflict ignore,  "
				+ " [createDatetime] DATETIME, "
				+ " [remindDatetime] DATETIME, "
				+ " [displayDatetime] DATETIME , [phones] TEXT , [moneyin] DECIMAL(11,2), [moneyout] DECIMAL(11,2), "
				+ " [moneydesc] TEXT);";

		db.execSQL(sql);
		// _id is AUTOINCREMENT, so the four seed rows below get ids 1 to 4 in insertion order.
		sql = "CREATE TABLE [syllabus] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "[time] TEXT, "
				+ "[monday] TEXT, "
				+ "[tuesday] TEXT, "
				+ "[wednesday] TEXT, "
				+ "[thursday] TEXT, "
				+ "[friday] TEXT, "
				+ "[saturday] TEXT, " + "[sunday] TEXT);";
		db.execSQL(sql);
		// Each day cell gets three asterisks. The \n escapes put real newline characters inside
		// the SQL literal, so every cell holds three lines. The seed rows are 08:00, 10:00, 14:00
		// and 16:00.
		sql = "insert into syllabus "
				+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
				+ "('08:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		db.execSQL(sql);
		sql = "insert into syllabus "
				+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
				+ "('10:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		db.execSQL(sql);
		sql = "insert into syllabus "
				+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
				+ "('14:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		db.execSQL(sql);
		sql = "insert into syllabus "
				+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
				+ "('16:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		db.execSQL(sql);
		
	     sql = "DROP TABLE IF EXISTS newcalendar";
		db.execSQL(sql);
		
		
		
		// nid is NOT NULL but not unique. Many key/value rows can share one nid, each with its own
		// autoincrement id.
		sql = "CREATE TABLE newcalendar(" +	
						"id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
						"nid INTEGER NOT NULL, createtime DATETIME, modifytime DATETIME, " + 
						"key INTEGER, value TEXT);";
		db.execSQL(sql);	
		
		 sql="DROP TABLE IF EXISTS user_account";
		db.execSQL(sql);
		// system_uid is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and a
		// supplied id is stored unchanged. An omitted one gets the next rowid.
		sql="CREATE TABLE [user_account]("+
				"[system_uid] INTEGER PRIMARY KEY,"+
				"[media_uid] INTEGER NOT NULL,"+
				"[media_source] INTEGER NOT NULL,"+
				"[userpwd] TEXT NOT NULL,"+
				"[email] TEXT,"+
				"[nick_name] TEXT NOT NULL,"+
				"[image_head_url] TEXT,"+
				"[account_state] INTEGER NOT NULL );";
		db.execSQL(sql);
		
		 sql="DROP TABLE IF EXISTS calendar_archive";
			db.execSQL(sql);
		// archive_id autoincrements. The time and date columns are TEXT here, not DATETIME as in
		// the calendar table.
		sql="CREATE TABLE [calendar_archive]("+
				"[archive_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"[back_id] INTEGER NOT NULL,"+
				"[create_time] TEXT NOT NULL,"+
				"[archive_date] TEXT NOT NULL,"+
				"[archive_flag] INTEGER NOT NULL,"+
				"[description] TEXT,"+
				"[archive_path] TEXT NOT NULL,"+
				"[Is_cloud_backup] TEXT,"+
				"[size] FLOAT NOT NULL,"+
				"[is_synchro] INTEGER NOT NULL );";
			db.execSQL(sql);
			
		 sql="DROP TABLE IF EXISTS plugin_info";
			db.execSQL(sql);
			
			sql="CREATE TABLE [plugin_info]("+
				"[plugin_id] INTEGER PRIMARY KEY,"+
				"[plugin_name] TEXT NOT NULL,"+
				"[plugin_version] TEXT NOT NULL,"+
				"[plugin_description] TEXT NOT NULL,"+
				"[avialble] INTEGER NOT NULL,"+
				"[enable] INTEGER NOT NULL,"+
				"[is_sync] INTEGER NOT NULL,"+
				"[updated_time] DATETIME NOT NULL);";
			db.execSQL(sql);
	
		 sql="DROP TABLE IF EXISTS upload_state";
		 db.execSQL(sql);
		 // state_id has no AUTOINCREMENT, so a deleted highest id can be handed out again on a
		 // later insert.
		 sql="CREATE TABLE [upload_state] (" +
				 "[state_id] INTEGER PRIMARY KEY," +
						 	"[curren_count] INTEGER NOT NULL," +
						 	"[all_count] INTEGER NOT NULL," +
						 	"[state] INTEGER NOT NULL," +
						 	"[flag] INTEGER NOT NULL)";
		db.execSQL(sql);
		 
		sql="DROP TABLE IF EXISTS collection_lipin";
		db.execSQL(sql);
		sql="CREATE TABLE [collection_lipin] (" +
		 		"[id] INTEGER PRIMARY KEY," +
		 		"[title] TEXT ," +
		 	    "[base_price] TEXT," +
		 	    "[free_price] TEXT," +
		 	    "[url] TEXT," +
		 		"[type] INTEGER," +
		 		"[flag] INTEGER NOT NULL," +
		 		"[picurl] TEXT NOT NULL)";
		db.execSQL(sql);
		 		
	}
	
	/**
	 * Private, so getInstance is the only way to get a helper. It passes a null cursor factory and
	 * DATABASE_VERSION to SQLiteOpenHelper.
	 */
	private DBHelper(Context context,String dbname) {
		super(context, dbname , null, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// ManagerDB is built before any table is touched, so getOldVersionData sees the database
		// exactly as the old version left it.
		ManagerDB managerdb  = new ManagerDB(oldVersion, newVersion, db);
		// When this returns true, every table is dropped and recreated, which discards all of its
		// rows. When it returns false, the schema is left alone.
		if(managerdb.getOldVersionData()){
			String sql = "drop table if exists [calendar]";
			db.execSQL(sql);
			// Same layout as in onCreate, except that moneyin and moneyout are declared REAL
			// rather than DECIMAL(11,2). SQLite gives them REAL affinity instead of NUMERIC.
			sql = "CREATE TABLE [calendar] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "[createTime] DATETIME NOT NULL , "
					+ " [flag] SMALLINT NOT NULL DEFAULT (0), " + " [title] TEXT, "
					+ " [description] TEXT, "
					+ "  [eventLocation] TEXT, "
					+ " [dtstart] DATETIME,  "
					+ " [dtend] DATETIME,  "
					+ " [allDay] CHAR DEFAULT (0),  "
					+ " [hasAlarm] CHAR DEFAULT (0),  "
					+ " [minutes] INT64,  "
					+ " [agendaType] CHAR NOT NULL DEFAULT (1), "
					+ " [path] TEXT  UNIQUE  on conflict ignore,  "
					+ " [createDatetime] DATETIME, "
					+ " [remindDatetime] DATETIME, "
					+ " [displayDatetime] DATETIME, [phones] TEXT , [moneyin] REAL, [moneyout] REAL, "
					+ " [moneydesc] TEXT);";
			
			db.execSQL(sql);
			// Unlike onCreate, this drops syllabus first, because an existing database already has
			// the table with its seed rows. Without the drop, the CREATE would fail.
			sql = "DROP TABLE IF EXISTS syllabus ";
			db.execSQL(sql);
			
			sql = "CREATE TABLE [syllabus] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "[time] TEXT, "
					+ "[monday] TEXT, "
					+ "[tuesday] TEXT, "
					+ "[wednesday] TEXT, "
					+ "[thursday] TEXT, "
					+ "[friday] TEXT, "
					+ "[saturday] TEXT, " + "[sunday] TEXT);";
			db.execSQL(sql);
			sql = "insert into syllabus "
					+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
					+ "('08:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			db.execSQL(sql);
			sql = "insert into syllabus "
					+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
					+ "('10:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			db.execSQL(sql);
			sql = "insert into syllabus "
					+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
					+ "('14:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			db.execSQL(sql);
			sql = "insert into syllabus "
					+ "(time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values "
					+ "('16:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			db.execSQL(sql);
			
		     // The remaining tables are rebuilt with the same definitions onCreate uses.
		     sql = "DROP TABLE IF EXISTS newcalendar";
			db.execSQL(sql);
			
			
			
			sql = "CREATE TABLE newcalendar(" +	
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
							"nid INTEGER NOT NULL, createtime DATETIME, modifytime DATETIME, " + 
							"key INTEGER, value TEXT);";
			db.execSQL(sql);	
			
			 sql="DROP TABLE IF EXISTS user_account";
			db.execSQL(sql);
			sql="CREATE TABLE [user_account]("+
					"[system_uid] INTEGER PRIMARY KEY,"+
					"[media_uid] INTEGER NOT NULL,"+
					"[media_source] INTEGER NOT NULL,"+
					"[userpwd] TEXT NOT NULL,"+
					"[email] TEXT,"+
					"[nick_name] TEXT NOT NULL,"+
					"[image_head_url] TEXT,"+
					"[account_state] INTEGER NOT NULL );";
			db.execSQL(sql);
			
			 sql="DROP TABLE IF EXISTS calendar_archive";
				db.execSQL(sql);
			sql="CREATE TABLE [calendar_archive]("+
					"[archive_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"[back_id] INTEGER NOT NULL,"+
					"[create_time] TEXT NOT NULL,"+
					"[archive_date] TEXT NOT NULL,"+
					"[archive_flag] INTEGER NOT NULL,"+
					"[description] TEXT,"+
					"[archive_path] TEXT NOT NULL,"+
					"[Is_cloud_backup] TEXT,"+
					"[size] FLOAT NOT NULL,"+
					"[is_synchro] INTEGER NOT NULL );";
				db.execSQL(sql);
				
			 sql="DROP TABLE IF EXISTS plugin_info";
				db.execSQL(sql);
				
				sql="CREATE TABLE [plugin_info]("+
					"[plugin_id] INTEGER PRIMARY KEY,"+
					"[plugin_name] TEXT NOT NULL,"+
					"[plugin_version] TEXT NOT NULL,"+
					"[plugin_description] TEXT NOT NULL,"+
					"[avialble] INTEGER NOT NULL,"+
					"[enable] INTEGER NOT NULL,"+
					"[is_sync] INTEGER NOT NULL,"+
					"[updated_time] DATETIME NOT NULL);";
				db.execSQL(sql);
			 sql="DROP TABLE IF EXISTS upload_state";
			 db.execSQL(sql);
			 sql="CREATE TABLE [upload_state] (" +
					 "[state_id] INTEGER PRIMARY KEY," +
							 	"[curren_count] INTEGER NOT NULL," +
							 	"[all_count] INTEGER NOT NULL," +
							 	"[state] INTEGER NOT NULL," +
							 	"[flag] INTEGER NOT NULL)";
			db.execSQL(sql);
			sql="DROP TABLE IF EXISTS collection_lipin";
			db.execSQL(sql);
			sql="CREATE TABLE [collection_lipin] (" +
			 		"[id] INTEGER PRIMARY KEY," +
			 		"[title] TEXT ," +
			 	    "[base_price] TEXT," +
			 	    "[free_price] TEXT," +
			 	    "[url] TEXT," +
			 		"[type] INTEGER," +
			 		"[flag] INTEGER NOT NULL," +
			 		"[picurl] TEXT NOT NULL)";
			db.execSQL(sql);
		}
		// Runs on every upgrade, whether or not the rebuild happened. When tables were rebuilt, it
		// writes into the fresh, empty tables.
		managerdb.addNewVersionData();
		
	}	

}
