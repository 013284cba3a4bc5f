/*
 * Copies a bundled SQLite asset into the app's database folder the first time it is needed, then
 * opens it from there. The copy is written to a ".tmp" file and renamed only after it completes,
 * so an interrupted copy never sits under the final name, which the existence check would
 * otherwise take as finished. Any failure is printed and yields null.
 */
package com.briveno.calendar.business;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HLDBHelper {
private final String DATABASE_PATH = "/data/data/com.briveno.calendar/databases";
private final String DATABASE_FILENAME = "huangli.db";
private final Activity activity;
public HLDBHelper(Context context) {
	// The context must be an Activity; any other Context makes this cast throw ClassCastException.
	activity = (Activity) context;
}

public SQLiteDatabase openDatabase() {
	try {
		String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
		File dir = new File(DATABASE_PATH);
		if (!dir.exists())
			dir.mkdir();
		// An existing file is kept as is, so later changes to the asset never replace it.
		if (!(new File(databaseFilename)).exists()) {
            InputStream is = activity.getResources().getAssets()
                    .open("huangli.sqlite");
            File tmpFile = new File(databaseFilename + ".tmp");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			fos = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                is.close();
            }
            if (!tmpFile.renameTo(new File(databaseFilename))) {
                throw new IOException("Could not move database file into place");
            }
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
		return db;
	} catch (Exception e) {
		System.out.println(e.getMessage());
	}
	return null;
}
}
