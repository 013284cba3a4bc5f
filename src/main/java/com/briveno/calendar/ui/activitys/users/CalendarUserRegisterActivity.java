/*
 * Collects a user name, which must be an email address or 11 or more digits, and a password typed
 * twice. It checks them on the main thread and posts a RegisterUser request through ApiHelper. The
 * reply arrives as a message to mHandler. Case 10000 shows success and finishes the screen when
 * the first result code is 0, and case 10001 reports no network. Both cases close the waiting
 * dialog that was opened after the post.
 */
package com.briveno.calendar.ui.activitys.users;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarUserRegisterActivity extends BaseActivity implements SimpleSkinInterface{

    private EditText mRegsiterName;             //用户名
    private EditText mRegsiterPwd;              //密码
    private EditText mRegsiterPwd2; //第二次密码
    private Button mRegsiterBtn;                //注册
    private ProgressDialog mLoadingDialog;
    private String mUserName;       //用户名
    private String mUserPwd;        //用户密码
    private String mUserPwd2; //第二次密码

    private Button mBack;
    private RelativeLayout mTopRel;

    /**
     * Built on the main thread along with the activity, so the toasts and the finish call run
     * there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 10000: // 注册请求返回
                closeSimpleWaitingDialog();
                // A missing obj or one that is not a list falls through to the failure toast
                // below; a list is judged by its first entry alone.
                if (msg.obj != null && msg.obj instanceof List<?>) {
                    @SuppressWarnings("unchecked")
                    List<ResponseString.ResCode> vList = (List<ResponseString.ResCode>) msg.obj;
                    ResponseString.ResCode vCode = vList.get(0);
                    if (vCode.resultcode == 0) {
                        Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_LONG).show();
                        CalendarUserRegisterActivity.this.finish();
                        break;
                    } else {
                    	Toast.makeText(getApplicationContext(), "注册失败！", Toast.LENGTH_LONG).show();
                    	break;
					}
                } 
                Toast.makeText(getApplicationContext(), "注册失败！", Toast.LENGTH_LONG).show();
                break;
            case 10001: // 没有可用网络
                Toast.makeText(getApplicationContext(), "没有可用网络！\n请检查网络！", Toast.LENGTH_LONG).show();
                closeSimpleWaitingDialog();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_user);
        initView();
        setListener();
        SimpleSkin.getInstance().addListenerEx("userregister",this);
    }

    /**
     * 控件初始化
     * 
     */
    private void initView() {
        mRegsiterName = (EditText) findViewById(R.id.register_name_edit);
        mRegsiterPwd = (EditText) findViewById(R.id.register_pwd_edit);
        mRegsiterPwd2=(EditText) findViewById(R.id.register_pwd2_edit);

        mRegsiterBtn = (Button) findViewById(R.id.sure_register);
        mTopRel= (RelativeLayout) findViewById(R.id.id_top_bar);
        mBack = (Button) __findViewById(R.id.id_reset_btn);
    }

    private void setListener() {
        mRegsiterBtn.setOnClickListener(myListener);
        mBack.setOnClickListener(myListener);
    }

    private View.OnClickListener myListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.id_reset_btn:
                CalendarUserRegisterActivity.this.finish();
                break;
            case R.id.sure_register:
                mUserName = mRegsiterName.getText().toString();
                mUserPwd = mRegsiterPwd.getText().toString();
                mUserPwd2=mRegsiterPwd2.getText().toString();
                String error=null;
                Matcher m = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$").matcher(mUserName);
                // Digit form: the whole name is 11 or more digits, so "13800001111" passes and a
                // 10-digit number does not.
                Matcher m1 = Pattern.compile("^\\d{11,}$").matcher(mUserName);
                // Checks run in this order: empty name, empty password, mismatch, length 6 to 16.
                // The format check then runs whenever the password is non-empty, and when the name
                // matches neither pattern its error replaces a mismatch or length error.
                if(mUserName.trim().length()<1){
                	error=getString(R.string.user_mobile_email_null);
                }else //判断密码不能为空
                	if(mUserPwd.trim().length()<1){
                	error =getString(R.string.user_pwd_null);
                }else{
                	//判断两次输入的密码是否一致
                	if(!mUserPwd.equals(mUserPwd2)){
                	error =getString(R.string.user_pwd_2);
                }else //密码长度为6-16位
                	if(mUserPwd.length()<6||mUserPwd.length()>16){
                	error =getString(R.string.user_pwd_length);
                }
                	if((!m.find()&&!m1.find())){
    				error=getString(R.string.user_mobile_email_error);
    			}
                }
                if(error!=null){
    				Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
    				return;
    			}
                // Repeats the checks with trimmed lengths over 1: a password of six spaces and one
                // letter passes validation but stops here, so nothing is posted and no message
                // shows.
                if (mUserName != null && mUserName.trim().length() > 1 && mUserPwd != null
                        && mUserPwd.trim().length() > 1 && mUserPwd.equals(mUserPwd2)) {
                    RequestString.RegisterUser newRegister = new RequestString.RegisterUser();
                    newRegister.username = mUserName;
                    newRegister.userpwd = mUserPwd;
                    newRegister.regfrom = 0;
                    // find already ran on m during validation, so reset rewinds it before the
                    // rescan; 1 marks an email-form name and 2 the digit form.
                    newRegister.regtype=m.reset().find()?1:2;
                    new ApiHelper(mHandler).newPost(newRegister);
                    // Opened after newPost returns; replies are handled on this main thread only
                    // after the click handler ends, so the close calls come after this open.
                    openSimpleWaitingDialog("注册中，请稍后！");
                }
                break;
            }
        }
    };

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Skin callback for the "userregister" listener added in onCreate; only the top bar colour
        // changes.
        mTopRel.setBackgroundColor(pNode.topColor);
    }
}
