/*
 * Holds one cache entry's location record: the byte offset of its first page in the shared cache
 * file, its payload length, and its last write time in epoch milliseconds.
 */
package com.briveno.calendar.utils.cache;

/**
 * <ul>
 * 缓存文件存储结构
 * <li>前8个字节（byte[8]），存放第一个空闲的pageIndex索引（int:4byte)，和最后一个空闲pageIndex索引（int:4byte），如果是0，表示没有空闲page。</li>
 * <li>8字节后是由一个个大小为pageSize字节的数据块(page)组成，每个page数据块的前4个字节（int）存放下一个page的pageIndex，
 * 如果是0表示page链结束，后面真正的数据存放在4个字节后。这样设计可以保证一个文件内存放多个二进制文件，存取效率高效，避免产生过多文件碎片。</li>
 * </ul>
 * <ul>
 * 配置文件存储结构
 * <li>根据文件名MD5的key，写一个8个byte的文件起始位置,和一个8个byte的文件长度，和8个byte的最后一次写入时间</li>
 * </ul>
 */
public class FileCacheNode {
    /** 缓存文件存放的起始字节索引（为了避免文件碎片，缓存文件都是小块一个个page拼接而成，存储的起始位置索引即page的起始位置） */
    public long mFileStartIdx;
    /** 缓存文件大小 */
    public long mFileSize;
    /** 最后一次写入时间 */
    public long mWriteTime;

    public FileCacheNode() {
    }

    /**
     * Stamps the current time; used when an entry is newly written.
     */
    public FileCacheNode(long pFileStartIdx, long pFileSize) {
        this.mFileStartIdx = pFileStartIdx;
        this.mFileSize = pFileSize;
        this.mWriteTime = System.currentTimeMillis();
    }

    /**
     * Used when loading a stored record, so the saved write time is kept unchanged.
     */
    public FileCacheNode(long pFileStartIdx, long pFileSize, long pWriteTime) {
        this.mFileStartIdx = pFileStartIdx;
        this.mFileSize = pFileSize;
        this.mWriteTime = pWriteTime;
    }

}
