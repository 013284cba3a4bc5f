/*
 * Helpers for external storage, media files and simple file I/O. The storage root is accepted only
 * when mounted and when its filesystem reports a nonzero size, and app folders are built under it.
 * Image, audio and video files are validated by extension, by keywords in their folder path and,
 * for images, by a 50 KB minimum; getMediaInfo runs MediaStore results through those checks per
 * type code (4 images, 2 audio, 3 video) and reports the progress sizes that getScanFilesCount
 * writes into Constants.
 */
package com.briveno.calendar.utils;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.briveno.calendar.business.IImportingCallback;
import com.briveno.calendar.service.AppStoreApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FileUtil {
	
	/**
	 * 判断是否有SDCard 
	 * @return boolean
	 */
	public static boolean hasSD(){
		boolean hasSD = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			hasSD = true;
		}
		return hasSD;
	}
	
	/**
	 * Same mount test as hasSD.
	 */
	public static boolean avaiableMedia(){
		boolean available = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			available = true;
		}
		return available;
	}
	
	public static long getDirSize(String path) {
		// Gives the total capacity of the filesystem holding path, not the size of the folder's
		// files: e.g. 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes, computed in long
		// so it doesn't overflow int.
		StatFs sf = new StatFs(path);
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		return blockSize * blockCount;
	}
	
	public static boolean pathValid(String path) {
		File file = new File(path);
		// StatFs is only reached when the path exists, because of the short-circuit &&.
		boolean temp = file.exists() && (getDirSize(path) != 0);
		return temp;
	}
	
	public static List<String> getSDPaths() {
		List<String> paths = new ArrayList<String>();
		// The list holds at most one entry, the storage root with a trailing slash, and is empty
		// when storage isn't mounted.
		if(avaiableMedia()) {
			String vFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			if (pathValid(vFolder)) {
				paths.add(vFolder);
			}
		}
		return paths;
	}
	
	/**
	 * 判断图片文件大小
	 * @param file 检测的文件对象
	 * @return 如果大于50kb，返回true，否则false
	 */
	private static boolean checkImageFileSize(File file) {
		long length = 0L;
		FileInputStream fis = null;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				// available() on a freshly opened stream is taken as the length; a missing or
				// unreadable file leaves 0, so the result is false.
				length = fis.available();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The limit is inclusive: 51,200 bytes passes, 51,199 does not.
		return length >= 50*1024;
	}

	/**
	 * 根据路径生成对应目录
	 * @param filename 需要递归创建的文件路径名
	 */
	public static void recurseMkDirs(String filename) {
		recurseMkDirs(new File(filename));
	}
	
	/**
	 * 根据文件对象生成对应目录
	 * @param localFile 需要递归创建的文件路径名
	 */
	public static void recurseMkDirs(File localFile) {
		// Climbs to the first existing ancestor, then creates each level on the way back: for
		// /a/b/c with only /a present it makes /a/b, then /a/b/c. mkdir results are ignored, and a
		// path with no parent throws NullPointerException.
		if(localFile.getParentFile().exists()) {
			localFile.mkdir();
		} else {
			recurseMkDirs(localFile.getParentFile());
			localFile.mkdir();
		}
	}
	
	
	/**
	 * 获取保存音频的目录
	 * @return 保存音频的目录
	 */
	public static String getSavedAudioDir() {
		List<String> sdPaths = getSDPaths();
		if(sdPaths != null && sdPaths.size() >= 1) {
			// Only builds the path; the folder is not created here, and null means no usable
			// storage.
			return sdPaths.get(0) + "briveno_calendar/audio/";
		}
		return null;
	}
	
	/**
	 * 获取设备上保存下载视频的目录
	 * @return 保存下载视频的目录
	 */
	public static String getSavedVideoDir() {
		List<String> sdPaths = getSDPaths();
		if(sdPaths != null && sdPaths.size() >= 1) {
			return sdPaths.get(0) + "briveno_calendar/video/";
		}
		return null;
	}
	
	/**
	 * 获取设备上保存下载图片的目录
	 * @return 保存下载图片的目录
	 */
	public static String getSavedImageDir() {
		List<String> sdPaths = getSDPaths();
		if(sdPaths != null && sdPaths.size() >= 1) {
			return sdPaths.get(0) + "briveno_calendar/image/";
		}
		return null;
	}
	
	public static String getSavedImageDir2() {
		List<String> sdPaths = getSDPaths();
		if(sdPaths != null && sdPaths.size() >= 1) {
			return sdPaths.get(0) + "briveno_calendar/image2/";
		}
		return null;
	}
	
	/**
	 * 根据路径名称判断文件是否存在
	 * @param fileName 文件的路径
	 * @return 存在是返回true，反之false
	 */
	public static boolean checkFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists() && file.isFile();
	}

	/**
	 * 根据路径获取文件名
	 * @param str 文件的路径
	 * @return 文件名
	 */
	public static String getFileName(String str) {
		// Keeps everything after the last '/': "/x/y.png" gives "y.png", a string without '/'
		// comes back whole (index -1 + 1 = 0), and a trailing '/' gives "".
		return str.substring(str.lastIndexOf('/') + 1);
	}
	
	/**
	 * 检查图片，音频，视频文件是否标准格式
	 * @param event 文件的类型
	 * @param path 文件的路径
	 * @return 支持是返回true，反之false
	 */
	public static boolean checkFileSupported(int event, String path){
		// For these four event codes only the suffix is checked and the file need not exist; every
		// other code requires an existing regular file.
		if(event == 512 || event == 256 || event == 64 || event == 128) {
			String tmp = path.toLowerCase();
			for(String s : Constants.DEFAULT_SUFFIX_NAMES) {
				if(tmp.endsWith(s)) {
					return true;
				}
			}
			return false;
		}else{
			File file = new File(path);
			if (file.exists() && file.isFile()){
				String tmp = path.toLowerCase();
				// The path is lower-cased for suffix matching, but the parent folder is
				// upper-cased for the path-key match.
				String tmpParent = file.getParent().toUpperCase();
				for(String s : Constants.DEFAULT_SUFFIX_NAMES){
					if(tmp.endsWith(s)) {
						// A .jpg or .png is accepted when its folder contains a path key,
						// otherwise only when it reaches 50 KB; other supported suffixes are
						// accepted at once.
						if(s.equalsIgnoreCase(".jpg") || s.equalsIgnoreCase(".png")) {
							for(String key : Constants.DEFAULT_PATH_KEYS) {
								if(tmpParent.contains(key)) {
									return true;
								}
							}
							boolean isBigFile = checkImageFileSize(file);
							return isBigFile;
						}
						return true;
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * 删除文件
	 * @param path 删除文件的路径
	 * @return True is deleted, otherwise is not deleted
	 */
	public static Boolean deleteFile(String path) {
		File file = null;
		try {
			file = new File(path);
			// If file exists, delete it
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True whenever the file is absent afterwards, including when it never existed; the result
		// of delete() itself is not used.
		return file != null && !file.exists();
	}
	
	public static Boolean containKey(String path) {
		for (String key : Constants.DEFAULT_PATH_KEYS) {
			// Case-sensitive substring match against the path as given.
			if(path.contains(key)) {
				return true;
			}
		}
		return false;
	}
	
	public static Boolean checkImageValid(File file) {
		if(!file.exists()) {
			return false;
		} else {
			String filename = file.getAbsolutePath().toLowerCase();
			if (filename.endsWith(".jpg") || filename.endsWith(".png")) {
				// Here the key match uses the absolute path unchanged, unlike checkFileSupported,
				// which upper-cases the parent; an image passes with a key or with at least 50 KB.
				if(!containKey(file.getAbsolutePath()) && !checkImageFileSize(file)) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static Boolean checkAudioValid(File file) {
		if(!file.exists()) {
			return false;
		} else {
			String filename = file.getAbsolutePath().toLowerCase();
			if (filename.endsWith(".amr")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static Boolean checkVideoValid(File file) {
		if(!file.exists()) {
			return false;
		} else {
			String filename = file.getAbsolutePath().toLowerCase();
			if (filename.endsWith(".3gpp") || filename.endsWith(".3gp") || filename.endsWith(".mp4")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static Boolean checkFileValid(int type, File file) {
		Boolean ret = false;
		String filename = file.getAbsolutePath().toLowerCase();
		Boolean check = false;
		if (type == 4) {
			// The extension is tested here and again in the type-specific check; type 4 is image,
			// 2 is audio (.amr only), 3 is video, and any other type gives false.
			check = filename.endsWith(".jpg") || filename.endsWith(".png");
			ret = check && checkImageValid(file);
		} else if(type == 2) {
			check = filename.endsWith(".amr");
			ret = check && checkAudioValid(file);
		} else if (type == 3) {
			check = filename.endsWith(".3gpp") || filename.endsWith(".3gp") || filename.endsWith(".mp4");
			ret = check && checkVideoValid(file);
		} else {
			ret = false;
		}
		return ret;
	}
	
	public static ObservedMedia getMediaInfo(final int type, IImportingCallback importingCallback) {
		ObservedMedia media = new ObservedMedia();
		List<File> files = new LinkedList<File>();
		Set<File> dirs = new HashSet<File>();
		Uri vUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String vQueryPath = MediaStore.Images.Media.DATA;
		int progressSize = 0;
		
		// Unknown types return null before any query; every path that queries overwrites the
		// defaults set above.
		if (type == 4) {
			vUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			vQueryPath = MediaStore.Images.Media.DATA;
			// progressSize is whatever getScanFilesCount last stored in Constants, and is reported
			// to the callback after the scan.
			progressSize = Constants.internal_image;
		} else if(type == 2) {
			vUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			vQueryPath = MediaStore.Audio.Media.DATA;
			progressSize = Constants.internal_audio;
		} else if (type == 3) {
			vUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			vQueryPath = MediaStore.Video.Media.DATA;
			progressSize = Constants.internal_video;
		} else {
			return null;
		}
		
		Cursor vCursor = null;
		
		try {
			// Closes the WHERE clause early so that results are grouped by path (de-duplicated)
			String selection = "0==0) GROUP BY ("+vQueryPath;
			vCursor = AppStoreApplication.getInstance().getContentResolver().query(vUri, new String[]{vQueryPath},selection, null, null);
			
			String path = null;
			// If query returns null, moveToNext throws inside the try, so the exception is printed
			// and an empty result is returned.
			while (vCursor.moveToNext()) {
				// Get the path to file
				path = vCursor.getString(vCursor.getColumnIndex(vQueryPath));
				File file = new File(path);
				if (FileUtil.checkFileValid(type, file)) {
					files.add(file);
					// dirs is a HashSet, so each parent folder is kept once however many files it
					// holds.
					dirs.add(file.getParentFile());
				}
			}
			// The callback fires once, after the whole cursor is read, not per file.
			if(importingCallback != null) {
				importingCallback.onImporting(Constants.STATUS_SCANNING, type, progressSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (vCursor != null && !vCursor.isClosed()) {
				vCursor.close();
				vCursor = null;
			}
		}
		// The media object is filled even after a failure, with whatever was gathered.
		media.setDirs(dirs);
		media.setType(type);
		media.setFiles(files);
		
		return media;
	}
	
	public static int getScanFilesCount() {
		// Runs a full MediaStore scan per type, without a callback.
		ObservedMedia img = getMediaInfo(4, null);
		ObservedMedia audio = getMediaInfo(2, null);
		ObservedMedia video = getMediaInfo(3, null);
		
		int imgCount = img.getFiles().size();
		int audioCount = audio.getFiles().size();
		int videoCount = video.getFiles().size();
		
		// Progress extras are 8% of the image count and 4% of the audio and video counts,
		// truncated: 100 images, 30 audio and 10 video give 8, 1 and 0, for a total of 149.
		Constants.internal_image = (int) (imgCount * 0.08F);
		Constants.internal_audio = (int) (audioCount * 0.04F);
		Constants.internal_video = (int) (videoCount * 0.04F);
		
		int nCount = imgCount + audioCount + videoCount 
				+ Constants.internal_image 
				+ Constants.internal_audio 
				+ Constants.internal_video;
		
		return nCount;
	}

	public static synchronized void updateDatabase() {
		// The scan is requested on a new thread, so the method returns at once; synchronized
		// covers only starting that thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<String> sdpaths = FileUtil.getSDPaths();
				for(String path : sdpaths) { 
					int len =  path.length();
					// Drops a trailing slash so the scanner gets the root directory path, e.g.
					// "<root>/" becomes "<root>".
					while (path.endsWith("/")) {
						path = path.substring(0, len - 1);
					}
					// Asking the media scanner to scan the storage root prompts the media store to
					// rescan it, so later MediaStore queries see new files.
					MediaScannerConnection.scanFile(AppStoreApplication.getInstance(), new String[]{path}, null, null);
				}
			}
		}).start();
	}
	
	 /** 将一个对象输出到FileOutputSteam流中，抛出IOException逐层关流 */
    public static void writeObject(FileOutputStream pFos, Object vObject)
	    throws IOException {
	ObjectOutputStream vOut = new ObjectOutputStream(new BufferedOutputStream(pFos));
	vOut.writeObject(vObject);
	vOut.flush();
	// Closing the ObjectOutputStream also closes the buffered layer and pFos, so the caller's
	// stream can't be reused.
	vOut.close();
    }
    
    /** 从一个FileInputSteam流中读出数据并返回， 抛出IOException异常逐层关流 */
    public static Object readObject(FileInputStream pFis)throws StreamCorruptedException, IOException, ClassNotFoundException {
	ObjectInputStream vIn = new ObjectInputStream(new BufferedInputStream(pFis));
	Object vO = vIn.readObject();
	// Reads one object; closing vIn closes pFis as well.
	vIn.close();
	return vO;
    }

	/**
	 * 将文本以UTF-8写入文件，覆盖原有内容；上级目录不存在时先创建
	 * @return 写入成功返回true
	 */
	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		// mkdirs creates every missing ancestor; a bare file name has no parent and is written
		// relative to the working directory.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Writer vWriter = null;
		try {
			vWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			vWriter.write(content);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (vWriter != null) {
				try {
					vWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 以UTF-8读出整个文件的文本；读取失败返回""
	 */
	public static String getFileContent(String path) {
		StringBuilder vSb = new StringBuilder();
		Reader vReader = null;
		try {
			vReader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			char[] vBuf = new char[4096];
			int vLen;
			// read returns -1 at end of file; each chunk of up to 4096 chars is appended.
			while ((vLen = vReader.read(vBuf)) != -1) {
				vSb.append(vBuf, 0, vLen);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (vReader != null) {
				try {
					vReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vSb.toString();
	}

	/**
	 * 文件最后修改时间（毫秒）；文件不存在时为0
	 */
	public static long getFileModifyTime(String path) {
		return new File(path).lastModified();
	}

}
