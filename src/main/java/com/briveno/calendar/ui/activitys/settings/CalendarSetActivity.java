/*
 * Settings screen. Each of the four switches saves its state through PreferencesWrapper and also
 * sets a static flag on MonthView or HomeCalendarActivity, so other screens see the change without
 * reading preferences again. A single click listener picks the action by view id: ring settings,
 * update check, feedback, about, clearing the cache (after a confirmation), choosing the calendar
 * name, and back. onCreate looks up the views first, then registers the listeners, then loads the
 * saved values into the switches. A skin refresh recolors the screen and then applies the saved
 * values again.
 */
package com.briveno.calendar.ui.activitys.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import com.briveno.calendar.ui.customControl.CustomSwtichBottom;
import com.briveno.calendar.ui.customControl.MonthView;
import com.briveno.calendar.ui.listener.SwitchBottomListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * @ClassName CalendarSetActivity
 * @Description 设置Activity。<br>
 *              跳转至铃音设置Activity，<br>
 *              更新，反馈，关于
 */
public class CalendarSetActivity extends BaseActivity implements SimpleSkinInterface {
	RelativeLayout mRingLayout, mUpdateLayout, mFanKuiLayout, mAboutLayout,
			mClearCachelayout;
	private RelativeLayout select_Cl_rl;

	private RelativeLayout mTopRel;

	private Button mBack;

	/**
	 * The grid, week-start, holiday and shake switches; each is paired with the listener of the
	 * same suffix in setChick.
	 */
	private CustomSwtichBottom mSwtichGrid, mSwtichWeek, mSwtichJia, mSwtichShake;

	private PreferencesWrapper mPreferencesWrapper;

	FeedbackAgent agent;

	private TextView cl_textView_name;

