/*
 * Runs DownLoadCloudInfo.downLoad on a new thread. startThread clears the stop flags before
 * starting, and stopThread interrupts the worker and sets them.
 */
package com.briveno.calendar.business.synccloud;

public class DownLoadCloudThread implements Runnable {
	private DownLoadCloudInfo mDownloadCloud;
	private volatile Thread mThread;
	
	public DownLoadCloudThread(DownLoadCloudInfo pInfo) {
		this.mDownloadCloud = pInfo;
	}
	
	public void run() {
		if (mDownloadCloud != null) {
			mDownloadCloud.downLoad();
		}
	}
	
	public void startThread() {
		if(mDownloadCloud != null){
			// Cleared first so that a previous stop does not end the new run right away.
			mDownloadCloud.stop(false, false);
		}
		Thread thread=new Thread(this);
		mThread = thread;
		thread.start();
	}
	
	/**
	 * Interrupts the worker thread; stopping also relies on the stop flags.
	 */
	public void stopThread(boolean isClean) {
		Thread worker = mThread;
		if (worker != null) {
			worker.interrupt();
		}
		if(mDownloadCloud != null){
			mDownloadCloud.stop(true, isClean);
		}
	}
}
