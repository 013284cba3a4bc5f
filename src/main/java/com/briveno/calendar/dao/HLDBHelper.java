/*
 * Copies the bundled huangli.db asset into the app's databases directory as nhuangli.db on first
 * use, and opens it. The constructor sets the shared static DATABASEFILENAME, which openDatabase
 * fills and getHuanLiDataBase opens.
 */
package com.briveno.calendar.dao;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HLDBHelper {
	public static String DATABASEFILENAME = "/data/data/com.briveno.calendar/databases/nhuangli.db";
	private final Activity activity;

	// huangli.db转变为/data/data/com.briveno.calendar/databases/nhuangli.db
	private final String DATABASE_FILENAME = "nhuangli.db";
	private String DATABASE_PATH = "/data/data/com.briveno.calendar/databases";

	public HLDBHelper(final Context context) {
		super();
		// The cache directory's parent is the app's data directory, so this resolves to its
		// databases folder.
		DATABASE_PATH = context.getCacheDir().getParentFile().getAbsolutePath() + "/databases";
		DATABASEFILENAME = DATABASE_PATH + "/" + DATABASE_FILENAME;

		// context must be an Activity; the asset manager is reached through it.
		activity = (Activity) context;
	}

	public void openDatabase() {
		try {
			final String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
			final File dir = new File(DATABASE_PATH);

			if (!dir.exists()) {
				dir.mkdir();
			}

			// An existing copy is kept, so the asset is copied only once.
			if (new File(databaseFilename).exists() == false) {
				final InputStream is = activity.getResources().getAssets().open("huangli.db");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(databaseFilename);
					final byte[] buffer = new byte[8192];
					int count = 0;

					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					fos = null;
				} catch (final Exception e) {
					if (fos != null) {
						try {
							fos.close();
						} catch (final IOException ignored) {
						}
					}
					// Removes a partial copy so that the next call copies again. The rethrow
					// reaches only the outer catch, which prints the message.
					new File(databaseFilename).delete();
					throw e;
				} finally {
					is.close();
				}
			}
		} catch (final Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Opens DATABASEFILENAME, the copy target set by the constructor. If openDatabase has not copied
	 * the file there first, openOrCreateDatabase creates an empty database instead.
	 */
	public synchronized static SQLiteDatabase getHuanLiDataBase() {
		final SQLiteDatabase dp = SQLiteDatabase.openOrCreateDatabase(DATABASEFILENAME, null);
		return dp;
	}

}
