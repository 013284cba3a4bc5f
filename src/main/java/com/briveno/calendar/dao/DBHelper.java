/*
 * Opens the app's main SQLite database through one shared SQLiteOpenHelper and defines its schema:
 * agenda entries in calendar, a timetable in syllabus seeded with four default rows, and tables
 * for key-value events, user accounts, archives, plugins, upload state, gift-shop favourites and
 * persons. onCreate builds everything on a fresh database. onUpgrade runs when the stored version
 * is below DATABASE_VERSION: it first lets ManagerDB read the old rows, then drops and recreates
 * the tables, then has ManagerDB write the saved rows back. The int constants are the codes stored
 * in the flag, allDay, hasAlarm and agendaType columns.
 */
package com.briveno.calendar.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Values for calendar.flag. FLAG_DEFAULT and FLAG_FILE_AGENDA are both 0, matching the
	 * column's DEFAULT (0), so a row inserted without a flag counts as a file entry.
	 */
	public static final int FLAG_DEFAULT = 0;
	public static final int FLAG_FILE_AGENDA = 0;
	public static final int FLAG_EVENT_AGENDA = 1;
	public static final int FLAG_DELETED_AGENDA = 2;

	/**
	 * Codes for the allDay column; the default equals ALLDAY_NO and the column's DEFAULT (0).
	 */
	public static final int ALLDAY_DEFAULT = 0;
	public static final int ALLDAY_NO = 0;
	public static final int ALLDAY_YES = 1;

	/**
	 * Same scheme for hasAlarm: the default is the "no" value, 0, as in the column definition.
	 */
	public static final int HASALARM_DEFAULT = 0;
	public static final int HASALARM_NO = 0;
	public static final int HASALARM_YES = 1;
	/**
	 * Codes for calendar.agendaType; the default 1 (text) matches the column's DEFAULT (1).
	 * ManagerDB treats AGENDATYPE_MONEY rows as expense records when migrating.
	 */
	public static final int AGENDATYPE_DEFAULT = 1;
	public static final int AGENDATYPE_TEXT = 1;
	public static final int AGENDATYPE_AUDIO = 2;
	public static final int AGENDATYPE_VIDEO = 3;
	public static final int AGENDATYPE_IMAGE = 4;
	public static final int AGENDATYPE_MONEY = 5;// 花销类型
	/**
	 * The map-type codes reuse the file agenda types 2 to 4. MAP_TYPE_EVENT is 10, outside the
	 * agenda-type range 1 to 5, so it cannot clash with them.
	 */
	public static final int MAP_TYPE_EVENT = 10;
	public static final int MAP_TYPE_FILE_AUDIO = AGENDATYPE_AUDIO;
	public static final int MAP_TYPE_FILE_VIDEO = AGENDATYPE_VIDEO;
	public static final int MAP_TYPE_FILE_IMAGE = AGENDATYPE_IMAGE;
	/**
	 * Kept so that onUpgrade can hand it to ManagerDB.
	 */
	private Context mContext;
	private static DBHelper instance;
	private DBHelper(Context context, String dbname) {
		// DATABASE_VERSION is passed to SQLiteOpenHelper, which calls onCreate for a new file and
		// onUpgrade when the stored version is lower.
		super(context, dbname, null, DATABASE_VERSION);

		mContext = context;
	}

	/**
	 * Lazily created under the class lock. Once the helper exists, every call returns it and
	 * ignores the context and dbname passed later, so all callers share one database file.
	 */
	public synchronized static DBHelper getInstance(Context context, String dbname) {
		if (instance == null) {
			instance = new DBHelper(context, dbname);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Dropping first lets the CREATE below succeed even if a calendar table is already in the
		// file.
		String sql = "drop table if exists [calendar]";
		db.execSQL(sql);

		// One table holds both events and files. The event columns describe timed entries,
		// agendaType and path describe attached media, and the later columns hold record times,
		// phones and money. path is UNIQUE ON CONFLICT IGNORE, so an insert that reuses an
		// existing path is skipped without error, while rows with a NULL path never conflict.
		sql = "CREATE TABLE [calendar] (" + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[createTime] DATETIME NOT NULL , " + " [flag] SMALLINT NOT NULL DEFAULT (0), " +

		// 事件
		" [title] TEXT, " + " [description] TEXT, " + "  [eventLocation] TEXT, " + " [dtstart] DATETIME, " + "  [dtend] DATETIME, " + "  [allDay] CHAR DEFAULT (0), " + "  [hasAlarm] CHAR DEFAULT (0), " + "  [minutes] INT64, " +

		// 文件
		"  [agendaType] CHAR NOT NULL DEFAULT (1), " + " [path] TEXT UNIQUE " + " on conflict ignore, " +

		// 记录
		"  [createDatetime] DATETIME, " + " [remindDatetime] DATETIME, " + " [displayDatetime] DATETIME , " + "[phones] TEXT , " + "[moneyin] DECIMAL(11,2), " + "[moneyout] DECIMAL(11,2), " + " [moneydesc] TEXT" + ")";
		db.execSQL(sql);

		// 课程表
		sql = "CREATE TABLE [syllabus] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[time] TEXT, " + "[monday] TEXT, " + "[tuesday] TEXT, " + "[wednesday] TEXT, " + "[thursday] TEXT, "
				+ "[friday] TEXT, " + "[saturday] TEXT, " + "[sunday] TEXT)";
		db.execSQL(sql);

		// 添加默认数据
		sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('08:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		// Seeds four timetable slots (08:00, 10:00, 14:00, 16:00). Each day cell is three lines of
		// '*', because the Java \n becomes a real newline inside the SQL literal.
		db.execSQL(sql);
		sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('10:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		db.execSQL(sql);
		sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('14:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		db.execSQL(sql);
		sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('16:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS newcalendar";
		db.execSQL(sql);
		// Each row pairs an integer key with a text value under an nid, plus a creation time and a
		// modification time.
		sql = "CREATE TABLE newcalendar(id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER NOT NULL, createtime DATETIME, modifytime DATETIME, key INTEGER, value TEXT)";
		db.execSQL(sql);

		// 用户账号信息
		sql = "DROP TABLE IF EXISTS user_account";
		db.execSQL(sql);
		sql = "CREATE TABLE [user_account](" + "[system_uid] INTEGER PRIMARY KEY," + "[media_uid] INTEGER NOT NULL," + "[media_source] INTEGER NOT NULL," + "[userpwd] TEXT NOT NULL,"
				+ "[email] TEXT," + "[nick_name] TEXT NOT NULL," + "[image_head_url] TEXT," + "[account_state] INTEGER NOT NULL " + ")";
		db.execSQL(sql);

		// 备份信息
		sql = "DROP TABLE IF EXISTS calendar_archive";
		db.execSQL(sql);
		sql = "CREATE TABLE [calendar_archive](" + "[archive_id] INTEGER PRIMARY KEY AUTOINCREMENT," + "[back_id] INTEGER NOT NULL," + "[create_time] TEXT NOT NULL," + "[archive_date] TEXT NOT NULL,"
				+ "[archive_flag] INTEGER NOT NULL," + "[description] TEXT," + "[archive_path] TEXT NOT NULL," + "[Is_cloud_backup] TEXT," + "[size] FLOAT NOT NULL," + "[is_synchro] INTEGER NOT NULL "
				+ ")";
		db.execSQL(sql);

		// 插件信息
		sql = "DROP TABLE IF EXISTS plugin_info";
		db.execSQL(sql);
		sql = "CREATE TABLE [plugin_info](" + "[plugin_id] INTEGER PRIMARY KEY," + "[plugin_name] TEXT NOT NULL," + "[plugin_version] TEXT NOT NULL," + "[plugin_description] TEXT NOT NULL,"
				+ "[avialble] INTEGER NOT NULL," + "[enable] INTEGER NOT NULL," + "[is_sync] INTEGER NOT NULL," + "[updated_time] DATETIME NOT NULL" + ")";
		db.execSQL(sql);

		// 备份状态
		sql = "DROP TABLE IF EXISTS upload_state";
		db.execSQL(sql);
		sql = "CREATE TABLE [upload_state] (" + "[state_id] INTEGER PRIMARY KEY," + "[curren_count] INTEGER NOT NULL," + "[all_count] INTEGER NOT NULL," + "[state] INTEGER NOT NULL,"
				+ "[flag] INTEGER NOT NULL)";
		db.execSQL(sql);

		// 礼品店,收藏表
		sql = "DROP TABLE IF EXISTS collection_lipin";
		db.execSQL(sql);
		sql = "CREATE TABLE [collection_lipin] (" + "[id] INTEGER PRIMARY KEY,[title] TEXT ," + "[base_price] TEXT," + "[free_price] TEXT," + "[url] TEXT," + "[type] INTEGER," + "[flag] INTEGER NOT NULL," + "[picurl] TEXT NOT NULL" +
				")";
		db.execSQL(sql);

		db.execSQL("DROP TABLE IF EXISTS person");
		// person has no DROP or CREATE in onUpgrade, so on an upgraded database it keeps its
		// existing schema and rows.
		db.execSQL("CREATE TABLE person (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, age SMALLINT)");
	}

	/**
	 * 读取旧版本数据，重建所有表，再把旧数据写入新表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// ManagerDB must read the old rows before any table below is dropped; otherwise the
		// rebuild would discard them.
		ManagerDB managerdb = new ManagerDB(oldVersion, newVersion, db, mContext);
		// getOldVersionData returns true for every old version, so the rebuild always runs. For
		// versions other than 1 and 4 it reads nothing, so those tables come back empty apart from
		// the syllabus defaults.
		if (managerdb.getOldVersionData()) {
			String sql = "drop table if exists [calendar]";
			db.execSQL(sql);
			// Same columns as in onCreate, but moneyin and moneyout are declared REAL here instead
			// of DECIMAL(11,2). In SQLite this gives them REAL rather than NUMERIC column
			// affinity.
			sql = "CREATE TABLE [calendar] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[createTime] DATETIME NOT NULL , " + " [flag] SMALLINT NOT NULL DEFAULT (0), " + " [title] TEXT, "
					+ " [description] TEXT, " + "  [eventLocation] TEXT, " + " [dtstart] DATETIME, " + "  [dtend] DATETIME, " + "  [allDay] CHAR DEFAULT (0), " + "  [hasAlarm] CHAR DEFAULT (0), "
					+ "  [minutes] INT64, " + "  [agendaType] CHAR NOT NULL DEFAULT (1), " + " [path] TEXT  UNIQUE  on conflict ignore, " + "  [createDatetime] DATETIME, "
					+ " [remindDatetime] DATETIME, " + " [displayDatetime] DATETIME, " + "[phones] TEXT , " + "[moneyin] REAL, " + "[moneyout] REAL, " + " [moneydesc] TEXT" + ");";
			db.execSQL(sql);

			// 课程表
			sql = "DROP TABLE IF EXISTS syllabus ";
			// Unlike onCreate, syllabus is dropped first, because on upgrade the old table still
			// exists.
			db.execSQL(sql);
			sql = "CREATE TABLE [syllabus] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[time] TEXT, " + "[monday] TEXT, " + "[tuesday] TEXT, " + "[wednesday] TEXT, " + "[thursday] TEXT, "
					+ "[friday] TEXT, " + "[saturday] TEXT, " + "[sunday] TEXT);";
			db.execSQL(sql);

			// 添加默认数据
			sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('08:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			// Re-seeds the default slots. ManagerDB.addNewVersionData deletes them again when it
			// has old timetable rows to restore.
			db.execSQL(sql);
			sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('10:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			db.execSQL(sql);
			sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('14:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			db.execSQL(sql);
			sql = "insert into syllabus (time,monday,tuesday,wednesday,thursday,friday,saturday,sunday) values ('16:00','*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*', '*\n*\n*');";
			db.execSQL(sql);

			sql = "DROP TABLE IF EXISTS newcalendar";
			db.execSQL(sql);
			sql = "CREATE TABLE newcalendar(id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER NOT NULL, createtime DATETIME, modifytime DATETIME, key INTEGER, value TEXT);";
			db.execSQL(sql);

			// 用户账号信息
			sql = "DROP TABLE IF EXISTS user_account";
			db.execSQL(sql);
			sql = "CREATE TABLE [user_account](" + "[system_uid] INTEGER PRIMARY KEY," + "[media_uid] INTEGER NOT NULL," + "[media_source] INTEGER NOT NULL," + "[userpwd] TEXT NOT NULL,"
					+ "[email] TEXT," + "[nick_name] TEXT NOT NULL," + "[image_head_url] TEXT," + "[account_state] INTEGER NOT NULL );";
			db.execSQL(sql);

			// 备份信息
			sql = "DROP TABLE IF EXISTS calendar_archive";
			db.execSQL(sql);
			sql = "CREATE TABLE [calendar_archive](" + "[archive_id] INTEGER PRIMARY KEY AUTOINCREMENT," + "[back_id] INTEGER NOT NULL," + "[create_time] TEXT NOT NULL," + "[archive_date] TEXT NOT NULL,"
					+ "[archive_flag] INTEGER NOT NULL," + "[description] TEXT," + "[archive_path] TEXT NOT NULL," + "[Is_cloud_backup] TEXT," + "[size] FLOAT NOT NULL,"
					+ "[is_synchro] INTEGER NOT NULL );";
			db.execSQL(sql);

			// 插件信息
			sql = "DROP TABLE IF EXISTS plugin_info";
			db.execSQL(sql);
			sql = "CREATE TABLE [plugin_info](" + "[plugin_id] INTEGER PRIMARY KEY," + "[plugin_name] TEXT NOT NULL," + "[plugin_version] TEXT NOT NULL," + "[plugin_description] TEXT NOT NULL,"
					+ "[avialble] INTEGER NOT NULL," + "[enable] INTEGER NOT NULL," + "[is_sync] INTEGER NOT NULL," + "[updated_time] DATETIME NOT NULL);";
			db.execSQL(sql);

			// 备份状态
			sql = "DROP TABLE IF EXISTS upload_state";
			db.execSQL(sql);
			sql = "CREATE TABLE [upload_state] (" + "[state_id] INTEGER PRIMARY KEY," + "[curren_count] INTEGER NOT NULL," + "[all_count] INTEGER NOT NULL," + "[state] INTEGER NOT NULL,"
					+ "[flag] INTEGER NOT NULL)";
			db.execSQL(sql);

			// 礼品店,收藏表
			sql = "DROP TABLE IF EXISTS collection_lipin";
			db.execSQL(sql);
			sql = "CREATE TABLE [collection_lipin] (" + "[id] INTEGER PRIMARY KEY,[title] TEXT ," + "[base_price] TEXT," + "[free_price] TEXT," + "[url] TEXT," + "[type] INTEGER,"
					+ "[flag] INTEGER NOT NULL," + "[picurl] TEXT NOT NULL" +
					")";
			db.execSQL(sql);
		}
		// Runs after the rebuild so that the saved rows land in the new tables.
		managerdb.addNewVersionData();
	}

	/**
	 * Raising this value triggers onUpgrade on existing installs; ManagerDB carries data over only
	 * from versions 1 and 4.
	 */
	private static final int DATABASE_VERSION = 5;
}
