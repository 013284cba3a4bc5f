/*
 * Records a short video from the camera into a new timestamped file under a calendar folder on
 * external storage, then hands the file path back to the caller. getFilePath picks the path in
 * onCreate, and surfaceCreated enables the Begin button once the VideoView surface, used as the
 * recording preview, exists. beginRecording and releaseRecorder share the record and camera
 * fields: each start first stops a previous recorder, and stop, failure and onDestroy all go
 * through releaseRecorder. The button with id Play returns the path under INTENT_KEY_VAL with
 * RESULT_OK and finishes.
 */
package com.briveno.calendar.ui.activitys.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.briveno.calendar.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class RecordActivity extends Activity implements
		SurfaceHolder.Callback {
	private static final String TAG = "sch";

	public static final String INTENT_KEY_VAL = "video_data";

	private MediaRecorder record = null;// 声明视频MediaRecorder对象

	private Camera camera = null;

	private VideoView vv = null;

	private Button startBtn = null;
	private String imageFile;

	/**
	 * Sets imageFile to "<external storage>/calendar/<current millis>.3gp", creating the folder
	 * and an empty file if needed; the millisecond timestamp gives each launch its own name.
	 */
	protected void getFilePath() {
		String savePath;
		savePath =  Environment.getExternalStorageDirectory() + "/calendar/" ;
		File folder = new File(savePath);
		if (!folder.exists()) {
			folder.mkdirs();

		}
		long dataTake = System.currentTimeMillis();
		imageFile = savePath + Long.toString(dataTake) +".3gp";
		File picFile = new File(imageFile);
		if (picFile.exists()) {
		} else {
			try {
				picFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorded);
		getFilePath();
		startBtn = (Button) this.findViewById(R.id.Begin);
		final Button endBtn = (Button) this.findViewById(R.id.Stop);
		endBtn.setEnabled(false);
		final Button playRecordingBtn = (Button) this.findViewById(R.id.Play);
		playRecordingBtn.setEnabled(false);
		final Button stpPlayingrecordingBtn = (Button) this
				.findViewById(R.id.StopPlaying);
		vv = (VideoView) this.findViewById(R.id.videoview);
		SurfaceHolder holder = vv.getHolder();
		holder.addCallback(this);
		// Older platform versions need this type for a camera preview surface; later versions set
		// it themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 单击拍摄按钮事件
		startBtn.setOnClickListener(new OnClickListener() {
			// If beginRecording throws, it has already released the recorder and camera, so
			// resetting the buttons lets the user try again.
			public void onClick(View v) {
				try {
					beginRecording(holder);
					startBtn.setEnabled(false);
					endBtn.setEnabled(true);
				} catch (Exception e) {
					startBtn.setEnabled(true);
					endBtn.setEnabled(false);
					e.printStackTrace();
				}
			}
		});
		// 单击停止按钮事件
		endBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					stopRecording();
					playRecordingBtn.setEnabled(true);
					endBtn.setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 单击播放按钮事件：返回录制的视频路径
		playRecordingBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.putExtra(INTENT_KEY_VAL, imageFile);
					RecordActivity.this.setResult(RESULT_OK,intent) ;
					RecordActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		stpPlayingrecordingBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					stopPlayingRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startBtn.setEnabled(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v(TAG, "Width x Height = " + width + "x" + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/* 开始拍摄 */
	protected void beginRecording(SurfaceHolder surfaceHolder) throws Exception {
		if (record != null) {
			record.stop();
			record.release();

		}
		try {
			record = new MediaRecorder();// 创建mediarecorder对象
			// 设置录制视频源为Camera(相机)
			camera = Camera.open();
			if (camera != null) {
				if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
					// 2.2以后版本
					camera.setDisplayOrientation(90);// 有2.2的接口
				} else {
					// 2.2以前版本
					setDisplayOrientation(camera, 0);// 没有2.2的接口
				}
				// MediaRecorder can use the camera only after unlock; releaseRecorder locks it
				// again before release.
				camera.unlock();
				record.setCamera(camera);

			}
			// MediaRecorder needs this order: sources, then output format, then size, rate and
			// encoders, then output file, prepare and start. Calls out of order throw
			// IllegalStateException.
			record.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			record.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置录制的音频通道
			record.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置视频大小
			record.setVideoSize(320, 240);
			// 设置帧频率
			record.setVideoFrameRate(15);
			// 设置视频编码格式
			Integer.parseInt(Build.VERSION.SDK);
			record.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 设置所录制的声音的编码格式
			record.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);// 设置所录制的视频编码格式

			// 设置所录制的视频的最长录制时间为30秒
			record.setMaxDuration(30000);
			record.setPreviewDisplay(surfaceHolder.getSurface());
			// 设置视频文件输出的路径
			record.setOutputFile(imageFile);// 所录制的视频文件保存的路径
			// 准备、开始
			record.prepare();
			record.start();
		} catch (Exception ex) {
			// Frees the recorder and camera, then rethrows so the click handler puts the buttons
			// back.
			ex.printStackTrace();
			releaseRecorder();
			throw ex;
		}
	}

	// 调用2.2的接口
	protected void setDisplayOrientation(Camera camera, int angle) {
		// Looks the method up at runtime so the call compiles and loads even where Camera lacks
		// it. getMethod throws NoSuchMethodException rather than returning null, and the catch
		// below takes that case.
		try {
			Method downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", int.class);
			if (downPolymorphic != null) {
				downPolymorphic.invoke(camera, angle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 停止拍摄 */
	protected void stopRecording() {
		if (record != null) {
			try {
				// The finally block releases even if stop throws; the exception then reaches the
				// click handler, which leaves Play disabled.
				record.stop();
			} finally {
				releaseRecorder();
			}
		}
	}

	private void releaseRecorder() {
		if (record != null) {
			record.release();
			record = null;
		}
		if (camera != null) {
			try {
				// The finally block releases the camera and clears the field even if lock throws.
				// Clearing both fields means a second call does nothing, so onDestroy after a stop
				// is harmless.
				camera.lock();
			} finally {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseRecorder();
		super.onDestroy();
	}

	/* 播放拍摄的视频 */
	protected void playRecording() {
		// Attaches playback controls and plays imageFile in the same VideoView used for the
		// preview.
		MediaController mc = new MediaController(this);
		vv.setMediaController(mc);
		vv.setVideoPath(imageFile);
		vv.start();
	}

	/* 停止播放 */
	protected void stopPlayingRecording() throws Exception {
		vv.stopPlayback();
	}
}
