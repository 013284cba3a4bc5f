/*
 * Runs upLoadHaveInfo of a shared UpLoadCloudInfo on a new thread. startThread clears its haveStop
 * flag before starting. stopThread interrupts the latest thread and sets the flag, so the loop
 * returns after its current file.
 */
package com.briveno.calendar.business.synccloud;

import android.content.Context;

public class UploadErrorThread implements Runnable {

	private UpLoadCloudInfo mUpLoadCloud;
	private Context mContext;
	private volatile Thread mThread;
	
	public UploadErrorThread(UpLoadCloudInfo pInfo, Context pContext) {
		mUpLoadCloud = pInfo;
		mContext = pContext;
	}
	
	public void run() {
		if (mUpLoadCloud != null) {
			mUpLoadCloud.upLoadHaveInfo(mContext);
		}
	}
	
	public void startThread() {
		if (mUpLoadCloud != null) {
			mUpLoadCloud.haveStop(false);
		}
		Thread thread = new Thread(this);
		mThread = thread;
		thread.start();
	}
	
	public void stopThread() {
		Thread thread = mThread;
		if (thread != null) {
			thread.interrupt();
		}
		if (mUpLoadCloud != null) {
			mUpLoadCloud.haveStop(true);
		}
	}
}
