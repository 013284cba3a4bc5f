/*
 * Shows a splash screen for 2200 ms, then opens HomeCalendarActivity and closes itself. While the
 * splash is visible, a background thread starts JPush, copies the saved login state from
 * PreferencesWrapper into GlobalConfig, and fills Constants.newYear from a string-array resource.
 * The hand-off is a delayed Handler message with what 0, and onDestroy withdraws it so a destroyed
 * splash does not still launch the home screen. JPush is also told of each resume and pause.
 */
package com.briveno.calendar.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.briveno.calendar.R;
import com.briveno.calendar.business.SplashUtil;
import com.briveno.calendar.utils.Constants;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;

public class FirstLoadActivity extends BaseActivity {

    /**
     * Built while the activity object is constructed on the main thread, so its messages are
     * handled there. Only what 0 does anything: it starts the home screen and finishes the splash,
     * so Back does not return to it.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startActivity(new Intent(FirstLoadActivity.this, HomeCalendarActivity.class));
                    FirstLoadActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("test", "进入 FirstLoadActivity onCreate ");
        setContentView(R.layout.main_firstload);
        initDefaultData();

        // The layout keeps its own background unless SplashUtil returns a bitmap.
        Bitmap bit = SplashUtil.getSplashBitmap(this);
        if (bit != null) {
            findViewById(R.id.main_first_layout).setBackgroundDrawable(new BitmapDrawable(bit));
        }

        // 闪屏画面
        myHandler.sendEmptyMessageDelayed(0, 2200);

    }

    /**
     * 功能：加载默认的数据
     */
    private void initDefaultData() {

        // Runs on a new thread so the preference reads and resource parsing do not hold up the
        // splash; nothing joins it, so it runs independently of the 2200 ms timer.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JPushInterface.setDebugMode(false);
                JPushInterface.init(FirstLoadActivity.this);

                PreferencesWrapper mPreferencesWrapper = new PreferencesWrapper(FirstLoadActivity.this);
                GlobalConfig.Is_Login = mPreferencesWrapper.getBooleanValue("Is_Login", false);
                GlobalConfig.System_uid = (mPreferencesWrapper.getIntValue("System_uid", 0));
                GlobalConfig.User_Account = (mPreferencesWrapper.getStringValue("UserName", ""));
                GlobalConfig.User_Pwd = (mPreferencesWrapper.getStringValue("passwrod", ""));

                String[] newYear = getResources().getStringArray(R.array.cn_new_year);
                for (int i = 0; i < newYear.length; i++) {
                    // Each entry has the form key|number. For "A|12" the split gives ["A", "12"]
                    // and Constants.newYear gets A → 12. An entry without '|' or with a
                    // non-numeric second part throws on this worker thread.
                    String[] infos = newYear[i].split("\\|");
                    String key = infos[0];
                    int value = Integer.parseInt(infos[1]);
                    Constants.newYear.put(key, value);
                }

            }

        }).start();
    }

    @Override
    protected void onDestroy() {
        Log.i("test", "离开 FirstLoadActivity onDestroy ");
        // Removes any pending what-0 message, so leaving during the splash does not start
        // HomeCalendarActivity afterwards.
        myHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

}
