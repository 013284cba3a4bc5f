/*
 * Shows a login form, checks that the account is an email address or a number of at least 11
 * digits and that a password is present, then posts a login request through ApiHelper, whose reply
 * comes back as a message to mHandler. A successful reply stores the uid and the login flag in
 * GlobalConfig and in preferences, then closes the screen. Other buttons open registration, a
 * password-recovery web page, or a web login screen started for result; that screen's result code
 * 1 also closes this one. Skin changes recolor the top bar.
 */
package com.briveno.calendar.ui.activitys.users;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录页面
 */
public class CalendarLoginActivity extends BaseActivity implements SimpleSkinInterface {
	
	private EditText mLoginName;//登录用户名
	private EditText mLoginPwd;//登录密码
	private Button mLoginBtn;//登录按钮
	private Button mGoRegsiter;//去注册按钮
	private TextView mSearchPwd;//找回密码
	private Button mQQLoginBtn;//qq登录按钮
	private Button mSinaLoginBtn;//新浪登录按钮
	/**
	 * Copied from the input fields on each login click, so the reply handler saves the credentials
	 * that were actually sent.
	 */
	private String mUserName;//用户名
	private String mUserPwd;//密码
	private ProgressDialog mLoadingDialog;
	private PreferencesWrapper mPreferencesWrapper;
	
