/*
 * Logs the user in with a mobile number or email and a password, or hands off to
 * CalendarWebLoginActivity for two third-party logins. The click listener checks the network,
 * validates the name and password, stores them in GlobalConfig and posts a LoginUser request
 * through ApiHelper with mHandler as the reply target. On a successful reply mHandler sets the uid
 * and login flag in GlobalConfig, writes them and the credentials to preferences, and closes the
 * screen. A web login that returns result code 1 for request code 1 also closes this screen.
 */
package com.briveno.calendar.UI.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.GlobalConfig;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.CommUtil;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarLoginActivity extends BaseActivity implements SimpleSkinInterface{

    private EditText mLoginName;
    private EditText mLoginPwd;
    private Button mLoginBtn;
    private Button mGoRegsiter;
    private TextView mSearchPwd;
    private Button mQQLoginBtn;
    private Button mSinaLoginBtn;
    private ProgressDialog mLoadingDialog;
    private RelativeLayout mTopRel;
    private ImageView mBack;
    private String mUserName;
    private String mUserPwd;
    private PreferencesWrapper mPreferencesWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_user_login);
        initView();
        setChick();
        mPreferencesWrapper = new PreferencesWrapper(this);
        // Registers under the key "login" so skin changes recolor the top bar through
        // onRefreshSkin.
        SimpleSkin.getInstance().addListenerEx("login", this);
    }

    private void initView() {
        mLoginName = (EditText) findViewById(R.id.login_name_edit);
        mLoginPwd = (EditText) findViewById(R.id.login_pwd_edit);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mGoRegsiter = (Button) findViewById(R.id.register_btn);
        mSearchPwd = (TextView) findViewById(R.id.find_pwd);
        mQQLoginBtn = (Button) findViewById(R.id.other_login_qq);
        mSinaLoginBtn = (Button) findViewById(R.id.other_login_sina);
        mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
        mBack = (ImageView) __findViewById(R.id.go_back);
    }

    private void setChick() {
        mLoginBtn.setOnClickListener(myListener);
        mGoRegsiter.setOnClickListener(myListener);
        mQQLoginBtn.setOnClickListener(myListener);
        mSinaLoginBtn.setOnClickListener(myListener);
        mBack.setOnClickListener(myListener);
        // Makes links inside the find-password text clickable instead of giving it a click
        // listener.
        mSearchPwd.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private View.OnClickListener myListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button except back needs a network connection, so register and the third-party
            // logins are blocked offline too.
            if (v.getId() != R.id.go_back && !CommUtil.isNetworkStateConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "无有效网络！\n请检查网络！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            switch (v.getId()) {
                case R.id.go_back:
                    finish();
                    break;
                case R.id.login_btn:
                    mUserName = mLoginName.getText().toString();
                    mUserPwd = mLoginPwd.getText().toString();
                    String vCheckReturn = null;
                    // Checks run in order and the first failure sets the toast text: empty name,
                    // empty password, then name format.
                    if (mUserName.trim().length() < 1) {
                        vCheckReturn = getString(R.string.user_mobile_email_null);
                    } else if (mUserPwd.trim().length() < 1) {
                        vCheckReturn = getString(R.string.user_pwd_null);
                    } else {
                        Pattern vPattern = Pattern
                                .compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
                        Matcher vMatcher = vPattern.matcher(mUserName);
                        if (!vMatcher.find()) {
                            vCheckReturn = getString(R.string.user_email_error);
                            // without "@" the name is checked as a mobile number
                            if(mUserName.indexOf("@") == -1) {
                                vPattern = Pattern.compile("^\\d{11,}$");
                                vMatcher = vPattern.matcher(mUserName);
                                if (!vMatcher.find()) {
                                    vCheckReturn = getString(R.string.user_mobile_error);
                                } else {
                                    vCheckReturn = null;
                                }
                            }

                        }
                    }
                    if (vCheckReturn != null) {
                        Toast.makeText(getApplicationContext(), vCheckReturn, Toast.LENGTH_LONG).show();
                        break;
                    }

                    if (mUserName == null || mUserName.trim().length() <= 1) {
                        break;
                    }
                    if (mUserPwd == null || mUserPwd.trim().length() < 1) {
                        break;
                    }

                    RequestString.LoginUser rp = new RequestString.LoginUser();
                    rp.loginfrom = 0;
                    rp.timestamp = ""+(new Date().getTime());
                    rp.username = mUserName;
                    rp.userpwd = mUserPwd;
                    // Credentials go into GlobalConfig before the reply arrives, while Is_Login
                    // stays false until mHandler sees a successful reply.
                    GlobalConfig.User_Account = mUserName;
                    GlobalConfig.User_Pwd = mUserPwd;
                    GlobalConfig.Is_Login = false;
                    ApiHelper vApiHelper = new ApiHelper(mHandler);

                    vApiHelper.post(rp);
                    openSimpleWaitingDialog("登录中，请稍后！");
                    break;
                case R.id.register_btn:
                    Intent vGoRegsiter = new Intent(CalendarLoginActivity.this, CalendarUserRegisterActivity.class);
                    startActivity(vGoRegsiter);
                    break;
                case R.id.other_login_qq:
                    Intent vIntent = new Intent(CalendarLoginActivity.this,CalendarWebLoginActivity.class);
                    // The "login" extra tells CalendarWebLoginActivity which provider to use, 1
                    // for one button and 2 for the other; both share request code 1 so
                    // onActivityResult handles them alike.
                    vIntent.putExtra("login",1);
                    startActivityForResult(vIntent, 1);
                    break;
                case R.id.other_login_sina:
                    Intent vIntent1 = new Intent(CalendarLoginActivity.this,CalendarWebLoginActivity.class);
                    vIntent1.putExtra("login",2);
                    startActivityForResult(vIntent1, 1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only result code 1 from request code 1 closes the screen; any other result, such as
        // backing out of the web login, leaves the login form open.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mTopRel.setBackgroundColor(pNode.topColor);
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message pMsg) {
            switch (pMsg.what) {
                // request failed
                case 10001:
                    closeSimpleWaitingDialog();
                    Toast.makeText(CalendarLoginActivity.this.getApplicationContext(),"登录失败！\n请检查网络！",Toast.LENGTH_LONG).show();
                    break;
                // response received
                case 10000:
                    closeSimpleWaitingDialog();
                    // The reply carries a list whose first element holds the result code; a
                    // missing or non-list object counts as failure.
                    if(pMsg.obj != null && pMsg.obj instanceof List){
                        ResponseString.ResCode vCode = ((List<ResponseString.ResCode>) pMsg.obj).get(0);
                        if(vCode.resultcode == 0){
                            // With resultcode 0 but no pkg, no toast appears and the screen stays
                            // open.
                            if(vCode.pkg != null){

                                ResponseString.ResLoginUserInfo urui = (ResponseString.ResLoginUserInfo) vCode.pkg;
                                GlobalConfig.System_uid = urui.system_uid;
                                GlobalConfig.Is_Login = true;
                                // The login flag, name, password and uid are written under the
                                // keys shown, each committed as it is set.
                                mPreferencesWrapper.setBooleanValueAndCommit("Is_Login",true);
                                mPreferencesWrapper.setStringValueAndCommit("UserName",mUserName);
                                mPreferencesWrapper.setStringValueAndCommit("passwrod",mUserPwd);
                                mPreferencesWrapper.setIntValueAndCommit("System_uid",urui.system_uid);
                                Toast.makeText(getApplicationContext(),"登录成功！",Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }else{
                            // A non-zero result shows the server's own description text.
                            Toast.makeText(getApplicationContext(),vCode.resultdesc,Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"登录失败！",Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
