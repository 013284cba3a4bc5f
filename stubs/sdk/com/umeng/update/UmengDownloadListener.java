/*
 * Stand-in for the Umeng update SDK: the listener told when an update download ends.
 */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
