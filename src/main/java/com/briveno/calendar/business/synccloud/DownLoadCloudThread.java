package com.briveno.calendar.business.synccloud;

public class DownLoadCloudThread implements Runnable {
	private DownLoadCloudInfo mDownloadCloud;
	
	public DownLoadCloudThread(DownLoadCloudInfo pInfo) {
		this.mDownloadCloud = pInfo;
	}
	
	public void run() {
		if (mDownloadCloud != null) {
			mDownloadCloud.downLoad();
		}
	}
	
	/**
	 * Clears any earlier stop flag before starting, so a previous stop does not end the new run.
	 */
	public void startThread() {
		if(mDownloadCloud != null){
			mDownloadCloud.stop(false, false);
		}
		Thread thread=new Thread(this);
		thread.start();
	}
	
	/**
	 * interrupt() hits the calling thread, not the worker; stopping relies on the stop flags.
	 */
	public void stopThread(boolean isClean) {
		Thread.currentThread().interrupt();
		if(mDownloadCloud != null){
			mDownloadCloud.stop(true, isClean);
		}
	}
}
