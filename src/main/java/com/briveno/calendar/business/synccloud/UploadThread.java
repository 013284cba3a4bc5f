/*
 * Runs upLoad of a shared UpLoadCloudInfo on a new thread. startThread calls Stop(false, true)
 * first, which clears stopping and turns on SaveError. stopThread interrupts the latest thread and
 * passes the stop and saveError flags to Stop, which upLoad checks per file.
 */
package com.briveno.calendar.business.synccloud;

import android.content.Context;

public class UploadThread implements Runnable {

	private UpLoadCloudInfo mUpLoadCloud;
	private Context mContext;
	private volatile Thread mThread;
	
	public UploadThread(UpLoadCloudInfo pInfo, Context pContext) {
		mUpLoadCloud = pInfo;
		mContext = pContext;
	}
	
	public void run() {
		if (mUpLoadCloud != null) {
			mUpLoadCloud.upLoad(mContext);
		}
	}
	
	public void startThread() {
		if (mUpLoadCloud != null) {
			mUpLoadCloud.Stop(false, true);
		}
		Thread thread = new Thread(this);
		mThread = thread;
		thread.start();
	}
	
	public void stopThread(boolean saveError) {
		Thread thread = mThread;
		if (thread != null) {
			thread.interrupt();
		}
		if (mUpLoadCloud != null) {
		    mUpLoadCloud.Stop(true, saveError);
		}
	}
}
