/*
 * Holds one media scan result in three fields, the type code, the file list and the directory set,
 * each null until its setter runs; only the file list has a getter here.
 */
package com.briveno.calendar.utils;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * FileUtil.getMediaInfo 的扫描结果：某一类媒体（4 图片，2 音频，3 视频）的有效文件及其所在目录
 */
public class ObservedMedia {

	private int type;

	private List<File> files;

	private Set<File> dirs;

	public void setType(int type) {
		this.type = type;
	}

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	public void setDirs(Set<File> dirs) {
		this.dirs = dirs;
	}

}
