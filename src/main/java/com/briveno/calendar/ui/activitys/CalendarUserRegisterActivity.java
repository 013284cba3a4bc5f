/*
 * Registration form: the user enters a mobile number or email and the password twice, the input is
 * checked locally, and a valid form is posted as a RegisterUser request. The reply reaches
 * mHandler on the UI thread, which closes the waiting dialog and then either finishes the activity
 * on resultcode 0 or shows a failure toast. onCreate binds the views, attaches one shared click
 * listener to both buttons and subscribes to skin changes.
 */
package com.briveno.calendar.UI.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarUserRegisterActivity extends BaseActivity implements SimpleSkinInterface {
    private EditText mRegsiterName;
    private EditText mRegsiterPwd;
    private EditText mRegsiterPwd2;
    private Button mRegsiterBtn;
    private Button mBack;

    private String mUserName;
    private String mUserPwd;
    private String mUserPwd2;
    private ProgressDialog mLoadingDialog;
    private RelativeLayout mTopRel;
    /**
     * Handles 10000 as the registration reply and 10001 as no network; both cases close the
     * waiting dialog opened on submit.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseString.ResCode vCode;
            switch (msg.what) {
                case 10000:
                    closeSimpleWaitingDialog();
                    // Only the first code in the list decides the outcome; a null or non-list
                    // payload counts as failure.
                    if (msg.obj != null && msg.obj instanceof List) {
                        vCode = ((List<ResponseString.ResCode>)msg.obj).get(0);
                        if (vCode.resultcode == 0) {
                            Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "注册失败！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "注册失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 10001:
                    Toast.makeText(getApplicationContext(), "没有可用网络！\n请检查网络！", Toast.LENGTH_LONG).show();
                    closeSimpleWaitingDialog();
                    break;
            }
        }
    };

    /**
     * One listener serves both buttons: back closes the screen, and submit validates and posts.
     */
    private View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_reset_btn:
                    CalendarUserRegisterActivity.this.finish();
                    break;
                case R.id.sure_register:

                    mUserName = mRegsiterName.getText().toString();
                    mUserPwd = mRegsiterPwd.getText().toString();
                    mUserPwd2 = mRegsiterPwd2.getText().toString();
                    // Checks run in order: empty name, empty password, mismatched passwords, then
                    // a length of 6 to 16. The first one that fails sets vMsg; for example, "abc"
                    // typed twice fails on length.
                    String vMsg = null;
                    if (mUserName.trim().length() < 1) {
                        vMsg = getString(R.string.user_mobile_email_null);
                    } else if (mUserPwd.trim().length() < 1) {
                        vMsg = getString(R.string.user_pwd_null);
                    } else {
                        if (!mUserPwd.equals(mUserPwd2)) {
                            vMsg = getString(R.string.user_pwd_2);
                        } else if(mUserPwd.length() < 6 || mUserPwd.length() > 16){
                            vMsg = getString(R.string.user_pwd_length);
                        }
                        Pattern p = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
                        Matcher m = p.matcher(mUserName);
                        
                        Pattern p1 = Pattern.compile("^\\d{11,}$");
                        Matcher m1 = p1.matcher(mUserName);
                        
                        if (!m.find() && !m1.find()) {
                            vMsg = getString(R.string.user_mobile_email_error);
                        }
                    }
                    if (vMsg != null) {
                        Toast.makeText(getApplicationContext(), vMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // The request is posted only when no message was set and this guard also
                        // holds; the waiting dialog opens after post returns.
                        if (mUserName != null && mUserName.trim().length() > 1 && mUserPwd != null && mUserPwd.trim().length() > 1
                                && mUserPwd.equals(mUserPwd2)) {
                            RequestString.RegisterUser vRegisterUser = new RequestString.RegisterUser();
                            vRegisterUser.username = mUserName;
                            vRegisterUser.userpwd = mUserPwd;
                            vRegisterUser.regfrom = 1;
                            new ApiHelper(mHandler).post(vRegisterUser);
                            CalendarUserRegisterActivity.this.openSimpleWaitingDialog("注册中，请稍后！");
                        }
                    }
                    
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
        // Registers under "userregister" so onRefreshSkin recolours the top bar.
        SimpleSkin.getInstance().addListenerEx("userregister", this);
    }

    private void initView() {
        mRegsiterName = (EditText) this.findViewById(R.id.register_name_edit);
        mRegsiterPwd = (EditText) this.findViewById(R.id.register_pwd_edit);
        mRegsiterPwd2 = (EditText) this.findViewById(R.id.register_pwd2_edit);
        mRegsiterBtn = (Button) this.findViewById(R.id.sure_register);

        mTopRel = (RelativeLayout) this.findViewById(R.id.id_top_bar);

        mBack = (Button) this.__findViewById(R.id.id_reset_btn);
    }

    private void setListener() {
        mRegsiterBtn.setOnClickListener(myListener);
        mBack.setOnClickListener(myListener);
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mTopRel.setBackgroundColor(pNode.topColor);
    }
}
