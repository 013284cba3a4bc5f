/*
 * Holds application-wide constants: database and folder names, media subfolders and file suffixes,
 * scan limits and status codes. It also holds several non-final statics (scannedDirs, the status
 * codes, the internal counters and newYear), which are process-wide state that any class can read
 * and change.
 */
package com.briveno.calendar.utils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 保存一些常量
 */
public class Constants {

	
	/** 数据库名称*/
	public static final String DB_NAME = "calendar";
	
	/** 文件夹名称*/
	public static final String ROOT_DIR = "briveno_calendar";
	/**
	 * Subfolder names end with a slash, so they can be joined directly after a base directory path
	 * and before a file name.
	 */
	public static final String AUDIO_DIR = "audio/";
	public static final String VIDEO_DIR = "video/";
	public static final String IMAGE_DIR = "image/";
	public static final String IMAGE_JIE = "image2/";
	
	public static final String SHARE_FILES = "share_files";
	/**
	 * Begins and ends with a slash, unlike the media subfolder names above.
	 */
	public static final String WELCOME_IMAGE_DIR = "/welcome_image/";
	public static final String WELCOME_IMAGE_FILE= "welcome_image";
	public static final String WELCOME_IMAGE_GET_TIME = "nextgettime";
	/** 文件后缀*/
	public static final String AUDIO_FILE_SUFFIX_AMR = ".amr";
	public static final String VIDEO_FILE_SUFFIX_3GP = ".3gp";
	public static final String VIDEO_FILE_SUFFIX_3GPP = ".3gpp";
	public static final String VIDEO_FILE_SUFFIX_MP4 = ".mp4";
	public static final String IMAGE_FILE_SUFFIX_JPG = ".jpg";
	public static final String IMAGE_FILE_SUFFIX_PNG = ".png";
	
	/** 资源文件压缩比*/
	public static final float SCALE_AUDIO = 0.04f;
	public static final float SCALE_VIDEO = 0.04f;
	public static final float SCALE_IMAGE = 0.08f;
	
	/**
	 * Collects the six media suffixes defined above into one array for matching file names.
	 */
	public static final String[] DEFAULT_SUFFIX_NAMES = new String[] {
		AUDIO_FILE_SUFFIX_AMR, VIDEO_FILE_SUFFIX_3GPP, VIDEO_FILE_SUFFIX_3GP,
		VIDEO_FILE_SUFFIX_MP4, IMAGE_FILE_SUFFIX_JPG, IMAGE_FILE_SUFFIX_PNG };
	
	/**
	 * Evaluates to 51200 (50 × 1024).
	 */
	public static final long IMAGE_MINIMUN_SIZE = 1024 * 50;
	public static final int DEFAULT_SCAN_DEPTH = 3;
	public static final int INSERT_REC_COUNT = 50;
	/** 已扫描的目录*/
	public static Set<File> scannedDirs = new HashSet<File>();
	
	/** 默认路径关键字*/
	public static String[] DEFAULT_PATH_KEYS = new String[] { "dcim", "camera" };
	
	/** 备份JSON对象持久化到本地*/
	public static String BACKUP_AGENDA_FILENAME = "backup.obj";
	public static String BACKUP_CLOUD_FILENAME = "backcloud.txt";
	
	/** 线程各个阶段定义*/
	public static int STATUS_SCANNING = 1;
	public static int STATUS_SCANNING_OVER = 2;
	public static int STATUS_INSERTING = 3;
	public static int STATUS_INSERTING_OVER = 4;	
	
	/** 内置项目，分为 RES_TYPE_IMAGE, RES_TYPE_AUDIO, RES_TYPE_VIDEO三部分*/
	public static int internal_image = 0;
	public static int internal_audio = 0;
	public static int internal_video = 0;
	
	/**
	 * Evaluates to 60000 (1000 × 60).
	 */
	public static final long TIMER_INTERVAL = 1000*60;
	/**
	 * Mutable shared map from String keys to Integer values; it is empty until some code fills it.
	 */
	public static Map<String, Integer> newYear = new HashMap<String, Integer>();
}
