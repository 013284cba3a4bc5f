/*
 * Settings screen with four switches and rows that open the ringtone screen, feedback, about, an
 * update check and cache clearing. onCreate finds the views, registers for skin changes, attaches
 * the click listener and switch labels, then loads the saved values into the switches. Each switch
 * listener commits its preference and also writes a matching static field on MonthView or
 * HomeCalendarActivity, so the running app gets the new value without rereading preferences. A
 * skin change recolours the top bar and switches and reapplies the saved values.
 */
package com.briveno.calendar.UI.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.UI.CustomControl.CustomSwtichBottom;
import com.briveno.calendar.UI.CustomControl.MonthView;
import com.briveno.calendar.UI.CustomControl.SwitchBottomListener;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class CalendarSetActivity extends BaseActivity implements SimpleSkinInterface {
    RelativeLayout mAboutLayout;
    RelativeLayout mFanKuiLayout;
    RelativeLayout mRingLayout;
    RelativeLayout mUpdateLayout;
    RelativeLayout mClearCachelayout;
    private Button mBack;
    private RelativeLayout mTopRel;
    private CustomSwtichBottom mSwtichGrid;
    private CustomSwtichBottom mSwtichWeek;
    private CustomSwtichBottom mSwtichJia;
    private CustomSwtichBottom mSwtichShake;
    /**
     * Feedback agent built in onCreate; the set_fankui row opens its feedback screen.
     */
    FeedbackAgent agent;;
    private PreferencesWrapper mPreferencesWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_set);
        agent = new FeedbackAgent(this);
        mPreferencesWrapper = new PreferencesWrapper(this);
        initView();
        // Registered under the key "set", so skin changes reach onRefreshSkin on this activity.
        SimpleSkin.getInstance().addListenerEx("set", this);

        // setValue runs after setChick, so each switch already has its labels and listener when
        // its saved state is applied.
        setChick();
        setValue();
    }

    private void initView() {
        mRingLayout = (RelativeLayout) findViewById(R.id.set_ring);
        mUpdateLayout = (RelativeLayout) findViewById(R.id.set_update);
        mFanKuiLayout = (RelativeLayout) findViewById(R.id.set_fankui);
        mAboutLayout = (RelativeLayout) findViewById(R.id.set_about);
        mClearCachelayout = (RelativeLayout) __findViewById(R.id.set_clear);
        mTopRel = (RelativeLayout) findViewById(R.id.id_top_bar);
        mSwtichGrid = (CustomSwtichBottom) findViewById(R.id.id_show_grid);
        mSwtichWeek = (CustomSwtichBottom) findViewById(R.id.id_week_first);
        mSwtichJia = (CustomSwtichBottom) findViewById(R.id.id_show_jia);
        mSwtichShake = (CustomSwtichBottom) findViewById(R.id.id_shake);
        mBack = (Button) findViewById(R.id.go_back);
    }

    private void setChick() {
        mRingLayout.setOnClickListener(mListener);
        mUpdateLayout.setOnClickListener(mListener);
        mFanKuiLayout.setOnClickListener(mListener);
        mAboutLayout.setOnClickListener(mListener);
        mClearCachelayout.setOnClickListener(mListener);
        mBack.setOnClickListener(mListener);
        // The on/off switches use the labels 开 (on) and 关 (off); the week switch uses 周一 (Monday)
        // and 周日 (Sunday).
        String[] text1 = new String[] { "开", "关" };
        String[] text2 = new String[] { "周一", "周日" };
        mSwtichGrid.initSwitch(text1, mGridListener);
        mSwtichWeek.initSwitch(text2, mWeekListener);
        mSwtichJia.initSwitch(text1, mJiaListener);
        mSwtichShake.initSwitch(text1, mShakeListener);
    }

    private void setValue() {
        // Defaults when nothing is stored: grid false, and week, jia and shake true; weekValue
        // true is the state mWeekListener.on() writes, which sets
        // MonthView.mMondayFirstWeekEnable.
        boolean gridValue = mPreferencesWrapper.getBooleanValue("gridValue", false);
        boolean weekValue = mPreferencesWrapper.getBooleanValue("weekValue", true);
        boolean jiaValue = mPreferencesWrapper.getBooleanValue("jiaValue", true);
        boolean shakeValue = mPreferencesWrapper.getBooleanValue("shakeValue", true); // 默认显示摇一摇
        mSwtichGrid.setCurSelect(gridValue);
        mSwtichWeek.setCurSelect(weekValue);
        mSwtichJia.setCurSelect(jiaValue);
        mSwtichShake.setCurSelect(shakeValue);
    }

    /**
     * One listener shared by the five setting rows and the back button, which dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.set_ring:
                Intent vIntentVoi = new Intent(CalendarSetActivity.this, SettingVoiceActivity.class);
                CalendarSetActivity.this.startActivity(vIntentVoi);
                break;
            case R.id.go_back:
                finish();
                break;
            case R.id.set_update:
                // Allows the update check on any network and turns off the agent's own popup, so
                // updateListener decides what to show; the download listener toasts the raw
                // download result code.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(updateListener);
                UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {

                    @Override
                    public void OnDownloadEnd(int result) {
                        Toast.makeText(CalendarSetActivity.this, "download result : " + result, Toast.LENGTH_SHORT)
                                .show();
                    }

                });
                UmengUpdateAgent.update(CalendarSetActivity.this);

                break;
            case R.id.set_fankui:
                agent.startFeedbackActivity();
                break;
            case R.id.set_about:
                Intent vAbout = new Intent(CalendarSetActivity.this, CalendarAboutActivity.class);
                CalendarSetActivity.this.startActivity(vAbout);
                break;
            case R.id.set_clear:
                // Asks 确定要清除缓存吗？ (clear the cache?) under the title 提示 (notice), with 确认 (confirm)
                // and 取消 (cancel) buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(CalendarSetActivity.this);
                builder.setMessage("确定要清除缓存吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After clearing, an empty message is posted with a 1500 ms delay; when it
                        // arrives mHandler shows the 缓存已清除 (cache cleared) toast.
                        Utils.clearCache(CalendarSetActivity.this, true);
                        Message msg = new Message();
                        mHandler.sendMessageDelayed(msg, 1500);
                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();

                break;
            default:
                break;
            }
        }
    };

    /**
     * dispatchMessage is overridden, so every message shows the cache-cleared toast whatever it
     * carries; the clear-cache confirm button is the only sender in this activity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            Toast.makeText(CalendarSetActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
            super.dispatchMessage(msg);
        }

    };

    /**
     * Each switch listener pairs a preference key with a static field: gridValue with
     * MonthView.mDisplayGridEnable, weekValue with mMondayFirstWeekEnable, jiaValue with
     * mDisplayJieJiaEnable, and shakeValue with HomeCalendarActivity.SHAKE.
     */
    private SwitchBottomListener mGridListener = new SwitchBottomListener() {

        @Override
        public void on() {
            // Commits first so the choice survives a restart, then updates the static field for
            // the running process.
            mPreferencesWrapper.setBooleanValueAndCommit("gridValue", true);
            MonthView.mDisplayGridEnable = true;
        }

        @Override
        public void off() {
            mPreferencesWrapper.setBooleanValueAndCommit("gridValue", false);
            MonthView.mDisplayGridEnable = false;
        }
    };
    private SwitchBottomListener mWeekListener = new SwitchBottomListener() {

        @Override
        public void on() {
            mPreferencesWrapper.setBooleanValueAndCommit("weekValue", true);
            MonthView.mMondayFirstWeekEnable = true;
        }

        @Override
        public void off() {
            mPreferencesWrapper.setBooleanValueAndCommit("weekValue", false);
            MonthView.mMondayFirstWeekEnable = false;
        }
    };
    private SwitchBottomListener mJiaListener = new SwitchBottomListener() {

        @Override
        public void on() {
            mPreferencesWrapper.setBooleanValueAndCommit("jiaValue", true);
            MonthView.mDisplayJieJiaEnable = true;
        }

        @Override
        public void off() {
            mPreferencesWrapper.setBooleanValueAndCommit("jiaValue", false);
            MonthView.mDisplayJieJiaEnable = false;
        }
    };

    /**
     * Same pattern for shake: the saved shakeValue and HomeCalendarActivity.SHAKE are kept equal.
     */
    private SwitchBottomListener mShakeListener = new SwitchBottomListener() {

        @Override
        public void on() {
            mPreferencesWrapper.setBooleanValueAndCommit("shakeValue", true);
            HomeCalendarActivity.SHAKE = true;
        }

        @Override
        public void off() {
            mPreferencesWrapper.setBooleanValueAndCommit("shakeValue", false);
            HomeCalendarActivity.SHAKE = false;
        }
    };

    /**
     * Maps the agent's update status to the UI: 0 opens the agent's update dialog; 1, 2 and 3
     * toast no update, wifi-only update and timeout; any other status shows nothing.
     */
    UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(CalendarSetActivity.this, updateInfo);
                break;
            case 1: // has no update
                Toast.makeText(CalendarSetActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(CalendarSetActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 3: // time out
                Toast.makeText(CalendarSetActivity.this, "超时", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mTopRel.setBackgroundColor(pNode.topColor);
        // All four switches take the skin's switch background.
        mSwtichGrid.setSelectBackground(pNode.switchBottomBg);
        mSwtichWeek.setSelectBackground(pNode.switchBottomBg);
        mSwtichJia.setSelectBackground(pNode.switchBottomBg);
        mSwtichShake.setSelectBackground(pNode.switchBottomBg);

        // Reloads the saved values so each switch shows its stored state again after being
        // restyled.
        setValue();
    }

}
