/*
 * mRecorder is non-null only between a successful start and the following stop, and stop and
 * getAmplitude key off that: outside it they do nothing or return 0. A start or stop that fails
 * releases the recorder and clears the field, leaving the object ready for another start.
 */
package com.briveno.calendar.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;

import com.briveno.calendar.service.AppStoreApplication;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用麦克风录成 AMR 文件，保存在 FileUtil.getSavedAudioDir() 下，文件名为 名称 + ".amr"。
 * 录完后通知媒体库扫描该文件，使它出现在媒体库的音频中（MediaUtil 按 audio/amr 查询）。
 * getAmplitude 由计时线程调用，所以各方法同步。
 */
public class AudioRecorder {

	private MediaRecorder mRecorder;

	/** 录音文件的完整路径；""表示没有文件（无存储卡，或已删除） */
	private String mPath;

	public AudioRecorder(String pName) {
		String vDir = FileUtil.getSavedAudioDir();
		// The name is appended to the directory string with no separator, e.g. directory "/a/" and
		// name "n" give "/a/n.amr".
		mPath = vDir == null ? "" : vDir + pName + ".amr";
	}

	public synchronized void start() throws IOException {
		if ("".equals(mPath)) {
			throw new IOException("没有可用的存储卡");
		}
		File vFile = new File(mPath);
		if (!vFile.getParentFile().exists()) {
			vFile.getParentFile().mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start; any other order throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (RuntimeException e) {
			// 麦克风被占用等情况下 start 抛出运行时异常，按IO失败交给调用者
			mRecorder.release();
			mRecorder = null;
			throw new IOException(e);
		} catch (IOException e) {
			mRecorder.release();
			mRecorder = null;
			throw e;
		}
	}

	public synchronized void stop() throws IOException {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时没有有效数据，文件不可用
			new File(mPath).delete();
			// The finally block below still releases the recorder before this exception reaches
			// the caller.
			throw new IOException(e);
		} finally {
			mRecorder.release();
			mRecorder = null;
		}
		// The scan is sent only after a successful stop, and is skipped when the application
		// instance is not available.
		Context vContext = AppStoreApplication.getInstance();
		if (vContext != null) {
			vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(mPath))));
		}
	}

	/**
	 * 自上次调用以来的最大振幅（0..32767）；未在录音时为0
	 */
	public synchronized double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		return mRecorder.getMaxAmplitude();
	}

	public synchronized String getPath() {
		return mPath;
	}

	/**
	 * Takes effect at the next start; setting "" makes start throw.
	 */
	public synchronized void setPath(String pPath) {
		mPath = pPath;
	}

}