	/**
	 * Every message this handler dispatches shows the "cache cleared" toast; its only sender is
	 * the clear-cache confirmation.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			Toast.makeText(CalendarSetActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_set);
		agent = new FeedbackAgent(this);
		mPreferencesWrapper = new PreferencesWrapper(this);
		// initView must run before setChick and setValue, which use the fields it fills, and
		// before skin registration, because onRefreshSkin touches the switches and the name label.
		initView();
		SimpleSkin.getInstance().addListenerEx("set", this);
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
		cl_textView_name = (TextView) findViewById(R.id.cl_textView_name);
		mBack = (Button) findViewById(R.id.go_back);
		select_Cl_rl = (RelativeLayout) findViewById(R.id.select_Cl_rl);
	}

	private void setChick() {
		mRingLayout.setOnClickListener(mListener);
		mUpdateLayout.setOnClickListener(mListener);
		mFanKuiLayout.setOnClickListener(mListener);
		mAboutLayout.setOnClickListener(mListener);
		mClearCachelayout.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);
		select_Cl_rl.setOnClickListener(mListener);
		// The two labels of each switch; the week switch uses Monday/Sunday instead of on/off.
		String[] text1 = {"开", "关"};
		String[] text2 = {"周一", "周日"};
		mSwtichGrid.initSwitch(text1, mGridListener);
		mSwtichWeek.initSwitch(text2, mWeekListener);
		mSwtichJia.initSwitch(text1, mJiaListener);
		mSwtichShake.initSwitch(text1, mShakeListener);
	}

	private void setValue() {
		// Defaults apply when nothing is stored: grid off, week, holiday and shake on, and the
		// name label shows "未设置".
		boolean gridValue = mPreferencesWrapper.getBooleanValue("gridValue", false);
		boolean weekValue = mPreferencesWrapper.getBooleanValue("weekValue", true);
		boolean jiaValue = mPreferencesWrapper.getBooleanValue("jiaValue", true);
		boolean shakeValue = mPreferencesWrapper.getBooleanValue("shakeValue", true);
		String cl_name = mPreferencesWrapper.getStringValue("cl_name", "未设置");
		mSwtichGrid.setCurSelect(gridValue);
		mSwtichWeek.setCurSelect(weekValue);
		mSwtichJia.setCurSelect(jiaValue);
		mSwtichShake.setCurSelect(shakeValue);
		cl_textView_name.setText(cl_name);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_ring: {
				Intent vIntentVoi = new Intent(CalendarSetActivity.this, SettingVoiceActivity.class);
				startActivity(vIntentVoi);
				break;
			}
			case R.id.set_update:
				// The update agent is set up again on every click: no Wi-Fi-only limit and no
				// automatic popup, so updateListener decides what the user sees.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(updateListener);
				UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
					@Override
					public void OnDownloadEnd(int result) {
						Toast.makeText(CalendarSetActivity.this,
								"download result : " + result, Toast.LENGTH_SHORT).show();
					}
				});
				UmengUpdateAgent.update(CalendarSetActivity.this);
				break;
			case R.id.select_Cl_rl: {
				Intent intent = new Intent(CalendarSetActivity.this,
						CalendarSetSelectCLActivity.class);
				// Request code 1000; the result is handled in onActivityResult by its result code.
				intent.putExtra("start", 1000);
				startActivityForResult(intent, 1000);
				break;
			}
			case R.id.set_fankui:
				agent.startFeedbackActivity();
				break;
			case R.id.set_about: {
				Intent vAbout = new Intent(CalendarSetActivity.this, CalendarAboutActivity.class);
				startActivity(vAbout);
			}
				break;
			case R.id.set_clear:
				AlertDialog.Builder builder = new AlertDialog.Builder(CalendarSetActivity.this);
				builder.setMessage("确定要清除缓存吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the cache, then posts an empty message that shows the toast 1500
						// ms later.
						Utils.clearCache(CalendarSetActivity.this, true);
						Message msg = new Message();
						mHandler.sendMessageDelayed(msg, 1500L);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case R.id.go_back:
				finish();
				break;
			}
		}
	};

	private SwitchBottomListener mGridListener = new SwitchBottomListener() {

		@Override
		public void on() {
			// Each switch listener commits its preference first and then sets the static flag it
			// mirrors; the other switch listeners follow the same pattern.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: 1002 means a calendar name was chosen, and it is read
		// from the "cl_name" extra into the label.
		if (resultCode == 1002) {
			String cl_name = data.getExtras().getString("cl_name");
			cl_textView_name.setText(cl_name);
		}
	}

	/**
	 * Mirrors the "isOpenCL" preference into HomeCalendarActivity.ISOPENCL.
	 */
	private SwitchBottomListener mOpenCL = new SwitchBottomListener() {
		@Override
		public void on() {
			mPreferencesWrapper.setBooleanValueAndCommit("isOpenCL", true);
			HomeCalendarActivity.ISOPENCL = true;
		}

		@Override
		public void off() {
			HomeCalendarActivity.ISOPENCL = false;
			mPreferencesWrapper.setBooleanValueAndCommit("isOpenCL", false);
		}
	};

	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Status 0 shows the update dialog for updateInfo, and 1 to 3 show a toast each (no
			// update, no Wi-Fi, timeout); any other status does nothing.
			switch (updateStatus) {
			case 0:
				UmengUpdateAgent.showUpdateDialog(CalendarSetActivity.this, updateInfo);
				break;
			case 1:
				Toast.makeText(CalendarSetActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(CalendarSetActivity.this, "没有wifi连接， 只在wifi下更新",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(CalendarSetActivity.this, "超时", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Recolors the top bar, the name label and the four switch backgrounds, then calls
		// setValue to re-apply the saved switch positions and name.
		mTopRel.setBackgroundColor(pNode.topColor);
		mSwtichGrid.setSelectBackground(pNode.switchBottomBg);
		mSwtichWeek.setSelectBackground(pNode.switchBottomBg);
		mSwtichJia.setSelectBackground(pNode.switchBottomBg);
		mSwtichShake.setSelectBackground(pNode.switchBottomBg);
		cl_textView_name.setBackgroundColor(pNode.topColor);
		setValue();
	}

}
