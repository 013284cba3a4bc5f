/*
 * Shows the cloud backup screen with the free external storage, and sends the backup and restore
 * taps through the app login check, then a stored-token check, before it opens the upload or
 * download screen. mFlag records which of the two rows was tapped. The background check and the
 * login callback isSuccess both read it later to pick the screen. The time stored under "isvalid"
 * decides whether the quota request runs again, and a successful request refreshes that time. The
 * worker thread and the callbacks change views only by posting the four message codes to mHandler.
 */
package com.briveno.calendar.UI.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.GlobalConfig;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.UI.CustomControl.LoginSuceessListener;
import com.briveno.calendar.entity.QuotaInfo;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.BaiduCloundUtil;
import com.briveno.calendar.util.CommUtil;

import java.io.File;
import java.util.Calendar;

public class CalendarCloudActivity extends BaseActivity implements
		LoginSuceessListener,SimpleSkinInterface {

	private static final int CHANGE_BUTTON_STATE = 1;
	private static final int BUDING_BAIDU = 2;
	private static final int SHOW_LOGIN = 3;
	private static final int NOT_CLICK_LOGIN =4;
	private RelativeLayout mCloudUpDownLayout;
	private RelativeLayout mCloudUpLoadingLayout;
	private Button mToPersonCenter;
	private TextView mBunding;
	private RelativeLayout mTopRel;
	private ProgressDialog mLoadingDialog;
	private ImageView mBack ;
	/**
	 * Free external storage in bytes. It stays -1 when no media is available, and it is passed on
	 * as the "sdsize" extra either way.
	 */
	private long hadSize = -1;
	private String sizeStr;
	private TextView mSdcradSize;
	private BaiduCloundUtil mCloudUtil;
	/**
	 * True when the last tap was backup, false for restore. It must be set before checkBaiduLogin
	 * runs, because the async check and isSuccess read it afterwards.
	 */
	private boolean mFlag;
	private PreferencesWrapper mPrefrencesWrapper;
	/**
	 * Created while the activity is constructed, so it runs messages on that thread's looper.
	 * CHANGE_BUTTON_STATE re-enables both rows and closes the dialog, SHOW_LOGIN and
	 * NOT_CLICK_LOGIN disable them, and BUDING_BAIDU sets the bound label.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_BUTTON_STATE:
				mCloudUpLoadingLayout.setEnabled(true);
				mCloudUpDownLayout.setEnabled(true);
				closeSimpleWaitingDialog();
				break;
			case BUDING_BAIDU:
				mBunding.setText("已绑定百度云空间");
				break;
			case SHOW_LOGIN :
				mCloudUpLoadingLayout.setEnabled(false);
				mCloudUpDownLayout.setEnabled(false);
				closeSimpleWaitingDialog();
				// The token was rejected, so both rows stay disabled while login runs; isSuccess
				// or cancel enables them again.
				mCloudUtil.Login(CalendarCloudActivity.this);
				break;
			case NOT_CLICK_LOGIN :
				mCloudUpLoadingLayout.setEnabled(false);
				mCloudUpDownLayout.setEnabled(false);
				break;
			}
		}

	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_storage_main);
		mCloudUtil = BaiduCloundUtil.getInstance(this);
		mPrefrencesWrapper = new PreferencesWrapper(this);
		initView();
		setListener();
		
		// Registers under the "cloud" key; onRefreshSkin then recolors the top bar.
		SimpleSkin.getInstance().addListenerEx("cloud",this);
		// Example: 2,000,000 available blocks of 4,096 bytes give 8,192,000,000 bytes, which are
		// formatted and put into the cloud_updown_size template.
		if (CommUtil.avaiableMedia()) {
			hadSize = getAvailaleSize();
			sizeStr = Formatter.formatFileSize(this,hadSize);
			String sdcardStr = this.getString(R.string.cloud_updown_size);
			sizeStr = String.format(sdcardStr, sizeStr);
		}else {
			sizeStr = "无SD卡";
		}

		mSdcradSize.setText(sizeStr);
		// Login results come back through isSuccess and cancel.
		BaiduCloundUtil.setLoginSuccessListener(this);

	}

	protected void initView() {
		mCloudUpDownLayout = (RelativeLayout) findViewById(R.id.cloud_updown);
		mCloudUpLoadingLayout = (RelativeLayout) findViewById(R.id.cloud_uploading);
		mToPersonCenter = (Button) findViewById(R.id.personal_center_btn);
		mSdcradSize = (TextView) findViewById(R.id.updown_size);
		mBunding = (TextView) findViewById(R.id.uploading_size);
		mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mBack = (ImageView) __findViewById(R.id.go_back);

	}

	protected void setListener() {
		mCloudUpLoadingLayout.setOnClickListener(mListener);
		mCloudUpDownLayout.setOnClickListener(mListener);
		mToPersonCenter.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);

	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.go_back:
				finish();
				break;
			case R.id.cloud_uploading:/* 备份 */
				mFlag = true;
				// Both rows need the app login first. Without it the login screen opens and the
				// tap goes no further.
				if (GlobalConfig.Is_Login) {
					checkBaiduLogin();
				} else {
					startActivity(new Intent(CalendarCloudActivity.this,CalendarLoginActivity.class));
				}
				break;

			case R.id.personal_center_btn:/* 跳到个人中心界面 */
				if (GlobalConfig.Is_Login) {
					intent = new Intent(CalendarCloudActivity.this,
							CalendarUserCenterActivity.class);
					CalendarCloudActivity.this.startActivity(intent);
				} else {
					intent = new Intent(CalendarCloudActivity.this,
							CalendarLoginActivity.class);
					CalendarCloudActivity.this.startActivity(intent);
				}
				break;

			case R.id.cloud_updown: /* 下载 */
				mFlag = false;
				if (GlobalConfig.Is_Login) {
					checkBaiduLogin();
				} else {
					startActivity(new Intent(CalendarCloudActivity.this,CalendarLoginActivity.class));
				}
				break;
			}

		}
	};

	/**
	 * Both counts are held as long before the multiply, so storage above 2 GB does not overflow.
	 */
	private long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	/**
	 * With no stored token, both rows are disabled and login starts, and the result returns
	 * through isSuccess. With a token, the quota request runs only when the last confirmed check
	 * is over five days old; otherwise the chosen screen opens at once.
	 */
	private void checkBaiduLogin () {	
		final String mbOauth = mPrefrencesWrapper.getStringValue(
				"mbOauth", null);
		if (null == mbOauth) {
			mHandler.sendEmptyMessage(NOT_CLICK_LOGIN);
			mCloudUtil.Login(this);
		} else {
			final long time = mPrefrencesWrapper.getLongValue("isvalid", 0);
			final long now = Calendar.getInstance().getTimeInMillis();
			// re-check the token once more than five days have passed
			if (now - time > 1000*60*60*24*5) {
				// Only the restore row is disabled here; the handler message that follows sets
				// both rows.
				mCloudUpDownLayout.setEnabled(false);
				 // The quota request runs off the UI thread, and its outcome returns as
				 // CHANGE_BUTTON_STATE or SHOW_LOGIN.
				 new Thread () {
					 public void run () {
						if (AccessTokenIsvalid(mbOauth)) {
							mHandler.sendEmptyMessage(CHANGE_BUTTON_STATE);
							Intent downIntent;
							if (mFlag) {
								downIntent = new Intent(CalendarCloudActivity.this,
										CalendarUploadingActivity.class);
								startActivity(downIntent);
							} else {
								downIntent = new Intent(CalendarCloudActivity.this,
										CalendarUpDownActivity.class);
								downIntent.putExtra("sdsize", hadSize);		
								startActivity(downIntent);
							}
						} else {
    						mHandler.sendEmptyMessage(SHOW_LOGIN);
						}
					 }
				 }.start();
				// Opened after the thread starts; both handler outcomes close it.
				openSimpleWaitingDialog("正在检测云空间，请稍后！");
			} else {
				if (mFlag) {
					Intent downIntent = new Intent(CalendarCloudActivity.this,
							CalendarUploadingActivity.class);
					startActivity(downIntent);
				} else {
					Intent downIntent = new Intent(CalendarCloudActivity.this,
							CalendarUpDownActivity.class);	
					downIntent.putExtra("sdsize", hadSize);	
					startActivity(downIntent);
				}
			}
		}
	}
	
	/**
	 * Validity is judged only by whether the quota request returns info with error code 0. On
	 * success the current time is saved under "isvalid", so checks in the next five days skip the
	 * request.
	 */
	private boolean AccessTokenIsvalid (String token) {
		boolean flag = false;
		QuotaInfo cloudInfo = mCloudUtil.getQuotaInfo();
		if (null != cloudInfo && cloudInfo.mErrorCode == 0) {
			flag = true;
			mPrefrencesWrapper.setLongValueAndCommit("isvalid", Calendar.getInstance().getTimeInMillis());
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows disabled by an unfinished check are enabled again whenever the screen returns.
		mCloudUpDownLayout.setEnabled(true);
		mCloudUpLoadingLayout.setEnabled(true);
		boolean isbuding = mPrefrencesWrapper.getBooleanValue(
				"isbunding", false);

		if (isbuding) {
			mHandler.sendEmptyMessage(BUDING_BAIDU);
		}

	}

	/**
	 * On success it shows the bound label and opens the screen chosen by mFlag. On failure it only
	 * re-enables the rows.
	 */
	public void isSuccess(boolean isSuccess) {
		mHandler.sendEmptyMessage(CHANGE_BUTTON_STATE);
		if (isSuccess && mFlag) {
			mHandler.sendEmptyMessage(BUDING_BAIDU);
			Intent lodingIntent = new Intent(CalendarCloudActivity.this,
					CalendarUploadingActivity.class);
			startActivity(lodingIntent);
		} else if (isSuccess && !mFlag) {
			mHandler.sendEmptyMessage(BUDING_BAIDU);
			Intent downIntent = new Intent(CalendarCloudActivity.this,
					CalendarUpDownActivity.class);
			downIntent.putExtra("sdsize", hadSize);	
			startActivity(downIntent);
		}
	}

	/**
	 * Login was dismissed, so it only restores the rows and closes the waiting dialog.
	 */
	public void cancel() {
		mHandler.sendEmptyMessage(CHANGE_BUTTON_STATE);

	}
	
	/***换肤**/
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
