/*
 * Shows the logged-in user's account, email, phone and an isWifi on/off switch, plus cloud storage
 * usage when a "mbOauth" value is stored, and lets the user edit contact info, change the password
 * or log out. onCreate starts a background thread that posts a user-info request and reads the
 * cloud quota. The results come back as messages to mHandler, which runs on the main thread and
 * updates GlobalConfig and the views through refresh. The finish button starts another thread that
 * posts the edit requests, and mHandler's case 10000 reads the replies. The info thread owns a
 * Looper that onDestroy quits, using mDestroyed and a lock on the activity so either order of the
 * two is covered.
 */
package com.briveno.calendar.ui.activitys.users;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.synccloud.ICloudService;
import com.briveno.calendar.entity.QuotaInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.customControl.CustomSwtichBottom;
import com.briveno.calendar.ui.listener.SwitchBottomListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.BaiduCloundUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.List;

public class CalendarUserCenterActivity extends BaseActivity implements
		View.OnClickListener,SimpleSkinInterface {

	private String mEmail;
	private String mTel;

	private EditText mOldPwdText;
	private EditText mNewPwdText;
	private String mPwd;
	private String mOldPwd; // 原密码

	private TextView mUserNameText;
	private EditText mMailText;
	private EditText mTelText;
	private Button mUpdateBtn;

	private RelativeLayout mNewLayout;
	private RelativeLayout mOldLayout;

	private CustomSwtichBottom mSelWifiBtn;
	private ProgressDialog mDialog;
	private Button mFinishBtn;
	private InputMethodManager imm;

	private TextView mUnusedStorageSizeText; // 剩余空间文本
	private TextView mUseStorageSizeText; // 已用空间文本
	private ProgressBar mSizeB; // 空间条
	private PreferencesWrapper mPreferencesWrapper ;
	private Button mBack;

	private RelativeLayout mTopRel;
	
	private BaiduCloundUtil mCloudUtil;
	private  QuotaInfo mCloudInfo;
    /*-----------------云服务---------------*/
	private ICloudService mService;
	private static final String cloudService="com.briveno.calendar.service.CloudService";
	private static final int CLOUD_INFO_MSG = 1;    //百度云信息更新
	private boolean isWifi = true;
	/**
	 * Set by the info thread under the activity lock; onDestroy quits it under the same lock so
	 * that thread's Looper.loop returns.
	 */
	private Looper mInfoLooper;
	/**
	 * Read and written only inside synchronized(this) blocks; it tells a thread that prepares its
	 * Looper after onDestroy to quit at once.
	 */
	private boolean mDestroyed;

	/**
	 * Created while the activity is constructed on the main thread, so every case below runs there
	 * and may touch views; the worker threads only send it messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CLOUD_INFO_MSG:
				if (mCloudInfo != null) {
					String cloudSize=getString(R.string.cloud_have_size);
					cloudSize=String.format(cloudSize,Formatter.formatFileSize(CalendarUserCenterActivity.this, mCloudInfo.mUsed));
					mUseStorageSizeText.setText(cloudSize);
					String hadCloudSize=getString(R.string.cloud_all);
					hadCloudSize =String.format(hadCloudSize,
							Formatter.formatFileSize(CalendarUserCenterActivity.this, mCloudInfo.mTotal - mCloudInfo.mUsed));
					mUnusedStorageSizeText.setText(hadCloudSize);
					// The progress value (percent used) is floored at 1, so the bar never shows empty
					// once quota info has arrived.
					String pro = new StringBuilder().append(mCloudInfo.mUsed * 100 / mCloudInfo.mTotal).toString();
					if (Integer.parseInt(pro) < 1) {
						pro = "1";
					}
					mSizeB.setProgress(Integer.parseInt(pro));
				}
				break;
			case 10000: // 修改信息请求返回
				// Whatever the outcome, the password fields are cleared and hidden and finish is
				// re-enabled, so another edit starts again from the reset-pwd button.
				mFinishBtn.setEnabled(true);
				mNewLayout.setVisibility(View.GONE);
				mOldLayout.setVisibility(View.GONE);
				mFinishBtn.setVisibility(View.GONE);
				mOldPwdText.setText("");
				mNewPwdText.setText("");
				if (imm.isActive()) // 删除虚拟键盘
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				closeSimpleWaitingDialog();
				// Stays the message when obj is null, which is what the edit thread sends when
				// stol throws.
				String msgStr = "修改失败！";
				// Entry 0 answers the password request and entry 1 the info request, matching the
				// array order posted in onClick; when only the info request is posted, the list
				// holds its answer alone. Success needs every result code to be 0; otherwise the
				// descriptions are shown.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
					if (list != null) {
						ResponseString.ResCode code2 = list.get(list.size() - 1);
						// A one-entry list [info] makes code1 and code2 the same object; a
						// two-entry list [pwd, info] needs both codes to be 0.
						ResponseString.ResCode code1 = list.size() > 1 ? list.get(0) : code2;
						if (code1.resultcode == 0 && code2.resultcode == 0) {
							Toast.makeText(getApplicationContext(), "修改成功！",
									Toast.LENGTH_LONG).show();
							// The background logins (sync) use the kept password.
							if (list.size() > 1) {
								GlobalConfig.User_Pwd = mPwd;
								mPreferencesWrapper.setStringValueAndCommit("passwrod", mPwd);
							}
							// Leaving the switch here skips the failure toast below.
							break;
						} else
							msgStr = (list.size() > 1 ? "密码:" + code1.resultdesc + "\n" : "") + "信息:"
									+ code2.resultdesc;
					}
				}
				Toast.makeText(getApplicationContext(), msgStr,
						Toast.LENGTH_LONG).show();
				break;
			case 10001: // 没有可用网络
				// Re-enables finish so the user can retry after the network returns.
				mFinishBtn.setEnabled(true);
				Toast.makeText(getApplicationContext(),
						"没有可用网络！\n请检查网络！", Toast.LENGTH_LONG).show();
				closeSimpleWaitingDialog();
				break;
			case 10002: // 获取用户信息返回
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
					if (list != null) {
						// Only entry 0 is read, since the info thread posts a single GetUserInfo
						// package.
						ResponseString.ResCode code = list.get(0);
						if (code.resultcode == 0) {
							ResponseString.ResGetUserInfo userInfo = (ResponseString.ResGetUserInfo) code.pkg;
							if (userInfo != null) {
								GlobalConfig.Is_Login = true;
								// A null email or mobile is stored as an empty string before
								// refresh copies it into the fields.
								GlobalConfig.User_Email = userInfo.email == null ? ""
										: userInfo.email;
								GlobalConfig.User_Tel = userInfo.mobile == null ? ""
										: userInfo.mobile;
								refresh();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private int switchColor;
	/**
	 * Persists the switch position under "isWifi" at once; refresh reads the same key back with
	 * default true.
	 */
	private SwitchBottomListener wifiOnClickListener = new SwitchBottomListener() {
		@Override
		public void on() {
			mPreferencesWrapper.setBooleanValueAndCommit("isWifi", true);
		}

		@Override
		public void off() {
			mPreferencesWrapper.setBooleanValueAndCommit("isWifi", false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the activity finishes before setContentView, so no views or info thread
		// exist and onDestroy finds mInfoLooper null.
		if (!GlobalConfig.Is_Login) {
			CalendarUserCenterActivity.this.finish();
		} else {
			setContentView(R.layout.calendar_user_center);
			mPreferencesWrapper= new PreferencesWrapper(this);
			mCloudUtil =BaiduCloundUtil.getInstance(this);
			imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			initView();
			// Starts as the logged-in password; onClick overwrites it with what the user types.
			mOldPwd = GlobalConfig.User_Pwd;
			// An account containing '-' gets a disabled new-password field; onClick then posts
			// only the info request, so mHandler sees a one-entry list.
			if(GlobalConfig.User_Account!=null&&GlobalConfig.User_Account.indexOf("-")!=-1){
				mNewPwdText.setEnabled(false);
			}
			SimpleSkin.getInstance().addListenerEx("usercenter",this);
			refresh();
			new Thread() {
				public void run() {
					Looper.prepare();
					// If onDestroy already ran, the looper is quit here, so the Looper.loop call
					// at the end returns instead of blocking.
					synchronized (CalendarUserCenterActivity.this) {
						mInfoLooper = Looper.myLooper();
						if (mDestroyed) mInfoLooper.quit();
					}
					RequestString.GetUserInfo getInfo = new RequestString.GetUserInfo();
					getInfo.system_uid = GlobalConfig.System_uid;
					// The codes 10002 and 10001 given here are the handler cases that read the
					// user info and report no network.
					new ApiHelper(mHandler, 10002,
							10001)
							.post(new RequestString.ReqPackage[]{getInfo});
					// Fetched on this thread; the handler is told only when mErrorCode is 0, and
					// it reads mCloudInfo on the main thread.
					mCloudInfo = mCloudUtil.getQuotaInfo();
					if (mCloudInfo!=null&&(mCloudInfo.mErrorCode==0)) {
						mHandler.sendEmptyMessage(CLOUD_INFO_MSG);
					}
					// Keeps the thread alive until onDestroy or the check above quits its looper.
					Looper.loop();
				};
			}.start();

		}
	}

	/**
	 * Copies the GlobalConfig account, email and phone into the views and restores the switch;
	 * called from onCreate and again when user info arrives.
	 */
	void refresh() {
		mUserNameText.setText(GlobalConfig.User_Account);
		mMailText.setText(GlobalConfig.User_Email);
		mTelText.setText(GlobalConfig.User_Tel);
		boolean isCloseWifi = mPreferencesWrapper
				.getBooleanValue("isWifi", true);
		mSelWifiBtn.setCurSelect(isCloseWifi);
	}

	protected void initView() {

		mSizeB = (ProgressBar) __findViewById(R.id.size_status);
		mUnusedStorageSizeText = (TextView) __findViewById(R.id.size_no_used);
		mUseStorageSizeText = (TextView) __findViewById(R.id.size_used);

		mSelWifiBtn = (CustomSwtichBottom) findViewById(R.id.is_wifi);
		String text[] = { "开", "关" };
		mSelWifiBtn.initSwitch(text, wifiOnClickListener);
		mMailText = (EditText) __findViewById(R.id.email_value);
		mTelText = (EditText) __findViewById(R.id.tel_value);
		mUserNameText = (TextView) __findViewById(R.id.name_value);
		
		mUpdateBtn = (Button) __findViewById(R.id.reset_pwd_btn);
		mUpdateBtn.setEnabled(true);
		mOldPwdText = (EditText) __findViewById(R.id.old_pwd_value);
		mNewPwdText = (EditText) __findViewById(R.id.new_pwd_value);
		mNewLayout = (RelativeLayout) __findViewById(R.id.new_pwd_layout);
		mOldLayout = (RelativeLayout) __findViewById(R.id.oldpwd_layout);
		mFinishBtn = (Button) __findViewById(R.id.finish_pwd_btn);
		mTopRel= (RelativeLayout) __findViewById(R.id.id_top_bar);
		mFinishBtn.setOnClickListener(this);
		
		mBack = (Button) __findViewById(R.id.id_reset_btn);
		mBack.setOnClickListener(this);
		findViewById(R.id.login_out).setOnClickListener(this);
		mUpdateBtn.setOnClickListener(this);
		// A null "mbOauth" value, which logout also writes, hides the storage bar and both size
		// texts; CLOUD_INFO_MSG may still fill them, but they stay hidden.
		String mUserName = mPreferencesWrapper
				.getStringValue("mbOauth", null);
		if(mUserName==null){//不是百度登录的
			mSizeB.setVisibility(View.GONE);
			mUnusedStorageSizeText.setVisibility(View.GONE);
			mUseStorageSizeText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reset_btn:
			CalendarUserCenterActivity.this.finish();
			break;
		case R.id.reset_pwd_btn:
			mNewLayout.setVisibility(View.VISIBLE);
			mOldLayout.setVisibility(View.VISIBLE);
			mFinishBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.finish_pwd_btn:
			// Values are read here on the main thread; the worker thread only uses the copied
			// fields.
			mOldPwd = mOldPwdText.getText().toString();
			mPwd = mNewPwdText.getText().toString();
			mEmail = mMailText.getText().toString();
			mTel = mTelText.getText().toString();
			// Stays disabled until mHandler's case 10000 or 10001 enables it, which blocks a
			// second submit while a request is out.
			mFinishBtn.setEnabled(false);
			new Thread() {
				public void run() {
					RequestString.UpdateUserPwd updata = new RequestString.UpdateUserPwd();
					updata.system_uid = GlobalConfig.System_uid;
					updata.oldpwd = mOldPwd;
					updata.newpwd = mPwd;
					RequestString.SettingUserInfo userInfo = new RequestString.SettingUserInfo();
					userInfo.system_uid = GlobalConfig.System_uid;
					userInfo.email = mEmail;
					try {
						// A phone number with more digits than a long holds makes stol throw; the
						// thread then sends 10000 without obj, so the handler shows the failure
						// toast and closes the dialog.
						userInfo.mobile_num = "" + stol(mTel);
					} catch (NumberFormatException e) {
						mHandler.sendEmptyMessage(10000);
						return;
					}
					// With the field disabled the password is not sent; otherwise the array order
					// pwd-then-info fixes the order of entries the handler reads.
					if(mNewPwdText.isEnabled()){
						new ApiHelper(mHandler).post(new RequestString.ReqPackage[]{updata,
								userInfo});
					}else{
						new ApiHelper(mHandler).post(new RequestString.ReqPackage[]{userInfo});
					}
				};
			}.start();
			// Opened after the thread starts; the handler can't close it first, because its
			// messages run on this main thread only after onClick returns.
			openSimpleWaitingDialog("正在修改信息，请稍后！");
			break;
		case R.id.login_out:
			// Clears the login flag and the stored mbOauth, account, password and uid, then closes
			// the screen.
			GlobalConfig.Is_Login = false;
            mPreferencesWrapper.setStringValueAndCommit("mbOauth", null);
            mPreferencesWrapper.setBooleanValueAndCommit("Is_Login", false);
            mPreferencesWrapper.setStringValueAndCommit("UserName", "");
            mPreferencesWrapper.setStringValueAndCommit("passwrod", "");
            mPreferencesWrapper.setIntValueAndCommit("System_uid", 0);
            finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Same lock as the info thread: either this sees mInfoLooper and quits it, or the thread
		// later sees mDestroyed and quits itself.
		synchronized (this) {
			mDestroyed = true;
			if (mInfoLooper != null) mInfoLooper.quit();
		}
		super.onDestroy();
	}

	/**
	 * Keeps only the characters 0-9 and parses them: "138-0000 1111" gives 13800001111, while null
	 * or a string with no digits gives 0; too many digits throws NumberFormatException.
	 */
	long stol(String str) {
		if (str != null) {
			char chars[] = str.toCharArray();
			String val = "";
			for (char c : chars) {
				if (c >= '0' && c <= '9')
					val += c;
			}
			long s = 0;
			if (val.length() > 0)
				s = Long.parseLong(val);
			return s;
		}
		return 0;
	}


	/*---------------------皮肤更改----------------------------------------------------------------*/
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Skin callback for the listener registered as "usercenter" in onCreate; the switch
		// background colour is also kept in switchColor.
		mTopRel.setBackgroundColor(pNode.topColor);
		switchColor = pNode.switchBottomBg;
		mSelWifiBtn.setSelectBackground(switchColor);
	}
}
