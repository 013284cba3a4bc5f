/*
 * Stores many byte arrays inside one paged cache file, plus a config file of fixed 56-byte records
 * that map each hashed key to a start byte offset, a length and a write time. The constructor
 * loads the config into a sorted map. setFile, getFile and delFile each check that both files
 * still exist, open the cache file with RandomAccessFile, and then walk or build page chains
 * linked by 4-byte next-page indices. Freed chains are spliced onto a free list whose first and
 * last page indices sit in the file's 8-byte header. setFile takes pages from the front of that
 * list before it grows the file.
 */
package com.briveno.calendar.utils.cache;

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
	/** 缓存大小 */
	private long mCacheFileSize;
	/** page大小 **/
	private final int Page_Size;
	/** 第一个空闲页索引 */
	private int mFirstBlankIdx;
	/** 最后一个空闲页索引 */
	private int mLastBlankIdx;
	/**
	 * The page data lives in CACHE_ plus the name and the key records in CFG_ plus the name, both
	 * directly under mRootDir.
	 */
	private final String CacheStr = "CACHE_";
	private final String CfgStr = "CFG_";
	/** 缓存根目录 */
	private String mRootDir;
	/** 缓存名 */
	private String mName;
	/** 缓存配置管理,Map<Key,FileCacheNode> */
	private Map<String, FileCacheNode> mConfig;

	/**
	 * 缓存文件操作，可以传入一个或多个key-byte[]缓存
	 *
	 * @param pCacheDir
	 *            缓存根目录
	 * @param pName
	 *            缓存名,最后加入config配置时会在该名字前加上 CFG_ 和 CACHE_
	 * @param pPageSize
	 *            默认大小1024byte
	 */
	public FileCacheUtil(String pCacheDir, String pName, int pPageSize) {
		mRootDir = pCacheDir;
		// Paths are built by plain string concatenation, so the directory must end with a slash.
		if (!mRootDir.endsWith("/")) {
			mRootDir += "/";
		}
		mName = pName;
		mConfig = new TreeMap<String, FileCacheNode>();
		// 读取配置缓存
		readConfig(mRootDir + CfgStr + mName);
		// 如果缓存条目多于32个 清空缓存
		if (mConfig.size() > 32) {
			clearCache();
		}
		// Assigned last; readConfig and clearCache, called above, do not use Page_Size.
		Page_Size = pPageSize;
	}

	/**
	 * 缓存文件操作，可以传入一个或多个key-byte[]缓存
	 *
	 * @param pCacheDir
	 *            缓存根目录
	 * @param pName
	 *            缓存名,最后加入config配置时会在该名字前加上 CFG_ 和 CACHE_
	 */
	public FileCacheUtil(String pCacheDir, String pName) {
		this(pCacheDir, pName, 1024);
	}

	/**
	 * 清除缓存，会清除缓存文件和配置文件
	 */
	public void clearCache() {
		// Deleting both files drops every page and the free-list header together; the next setFile
		// starts from an empty file and rebuilds the header.
		mConfig.clear();
		synchronized (sLock) {
			new File(mRootDir + CfgStr + mName).delete();
			new File(mRootDir + CacheStr + mName).delete();
			mFirstBlankIdx = mLastBlankIdx = 0;
			mCacheFileSize = 0;
		}
	}

	// 读取
	public byte[] getFile(String key) {
		synchronized (sLock) {
			// 检查文件
			validateFile();
			// 检查key
			FileCacheNode vNode = mConfig.get(MD5.builder(key));
			if (vNode != null) {
				// 读取缓存文件
				RandomAccessFile vRead = null;
				try {
					File vFile = new File(mRootDir + CacheStr + mName);
					if (!vFile.exists()) {
						return null;
					}
					vRead = new RandomAccessFile(vFile, "r");
					// The file must at least reach the start offset plus the payload length; the
					// chain itself can extend further, because its pages may be scattered.
					if (vRead != null && vRead.length() >= vNode.mFileStartIdx + vNode.mFileSize) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream(
								(int) vNode.mFileSize);
						long vStartPos = vNode.mFileStartIdx;
						// Each pass reads the page's 4-byte link first and then copies the payload
						// after it. With Page_Size 1024 and a 2500-byte entry, the pages give
						// 1020, 1020, and then only 460 bytes of the last page, whose zero padding
						// is dropped.
						while (baos.size() < vNode.mFileSize) {
							vRead.seek(vStartPos);
							int nextPageIdx = vRead.readInt();
							byte[] vTmpBuff = readPage(vRead, vStartPos);
							if (vTmpBuff != null) {
								if (baos.size() + Page_Size - 4 <= vNode.mFileSize) {
									baos.write(vTmpBuff, 4, vTmpBuff.length - 4);
								} else {
									int vlength = (int) (vNode.mFileSize - baos.size());
									baos.write(vTmpBuff, 4, vlength);
								}
							}
							// The last page's link is 0, but the loop has already stopped by then
							// because the size has been reached.
							vStartPos = pageIdx2BytePos(nextPageIdx);
						}
						return baos.toByteArray();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Read errors and allocation failures discard both files and the map, so the
					// caller gets null and later calls start empty.
					clearCache();
				}catch (OutOfMemoryError e){
                    e.printStackTrace();
                    clearCache();
                }finally {
					if (vRead != null) {
						try {
							vRead.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Per-instance lock taken by setFile, getFile, delFile and clearCache.
	 */
	private final byte[] sLock = new byte[0];

	// 保存
	public boolean setFile(String key, byte[] buff) {
		synchronized (sLock) {
			// 检查文件
			validateFile();
			RandomAccessFile vWrite = null;
			try {
				// 写入缓存文件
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
					vWrite = null;
				}
				if (vWrite == null) {
					return false;
				}
				FileCacheNode vNode = mConfig.get(vKey);
				// 清除原有的存储管理文件,回收空间
				if (vNode != null) {
					// The old chain is put on the free list first, so the loop below can reuse its
					// pages for the new value.
					clearFileCache(vWrite, vNode);
				}
				// 重新写入空间
				// 值存入文件，对应整个文件的存放位置
				long vStartPoint = 0;
				// 文件大小
				long vLength = buff.length;
				int vPreIdx = 0, vStartIdx = 0;
				// Each pass stores up to Page_Size - 4 bytes in one page. An empty buff skips the
				// loop and is recorded with start offset 0 and length 0.
				for (int i = 0; i < vLength;) {
					// 获取空闲节点
					vStartIdx = findStartPageIdx(vWrite);
					if (vStartIdx == 0) {
						// 没有空闲节点，在文件后添加实体
						vWrite.seek(vWrite.length());
						if (vWrite.length() <= 8) {
							// Page 0 stands for "no free page", so it is left blank.
							vWrite.write(new byte[Page_Size]);
						}
						// This is the index of the page about to be appended: with Page_Size 1024
						// and a header plus a blank page 0, the length 1032 gives (1032 - 8) /
						// 1024 = 1.
						vStartIdx = bytePos2PageIdx(vWrite.length());
					} else {
						// 找到空闲节点的位置
						vWrite.seek(pageIdx2BytePos(vStartIdx));
					}
					// 将数据存入空闲节点
					int vvv = writePage(vWrite, vWrite.getFilePointer(), buff, i);
					// 非第一页时把上一页的下一页索引指向当前页，第一页记录起始位置
					if (i >= Page_Size - 4) {
						// Patching the previous page moves the file pointer, which is harmless
						// because every pass re-seeks before writePage.
						vWrite.seek(pageIdx2BytePos(vPreIdx));
						vWrite.writeInt(vStartIdx);
						vPreIdx = vStartIdx;
					} else {
						// After writePage the pointer sits one page past the first page's start,
						// so subtracting Page_Size gives the byte offset that FileCacheNode
						// stores.
						vStartPoint = vWrite.getFilePointer() - (Page_Size);
						vPreIdx = vStartIdx;
					}
					if (vvv != -1) {
						i += vvv;
					} else { // 写入错误，停止写入
						throw new IOException("page write error");
					}
				}
				vWrite.close();
				// 修改配置
				if (vNode != null) {
					// An existing key's record changes in place, so the whole config file is
					// rewritten.
					vNode.mFileStartIdx = vStartPoint;
					vNode.mFileSize = vLength;
					vNode.mWriteTime = System.currentTimeMillis();
					writeConfig(mRootDir + CfgStr + mName);
				} else {
					// A new key is appended as a single record and enters the map only if that
					// append succeeded.
					FileCacheNode vNode_new = new FileCacheNode(vStartPoint,
							vLength);
					// 写入配置文件中
					if (writeConfigSingle(mRootDir + CfgStr + mName, vKey,
							vNode_new)) {
						mConfig.put(vKey, vNode_new);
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
				// Any exception, including a failed page write, wipes both files, since the header
				// and the chains may be half updated.
				clearCache();
				return false;
			}

			return true;
		}
	}

	// 删除
	public boolean delFile(String key) {
		synchronized (sLock) {
		// 检查文件
		validateFile();
		String vKey = MD5.builder(key);
		RandomAccessFile vWrite = null;
		File vFile = new File(mRootDir + CacheStr + mName);
		// If the cache file is missing, validateFile has already emptied the map, so no key will
		// be found below.
		if (!vFile.exists()) {
			try {
				vFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			vWrite = new RandomAccessFile(vFile, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (vWrite != null) {
			// 检查key
			FileCacheNode vNode = mConfig.get(vKey);
			// An absent key changes nothing, and the method still returns true.
			if (vNode != null) {
				clearFileCache(vWrite, vNode);
				mConfig.remove(vKey);
				// 把配置写入文件
				writeConfig(mRootDir + CfgStr + mName);
			}
			try {
				vWrite.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}

		return true;
		}
	}

	/**
	 * 缓存的文件位置转换page的索引
	 */
	private int bytePos2PageIdx(long pos) {
		// This is the inverse of pageIdx2BytePos and skips the 8-byte header: with Page_Size 1024,
		// offset 2056 is page 2.
		return (int) ((pos - 8) / Page_Size);
	}

	/**
	 * page的索引转换缓存的文件位置
	 */
	private long pageIdx2BytePos(int pageIdx) {
		// With Page_Size 1024, page 1 starts at byte 1032.
		return (Page_Size) * pageIdx + 8;
	}

	/**
	 * 在空闲page位置存入字节
	 *
	 * @return 返回写入的字节数，出错返回-1
	 */
	private int writePage(RandomAccessFile rw, long startPos, byte[] buff,
			int bufIdx) {
		// A page is written with link 0 (a reused page's old free-list link would otherwise stay
		// on the entry's last page); setFile links it to the next page. Short tails are
		// zero-padded, so every page is exactly Page_Size bytes.
		try {
			// A page that lies inside the file is overwritten in place; otherwise the page is
			// appended at the end of the file, whatever startPos is.
			long length = rw.length();
			if (startPos + Page_Size <= length) {
				rw.seek(startPos);
				rw.writeInt(0);
			} else {
				rw.seek(length);
				rw.writeInt(0);
			}
			int vSize = buff.length - bufIdx;
			int vCount = 0;
			// Returns the payload bytes stored, either Page_Size - 4 or the remaining tail, for
			// example 460 for the last page of a 2500-byte buffer with 1024-byte pages.
			if (vSize >= Page_Size - 4) {
				rw.write(buff, bufIdx, (Page_Size) - 4);
				vCount = (Page_Size) - 4;
			} else {
				rw.write(buff, bufIdx, vSize);
				rw.write(new byte[(Page_Size) - vSize - 4]);
				vCount = vSize;
			}
			return vCount;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 从文件读取一个page
	 *
	 * @param startPos
	 *            开始读取的位置,包括了nextPageIdx
	 */
	private byte[] readPage(RandomAccessFile rw, long startPos) {
		try {
			long length = rw.length();
			// Returns null when a full page does not fit before the end of the file; otherwise it
			// returns the whole page, link included.
			if (startPos + Page_Size <= length) {
				rw.seek(startPos);
				byte[] bs = new byte[Page_Size];
				rw.read(bs);
				return bs;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查找一个空闲节点RandomAccessFile的位置可能已经改变 判断是否存在空闲节点， 第一个空闲节点索引，
	 * 最后一个空闲节点索引现在指向的文件位置是文件头.第一个空闲节点索引为0，表示没空闲节点
	 */
	private int findStartPageIdx(RandomAccessFile rw) {
		// Takes the head of the free list: that page's own link becomes the new head in header
		// bytes 0 to 3. Returns 0 when the list is empty.
		int idx = 0;
		try {
			long vLen = rw.length(), vPos = rw.getFilePointer();
			rw.seek(0);
			if (vLen > 8) {
				// 前8个字节（byte[8]），存放第一个空闲的pageIndex索引（int:4byte)，和最后一个空闲pageIndex索引（int:4byte），如果是0，表示没有空闲page。
				mFirstBlankIdx = rw.readInt();
				mLastBlankIdx = rw.readInt();
				if (mFirstBlankIdx != 0) {// 有空闲节点
					rw.seek(pageIdx2BytePos(mFirstBlankIdx));
					idx = mFirstBlankIdx;
					// 前4个字节表示第一个空闲节点中下一个节点索引
					mFirstBlankIdx = rw.readInt();
					rw.seek(0);
					rw.writeInt(mFirstBlankIdx);
				}
			} else {// 文件头没有初始化。写入文件头初始化状态
				// The position is 0 from the seek above, so a new file grows to an 8-byte zero
				// header.
				mFirstBlankIdx = mLastBlankIdx = 0;
				rw.writeInt(0);
				rw.writeInt(0);
			}
			// The caller's file pointer is restored before returning.
			rw.seek(vPos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return idx;
	}

	/**
	 * 清除缓存，需要把这次已经存储的占用的空间记录到存储管理中，即写第一个空闲节点与最后一个空闲节点,不能调用这个方法清除缓存
	 */
	private void clearFileCache(RandomAccessFile rw, FileCacheNode node) {
		// Appends the entry's chain to the free list: the chain becomes the whole list if the list
		// is empty; otherwise the old last free page is linked to the chain's first page.
		try {
			rw.seek(0);
			mFirstBlankIdx = rw.readInt();
			mLastBlankIdx = rw.readInt();
			int clearIdx = bytePos2PageIdx(node.mFileStartIdx);
			if (mFirstBlankIdx == 0) {
				mFirstBlankIdx = clearIdx;
				mLastBlankIdx = clearIdx;
				rw.seek(0);
				rw.writeInt(mFirstBlankIdx);
				rw.writeInt(mLastBlankIdx);
			} else {
				rw.seek(pageIdx2BytePos(mLastBlankIdx));
				rw.writeInt(clearIdx);
			}
			long vSize = 0;
			// Follows one link per Page_Size - 4 payload bytes; for a 2500-byte entry with
			// 1024-byte pages that is three reads, which leaves the pointer 4 bytes into the
			// entry's last page.
			while (vSize < node.mFileSize) {
				rw.seek(pageIdx2BytePos(clearIdx));
				clearIdx = rw.readInt();
				vSize += (Page_Size - 4);
			}
			// Removing the link and the header from that position gives the last page's index,
			// which is stored as the new tail in bytes 4 to 7; that page's link is 0 from
			// writePage, so it ends the free list.
			clearIdx = (int) ((rw.getFilePointer() - 4 - 8) / Page_Size);
			if (clearIdx != 0) {
				rw.seek(4);
				rw.writeInt(clearIdx);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取配置文件，重配置文件的Key配置数据，并载入到mConfig中
	 *
	 * @param pPath
	 *            配置文件路径
	 */
	private boolean readConfig(String pPath) {
		InputStream vIs = null;
		boolean status = true;
		byte[] vBuff = new byte[32];
		try {
			File vFile = new File(pPath);
			if (!vFile.exists()) {
				vFile.createNewFile();
			}
			// Each record is 32 key bytes followed by three 8-byte little-endian longs (start
			// offset, size, write time); a key read shorter than 32 bytes ends the loop.
			vIs = new FileInputStream(vFile);
			// 读取key
			while (32 == vIs.read(vBuff)) {
				// The key is decoded with the platform default charset, which matches getBytes()
				// in both writers.
				String vKey = new String(vBuff);
				// 读取fileStartIdx
				vIs.read(vBuff, 0, 8);
				long vStartIdx = byteToLong8(vBuff);
				vIs.read(vBuff, 0, 8);
				long vFileSize = byteToLong8(vBuff);
				vIs.read(vBuff, 0, 8);
				long vWriteTime = byteToLong8(vBuff);
				mConfig.put(vKey, new FileCacheNode(vStartIdx, vFileSize,
						vWriteTime));
			}
		} catch (IOException e) {
			// On error the map is emptied and false is returned; the constructor ignores this
			// result.
			e.printStackTrace();
			status = false;
			mConfig.clear();
		} finally {
			if (vIs != null) {
				try {
					vIs.close();
				} catch (IOException e) {
					e.printStackTrace();
					status = false;
					mConfig.clear();
				}
			}
		}
		return status;
	}

	/**
	 * 写单个key,每次都追加到文件后面
	 *
	 * @param pPath
	 *            配置文件
	 */
	private boolean writeConfigSingle(String pPath, String pKey,
			FileCacheNode pNode) {
		boolean status = true;
		OutputStream vOs = null;
		try {
			// Append mode adds one record without touching the existing ones; setFile only calls
			// this for keys absent from the map.
			vOs = new FileOutputStream(pPath, true);
			vOs.write(pKey.getBytes());
			vOs.write(long8ToByte(pNode.mFileStartIdx));
			vOs.write(long8ToByte(pNode.mFileSize));
			vOs.write(long8ToByte(pNode.mWriteTime));
			vOs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			status = false;
		} catch (IOException e) {
			e.printStackTrace();
			status = false;
		} finally {
			if (vOs != null) {
				try {
					vOs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 执行文件写入配置到文件中。会覆盖源文件,可用于删除Key，或修改key-FileCacheNode的FileStartIdx、FileSize、WriteTime
	 */
	private boolean writeConfig(String pPath) {
		OutputStream vOs = null;
		boolean status = true;
		try {
			// Truncates the file and rewrites every map entry in sorted key order, so removed keys
			// disappear from the file.
			vOs = new FileOutputStream(pPath);
			FileCacheNode vNode;
			String vKey;
			Iterator<String> it = mConfig.keySet().iterator();
			while (it.hasNext()) {
				vKey = it.next();
				vNode = mConfig.get(vKey);
				try {
					vOs.write(vKey.getBytes());
					vOs.write(long8ToByte(vNode.mFileStartIdx));
					vOs.write(long8ToByte(vNode.mFileSize));
					vOs.write(long8ToByte(vNode.mWriteTime));
				} catch (IOException e) {
					e.printStackTrace();
					status = false;
					break;
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			status = false;
		} finally {
			if (vOs != null)
				try {
					vOs.close();
				} catch (IOException e) {
					e.printStackTrace();
					status = false;
				}
		}
		return status;
	}

	private void validateFile() {
		// 检查文件,如果有一个文件丢失则全部归零
		File vCacheFile = new File(mRootDir + CacheStr + mName), vCfgFile = new File(
				mRootDir + CfgStr + mName);

		// The two files only make sense together: if either is missing, both are deleted and the
		// map and free-list fields are reset.
		if (!vCacheFile.exists() || !vCfgFile.exists()) {

			// 清空
			vCacheFile.delete();
			vCfgFile.delete();
			mConfig.clear();
			mFirstBlankIdx = mLastBlankIdx = 0;
			mCacheFileSize = 0;
		}
	}

	/**
	 * 往字节流存一个long型数据
	 */
	private byte[] long8ToByte(long number) {
		// Stores the value little-endian: 258 becomes 2, 1, then six zero bytes.
		long temp = number;
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	/**
	 * 字节流读取long型数据
	 *
	 * @param buf
	 *            应该为8位数组
	 */
	private long byteToLong8(byte[] buf) {
		long temp, res = 0;
		// Reverses long8ToByte; only the first 8 bytes of buf are read, which is why readConfig
		// can reuse its 32-byte buffer.
		for (int i = 0; i < 8; i++) {
			temp = buf[i] & 0xff;
			res |= temp << (i * 8);
		}
		return res;
	}
}
