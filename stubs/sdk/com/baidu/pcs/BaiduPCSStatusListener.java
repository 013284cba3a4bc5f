/*
 * Stand-in for the Baidu PCS SDK: told of a transfer's progress, and asked whether to go on.
 */
package com.baidu.pcs;

public abstract class BaiduPCSStatusListener {

	public abstract void onProgress(long bytes, long total);

	/** Polled during a transfer; false cancels it. */
	public boolean toContinue() {
		return true;
	}

	/** Least time in milliseconds between two onProgress calls. */
	public long progressInterval() {
		return 1000;
	}
}
