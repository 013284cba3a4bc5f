/*
 * Records where one cached entry sits in the cache file: its starting byte offset, its length in
 * bytes, and its write time.
 */
package com.briveno.calendar.Tools.cache;

public class FileCacheNode{

	
	/**磁盘中的字节起始位置*/
	public long mFileStartIdx;
	
	/**文件内容大小*/
	public long mFileSize;
	
	/**
	 * Epoch milliseconds; the two-argument constructor stamps the current time.
	 */
	public long mWriteTime;
	
	public FileCacheNode() {
	}
	
	public FileCacheNode(long pFileStartIdx, long pFileSize){
		super();
		mFileStartIdx = pFileStartIdx;
		mFileSize = pFileSize;
		mWriteTime = System.currentTimeMillis();
	}
	
	public FileCacheNode(long pFileStartIdx, long pFileSize, long pWriteTime){
		super();
		mFileStartIdx = pFileStartIdx;
		mFileSize = pFileSize;
		mWriteTime = pWriteTime;
	}
}
