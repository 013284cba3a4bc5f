/*
 * Provides the cloud screen, which offers upload backup, download restore and the personal center,
 * and shows the free space on external storage when media is available. Both cloud actions need
 * the app login flag first and then go through checkBaiduLogin. That method uses a stored cloud
 * token, if there is one, and re-checks it on a worker thread when the last successful check is
 * more than five days old. mFlag records which action was chosen, and it is read later by that
 * thread and by the isSuccess login callback. View changes from the thread and from the callbacks
 * are posted to mHandler.
 */
package com.briveno.calendar.ui.activitys.curriculum;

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
import com.briveno.calendar.entity.QuotaInfo;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.CalendarUpDownActivity;
import com.briveno.calendar.ui.activitys.CalendarUploadingActivity;
import com.briveno.calendar.ui.activitys.users.CalendarLoginActivity;
import com.briveno.calendar.ui.activitys.users.CalendarUserCenterActivity;
import com.briveno.calendar.ui.listener.LoginSuceessListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.BaiduCloundUtil;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.io.File;
import java.util.Calendar;

/**
 * Implements LoginSuceessListener so the cloud login can report success or cancel back here, and
 * SimpleSkinInterface so the top bar follows the skin colour.
 */
public class CalendarCloudActivity extends BaseActivity implements
		LoginSuceessListener, SimpleSkinInterface {

	private RelativeLayout mCloudUpDownLayout;
	private RelativeLayout mCloudUpLoadingLayout;
	private Button mToPersonCenter;
	private TextView mSdcradSize;
	private TextView mBunding;
	private BaiduCloundUtil mCloudUtil;
	private PreferencesWrapper mPrefrencesWrapper;
	/**
	 * Holds the chosen action: true opens the uploading screen and false opens the up/down screen.
	 * It must be set before checkBaiduLogin runs, because both the worker thread and isSuccess
	 * read it later.
	 */
	private boolean mFlag;
	private ProgressDialog mLoadingDialog;
	private ImageView mBack;
	/**
	 * These are message codes for mHandler; each one changes the enabled state of the buttons, the
	 * dialog or the binding label.
	 */
	private static final int CHANGE_BUTTON_STATE = 1;
	private static final int BUDING_BAIDU = 2;
	private static final int SHOW_LOGIN = 3;
	private static final int NOT_CLICK_LOGIN = 4;
	private String sizeStr;
	/**
	 * Stays -1 when there is no media, and that value is still passed as the "sdsize" extra.
	 */
	private long hadSize = -1;
	// 标题
	private RelativeLayout mTopRel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_storage_main);
		mCloudUtil = BaiduCloundUtil.getInstance(CalendarCloudActivity.this);
		mPrefrencesWrapper = new PreferencesWrapper(
				CalendarCloudActivity.this);
		initView();
		setListener();
		// Registered under the key "cloud", so skin changes reach onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("cloud", this);
		if (CommUtil.avaiableMedia()) {// 判断是否有SD卡
			hadSize = getAvailaleSize();
			sizeStr = Formatter.formatFileSize(CalendarCloudActivity.this,
					hadSize);
			String sdcardStr = getString(R.string.cloud_updown_size);
			// The formatted size, for example "1.00 GB", is put into the cloud_updown_size
			// template.
			sizeStr = String.format(sdcardStr, sizeStr);
		} else {
			sizeStr = "无SD卡";
		}
		mSdcradSize.setText(sizeStr);
		// The listener is static and shared, so it is cleared again in onDestroy.
		BaiduCloundUtil.setLoginSuccessListener(this);
	}

	protected void initView() {
		mCloudUpDownLayout = (RelativeLayout) this.findViewById(R.id.cloud_updown);
		mCloudUpLoadingLayout = (RelativeLayout) this
				.findViewById(R.id.cloud_uploading);
		mToPersonCenter = (Button) this.findViewById(R.id.personal_center_btn);
		mSdcradSize = (TextView) this.findViewById(R.id.updown_size);
		mBunding = (TextView) this.findViewById(R.id.uploading_size);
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

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_back:
				finish();
				break;
			// 上传备份
			case R.id.cloud_uploading:
				// Both cloud entries set mFlag before any login check, so the callback opens the
				// matching screen.
				mFlag = true;
				if (GlobalConfig.Is_Login) {
					checkBaiduLogin();
				} else {
					startActivity(new Intent(CalendarCloudActivity.this,
							CalendarLoginActivity.class));
				}
				break;

			// 个人中心
			case R.id.personal_center_btn:
				if (GlobalConfig.Is_Login) {
					// 去个人中心
					Intent personIntent = new Intent(
							CalendarCloudActivity.this,
							CalendarUserCenterActivity.class);
					startActivity(personIntent);
				} else {
					// 去登入
					Intent personIntent = new Intent(
							CalendarCloudActivity.this,
							CalendarLoginActivity.class);
					startActivity(personIntent);
				}

				break;

			// 下载还原
			case R.id.cloud_updown:
				mFlag = false;
				if (GlobalConfig.Is_Login) {
					checkBaiduLogin();
				} else {
					startActivity(new Intent(CalendarCloudActivity.this,
							CalendarLoginActivity.class));
				}
				break;

			default:
				break;
			}
		}
	};

	// 获取SD卡可用空间
	private long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSizeLong = stat.getBlockSize();
		long availableBlocksLong = stat.getAvailableBlocks();
		// Multiplies as longs, so large cards don't overflow; for example, 4096-byte blocks ×
		// 1,000,000 free blocks = 4,096,000,000 bytes.
		long availaleSize = availableBlocksLong * blockSizeLong;
		return availaleSize;
	}

	private void checkBaiduLogin() {
		final String mbOauth = mPrefrencesWrapper.getStringValue("mbOauth",
				null);
		if (mbOauth == null) {
			// Greys out both entries while the cloud login is shown; onResume or a login callback
			// enables them again.
			mHandler.sendEmptyMessage(NOT_CLICK_LOGIN);
			mCloudUtil.Login(CalendarCloudActivity.this);
		} else {

			// The time of the last successful quota check. The default 0 makes the first use
			// always run the network check.
			long time = mPrefrencesWrapper.getLongValue("isvalid", 0);

			Calendar calendar = Calendar.getInstance();
			long timeMillis = calendar.getTimeInMillis();
			// 超过5天未校验则重新检测token
			if (timeMillis - time > 1000 * 60 * 60 * 24 * 5) {
				// Only the down entry is disabled here; CHANGE_BUTTON_STATE enables both again.
				mCloudUpDownLayout.setEnabled(false);
				new Thread() {

					public void run() {
						// The quota request runs off the main thread. The result is then sent back
						// to the UI through mHandler.
						boolean isValid = AccessTokenIsvalid(mbOauth);
						if (isValid) {
							mHandler.sendEmptyMessage(CHANGE_BUTTON_STATE);
							if (mFlag) {
								Intent downIntent = new Intent(
										CalendarCloudActivity.this,
										CalendarUploadingActivity.class);
								startActivity(downIntent);
							} else {
								Intent downIntent = new Intent(
										CalendarCloudActivity.this,
										CalendarUpDownActivity.class);
								downIntent.putExtra("sdsize",hadSize);
								startActivity(downIntent);
							}

						} else {
							mHandler.sendEmptyMessage(SHOW_LOGIN);
						}
					}
				}.start();

				// Opened after the thread starts. It is closed by the CHANGE_BUTTON_STATE or
				// SHOW_LOGIN message.
				openSimpleWaitingDialog("正在检测云空间，请稍后！");

			} else {
				if (mFlag) {
					Intent downIntent = new Intent(CalendarCloudActivity.this,
							CalendarUploadingActivity.class);
					startActivity(downIntent);
				} else {
					Intent downIntent = new Intent(CalendarCloudActivity.this,
							CalendarUpDownActivity.class);
					downIntent.putExtra("sdsize",hadSize);
					startActivity(downIntent);
				}
			}

		}
	}

	/**
	 * Validity comes only from the quota query. Error code 0 stores the current time and returns
	 * true. A null result or a nonzero code returns false and leaves the timestamp as it was, so
	 * the next click checks again.
	 */
	private boolean AccessTokenIsvalid(String token) {
		boolean isValid = false;
		QuotaInfo cloudInfo = mCloudUtil.getQuotaInfo();

		if (cloudInfo != null && cloudInfo.mErrorCode == 0) {
			Calendar calendar = Calendar.getInstance();
			long timeMillis = calendar.getTimeInMillis();
			mPrefrencesWrapper.setLongValueAndCommit("isvalid", timeMillis);
			isValid = true;
		} else {
			isValid = false;
		}
		return isValid;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Enables both entries again when returning, which undoes NOT_CLICK_LOGIN or SHOW_LOGIN.
		mCloudUpDownLayout.setEnabled(true);
		mCloudUpLoadingLayout.setEnabled(true);
		// When the stored "isbunding" flag is true, the label shows the account as bound each time
		// the screen resumes.
		boolean isbuding = mPrefrencesWrapper
				.getBooleanValue("isbunding", false);
		if (isbuding) {
			mHandler.sendEmptyMessage(BUDING_BAIDU);
		}

	}

	/**
	 * Changes to the views arrive here from the worker thread and the login callbacks, so they run
	 * on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_BUTTON_STATE:
				mCloudUpDownLayout.setEnabled(true);
				mCloudUpLoadingLayout.setEnabled(true);
				closeSimpleWaitingDialog();
				break;
			case BUDING_BAIDU:
				// 根据登入返回状态模拟绑定百度账号
				mBunding.setText("已绑定百度云空间");
				break;
			// 百度云空间Toaken过期重新登入
			case SHOW_LOGIN:
				mCloudUpDownLayout.setEnabled(false);
				mCloudUpLoadingLayout.setEnabled(false);
				closeSimpleWaitingDialog();
				// An expired or failed token starts the cloud login again, and its result comes
				// back through isSuccess or cancel.
				mCloudUtil.Login(CalendarCloudActivity.this);
				break;

			// 点击检测以后，示例检查是否登入百度，但是点击回去没点登入我们通过handler发送该标记让按钮变灰色
			case NOT_CLICK_LOGIN:
				mCloudUpDownLayout.setEnabled(false);
				mCloudUpLoadingLayout.setEnabled(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void isSuccess(boolean isSuccess) {
		mHandler.sendEmptyMessage(CHANGE_BUTTON_STATE);
		if(isSuccess&&mFlag){
			mHandler.sendEmptyMessage(BUDING_BAIDU);
			Intent lodingIntent = new Intent(CalendarCloudActivity.this,
					CalendarUploadingActivity.class);
			startActivity(lodingIntent);
		}else if(isSuccess&&!mFlag){
			mHandler.sendEmptyMessage(BUDING_BAIDU);
			Intent downIntent = new Intent(CalendarCloudActivity.this,
					CalendarUpDownActivity.class);
			downIntent.putExtra("sdsize",hadSize);
			startActivity(downIntent);
		}

	}

	@Override
	public void cancel() {
		// A cancelled login only enables the entries again and closes any dialog.
		mHandler.sendEmptyMessage(CHANGE_BUTTON_STATE);
	}

	@Override
	protected void onDestroy() {
		// Cleared before the screen goes away, so login results no longer reach this activity.
		BaiduCloundUtil.setLoginSuccessListener(null);
		super.onDestroy();
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Only the top bar takes the skin colour.
		mTopRel.setBackgroundColor(pNode.topColor);
	}

}
