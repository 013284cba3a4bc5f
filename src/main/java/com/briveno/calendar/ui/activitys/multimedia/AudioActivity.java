/*
 * Records a voice clip of at most 59 seconds and lets the user play, delete or confirm it,
 * returning the file path to the caller as the AUDIO_PATH extra with RESULT_OK. The record button
 * toggles between start and stop through mExecStart. Starting a recording launches two worker
 * threads: MyThread posts the elapsed whole seconds to mHandler every second. ImgThread advances
 * recodeTime by 0.2 every 200 ms, samples the microphone amplitude, and asks imgHandle to redraw
 * the level image or to stop at the limit. Both loops run only while the static RECODE_STATE
 * equals RECORD_ING, so changing that state is what ends them.
 */
package com.briveno.calendar.ui.activitys.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkin.SkinNode;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.AudioRecorder;
import com.briveno.calendar.utils.FileUtil;
import com.briveno.calendar.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioActivity extends Activity implements OnClickListener,
		SimpleSkinInterface {
	/**
	 * Intent extra key under which the confirmed recording's file path is returned.
	 */
	public static final String AUDIO_PATH = "audio_path";
	
	private Thread mRecordThread;
	/**
	 * Message codes for mHandler: CHA_TIME carries elapsed seconds in arg1, RER_FINI carries the
	 * final length in arg1, and RER_ERROP marks a too-short take and changes nothing on screen.
	 */
	private static final int CHA_TIME = 801;
	private static final int RER_FINI = 802;
	private static final int RER_ERROP = 803;

	private static final int RER_OUT_TIME = 911;

	private Button mBack, mPlay, mDelBtn, mRecorder, mSure;
	private TextView mReTime, mReFini, mAudioLength;
	
	private RelativeLayout dialog_img,mTopRel,mDelFramlayout;
	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Recording limits in seconds: ImgThread stops at MAX_TIME, and a take shorter than MIX_TIME
	 * is discarded.
	 */
	private static int MAX_TIME = 59;
	private static int MIX_TIME = 1;

	/**
	 * Recording states; RECODE_STATE is static, so it is shared by every instance and read by both
	 * worker threads.
	 */
	private static int RECORD_NO = 0;
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;
	private static int RECODE_STATE = 0;
	private AudioRecorder mAudioRecorder;
	private String mPath = "";
	/**
	 * True when the next record-button click starts a recording, false when it stops one.
	 */
	private boolean mExecStart = true;

	/**
	 * Created on the main thread, so it applies worker-thread results to the views there, the only
	 * thread allowed to touch them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHA_TIME:
				int vT = msg.arg1;
				mReFini.setText(new StringBuilder().append(vT).append("S")
						.toString());
				break;
			// Switches the screen from recording to review mode: the record button is replaced by
			// play, delete and confirm, and the length is shown, e.g. arg1 12 shows "12S".
			case RER_FINI:
				int vT2 = msg.arg1;
				mAudioLength.setBackgroundResource(R.drawable.audio_have_record_bg);
				mRecorder.setVisibility(View.GONE);
				mPlay.setVisibility(View.VISIBLE);
				mDelFramlayout.setVisibility(View.VISIBLE);
				mDelBtn.setVisibility(View.VISIBLE);
				mSure.setVisibility(View.VISIBLE);
				mAudioLength.setText(new StringBuilder().append(vT2).append("S").toString());
				break;
			case RER_ERROP:
				break;
			case RER_OUT_TIME:
				int vT3 = msg.arg1;
				mReFini.setText(new StringBuilder().append(vT3).append("S").toString());
			default:
				break;
			}
		}
	};

	private OnClickListener mStartListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (mExecStart) {// 开始录音
				mReTime.setVisibility(View.GONE);
				mReFini.setVisibility(View.VISIBLE);
				mRecorder.setBackgroundResource(R.drawable.audio_finsh_bg);

				// A click while a recording is already running does nothing here.
				if (RECODE_STATE != RECORD_ING) {
					// Removes the previous take before recording a new one, so starting again
					// discards the earlier clip.
					if (mPath != null && !"".equals(mPath)) {
						MediaUtil.deleteAudio(AudioActivity.this, mPath);
						FileUtil.deleteFile(mPath);
					}
					// The recorder is named from the current time as a fourteen-digit
					// yyyyMMddHHmmss string.
					Date vNow = new Date();
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String vPathStr = format.format(vNow);
					mAudioRecorder = new AudioRecorder(vPathStr);
					// State is set before the threads start, because both loops exit at once when
					// it is not RECORD_ING.
					RECODE_STATE = RECORD_ING;

					// If start fails below, resetting the state ends this thread after its current
					// one-second sleep, with at most one more tick posted.
					new Thread(new MyThread()).start();
					try {
						mAudioRecorder.start();
					} catch (IOException e) {
						e.printStackTrace();
						RECODE_STATE = RECORD_NO;
						mRecorder.setBackgroundResource(R.drawable.audio_start_bg);
						return;
					}
					// The amplitude thread starts only after the recorder has started, since it
					// polls getAmplitude.
					mythread();
					mExecStart = false;
				}
			} else {// 结束录音
				mReTime.setVisibility(View.GONE);
				mReFini.setVisibility(View.VISIBLE);
				mRecorder.setBackgroundResource(R.drawable.audio_start_bg);
				
				// 结束录音时
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_ED;
					Message msg = new Message();
					try {
						mAudioRecorder.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Takes under MIX_TIME are rejected: recodeTime 0.6 warns and returns to
					// RECORD_NO, while recodeTime 12.6 keeps the file and reports 12 seconds
					// because the cast truncates.
					if (recodeTime < MIX_TIME) {
						showWarnToast();
						msg.what = RER_ERROP;
						RECODE_STATE = RECORD_NO;
					} else {
						mPath = getAmrPath();
						msg.what = RER_FINI;
						msg.arg1 = (int) recodeTime;
						mSure.setEnabled(true);
					}
					mHandler.sendMessage(msg);
				}
				mSure.setVisibility(View.VISIBLE);
				dialog_img.setBackgroundResource(R.drawable.audio_animate1);// 弹窗内容
				// Reset even when the take was rejected, so the next click starts a new recording.
				mExecStart = true;
			}
		}
	};

	private OnClickListener mPlayListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// playState is static, so the play/stop toggle is shared across instances; onDestroy
			// resets it.
			if (!playState) {
				// A fresh player is created for every play, and the previous one is released
				// first.
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
				}
				mMediaPlayer = new MediaPlayer();
				try {
					mMediaPlayer.setDataSource(getAmrPath());
					mMediaPlayer.prepare();
					mMediaPlayer.start();		
					mPlay.setBackgroundResource(R.drawable.audio_stop_bg);
					playState=true;
					// Restores the play icon when the clip ends on its own; the check makes it act
					// only while playback is marked active.
					mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {	
						@Override
						public void onCompletion(MediaPlayer mp) {
							if(playState){
								mPlay.setBackgroundResource(R.drawable.audio_play_bg);
								playState=false;							
							}
						}
					});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					playState = false;
				}else{
					playState = false;
				}
				mPlay.setBackgroundResource(R.drawable.audio_play_bg);

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_make);
		initView();
		SimpleSkin.getInstance().addListenerEx("audio", this);
	}

	private void initView() {
		mRecorder = (Button) findViewById(R.id.record);
		mRecorder.setOnClickListener(mStartListener);
		mPlay = (Button) findViewById(R.id.audio_play_btn);
		mPlay.setOnClickListener(mPlayListener);

		mSure = (Button) findViewById(R.id.id_submit_btn);
		mSure.setEnabled(false);
		mSure.setOnClickListener(this);

		dialog_img = (RelativeLayout) findViewById(R.id.audio_center_layout);

		mReTime = (TextView) findViewById(R.id.record_time);
		mReFini = (TextView) findViewById(R.id.record_finish);
		mReTime.setVisibility(View.VISIBLE);
		mReTime.setText("录音最长59秒");
		
		mDelFramlayout = (RelativeLayout) findViewById(R.id.audio_delete_fl);
		mAudioLength = (TextView) findViewById(R.id.audio_content_txt);

		mDelBtn = (Button) findViewById(R.id.audio_delete_btn);
		mDelBtn.setOnClickListener(this);
		
		mBack = (Button) findViewById(R.id.id_back_btn);
		mBack.setOnClickListener(this);
		
		mTopRel=(RelativeLayout) findViewById(R.id.id_top_bar);
	}

	
	void showWarnToast() {
		mSure.setVisibility(View.GONE);
		Toast.makeText(this, "时间太短   录音失败", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shared between threads: ImgThread writes recodeTime and voiceValue, and the main thread
	 * reads them when stopping and when drawing the level image.
	 */
	private static float recodeTime = 0.0f; // 录音的时间
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	private static boolean playState = false;

	/**
	 * Returns "" when no recorder exists; callers test for "" to mean no recording, and the delete
	 * button sets the recorder path to "" for the same effect.
	 */
	private String getAmrPath() {
		if (mAudioRecorder != null) {
			String name = mAudioRecorder.getPath();
			return name;
		} else {
			return "";
		}
	}


	/**
	 * Maps the last amplitude to one of seven level images, each covering two adjacent bands: 4500
	 * lies between 3200 and 5000 and selects audio_animate3, and 30000 exceeds 28000 and selects
	 * audio_animate7.
	 */
	void setDialogImage() {
		if (voiceValue < 200.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate1);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate1);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate2);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate2);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate3);
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate3);
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate4);
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate4);
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate5);
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate5);
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate6);
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate6);
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate7);
		} else if (voiceValue > 28000.0) {
			dialog_img.setBackgroundResource(R.drawable.audio_animate7);
		}
	}
	private Runnable ImgThread = new Runnable() {

		// Created with the activity on the main thread, so its messages run there: 0 ends a
		// recording at the time limit, and 1 redraws the level image.
		private Handler imgHandle = new Handler() {
			Message msg;

			@Override
			public void handleMessage(Message m) {
				// 主要接受子线程所发送的消息
				switch (m.what) {
				case 0:// 结束

					// The worker keeps sending 0 until the state changes, so this check lets only
					// the first message act.
					if (RECODE_STATE == RECORD_ING) {
						// 结束录音
						RECODE_STATE = RECODE_ED;
						try {
							mAudioRecorder.stop();
							voiceValue = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (recodeTime < 1) {
							showWarnToast();
							RECODE_STATE = RECORD_NO;
						} else {
							mSure.setVisibility(View.VISIBLE);
							dialog_img.setBackgroundResource(R.drawable.audio_animate1);// 弹窗内容
						}
						mPath = getAmrPath();
						msg = new Message();
						msg.what = RER_FINI;
						// The length is reported as 59 because this branch runs only when the time
						// limit was reached.
						msg.arg1 = 59;
						mHandler.sendMessage(msg);
						mPlay.setEnabled(true);
						mSure.setEnabled(true);
						mRecorder.setEnabled(false);
						Toast.makeText(AudioActivity.this, "录音最长59秒！",
								Toast.LENGTH_SHORT).show();
						// After an automatic stop the record button stays disabled for about three
						// seconds, then is enabled again.
						mRecorder.postDelayed(new Runnable() {
							@Override
							public void run() {
								mRecorder.setEnabled(true);
							}
						}, 3 * 1000);// 期望的3秒，但不保证能等那么久（因系统的调度）
					}
					break;
				case 1:
					setDialogImage();// 弹窗内容
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void run() {
			// Each pass sleeps 200 ms and adds 0.2 s, so MAX_TIME 59 is reached after about 295
			// passes; after that the loop sends message 0 without sleeping until the main thread
			// leaves RECORD_ING.
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {// 如果超过最长录音时间，则录音结束
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						// State is checked again after the sleep, so a recorder stopped during the
						// sleep is not polled.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = mAudioRecorder.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};


	/**
	 * Runs ImgThread on a new thread; called after each successful recorder start.
	 */
	void mythread() {
		mRecordThread = new Thread(ImgThread);
		mRecordThread.start();
	}

	/**
	 * Elapsed-time ticker: once per second it posts recodeTime truncated to whole seconds as
	 * CHA_TIME, so 3.8 shows "3S".
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			// 每秒将已录音时间发送到handler
			while (RECODE_STATE == RECORD_ING) {
				try {
					Thread.sleep(1 * 1000);
					int vT1 = (int) recodeTime;
					Message msg = new Message();
					msg.what = CHA_TIME;
					msg.arg1 = vT1;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_back_btn:
			// Leaving mid-recording sets RECORD_NO first so both worker loops end, then stops the
			// recorder; no result is set before finishing.
			if (RECODE_STATE == RECORD_ING && mAudioRecorder != null) {
				RECODE_STATE = RECORD_NO;
				try {
					mAudioRecorder.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				playState = false;
			}
			finish();
			break;
		case R.id.id_submit_btn:
			// Confirm returns the path only when one exists; after delete the path is "" and a
			// toast is shown instead.
			if (getAmrPath().equals("")) {
				Toast.makeText(this, "没有录音文件", Toast.LENGTH_SHORT).show();
			} else {
				Intent vIn = new Intent();
				vIn.putExtra(AUDIO_PATH, getAmrPath());
				setResult(RESULT_OK, vIn);
				finish();
			}
			break;
		case R.id.audio_delete_btn:
			String vPath = getAmrPath();
			// 如果有录音,删除录音文件
			if (!vPath.equals("")) {
				File vFile = new File(vPath);
				if (vFile.exists()) {
					vFile.delete();
					// Clearing the recorder path makes getAmrPath return "", which makes confirm
					// report no recording.
					mAudioRecorder.setPath("");
				}
			}
			mSure.setEnabled(false);
			mSure.setVisibility(View.GONE);
			mPlay.setVisibility(View.GONE);
			mRecorder.setVisibility(View.VISIBLE);
			mDelBtn.setVisibility(View.INVISIBLE);
			mAudioLength.setText("");
			recodeTime = 0.0f;
			mReFini.setText("0S");
			mAudioLength
					.setBackgroundResource(R.drawable.audio_no_record_bg);
			mRecorder.setBackgroundResource(R.drawable.audio_start_bg);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same cleanup as the back button, then the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RECODE_STATE == RECORD_ING && mAudioRecorder != null) {
				RECODE_STATE = RECORD_NO;
				try {
					mAudioRecorder.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				playState = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the player; playState is reset because it is static and would otherwise carry
		// into the next instance.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			playState = false;
		}
		super.onDestroy();
	}

	@Override
	public void onRefreshSkin(SkinNode pNode) {
		// Skin callback: recolors the top bar with the skin's top color.
		mTopRel.setBackgroundColor(pNode.topColor);
	}
	
}
