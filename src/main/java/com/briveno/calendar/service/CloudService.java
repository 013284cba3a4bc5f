/*
 * Runs media and note cloud sync as a bound service whose ICloudService binder is its only
 * interface. Upload and download each keep an info object, which getAllMediaInfo or
 * getDownloadInfo loads and setFilter narrows, and upLoad or DownLoad passes to a worker thread
 * that the stop methods halt. Static lock flags keep an error-file upload or a download from
 * starting twice until the matching stop call clears them. syncAllInfo and downloadSyncInfo each
 * start a looper thread that logs in, then handles server replies by writing results back and
 * flipping bits in SyncToSelfCloud's static flags.
 */
package com.briveno.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.briveno.calendar.business.BackupOldDataBase;
import com.briveno.calendar.business.synccloud.DownLoadCloudInfo;
import com.briveno.calendar.business.synccloud.DownLoadCloudThread;
import com.briveno.calendar.business.synccloud.ICloudService;
import com.briveno.calendar.business.synccloud.SyncToSelfCloud;
import com.briveno.calendar.business.synccloud.UpLoadCloudInfo;
import com.briveno.calendar.business.synccloud.UploadErrorThread;
import com.briveno.calendar.business.synccloud.UploadThread;
import com.briveno.calendar.entity.MediaInfo;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 笔记同步服务<br>
 * 用于对笔记数据的获取，上传下载操作
 */
public class CloudService extends Service {
	public static final String CLOUD_SERVICE = "com.briveno.calendar.service.CloudService";
	public static final String UPLOAD_FINISH = "com.briveno.upload.finish";
	public static final String UPLOAD_CANCEL = "com.briveno.upload.cancel";
	public static final String UPLOAD_UPDATE = "com.briveno.upload.update";
	public static final String DOWNLOAD_UPDATE = "com.briveno.download.update";
	public static final String DOWNLOAD_FINISH = "com.briveno.download.finish";
	public static final String STOP_SUCCESS = "com.briveno.upload.stop.success";
	/**
	 * Public static, so it is shared by every service instance. upLoadErrorFile sets it and
	 * stopuploadErrorFile clears it, while upLoad ignores it.
	 */
	public static boolean uploadIsLock = false;
	/**
	 * DownLoad sets this after starting its thread and stopDownLoad clears it; while it is true,
	 * DownLoad does nothing.
	 */
	public static boolean downloadIsLock = false;
	/**
	 * Static, so stopUpload can reach a thread started through an earlier service instance.
	 */
	private static UploadThread mUploadthread;
	private UploadErrorThread mUploadErrorThread;
	// 下载信息类
	private DownLoadCloudInfo mDownLoadInfo;
	private UpLoadCloudInfo mUpLoadErrorInfo;
	// 上传信息类
	private UpLoadCloudInfo mUpLoadInfo;
	// 获取信息用类
	private Map<Integer, List<MediaInfo>> mInfo;
	private DownLoadCloudThread mDownLoadThread;

	@Override
	public void onCreate() {
		// Created up front because getSize is the only upload getter without a null check.
		this.mUpLoadInfo = new UpLoadCloudInfo(this);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// 备份旧的数据
		super.onStart(intent, startId);
		// Runs on each start request, not on bind.
		BackupOldDataBase.backup(this);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The same stub serves every bound client.
		return binder;
	}

