/*
 * Stores byte arrays under string keys in one paged cache file per name, with a separate config
 * file that indexes them. The cache file starts with an 8-byte header holding the head and tail
 * page indexes of a free-page list, followed by fixed-size pages whose first 4 bytes link to the
 * next page of the same entry, with 0 on the last page. setFile pops free pages through
 * findStartPageIdx or appends new ones, fills them with writePage and links them. delFile and
 * overwrites hand an entry's chain back to the free list through clearFileCache. The config file
 * holds one record per entry (the hashed key, then little-endian start offset, size and write
 * time), mirrored in the in-memory map that getFile reads. An exception in setFile, or an
 * IOException in getFile, wipes both files and the map.
 */
package com.briveno.calendar.Tools.cache;

import com.briveno.calendar.protocol.core.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FileCacheUtil {

	/**
	 * File-name prefixes: each instance uses root dir + prefix + mName for its data file and for
	 * its config file.
	 */
	private final String CacheStr = "CACHE_";
	private final String CfgStr = "CFG_";

	/**
	 * Zero-length array used only as the monitor for setFile, delFile and for the deletions in
	 * clearCache.
	 */
	private final byte[] sLock = new byte[0];
	
	
	/**根目录*/
	private String mRootDir;
	
	/**
	 * 方法名称:FileCacheUtil 方法描述:传入缓存文件后缀名，默认页面大小 1024
	 * 
	 * @param pCacheDir
	 * @param pName
	 */
	public FileCacheUtil(String pCacheDir, String pName) {
		// Delegates with PAGE_SIZE 1024, which gives 1020 data bytes per page after the 4-byte
		// link.
		this(pCacheDir, pName, 1024);
	}

	/**
	 * 方法名称:FileCacheUtil 方法描述:传入缓存文件后缀名和页面大小
	 * 
	 * @param pCacheDir
	 * @param pName
	 * @param pPageSize
	 */
	public FileCacheUtil(String pCacheDir, String pName, int pPageSize) {
		mRootDir = pCacheDir;
		// Adds a trailing slash so the path concatenations below name a file inside the directory,
		// e.g. "/tmp/c" becomes "/tmp/c/".
		if(!mRootDir.endsWith("/")){
			mRootDir += "/";
		}
		mName = pName;
		mConfig = new TreeMap<String, FileCacheNode>();
		// Loads every saved record into mConfig, creating an empty config file if none exists.
		readConfig(mRootDir + CfgStr + mName);
		// MAX_FILE is checked only here: more than 32 entries on load wipes the whole cache.
		if (mConfig.size() > MAX_FILE) {
			clearCache();
		}
		// Assigned last; readConfig and clearCache above don't use it, while any page method
		// called before this line would see 0.
		PAGE_SIZE = pPageSize;
	}
	
	
	

	/**
	 * 方法名称:clearCache 方法描述:清空全部缓存文件，慎用！
	 */
	public void clearCache() {
		// The map is emptied outside the lock, then both files are deleted under it; the results
		// of File.delete are ignored.
		mConfig.clear();
		synchronized (sLock) {
			File vCfg = new File(mRootDir + CfgStr + mName);
			File vCache = new File(mRootDir + CacheStr + mName);
			vCfg.delete();
			vCache.delete();
		}
	}

	/**
	 * 方法名称:getFile 方法描述:获取对应文件后缀名(具体实现为后缀名字符串的 MD5 值)的缓存文件
	 * 
	 * @param key
	 * @return
	 */
	public byte[] getFile(String key) {
		// Looks up the hashed key, the same form that setFile and delFile store.
		String vKey = MD5.builder(key);
		FileCacheNode vNode = mConfig.get(vKey);
		if (vNode != null) {
			byte[] vResultBuff = new byte[(int) vNode.mFileSize];
			RandomAccessFile vIs = null;
			try {
				File vFile = new File(mRootDir + CacheStr + mName);
				if (!vFile.exists()) {
					return null;
				}
				vIs = new RandomAccessFile(vFile, "r");
				// Rejects entries whose recorded byte range runs past the end of the file.
				if (vIs == null || vIs.length() < vNode.mFileStartIdx + vNode.mFileSize) {
					return null;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream((int) vNode.mFileSize);
				
				byte[] vTmpBuff;
				
				// mFileStartIdx is a byte offset (the first page's position), not a page index.
				long vStartPos = vNode.mFileStartIdx;
					
				// Follows the page chain until size bytes are collected; e.g. with PAGE_SIZE 1024
				// and size 2500 it copies 1020, 1020, then the final 460 bytes, skipping the zero
				// padding.
				while(baos.size() < vNode.mFileSize){
					vIs.seek(vStartPos);
					// Reads the 4-byte link to the next page before readPage re-reads the whole
					// page, header included.
					int nextPageIdx = vIs.readInt();
					vTmpBuff = readPage(vIs, vStartPos);
					if (vTmpBuff != null) {

						if (baos.size() + PAGE_SIZE - 4 <= vNode.mFileSize) {
							baos.write(vTmpBuff, 4, vTmpBuff.length - 4);
						} else {
							baos.write(vTmpBuff, 4, (int)(vNode.mFileSize - baos.size()));
						}
					}
					// The link is a page index, converted back to a byte offset for the next seek.
					vStartPos = pageIdx2BytePos(nextPageIdx);
				}
				
				// Replaces the preallocated buffer; with size 0 the loop never runs and an empty
				// array comes back.
				vResultBuff = baos.toByteArray();

			} catch (IOException e) {
				e.printStackTrace();
				// A read error discards the whole cache, not just this entry.
				clearCache();
				return null;
			} finally {
				if (vIs != null) {
					try {
						vIs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return vResultBuff;
		} else {
			return null;
		}
	}

	/**
	 * 方法名称:setFile 方法描述:保存一个文件到该 UTIL 中
	 * 
	 * @param key
	 * @param buff
	 * @return
	 */
	public boolean setFile(String key, byte[] buff) {
		// The cache file, the free-list header and the config are written here only while sLock is
		// held.
		synchronized (sLock) {
			RandomAccessFile vWrite = null;
			try {
				String vKey = MD5.builder(key);
				File vFile = new File(mRootDir + CacheStr + mName);
				if (!vFile.exists()) {
					try {
						vFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try {
					vWrite = new RandomAccessFile(vFile, "rw");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (vWrite == null) {
					return false;
				}

				// Overwriting: the old chain first goes back to the free list, so the loop below
				// can reuse its pages.
				FileCacheNode vNode = mConfig.get(vKey);
				if (vNode != null) {
					// 修改
					clearFileCache(vWrite, vNode);

				}

				// vStartPoint becomes the byte offset of the first page; it stays 0 for an empty
				// buff, since no page is written.
				long vStartPoint = 0;
				long vLength = buff.length;
				int vPreIdx=0;
				// i counts data bytes written so far and advances by the count writePage returns.
				for (int i = 0; i < vLength;) {
					// Pops the free-list head, or gets 0 when no free page exists.
					int vStartIdx = findStartPageIdx(vWrite);
					if (vStartIdx == 0) {
						// Page 0 is written once as zeros so that appended pages start at index 1.
						if (vWrite.length() <= 8) {
							// Page 0 stays unused, since index 0 marks an empty free list.
							vWrite.seek(8);
							vWrite.write(new byte[PAGE_SIZE]);
						}
						// Appends a page at the end; its index comes from the current length, e.g.
						// length 3080 with PAGE_SIZE 1024 gives page 3.
						vWrite.seek(vWrite.length());
						vStartIdx = bytePos2PageIdx(vWrite.length());
					}else{
						vWrite.seek(pageIdx2BytePos(vStartIdx));
					}
					int vvv = writePage(vWrite, vWrite.getFilePointer(), buff, i);
					// Any page after the first patches the previous page's link header to point
					// here; with PAGE_SIZE 1024, i is 1020 on the second page.
					if(i >= PAGE_SIZE -4){
						vWrite.seek(pageIdx2BytePos(vPreIdx));
						vWrite.writeInt(vStartIdx);
						vPreIdx = vStartIdx;
					}else{
						vPreIdx = vStartIdx;
						// On the first page writePage leaves the pointer at the page's end, so
						// minus PAGE_SIZE is its start, kept as the entry's offset.
						vStartPoint = vWrite.getFilePointer() - PAGE_SIZE;
					}
					
					// -1 comes from an IOException in writePage and ends the loop.
					if (vvv != -1) {
						i += vvv;
					} else {
						break;
					}
				}
				vWrite.close();
				// An existing node is updated in place and the whole config rewritten; a new one
				// is appended as one record and added to the map only if that append succeeded.
				if (vNode != null) {
					// 修改
					vNode.mFileStartIdx = vStartPoint;
					vNode.mFileSize = vLength;
					vNode.mWriteTime = System.currentTimeMillis();
					writeConfig(mRootDir + CfgStr + mName);
				} else {
					// 新增
					vNode = new FileCacheNode(vStartPoint, vLength);
					if (writeConfigSingle(mRootDir + CfgStr + mName, vKey, vNode)) {
						mConfig.put(vKey, vNode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (vWrite != null) {
					try {
						vWrite.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// 出错时直接清理全部文件
				clearCache();
				return false;
			}
		}
		return true;
	}

	/**
	 * 方法名称:delFile 方法描述:删除对应文件后缀名(具体实现为后缀名字符串的 MD5 值)的缓存文件
	 * 
	 * @param key
	 * @return
	 */
	public boolean delFile(String key) {
		synchronized (sLock) {
		String vKey = MD5.builder(key);
		File vFile = new File(mRootDir + CacheStr + mName);
		// Creates an empty cache file if missing, so the rw open below can proceed.
		if (!vFile.exists()) {
			try {
				vFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		RandomAccessFile vWrite = null;
		try {
			vWrite = new RandomAccessFile(vFile, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (vWrite == null) {
			// False only when the cache file cannot be opened; an unknown key still returns true.
			return false;
		}

		FileCacheNode vNode = mConfig.get(vKey);
		if (vNode != null) {
			// Frees the entry's pages, then drops it from the map and rewrites the full config
			// without it.
			clearFileCache(vWrite, vNode);
			// 提交修改
			mConfig.remove(vKey);
			writeConfig(mRootDir + CfgStr + mName);
		}
		try {
			vWrite.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
		}
	}

	/**
	 * Bytes per page including the 4-byte link header, so each page carries PAGE_SIZE - 4 data
	 * bytes.
	 */
	private final int PAGE_SIZE;

	/** 文件缓存的数量最大值 */
	private final int MAX_FILE = 32;

	private String mName;

	/**
	 * Hashed key to node; being a TreeMap, writeConfig emits records in key order.
	 */
	private Map<String, FileCacheNode> mConfig;

	/** 磁盘空余的第一个页 */
	private int mFirstBlankIdx;

	/** 磁盘空余最后一个页 */
	private int mLastBlankIdx;

	/**
	 * 根据文件起始位置，到相对应的页偏移量
	 */
	private int bytePos2PageIdx(long pos) {
		// Inverse of pageIdx2BytePos, skipping the 8-byte header: e.g. with PAGE_SIZE 1024,
		// position 2056 gives page 2.
		return (int) ((pos - 8) / PAGE_SIZE);
	}

	/**
	 * 根据文件起始页码，得到在文件中的偏移量
	 */
	private long pageIdx2BytePos(int pageIdx) {
		// Page 0 starts right after the 8-byte header; with PAGE_SIZE 1024, page 2 sits at 2056.
		return 8 + PAGE_SIZE * pageIdx;
	}

	/**
	 * 写一个页，跳过页头 4 字节（指向下一页的页码），返回写入的数据字节数，异常时返回 -1
	 * 
	 * @param rw
	 * @param startPos
	 */
	private int writePage(RandomAccessFile rw, long startPos, byte[] buff, int bufIdx) {
		// Every written page gets link header 0, whether it is already inside the file or past
		// the end. The last page is zero padded so every page stays PAGE_SIZE long, e.g. 460
		// data bytes plus 560 zeros.
		try {
			long length = rw.length();
			// A page that fits inside the file is overwritten at startPos; otherwise it is written
			// at the current end of file, whatever startPos was.
			if (startPos + PAGE_SIZE <= length) {
				rw.seek(startPos);
				rw.writeInt(0);
			} else {
				rw.seek(length);
				rw.writeInt(0);
			}
			// A full page when at least PAGE_SIZE - 4 bytes remain, else the tail plus padding.
			int vSize = buff.length - bufIdx;
			if (vSize >= PAGE_SIZE - 4) {
				rw.write(buff, bufIdx, PAGE_SIZE - 4);
				return PAGE_SIZE - 4;
			} else {
				rw.write(buff, bufIdx, vSize);
				rw.write(new byte[PAGE_SIZE - vSize - 4]);
				return vSize;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 读一个页，大小为 PAGE_SIZE（含页头），当 startPos + PAGE_SIZE 超过文件长度或读取过程中有异常则返回 null
	 * 
	 * @param rw
	 * @param startPos
	 * @return
	 */
	private byte[] readPage(RandomAccessFile rw, long startPos) {
		try {
			long length = rw.length();
			// Only whole pages are read, so the returned buffer is PAGE_SIZE long with the link
			// header at its start.
			if (startPos + PAGE_SIZE <= length) {
				rw.seek(startPos);
				byte[] buff = new byte[PAGE_SIZE];
				rw.read(buff);
				return buff;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 得到空余页中起始页页码，得到的同时更新空余页链表头，'0'表示没有；文件长度不大于 8 时初始化文件头
	 */
	private int findStartPageIdx(RandomAccessFile rw) {
		int vFirst = 0;
		try {
			long vLen = rw.length();
			// The caller's file pointer is saved and restored at the end, so the caller's position
			// survives the header access.
			long vPos = rw.getFilePointer();
			rw.seek(0);
			if (vLen > 8) {
				mFirstBlankIdx = rw.readInt();
				mLastBlankIdx = rw.readInt();
				// Pops the head: the popped page's link becomes the new head at offset 0, and the
				// tail at offset 4 is left as read.
				if (mFirstBlankIdx != 0) {
					rw.seek(pageIdx2BytePos(mFirstBlankIdx));
					vFirst = mFirstBlankIdx;
					mFirstBlankIdx = rw.readInt();
					rw.seek(0);
					rw.writeInt(mFirstBlankIdx);
				}
			} else {
				// For a short or empty file it writes a zeroed header, which means an empty free
				// list.
				mFirstBlankIdx = 0;
				mLastBlankIdx = 0;
				rw.writeInt(0);
				rw.writeInt(0);
			}
			rw.seek(vPos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also 0 when an IOException interrupts the lookup.
		return vFirst;
	}

	/**
	 * 输入想要被清理的文件节点，将其占用的所有页面挂到空余页链表中
	 * 
	 * @param rw
	 * @param node
	 */
	private void clearFileCache(RandomAccessFile rw, FileCacheNode node) {

		try {
			int clearIdx;
			int vPageCount;
			rw.seek(0);
			mFirstBlankIdx = rw.readInt();
			mLastBlankIdx = rw.readInt();
			clearIdx = bytePos2PageIdx(node.mFileStartIdx);
			// With an empty free list, the entry's first page becomes both head and tail.
			if(mFirstBlankIdx == 0){
				mFirstBlankIdx = clearIdx;
				mLastBlankIdx = clearIdx;
				rw.seek(0);
				rw.writeInt(mFirstBlankIdx);
				rw.writeInt(mLastBlankIdx);
			}else{
				// With a non-empty list, the old tail's link now points at the entry's first page,
				// appending its whole chain.
				rw.seek(pageIdx2BytePos(mLastBlankIdx));
				rw.writeInt(clearIdx);
			}
			long vSize = 0;
			// Takes one step per PAGE_SIZE - 4 bytes of size, e.g. size 2500 with PAGE_SIZE 1024
			// takes 3 steps and stops just past the last page's link.
			while (vSize < node.mFileSize) {
				rw.seek(pageIdx2BytePos(clearIdx));
				clearIdx = rw.readInt();
				vSize += PAGE_SIZE - 4;
			}
			// The pointer sits 4 bytes into the entry's last page, so this yields that page's
			// index; its link holds 0 from writePage, so it becomes the new tail.
			vPageCount = (int) ((rw.getFilePointer() - 4 - 8) / PAGE_SIZE);
			// Zero in the empty-list case with size 0, since the pointer is still at 8 and (8 -
			// 12) / PAGE_SIZE truncates to 0.
			if(vPageCount != 0){
				rw.seek(4);
				rw.writeInt(vPageCount);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取配置文件
	 * 
	 * @param pPath
	 * @return 读取成功返回 true
	 */
	private boolean readConfig(String pPath) {
		boolean vResult = true;
		byte[] vBuff = new byte[32];
		InputStream vIs = null;
		String vKey;
		long vStartIdx;
		long vFileSize;
		long vWriteTime;
		try {
			File vFile = new File(pPath);
			if (!vFile.exists()) {
				vFile.createNewFile();
			}
			vIs = new FileInputStream(vFile);
			// Each record is a 32-byte key then three 8-byte little-endian longs; the loop ends
			// once fewer than 32 bytes remain for a key.
			while (32 == vIs.read(vBuff)) {
				// Decoded with the platform default charset, matching getBytes() in the writers.
				vKey = new String(vBuff);
				vIs.read(vBuff, 0, 8);
				vStartIdx = byteToLong8(vBuff);
				vIs.read(vBuff, 0, 8);
				vFileSize = byteToLong8(vBuff);
				vIs.read(vBuff, 0, 8);
				vWriteTime = byteToLong8(vBuff);
				// For a repeated key, the last record read wins.
				mConfig.put(vKey, new FileCacheNode(vStartIdx, vFileSize, vWriteTime));
			}
		} catch (IOException e) {
			e.printStackTrace();
			vResult = false;
			// A read failure leaves mConfig empty rather than partly loaded.
			mConfig.clear();
		} finally {
			if (vIs != null) {
				try {
					vIs.close();
				} catch (IOException e) {
					e.printStackTrace();
					vResult = false;
					mConfig.clear();
				}
			}
		}
		return vResult;
	}

	/**
	 * 写入单个配置文件
	 * 
	 * @param pPath
	 * @param pKey
	 * @param pNode
	 * @return 写入成功返回 true
	 */
	private boolean writeConfigSingle(String pPath, String pKey, FileCacheNode pNode) {
		boolean vResult = true;
		OutputStream vOs;
		try {
			// Append mode adds one record to the end without rewriting the others.
			vOs = new FileOutputStream(pPath, true);
			vOs.write(pKey.getBytes());
			vOs.write(long8ToByte(pNode.mFileStartIdx));
			vOs.write(long8ToByte(pNode.mFileSize));
			vOs.write(long8ToByte(pNode.mWriteTime));
			vOs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			vResult = false;
		} catch (IOException e) {
			e.printStackTrace();
			vResult = false;
		}

		return vResult;
	}

	/**
	 * 写入配置文件
	 * 
	 * @param pPath
	 * @return 写入成功返回 true
	 */
	private boolean writeConfig(String pPath) {
		boolean vResult = true;
		OutputStream vOs = null;
		try {
			// Truncates the file and rewrites every entry in mConfig.
			vOs = new FileOutputStream(pPath);
			Iterator<String> vIter = mConfig.keySet().iterator();
			String vKey;
			FileCacheNode vNode;
			while (vIter.hasNext()) {
				vKey = vIter.next();
				vNode = mConfig.get(vKey);
				try {
					vOs.write(vKey.getBytes());
					vOs.write(long8ToByte(vNode.mFileStartIdx));
					vOs.write(long8ToByte(vNode.mFileSize));
					vOs.write(long8ToByte(vNode.mWriteTime));
				} catch (IOException e) {
					e.printStackTrace();
					vResult = false;
					// Stops at the first failed write; records already written stay in the file.
					break;
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			vResult = false;
		} finally {
			if (vOs != null) {
				try {
					vOs.close();
				} catch (IOException e) {
					e.printStackTrace();
					vResult = false;
				}
			}
		}
		return vResult;
	}

	/**
	 * <long64，再转为 8 字节 byte，低位在前>
	 */
	private byte[] long8ToByte(long number) {
		// Little-endian: e.g. 258 becomes {2, 1, 0, 0, 0, 0, 0, 0}.
		long temp = number;
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (temp & 0xff);// 将最低位保存在最低位
			temp = temp >> 8; // 向右移 8 位
		}
		return b;
	}

	/**
	 * 从 8 字节 byte（低位在前）到 long64
	 */
	private long byteToLong8(byte[] buf) {
		long temp = 0;
		for (int i = 0; i < 8; i++) {
			// Masking with 0xff stops sign extension of bytes from 0x80 up; {2, 1, 0, ...} gives
			// back 258.
			temp |= (long) (buf[i] & 0xff) << (i * 8);
		}
		return temp;
	}
}
