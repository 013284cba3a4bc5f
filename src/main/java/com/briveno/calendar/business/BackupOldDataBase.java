/*
 * Copies the app's "calendar" database file to external storage on a low-priority background
 * thread, at most once per eight hours as tracked by a stored timestamp. backup() decides whether
 * a copy is due and starts the thread; run() does the byte-for-byte copy.
 */
package com.briveno.calendar.business;

import android.content.Context;
import android.os.Environment;

import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BackupOldDataBase extends Thread {
	File mDbFile;
	String mOutDir;

	private BackupOldDataBase(File pDbFile, String pOutDir) {
		mDbFile = pDbFile;
		mOutDir = pOutDir;
	}

	public static void backup(final Context pCtx) {
		//检查旧文件内容
		File vDbFile = pCtx.getDatabasePath("calendar");
		if (!vDbFile.exists()) {
			return;
		}
		//检查是否需要执行备份
		PreferencesWrapper pw = new PreferencesWrapper(pCtx);
		long curTime = System.currentTimeMillis();
		// With no stored time the first call backs up.
		long lastTime = pw.getLongValue("__backup_databases__", 0);
		// 8 * 60 * 60 * 1000 is eight hours in milliseconds; after a backup at 1,000,000 ms the
		// next one runs only once the clock passes 29,800,000 ms. The time is saved before the
		// thread starts, so a failed copy still waits out the full interval.
		if (curTime - lastTime > 8 * 60 * 60 * 1000 && CommUtil.avaiableMedia()) {
			pw.setLongValueAndCommit("__backup_databases__", curTime);
			// 在后台线程中复制数据库文件
			String outDir = Environment.getExternalStorageDirectory().getPath() + "/briveno_calendar/backup/";
			BackupOldDataBase bob = new BackupOldDataBase(vDbFile, outDir);
			bob.setPriority(Thread.MIN_PRIORITY);
			bob.start();
		}
	}

	@Override
	public void run() {
		File vOutDir = new File(mOutDir);
		if (!vOutDir.exists()) {
			vOutDir.mkdirs();
		}
		try {
			FileInputStream vFis = new FileInputStream(mDbFile);
			// Each run writes calendar.bk, replacing the previous copy rather than keeping older
			// ones.
			FileOutputStream vFos = new FileOutputStream(mOutDir + "calendar" + ".bk");
			byte[] buff = new byte[1024];
			int count = 0;
			while (true) {
				if (-1 == (count = vFis.read(buff))) {
					break;
				}
				vFos.write(buff, 0, count);
			}
			vFos.close();
			vFis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
