/*
 * Records camera video with microphone audio to a timestamped .3gp path on external storage and
 * returns that path to the calling activity. onCreate builds the path first, then wires four
 * buttons. Start calls beginRecording with the VideoView's surface holder. Stop calls
 * stopRecording and enables the return button, which puts the path in the result Intent under
 * INTENT_KEY_VAL and finishes. The recorder and camera are shared fields, and releaseRecorder
 * frees both after a failed start, after a stop and in onDestroy.
 */
package com.briveno.calendar.UI.activitys;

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
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.briveno.calendar.R;
import com.briveno.calendar.util.BrivenoLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class RecordActivity extends Activity implements SurfaceHolder.Callback {

	public static final String INTENT_KEY_VAL = "video_data";
	private static final String TAG = "sch";
	private MediaRecorder record = null;
	private Camera camera = null;
	private VideoView vv = null;
	private Button startBtn = null;
	/**
	 * Holds the video output path; it is set once in getFilePath, used as the recorder's output
	 * file and sent back as the result extra.
	 */
	private String imageFile;
	/**
	 * Builds <external storage>/calendar/<current millis>.3gp and creates the folder and an empty
	 * file there; for example, a clock value of 12345 gives .../calendar/12345.3gp. A failed file
	 * creation is only logged, and imageFile keeps the path either way.
	 */
	protected void getFilePath() {
		String savePath = Environment.getExternalStorageDirectory()
				+ "/calendar/";
		File folder = new File(savePath);

		// 创建jpegFile保存的文件夹
		if (folder.exists() == false) {
			folder.mkdirs();
		}

		long dataTake = System.currentTimeMillis();
		imageFile = savePath + dataTake + ".3gp";
		BrivenoLog.i(TAG, "saveJpeg:jpegName--" + imageFile);
		File jpegFile = new File(imageFile);

		if (jpegFile.exists() == false) {
			try {
				jpegFile.createNewFile();
				BrivenoLog.i(TAG, "创建文件成功！");
			} catch (IOException e) {
				BrivenoLog.i(TAG, "创建文件失败！");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorded);
		// Must run before any button handler, because start and return both read imageFile.
		getFilePath();
		startBtn = (Button) this.findViewById(R.id.Begin);
		final Button endBtn = (Button) this.findViewById(R.id.Stop);
		// Stop and return start disabled, so the buttons enforce the order start, then stop, then
		// return.
		endBtn.setEnabled(false);
		final Button playRecordingBtn = (Button) this.findViewById(R.id.Play);
		playRecordingBtn.setEnabled(false);
		final Button stpPlayingrecordingBtn = (Button) this
				.findViewById(R.id.StopPlaying);
		vv = (VideoView) this.findViewById(R.id.videoview);

		final SurfaceHolder holder = vv.getHolder();

		holder.addCallback(this);
		// PUSH_BUFFERS is the surface type camera preview needed on older Android versions; newer
		// versions set it themselves and ignore this call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					beginRecording(holder);

					startBtn.setEnabled(false);
					endBtn.setEnabled(true);
				} catch (Exception e) {

					BrivenoLog.e(TAG, e.toString());

					startBtn.setEnabled(true);
					endBtn.setEnabled(false);
					e.printStackTrace();
				}
			}
		});

		endBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					stopRecording();

					// Return is enabled only when stopRecording did not throw; the recorder is
					// released in either case.
					playRecordingBtn.setEnabled(true);
					endBtn.setEnabled(false);
				} catch (Exception e) {

					BrivenoLog.e(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});

		playRecordingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// 在这里得到相应的video数据,并返回到calling activity.
					Intent vIn = new Intent();
					vIn.putExtra(INTENT_KEY_VAL, imageFile);
					// -1 is the value of Activity.RESULT_OK, so the caller sees success and reads
					// the path under "video_data".
					setResult(-1, vIn);
					finish();
				} catch (Exception e) {

					BrivenoLog.e(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});

		stpPlayingrecordingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					stopPlayingRecording();
				} catch (Exception e) {

					BrivenoLog.e(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// The recorder draws its preview on holder.getSurface(), so recording can only work once
		// this callback has run.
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

	protected void beginRecording(SurfaceHolder holder) throws Exception {

		// A leftover recorder from an earlier start is stopped and released before a new one
		// replaces the field.
		if (record != null) {
			record.stop();
			record.release();
		}

		try {
			record = new MediaRecorder();

			camera = Camera.open();
			if (camera != null) {

				// Build.VERSION.SDK is the API level as a string; on API 8 and up the preview is
				// rotated 90 degrees directly, and below that the reflective helper is used with
				// 0.
				if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
					camera.setDisplayOrientation(90);
				} else {
					setDisplayOrientation(camera, 0); // 改变录像之前的预览图像的方向，但是不改变录像的方向
				}
				// Unlocking hands the camera to MediaRecorder; releaseRecorder locks it again
				// before releasing it.
				camera.unlock();
				record.setCamera(camera);

			}
			// MediaRecorder requires this order: sources, then output format, then size, rate and
			// encoders, then prepare, then start; calling them out of order throws
			// IllegalStateException.
			record.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			record.setAudioSource(MediaRecorder.AudioSource.MIC);

			record.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			record.setVideoSize(320, 240);

			record.setVideoFrameRate(15);

			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {

			}

			record.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			record.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);

			// 30 * 1000 = 30000 ms, so the recorder stops writing by itself after 30 seconds.
			record.setMaxDuration(30 * 1000);

			record.setPreviewDisplay(holder.getSurface());

			record.setOutputFile(imageFile);

			record.prepare();

			record.start();

		} catch (Exception e) {
			BrivenoLog.e(TAG, e.toString());

			e.printStackTrace();

			// Frees whatever was acquired before the failure, then rethrows so the click handler
			// resets the buttons.
			releaseRecorder();
			throw e;
		}
	}

	/**
	 * Looks up setDisplayOrientation(int) by reflection so the call only happens where the method
	 * exists; any exception, including a missing method, is printed and the preview keeps its
	 * orientation.
	 */
	protected void setDisplayOrientation(Camera camera, int angle) { // 改变录像之前的预览图像的方向，但是不改变录像的方向
		Method downPolymorphic;

		try {

			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });

			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { angle });

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Stops, then releases the recorder and the camera, so record is null afterwards.
	 */
	protected void stopRecording() {

		try {
			if (record != null)
				record.stop();
		} finally {
			// Runs even if stop throws, for example when stop comes right after start with no data
			// recorded, so the camera is never left held.
			releaseRecorder();
		}

	}

	/**
	 * Sets both fields to null after release, so a second call does nothing.
	 */
	private void releaseRecorder() {
		if (record != null) {
			record.release();
			record = null;
		}
		if (camera != null) {
			try {
				// Takes the camera back from the recorder; a failure here is printed and release
				// still runs.
				camera.lock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		releaseRecorder();
		super.onDestroy();
	}

	/**
	 * Plays the recorded file in the VideoView with a MediaController attached for playback
	 * controls.
	 */
	protected void playRecording() {

		MediaController mc = new MediaController(this);
		vv.setMediaController(mc);

		vv.setVideoPath(imageFile);
		vv.start();
	}

	protected void stopPlayingRecording() throws Exception {

		vv.stopPlayback();
	}

}
