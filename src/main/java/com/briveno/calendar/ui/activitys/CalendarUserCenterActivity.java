/*
 * Shows the logged-in user's account, email, phone and cloud storage usage, and lets the user
 * change password and contact details, toggle the Wi-Fi preference or log out. onCreate leaves at
 * once unless GlobalConfig.Is_Login is set. Otherwise it binds the views, fills them from
 * GlobalConfig via refresh, and starts a looper thread that requests user info and the cloud
 * quota. Results reach mHandler on the UI thread, keyed by msg.what: CLOUD_INFO_MSG fills the
 * storage bar, 10002 reloads the profile, 10000 reports the outcome of an edit and 10001 reports
 * no network. The info worker and onDestroy coordinate through mInfoLooper and mDestroyed under
 * the activity's monitor.
 */
package com.briveno.calendar.UI.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.briveno.calendar.Tools.GlobalConfig;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.UI.CustomControl.CustomSwtichBottom;
import com.briveno.calendar.UI.CustomControl.SwitchBottomListener;
import com.briveno.calendar.business.synccloud.ICloudService;
import com.briveno.calendar.entity.QuotaInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.BaiduCloundUtil;

import java.util.List;

public class CalendarUserCenterActivity extends BaseActivity implements View.OnClickListener ,SimpleSkinInterface{
    private EditText  mMailText;
    private EditText  mTelText;
    private EditText  mOldPwdText;
    private EditText  mNewPwdText;
    private TextView  mUnusedStorageSizeText;
    private TextView  mUseStorageSizeText;
    private TextView mUserNameText;
    private ProgressBar mSizeB;
    
    private Button mUpdateBtn;
    private Button mBack;
    private Button mFinishBtn;

    private RelativeLayout mOldLayout;
    private RelativeLayout mNewLayout;

    /**
     * Values copied from the form on the UI thread when finish is pressed, then read by the saving
     * worker; mOldPwd starts as GlobalConfig.User_Pwd.
     */
    private String mPwd, mOldPwd , mEmail, mTel;
    private int switchColor;
    private ProgressDialog mDialog;
    private InputMethodManager imm;
    private RelativeLayout mTopRel;
    
    private CustomSwtichBottom mSelWifiBtn;
    private boolean isWifi = true;
    /**
     * Looper of the info worker, published under the activity lock so onDestroy can quit it; it
     * stays null until that thread has prepared its looper.
     */
    private Looper mInfoLooper;
    /**
     * Set by onDestroy under the same lock, so a worker that prepares its looper late can still
     * see that the screen is gone.
     */
    private boolean mDestroyed;
    private PreferencesWrapper mPreferencesWrapper;
    private BaiduCloundUtil mCloudUtil;
    /**
     * Written by the info worker from getQuotaInfo and read by mHandler for CLOUD_INFO_MSG; that
     * message is sent only when the quota came back with mErrorCode 0.
     */
    private QuotaInfo mCloudInfo;
    private static final int CLOUD_INFO_MSG = 1;
    
    private ICloudService mService;
    private static final String CLOUD_SERVICE = "com.briveno.calendar.service.CloudService";
    
    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread and may update views even though the messages come from worker threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOUD_INFO_MSG:
                    
