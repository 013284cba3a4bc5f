/*
 * Selects uploaded archive records for a date range and downloads the ones missing locally through
 * BaiduCloundUtil. Callers are expected to load records with getMedioInfo, choose kinds with
 * setFilter, and build the list with getDownloadSize before calling downLoad. downLoad broadcasts
 * progress and stores it in the flag-2 state record through AllAgendaOp, so a later call can
 * report progress against the saved total. stop sets volatile flags that the download loop checks
 * after each file.
 */
package com.briveno.calendar.business.synccloud;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.service.CloudService;
import com.briveno.calendar.utils.BaiduCloundUtil;
import com.briveno.calendar.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DownLoadCloudInfo {
	private Context mContext;
	private BaiduCloundUtil mCloudUtil;
	/**
	 * Volatile because stop is called from another thread while downLoad reads these in its loop.
	 */
	private volatile boolean isStop;
	private volatile boolean isClean;
	private AllAgendaOp mAllAgendaOp;
	
	private List<ArchiveInfo> mInfo = new ArrayList<ArchiveInfo>();
	/**
	 * Entries selected for download; downLoad removes each one as it finishes, so what remains is
	 * the work left.
	 */
	private List<ArchiveInfo> mDownloadInfo = new ArrayList<ArchiveInfo>();
	private List<ArchiveInfo> updateInfo = new ArrayList<ArchiveInfo>();
	
	private int mFileCount;
	/**
	 * Indices 0, 1 and 2 enable records with mFlag 1, 2 and 3; all start false, so nothing is
	 * selected until setFilter.
	 */
	private boolean[] mFilter;
	private String vFolder = "";

	public DownLoadCloudInfo(Context pContext) {
		this.mContext = pContext;
		mFilter = new boolean[3];
		
		mCloudUtil = new BaiduCloundUtil(mContext);
		mAllAgendaOp = AllAgendaOp.getInstance(null, mContext);
		// Local file path is this folder plus mPath with its first two characters dropped.
		vFolder = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public void getMedioInfo(Date pStart, Date pEnd) {
		mInfo = mAllAgendaOp.getUpLoadedInfo(pStart, pEnd);
	}

	/**
	 * Rebuilds the selection and sums sizes. For example, filter {true, false, true} over records
	 * with flags 1 (size 10), 2 (size 20) and 3 (size 5) returns 15 with a count of 2. A null
	 * record list returns 0 and leaves both lists empty.
	 */
	public long getDownloadSize() {
		long tmpSize = 0;
		mFileCount = 0;
		mDownloadInfo.clear();
		updateInfo.clear();
		if (mInfo != null) {
			Iterator<ArchiveInfo> iter = mInfo.iterator();
			while (iter.hasNext()) {
				ArchiveInfo arc = iter.next();
				if (mFilter[0] == true && arc.mFlag == 1) {
					tmpSize += arc.mSize;
					mDownloadInfo.add(arc);
					mFileCount++;
				}
				if (mFilter[1] == true && arc.mFlag == 2) {
					tmpSize += arc.mSize;
					mDownloadInfo.add(arc);
					mFileCount++;
				}
				if (mFilter[2] == true && arc.mFlag == 3) {
					tmpSize += arc.mSize;
					mDownloadInfo.add(arc);
					mFileCount++;
				}
			}
		} else {
			return tmpSize;
		}
		updateInfo.addAll(mDownloadInfo);
		return tmpSize;
	}

	/**
	 * Rescans only while the count is below 1, so with no matches it rescans on every call.
	 */
	public int getFileCount() {
		if (mFileCount < 1) {
			getDownloadSize();
		}
		return mFileCount;
	}

	/**
	 * Accepts exactly three values and keeps the passed array itself; any other length leaves the
	 * old filter and returns false.
	 */
	public boolean setFilter(boolean... filter) {
		boolean bRet = false;
		if ((filter != null) && (filter.length == 3)) {
			mFilter = filter;
			bRet = true;
		}
		return bRet;
	}

	public void downLoad() {
		// The total comes from the saved state and progress is that total less the files still
		// listed; with no state nothing is downloaded.
		UpLoadState mState = mAllAgendaOp.selectState(2);
		if (mState != null) {
			// For example, a saved total of 10 with 4 entries left gives a starting progress of 6.
			int progress = mState.mCount - mDownloadInfo.size();
			// Replaced by the saved total so the completion check compares against the whole job,
			// not just the remaining entries.
			mFileCount = mState.mCount;
			int vResponse = 0;
			if ((null != mDownloadInfo) && (mDownloadInfo.size() > 0)) {
				// Walks from the end so remove(i) never shifts an entry not yet visited.
				for (int i = mDownloadInfo.size() - 1; i >= 0; i--) {
					// 上一个文件下载成功且列表不为空时继续
					if ((vResponse == 0) && (mDownloadInfo != null)
							&& (mDownloadInfo.size() > 0)) {
						ArchiveInfo arcInfo = mDownloadInfo.get(i);
						String path = arcInfo.mPath;
						String cloudPath = arcInfo.mCloudPath;
						File vFile = new File(vFolder + path.substring(2));
						// Only files absent on disk are fetched; existing ones are counted as done
						// in the else branch.
						if (!vFile.exists()) {
							vResponse = mCloudUtil.downLoad(path, cloudPath);
							// With isClean the remaining list is cleared; otherwise the unfinished
							// entries stay listed.
							if (isStop) {
								if (isClean && (mDownloadInfo != null) && (mDownloadInfo.size() > 0)) {
									mDownloadInfo.clear();
								}
								return;
							}

							// On success the file's modification time is set to the archive time
							// before progress is counted, broadcast and saved.
							if (vResponse == 0) {
								vFile.setLastModified(DateUtil
										.parseDefaultDate(arcInfo.mArchiveTime)
										.getTime());
								progress++;
								if (mDownloadInfo != null && mDownloadInfo.size() > 0) {
									mDownloadInfo.remove(i);
								}
								if (mContext != null) {
									Intent vIntent = new Intent(
											"com.briveno.download.update");
									vIntent.putExtra("progress", progress);
									mContext.sendBroadcast(vIntent);
									modifyState(progress, 2);
								}
							} else if (vResponse == 31066) {
								progress++;
								if (mDownloadInfo != null && mDownloadInfo.size() > 0) {
									mDownloadInfo.remove(i);
								}
								if (mContext != null) {
									Intent vIntent = new Intent(
											"com.briveno.download.update");
									vIntent.putExtra("progress", progress);
									mContext.sendBroadcast(vIntent);
									modifyState(progress, 2);
								}
								vResponse = 0;
							}

							// 判断是不是下载完成
							if (progress == mFileCount) {
								Intent vIntent = new Intent(
										"com.briveno.download.finish");
								// 发送下载完成广播
								mContext.sendBroadcast(vIntent);
								// 通知刷新媒体库
								MediaScannerConnection.scanFile(mContext, new String[]{Environment
										.getExternalStorageDirectory().getPath()}, null, null);
								// Removing the state record and releasing the lock lets the next
								// download start fresh.
								mAllAgendaOp.deleteState(2);
								CloudService.downloadIsLock = false;
							}
						} else {
							if (isStop) {
								if (isClean && (mDownloadInfo != null) && (mDownloadInfo.size() > 0)) {
									mDownloadInfo.clear();
								}
								Intent vIntent = new Intent(
										"com.briveno.download.finish");
								mContext.sendBroadcast(vIntent);
								return;
							} else {
								progress++;
								mDownloadInfo.remove(i);
								if (mContext != null) {
									Intent vIntent = new Intent(
											"com.briveno.download.update");
									vIntent.putExtra("progress", progress);
									mContext.sendBroadcast(vIntent);
									modifyState(progress, 2);
								}
								// 判断是不是下载完成
								if (progress == mFileCount) {
									Intent vIntent = new Intent(
											"com.briveno.download.finish");
									CloudService.downloadIsLock = false;
									mContext.sendBroadcast(vIntent);
									mAllAgendaOp.deleteState(2);
									MediaScannerConnection.scanFile(mContext, new String[]{Environment
											.getExternalStorageDirectory().getPath()}, null, null);
									return;
								}
							}
						}

					} else {
						// Reached after a download returns a code other than 0 or 31066; the
						// method returns and the remaining entries stay listed.
						if (isStop) {
							if (isClean && mDownloadInfo != null && mDownloadInfo.size() > 0) {
								mDownloadInfo.clear();
							}
						}
						return;
					}
				}
			} else if (mContext != null) {
				mAllAgendaOp.deleteState(2);
				Intent vIntent = new Intent("com.briveno.download.finish");
				CloudService.downloadIsLock = false;
				mContext.sendBroadcast(vIntent);
			}
		} else {
			// Nothing to resume: the lock set by DownLoad must not block the next download.
			CloudService.downloadIsLock = false;
		}
	}

	/**
	 * Writes progress, the total and state 1 under the given flag; downLoad always passes flag 2.
	 */
	private void modifyState(int progress, int flag) {
		UpLoadState vState = new UpLoadState();
		vState.mCurrenCount = progress;
		vState.mCount = mFileCount;
		vState.mState = 1;
		vState.mFlag = flag;
		mAllAgendaOp.modifyState(vState);
	}

	/**
	 * Also sets the static BaiduCloundUtil.isDownloadContinue, which is shared by every instance.
	 */
	public void stop(boolean stop, boolean isClean) {
		this.isStop = stop;
		this.isClean = isClean;
		if (this.isStop) {
			BaiduCloundUtil.isDownloadContinue = false;
		} else {
			BaiduCloundUtil.isDownloadContinue = true;
		}
	}
}
