/*
 * Keeps two small files in the app's private file area: a one-event draft slot written with Java
 * serialization and read back once for a matching day, and a text file that grows by appending
 * UTF-8 strings. The methods are synchronized, so calls made through the shared getInstance()
 * object never interleave. I/O errors are printed and swallowed, so callers get a no-op, a null
 * event or an empty string instead of an exception.
 */
package com.briveno.calendar.business;

import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.utils.Constants;
import com.briveno.calendar.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class BackupEventAgenda {

	/**
	 * Created eagerly when the class loads; getInstance() returns this same object every time.
	 */
	private static BackupEventAgenda	instance	= new BackupEventAgenda();

	public static BackupEventAgenda getInstance() {
		return instance;
	}

	/**
	 * 保存一个日程对象
	 * 
	 * @param mEventAgenda
	 */
	public synchronized void saveAgendaObject(EventEntity mEventAgenda) {
		// A new FileOutputStream truncates the file, so each save replaces the event stored before
		// and the slot never holds more than one.
		File mAgendaFile = AppStoreApplication.getInstance().getFileStreamPath(Constants.BACKUP_AGENDA_FILENAME);
		ObjectOutputStream mOOS = null;
		try {
			mOOS = new ObjectOutputStream(new FileOutputStream(mAgendaFile));
			if (mOOS != null) {
				// The day key is written first so restoreAgendaObject can read and compare it
				// before it deserializes the event; the two writeObject calls must keep this order
				// to match the reads.
				mOOS.writeObject(DateUtil.parseDefaultDate(mEventAgenda.CreateTime));
				mOOS.writeObject(mEventAgenda);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mOOS != null) {
				try {
					mOOS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 恢复保存的日程对象
	 * 
	 * @param mDate
	 */
	public synchronized EventEntity restoreAgendaObject(Date mDate) {
		// Stays null when the file is missing, the stored day differs from mDate, or any read
		// fails.
		EventEntity mEventAgenda = null;
		File mAgendaFile = AppStoreApplication.getInstance().getFileStreamPath(Constants.BACKUP_AGENDA_FILENAME);
		ObjectInputStream mOIS = null;
		try {
			if (mAgendaFile.exists() && mAgendaFile.isFile()) {
				mOIS = new ObjectInputStream(new FileInputStream(mAgendaFile));
				if (mOIS != null) {
					// Only the calendar day is compared: a draft saved at 09:00 is returned for a
					// query at 23:00 that same day but not the next day, and on a mismatch the
					// file is kept.
					Date mDateObject = (Date) mOIS.readObject();
					if (DateUtil.isSameDay(mDate, mDateObject)) {
						// 文件只保存一个日程，读出后删除
						mEventAgenda = (EventEntity) mOIS.readObject();
						// Deletion runs only after the event deserialized without error; if
						// readObject throws, the file stays for a later attempt.
						mAgendaFile.delete();
					}
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (mOIS != null) {
				try {
					mOIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mEventAgenda;
	}

	/**
	 * Creates the file when absent; seeking to the current length before writing is what keeps
	 * earlier text from being overwritten.
	 */
	public synchronized void writeIn(String str) {
		File file = AppStoreApplication.getInstance().getFileStreamPath(Constants.BACKUP_CLOUD_FILENAME);
		System.out.println("地址：-----》" + file.getAbsolutePath());
		RandomAccessFile randomFile = null;
		try {
			randomFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			// The text is stored as UTF-8, matching the decode in readOut.
			randomFile.write(str.getBytes("UTF-8"));
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the whole file decoded as UTF-8, or an empty string when the file is missing or
	 * cannot be read.
	 */
	public synchronized String readOut() {
		String re = "";
		File file = AppStoreApplication.getInstance().getFileStreamPath(Constants.BACKUP_CLOUD_FILENAME);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file.getAbsolutePath());
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			re = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return re;
	}
}