                    if(mCloudInfo != null){
                        String cloudSize = getString(R.string.cloud_uploading_size);
                        cloudSize = String.format(cloudSize, Formatter.formatFileSize(CalendarUserCenterActivity.this, mCloudInfo.mUsed));
                        mUseStorageSizeText.setText(cloudSize);
                        
                        String hadCloudSize = getString(R.string.hadsize_str);
                        hadCloudSize = String.format(hadCloudSize, Formatter.formatFileSize(CalendarUserCenterActivity.this, mCloudInfo.mTotal - mCloudInfo.mUsed));
                        mUnusedStorageSizeText.setText(hadCloudSize);
                        
                        // Scales the used size onto the bar's max in long arithmetic. For example,
                        // 250 MB used of 1000 MB with a max of 100 gives 25, and a total of 0
                        // gives 0.
                        String pro = "" + (mCloudInfo.mTotal > 0 ? (long) mCloudInfo.mUsed * mSizeB.getMax() / mCloudInfo.mTotal : 0);
                        // Any value under 1, from a tiny usage or a zero total, is raised to 1, so
                        // the bar always shows some progress.
                        if (Integer.parseInt(pro) < 1) {
                            pro = "1";
                        }
                        mSizeB.setProgress(Integer.parseInt(pro));
                    }
                    break;
                // Outcome of a save. The password rows are hidden and cleared, the keyboard is
                // dismissed and the waiting dialog is closed before the result is shown.
                case 10000:
                    mFinishBtn.setEnabled(true);
                    mNewLayout.setVisibility(View.GONE);
                    mOldLayout.setVisibility(View.GONE);
                    mFinishBtn.setVisibility(View.GONE);
                    mOldPwdText.setText("");
                    mNewPwdText.setText("");
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(CalendarUserCenterActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    closeSimpleWaitingDialog();

                    // Default failure text, kept when msg.obj is null, as when the worker could
                    // not parse the phone number.
                    String vMsgStr = "修改失败！";

                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
                        if (list != null) {
                            // With two or more codes, the first is taken as the password result
                            // and the last as the info result; with a single code, only that code
                            // is judged. For codes [0, 0] the success toast shows; for [0, 5] both
                            // descriptions are joined into the failure text.
                            ResponseString.ResCode vCode1 = list.size() > 1 ? list.get(0) : null;
                            ResponseString.ResCode vCode2 = list.get(list.size() - 1);
                            if (vCode1 == null || vCode1.resultcode == 0) {
                                if (vCode2.resultcode == 0) {
                                    Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_LONG).show();
                                    // Leaves the switch, so the failure toast below is skipped.
                                    break;
                                }
                            }
                            vMsgStr = (vCode1 != null ? "密码:" + vCode1.resultdesc + "\n" : "") + "信息:" + vCode2.resultdesc;
                        }
                    }
                    Toast.makeText(getApplicationContext(), vMsgStr, Toast.LENGTH_LONG).show();
                    break;
                // Network failure from either request; re-enables the finish button so the user
                // can retry.
                case 10001:
                    mFinishBtn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "没有可用网络！\n请检查网络！", Toast.LENGTH_LONG).show();
                    closeSimpleWaitingDialog();
                    break;
                // User-info reply. On resultcode 0 with a ResGetUserInfo package, the login flag,
                // email and mobile are stored in GlobalConfig (null becomes empty) and the views
                // are refreshed.
                case 10002:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<ResponseString.ResCode> list = (List<ResponseString.ResCode>) msg.obj;
                        if (list != null) {
                            ResponseString.ResCode vCode1 = list.get(0);
                            if (vCode1.resultcode == 0) {
                                ResponseString.ResGetUserInfo vInfo = (ResponseString.ResGetUserInfo) vCode1.pkg;
                                if (vInfo != null) {
                                    GlobalConfig.Is_Login = true;
                                    GlobalConfig.User_Email = vInfo.email == null ? "" : vInfo.email;
                                    GlobalConfig.User_Tel = vInfo.mobile == null ? "" : vInfo.mobile;
                                    refresh();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    
    /**
     * Persists the Wi-Fi switch under "isWifi" at once; refresh reads the same key back with a
     * default of true.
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
        
        // Without a login the activity closes before any layout or field is set, so nothing below
        // runs.
        if (!GlobalConfig.Is_Login) {
            finish();
        } else {
            setContentView(R.layout.calendar_user_center);
            mPreferencesWrapper = new PreferencesWrapper(this);
            mCloudUtil = BaiduCloundUtil.getInstance(this);
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            initView();
            mOldPwd = GlobalConfig.User_Pwd;
            // An account containing a hyphen gets a disabled new-password field; the save worker
            // checks that flag and then sends only the info request.
            if (GlobalConfig.User_Account != null && GlobalConfig.User_Account.indexOf("-") != -1) {
                mNewPwdText.setEnabled(false);
            }
            // Registers for skin changes under the "usercenter" key, so onRefreshSkin recolours
            // the top bar and the switch.
            SimpleSkin.getInstance().addListenerEx("usercenter", this);
            refresh();
            
            // Looper.prepare() gives this worker its own looper before ApiHelper is created on it.
            // Looper.loop() blocks until that looper is quit at onDestroy, so the thread stays
            // alive after both requests while the screen is open.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    // Publishing the looper and checking mDestroyed in one block shared with
                    // onDestroy means either onDestroy sees the looper and quits it, or this
                    // thread sees the flag and quits its own looper, so loop returns at once.
                    synchronized (CalendarUserCenterActivity.this) {
                        mInfoLooper = Looper.myLooper();
                        if (mDestroyed) mInfoLooper.quit();
                    }
                    RequestString.GetUserInfo vGetUserInfo = new RequestString.GetUserInfo();
                    vGetUserInfo.system_uid = GlobalConfig.System_uid;
                    // The reply arrives on mHandler as 10002, or as 10001 on network failure.
                    new ApiHelper(mHandler, 10002, 10001).post(vGetUserInfo);
                    // The quota call runs on this worker thread, and its result is handed to the
                    // handler through mCloudInfo.
                    mCloudInfo = mCloudUtil.getQuotaInfo();
                    if(mCloudInfo != null && mCloudInfo.mErrorCode == 0){
                        mHandler.sendEmptyMessage(CLOUD_INFO_MSG);
                    }
                    Looper.loop();
                }

            }.start();

        }
    }
    
    /**
     * Copies account, email and phone from GlobalConfig into the views and sets the switch from
     * the stored "isWifi" value. It is called at startup and again after a successful 10002 reply.
     */
    void refresh() {
        mUserNameText.setText(GlobalConfig.User_Account);
        mMailText.setText(GlobalConfig.User_Email);
        mTelText.setText(GlobalConfig.User_Tel);
        boolean isCloseWifi = mPreferencesWrapper.getBooleanValue("isWifi", true);
        mSelWifiBtn.setCurSelect(isCloseWifi);
    }

    protected void initView() {
        mSizeB = (ProgressBar) this.__findViewById(R.id.size_status);
        mUnusedStorageSizeText = (TextView) this.__findViewById(R.id.size_no_used);
        mUseStorageSizeText = (TextView) this.__findViewById(R.id.size_used);

        mSelWifiBtn = (CustomSwtichBottom) findViewById(R.id.is_wifi);
        String[] text = { "开", "关" };
        mSelWifiBtn.initSwitch(text, wifiOnClickListener);

        mMailText = (EditText) this.__findViewById(R.id.email_value);
        mTelText = (EditText) this.__findViewById(R.id.tel_value);
        mUserNameText = (TextView) this.__findViewById(R.id.name_value);
        mUpdateBtn = (Button) this.__findViewById(R.id.reset_pwd_btn);
        mUpdateBtn.setEnabled(true);

        mOldPwdText = (EditText) this.__findViewById(R.id.old_pwd_value);
        mNewPwdText = (EditText) this.__findViewById(R.id.new_pwd_value);

        mNewLayout = (RelativeLayout) this.__findViewById(R.id.new_pwd_layout);
        mOldLayout = (RelativeLayout) this.__findViewById(R.id.oldpwd_layout);
        mFinishBtn = (Button) this.__findViewById(R.id.finish_pwd_btn);

        mTopRel = (RelativeLayout) this.__findViewById(R.id.id_top_bar);

        mFinishBtn.setOnClickListener(this);

        mBack = (Button) this.__findViewById(R.id.id_reset_btn);
        mBack.setOnClickListener(this);
        this.findViewById(R.id.login_out).setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);
        
        // Without a stored "mbOauth" value, the storage bar and both size labels are hidden;
        // logging out clears this same key.
        if (mPreferencesWrapper.getStringValue("mbOauth", null) == null) {
            mSizeB.setVisibility(View.GONE);
            mUnusedStorageSizeText.setVisibility(View.GONE);
            mUseStorageSizeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_reset_btn:
                this.finish();
                break;
            case R.id.reset_pwd_btn:
                mNewLayout.setVisibility(View.VISIBLE);
                mOldLayout.setVisibility(View.VISIBLE);
                mFinishBtn.setVisibility(View.VISIBLE);
                
                break;
            case R.id.finish_pwd_btn:
                // The form is read here, before the worker starts, so the request fields hold the
                // text as it was when finish was pressed.
                mOldPwd = mOldPwdText.getText().toString();
                mPwd = mNewPwdText.getText().toString();
                mEmail = mMailText.getText().toString();
                mTel = mTelText.getText().toString();

                // Stays disabled until the handler gets 10000 or 10001, which blocks a second
                // submit while one is pending.
                mFinishBtn.setEnabled(false);
  
                new Thread() {
                    @Override
                    public void run() {
                        RequestString.UpdateUserPwd uup = new RequestString.UpdateUserPwd();
                        uup.system_uid = GlobalConfig.System_uid;
                        uup.oldpwd = mOldPwd;
                        uup.newpwd = mPwd;
                        RequestString.SettingUserInfo sui = new RequestString.SettingUserInfo();
                        sui.system_uid = GlobalConfig.System_uid;
                        sui.email = mEmail;
                        // A phone number with more digits than a long can hold makes stol throw;
                        // the worker then sends 10000 with no payload, which shows the default
                        // failure text.
                        try {
                            sui.mobile_num = stol(mTel) + "";
                        } catch (NumberFormatException e) {
                            mHandler.sendEmptyMessage(10000);
                            return;
                        }
                        // When the new-password field is enabled, both requests go out together
                        // and the handler judges two result codes; otherwise only the info request
                        // is sent.
                        if (mNewPwdText.isEnabled()) {
                            new ApiHelper(mHandler).post(uup, sui);
                        } else {
                            new ApiHelper(mHandler).post(sui);
                        }
                    }

                }.start();
                openSimpleWaitingDialog("正在修改信息，请稍后！");
                break;
            // Logging out clears the in-memory login flag and the stored token, login flag, name,
            // password and uid before closing.
            case R.id.login_out:
                GlobalConfig.Is_Login = false;
                mPreferencesWrapper.setStringValueAndCommit("mbOauth", null);
                mPreferencesWrapper.setBooleanValueAndCommit("Is_Login", false);
                mPreferencesWrapper.setStringValueAndCommit("UserName", "");
                mPreferencesWrapper.setStringValueAndCommit("passwrod", "");
                mPreferencesWrapper.setIntValueAndCommit("System_uid", 0);
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Ends the info worker's Looper.loop, so that thread can finish along with the screen.
        synchronized (this) {
            mDestroyed = true;
            if (mInfoLooper != null) mInfoLooper.quit();
        }
        super.onDestroy();
    }

    // Parses only the digits of the string; 0 when there are none
    long stol(String str) {
        long value = 0;
        if (str != null) {
            String tmp = "";
            for (char c : str.toCharArray()) {
                if (c >= '0' && c <= '9')
                    tmp += c;
            }

            // For example, "+86 138-0000" keeps 861380000. More than 19 digits overflow
            // Long.parseLong, which throws NumberFormatException to the caller.
            if (tmp.length() > 0) {
                value = Long.parseLong(tmp);
            }
        }
        return value;
    }

    /**
     * Called by SimpleSkin with the active skin; colours the top bar and keeps the switch
     * background in switchColor.
     */
    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mTopRel.setBackgroundColor(pNode.topColor);
        switchColor = pNode.switchBottomBg;
        mSelWifiBtn.setSelectBackground(switchColor);

    }
}