	private RelativeLayout mTopRel;
	private ImageView mBack;//返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_user_login);
		initView();
		setChick();
		mPreferencesWrapper = new PreferencesWrapper(this);
		// Registers under the key "login" so that skin changes reach onRefreshSkin, which needs
		// mTopRel from initView.
		SimpleSkin.getInstance().addListenerEx("login", this);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		mLoginName = (EditText) findViewById(R.id.login_name_edit);
		mLoginPwd = (EditText) findViewById(R.id.login_pwd_edit);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mGoRegsiter = (Button) findViewById(R.id.register_btn);
		mSearchPwd = (TextView) findViewById(R.id.login_find_pwd);
		mQQLoginBtn = (Button) findViewById(R.id.other_login_qq);
		mSinaLoginBtn = (Button) findViewById(R.id.other_login_sina);
		mTopRel=(RelativeLayout) __findViewById(R.id.id_top_bar);
		mBack = (ImageView)__findViewById(R.id.go_back);
	}
	
	/**
	 * 设置点击监听
	 */
	private void setChick(){
		mLoginBtn.setOnClickListener(myListener);
		mGoRegsiter.setOnClickListener(myListener);
		mSearchPwd.setOnClickListener(myListener);
		mQQLoginBtn.setOnClickListener(myListener);
		mSinaLoginBtn.setOnClickListener(myListener);
		mBack.setOnClickListener(myListener);
	}
	
	/**
	 * Receives the outcome of the post made in the click listener; both handled cases first close
	 * the waiting dialog opened after the post.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000: {
				closeSimpleWaitingDialog();
				// The reply is expected to be a list whose first ResCode carries the result;
				// anything else is shown as a plain login failure.
				if (msg.obj != null && msg.obj instanceof List<?>) {
					List<ResponseString.ResCode> codelist = (List<ResponseString.ResCode>) msg.obj;
					ResponseString.ResCode resCode = codelist.get(0);
					// Result code 0 with a null pkg only closes the dialog: no toast appears and
					// the screen stays open.
					if (resCode.resultcode == 0) {
						if (resCode.pkg != null) {
							ResponseString.ResLoginUserInfo userInfo = (ResponseString.ResLoginUserInfo) 
									resCode.pkg;
							// The uid is kept both in GlobalConfig for the running app and in
							// preferences, together with the flag, name and password under their
							// own keys.
							GlobalConfig.System_uid = userInfo.system_uid;
							GlobalConfig.Is_Login = true;
							mPreferencesWrapper.setBooleanValueAndCommit("Is_Login", true);
							mPreferencesWrapper.setStringValueAndCommit("UserName", mUserName);
							mPreferencesWrapper.setStringValueAndCommit("passwrod", mUserPwd);
							mPreferencesWrapper.setIntValueAndCommit("System_uid", userInfo.system_uid);
							
							Toast.makeText(getApplicationContext(), "登录成功！",
									Toast.LENGTH_LONG).show();
						
							finish();
						}
					} else {
						// Any nonzero result code shows the server's own description text.
						Toast.makeText(getApplicationContext(),
								resCode.resultdesc, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"登录失败！", Toast.LENGTH_LONG).show();
				}
			}
				break;
			// This message shows the network-failure toast instead of a reply.
			case 10001: {
				closeSimpleWaitingDialog();
				Toast.makeText(getApplicationContext(),
						"登录失败！\n请检查网络！", Toast.LENGTH_LONG).show();
			}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_back:
				finish();
				break;
			case R.id.register_btn://注册
				Intent goRegisterIntent = new Intent(CalendarLoginActivity.this, CalendarUserRegisterActivity.class);
				startActivity(goRegisterIntent);
				break;
			case R.id.login_btn://登录
				// Connectivity is checked before reading the fields, so nothing is validated while
				// offline.
				if (!CommUtil.isNetworkStateConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							"无有效网络！\n请检查网络！", Toast.LENGTH_LONG).show();
					return;
				}
				mUserName = mLoginName.getText().toString();
				mUserPwd = mLoginPwd.getText().toString();
				String message = null;
				if (mUserName.trim().length() < 1) {
					message = getString(R.string.user_mobile_email_null);
				} else if (mUserPwd.trim().length() < 1) {
					message = getString(R.string.user_pwd_null);
				} else {
					// When the name does not match the email pattern, the message starts as the
					// email error; only a name without "@" can replace it with the mobile check.
					// For example "13800000000" has 11 digits and clears the message, "abc" gets
					// the mobile error, and "user@mail" keeps the email error because it lacks a
					// dot-separated ending of two or more letters.
					Pattern pattern = Pattern
							.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
					Matcher mactcher = pattern.matcher(mUserName);
					if (!mactcher.find()) {
						message = getString(R.string.user_email_error);
						if (mUserName.indexOf("@") == -1) {
							Pattern mpattern = Pattern.compile("^\\d{11,}$");
							Matcher matcher = mpattern.matcher(mUserName);
							if (!matcher.find()) {
								message = getString(R.string.user_mobile_error);
							} else {
								message = null;
							}
						}
					}
				}
				if (message != null) {
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_LONG).show();
				} else {
					// A one-character name never reaches this point, because it matches neither
					// pattern, so this guard does not block any name that passed validation.
					if (mUserName!= null &&  mUserName.trim().length() > 1 &&  mUserPwd!= null && mUserPwd.trim().length() > 0) {
						RequestString.LoginUser rp = new RequestString.LoginUser();
						// Source 0 marks the form login, while the web login screen gets 1 or 2
						// through its "login" extra.
						rp.loginfrom = 0;
						rp.timestamp = new Date().getTime()+"";
						rp.username = mUserName;
						rp.userpwd = mUserPwd;
						GlobalConfig.User_Account = mUserName;
						GlobalConfig.User_Pwd = mUserPwd;
						// The flag is cleared before the post and set to true again only by a
						// successful reply in mHandler.
						GlobalConfig.Is_Login = false;
						ApiHelper ph = new ApiHelper(mHandler);
						ph.newPost(rp);
						// The dialog is opened right after the post and is closed by either
						// handled message.
						openSimpleWaitingDialog("登录中，请稍后！");
					}
				}
				break;
			case R.id.login_find_pwd://忘记密码：跳转到密码找回页面
				Uri uri = Uri.parse("http://www.calendar-site.example/api/getpass/");  
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			    startActivity(intent);
				break;
			case R.id.other_login_qq://qq登录
				if (!CommUtil.isNetworkStateConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							"无有效网络！\n请检查网络！", Toast.LENGTH_LONG).show();
					return;
				}
				// Both third-party buttons open the same web login screen and differ only in the
				// "login" extra; request code 1 is matched in onActivityResult.
				Intent qqIntent = new Intent(CalendarLoginActivity.this, CalendarWebLoginActivity.class);
				qqIntent.putExtra("login", 1);
				startActivityForResult(qqIntent, 1);
				break;
			case R.id.other_login_sina://新浪登录
				if (!CommUtil.isNetworkStateConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							"无有效网络！\n请检查网络！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent sinaIntent = new Intent(CalendarLoginActivity.this, CalendarWebLoginActivity.class);
				sinaIntent.putExtra("login", 2);
				startActivityForResult(sinaIntent, 1);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result code 1 closes this screen; any other result leaves the form
		// showing.
		if (requestCode == 1 && resultCode==1) {
			finish();
		}
	};
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Only the top bar's background color follows the skin node.
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