	private final ICloudService.Stub binder = new ICloudService.Stub() {
		@Override
		/**
		 * 获取上传文件大小总数
		 */
		public long getSize() {
			return mUpLoadInfo.getSize();
		}

		@Override
		/**
		 * 获取数据库中所有的多媒体信息
		 */
		public void getAllMediaInfo(long pDate, long pEnd) {
			// Builds a fresh object on each call; setFilter, getFileCount and upLoad then act on
			// this one, so a filter set earlier went to the replaced object.
			mUpLoadInfo = new UpLoadCloudInfo(CloudService.this);
			// The Calendars only turn the millisecond arguments into Date values for the same
			// instant; for example, pDate 0 becomes the epoch instant.
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();
			startDate.setTimeInMillis(pDate);
			endDate.setTimeInMillis(pEnd);
			mUpLoadInfo.getLocalMedia(startDate.getTime(), endDate.getTime());
		}

		@Override
		public void setFilter(boolean pImage, boolean pVedio, boolean pAudio) throws RemoteException {
			if (mUpLoadInfo == null) {
				mUpLoadInfo = new UpLoadCloudInfo(CloudService.this);
			}
			// Index = type code - 1: 0 image, 1 audio, 2 video.
			boolean[] vFilter = new boolean[3];
			vFilter[0] = pImage;
			vFilter[1] = pAudio;
			vFilter[2] = pVedio;
			mUpLoadInfo.setFilter(vFilter);
		}

		@Override
		public int getFileCount() throws RemoteException {
			if (mUpLoadInfo == null) {
				mUpLoadInfo = new UpLoadCloudInfo(CloudService.this);
			}
			return mUpLoadInfo.getFileCount();
		}

		@Override
		public void upLoad() throws RemoteException {
			if (mUpLoadInfo == null) {
				mUpLoadInfo = new UpLoadCloudInfo(CloudService.this);
			}
			// Stops any error-file upload first but leaves uploadIsLock set, so upLoadErrorFile
			// stays blocked until stopuploadErrorFile runs.
			if(mUploadErrorThread!=null){
				mUploadErrorThread.stopThread();
			}
			// Overwrites the static reference to any earlier thread without stopping that thread.
			mUploadthread = new UploadThread(mUpLoadInfo, CloudService.this);
			mUploadthread.startThread();
		}

		@Override
		public void stopUpload(boolean break_continue) {
			if (mUpLoadInfo == null) {
				mUpLoadInfo = new UpLoadCloudInfo(CloudService.this);
			}
			// With no thread yet, an unstarted UploadThread is built only so stopThread has a
			// target; break_continue is passed through unchanged.
			if (mUploadthread == null) {
				mUploadthread = new UploadThread(mUpLoadInfo, CloudService.this);
			}
			if (mUploadthread != null)
				mUploadthread.stopThread(break_continue);

		}

		@Override
		public void upLoadErrorFile() throws RemoteException {
			// Guards against a second error upload; the flag stays set until stopuploadErrorFile.
			if (!uploadIsLock) {
				uploadIsLock = true;
				mUpLoadErrorInfo = new UpLoadCloudInfo(CloudService.this);
				mUploadErrorThread = new UploadErrorThread(mUpLoadErrorInfo, CloudService.this);
				mUploadErrorThread.startThread();
			}
		}

		@Override
		public void stopuploadErrorFile() throws RemoteException {
			if (mUploadErrorThread != null) {
				mUploadErrorThread.stopThread();
			}
			// Cleared even when no thread exists, which lets upLoadErrorFile start again.
			CloudService.uploadIsLock = false;
		}

		@Override
		/**
		 * 获得下载列表的信息
		 */
		public void getDownloadInfo(long pDate, long pEnd) throws RemoteException {
			// Replaced on each call, as in getAllMediaInfo; later size, count, filter and download
			// calls use this instance.
			mDownLoadInfo = new DownLoadCloudInfo(CloudService.this);
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();
			startDate.setTimeInMillis(pDate);
			endDate.setTimeInMillis(pEnd);
			mDownLoadInfo.getMedioInfo(startDate.getTime(), endDate.getTime());
		}

		@Override
		public long getDownloadSize() throws RemoteException {
			if (mDownLoadInfo == null) {
				mDownLoadInfo = new DownLoadCloudInfo(CloudService.this);
			}
			return mDownLoadInfo.getDownloadSize();
		}

		@Override
		public int getDownloadCount() throws RemoteException {
			if (mDownLoadInfo == null) {
				mDownLoadInfo = new DownLoadCloudInfo(CloudService.this);
			}
			return mDownLoadInfo.getFileCount();
		}

		@Override
		public void setDownloadFilter(boolean pImage, boolean pVedio, boolean pAudio) throws RemoteException {
			if (mDownLoadInfo == null) {
				mDownLoadInfo = new DownLoadCloudInfo(CloudService.this);
			}
			// Arguments arrive as image, video, audio but are stored as image, audio, video, the
			// same index order setFilter uses.
			boolean[] vFilter = new boolean[3];
			vFilter[0] = pImage;
			vFilter[1] = pAudio;
			vFilter[2] = pVedio;
			mDownLoadInfo.setFilter(vFilter);
		}

		@Override
		public void DownLoad() throws RemoteException {
			// The lock is set only after the thread starts; stopDownLoad is where this class
			// clears it.
			if (!downloadIsLock) {
				if (mDownLoadInfo == null) {
					mDownLoadInfo = new DownLoadCloudInfo(CloudService.this);
				}
				mDownLoadThread = new DownLoadCloudThread(mDownLoadInfo);
				mDownLoadThread.startThread();
				downloadIsLock = true;
			}
		}

		@Override
		public void stopDownLoad(boolean break_continue) throws RemoteException {
			if (mDownLoadInfo == null) {
				mDownLoadInfo = new DownLoadCloudInfo(CloudService.this);
			}
			if (mDownLoadThread != null) {
				// The lock below is cleared even if no download thread was ever started.
				mDownLoadThread.stopThread(break_continue);
			}
			CloudService.downloadIsLock = false;
		}
		
		/**
		 * 同步笔记（上传）
		 */
		public void syncAllInfo(final int systemUid, final String userName, final String pwd) throws RemoteException {
			// Each call starts its own thread, so several syncs can run at once, and all of them
			// share SyncToSelfCloud's static upFlag.
			new Thread(){
				// The thread's own, so replies reach the SyncToSelfCloud that sent them, not one a later tap made.
				SyncToSelfCloud syncCloud;

				@Override
				public void run() {
					// Must come before the Handler is built: the no-argument Handler constructor
					// binds to this thread's Looper and throws if there is none.
					Looper.prepare();
					Handler mHandler = new Handler() {

						@Override
						public void dispatchMessage(Message msg) {
							// Reply codes come in groups that flip the same upFlag bit with XOR:
							// 10025/10024 flip bit 1, 10006/10005 bit 2, 10008/10007 bit 4, and
							// 10023/10022/10021/10020 all flip bit 8. For example, from upFlag 0
							// one flip of bit 2 gives 2, and a second flip returns it to 0.
							switch (msg.what) {
							case 10025: {
								SyncToSelfCloud.upFlag ^= 1;
								break;
							}
							case 10024: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									// Only the first entry's result code decides success; the
									// whole list is then passed on.
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 上传成功
										syncCloud.updateArchive(list);
									}
								}
								SyncToSelfCloud.upFlag ^= 1;
								break;
							}
							case 10006: {
								SyncToSelfCloud.upFlag ^= 2;
								break;
							}
							case 10005: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 上传成功
										syncCloud.updateSyncMoney(list);
									}
								}
								SyncToSelfCloud.upFlag ^= 2;
								break;
							}
							case 10008: {
								SyncToSelfCloud.upFlag ^= 4;
								break;
							}
							case 10007: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 上传成功
										syncCloud.updateAdagenda(list);
									}
								}
								SyncToSelfCloud.upFlag ^= 4;
								break;
							}
							case 10023: {
								SyncToSelfCloud.upFlag ^= 8;
								break;
							}
							case 10022: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 上传成功
										// On success the event_delete preference is reset to an
										// empty string and committed.
										new PreferencesWrapper(CloudService.this).setStringValueAndCommit("event_delete", "");
									}
								}
								SyncToSelfCloud.upFlag ^= 8;
								break;
							}
							case 10021: {
								SyncToSelfCloud.upFlag ^= 8;
								break;
							}
							case 10020: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 上传成功
										// On success the money_delete preference is reset to an
										// empty string and committed.
										new PreferencesWrapper(CloudService.this).setStringValueAndCommit("money_delete", "");
									}
								}
								SyncToSelfCloud.upFlag ^= 8;
								break;
							}
							case 10003: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									// Only a zero login result goes on to the upload; any other
									// code leaves the thread waiting in its looper with nothing
									// sent.
									if (code.resultcode == 0) {// 登录成功
										syncCloud.syncAllInfo();
									}
								}
								break;
							}
							default:
								break;
							}
						}
					};
					// Assigned before Login, since the handler reads syncCloud whenever a reply
					// arrives.
					syncCloud = new SyncToSelfCloud(systemUid, userName, pwd, mHandler, null);
					syncCloud.Login();
					// Blocks here, dispatching queued messages to mHandler on this thread.
					Looper.loop();
				}
			}.start();
		}

		/**
		 * 下载笔记
		 */
		public void downloadSyncInfo(final int systemUid, final String userName, final String pwd, final String startDate, final String endDate) throws RemoteException {
			// Follows the same pattern as syncAllInfo, with its own handler and the static flag
			// field instead of upFlag.
			new Thread(){
				// The thread's own, so replies reach the SyncToSelfCloud that sent them, not one a later request made.
				SyncToSelfCloud syncCloud;

				@Override
				public void run() {
					Looper.prepare();
					Handler mHandler = new Handler() {

						@Override
						public void dispatchMessage(Message msg) {
							// Pairs 10010/10009, 10012/10011 and 10014/10013 flip flag bits 1, 2
							// and 4; the second code of each pair inserts the list when the first
							// result code is zero.
							switch (msg.what) {
							case 10003: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 登录成功
										// startDate and endDate are passed on as the caller's
										// strings, unparsed.
										syncCloud.downloadSyncAllInfo(startDate, endDate);
									}
								}
								break;
							}
							case 10010: {
								SyncToSelfCloud.flag ^= 1;
								break;
							}
							case 10009: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 下载成功
										syncCloud.InsertSyncArchive(list);
									}
								}
								SyncToSelfCloud.flag ^= 1;
								break;
							}
							case 10012: {
								SyncToSelfCloud.flag ^= 2;
								break;
							}
							case 10011: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 下载成功
										syncCloud.InsertSyncMoney(list);
									}
								}
								SyncToSelfCloud.flag ^= 2;
								break;
							}
							case 10014: {
								SyncToSelfCloud.flag ^= 4;
								break;
							}
							case 10013: {
								if (msg.obj != null && msg.obj instanceof List) {
									List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
									ResponseString.ResCode code = list.get(0);
									if (code.resultcode == 0) {// 下载成功
										syncCloud.InsertSyncEvent(list);
									}
								}
								SyncToSelfCloud.flag ^= 4;
								break;
							}
							default:
								break;
							}
						}
					};
					// Set before Login for the same reason as in syncAllInfo: the handler reads it
					// on every reply.
					syncCloud = new SyncToSelfCloud(systemUid, userName, pwd, mHandler, null);
					syncCloud.Login();
					Looper.loop();
				}
			}.start();
		}
	};

}
