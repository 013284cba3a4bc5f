/*
 * Shows the almanac page for one date. setView looks up the day's record by its formatted date and
 * fills the solar, lunar and cyclical headings, the suitable and unsuitable lists, the clash and
 * sha cells and the twelve two-hour cells, with placeholders when no record exists. The date lives
 * in mCalendar, which starts from the intent's "date" extra or from now, and every change to it
 * re-runs setView: a page-curl swipe moves it one day, a shake while off today jumps back to
 * today, and the title opens MonthDaySelect, whose result replaces it. The share button snapshots
 * the content for the social-sharing controller set up in onCreate, and that controller's SSO
 * callbacks also pass through onActivityResult.
 */
package com.briveno.calendar.ui.activitys.feaststhealmanac;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.dobandary.MonthDaySelect;
import com.briveno.calendar.ui.customControl.PageWidget;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.Calendar;
import java.util.List;

/**
 * 黄历各个内容的显示
 *
 */
public class HuangLiActivity extends BaseActivity implements SimpleSkinInterface,SensorEventListener{

	/**
	 * Request code for the MonthDaySelect date picker. onActivityResult only takes a new date when
	 * the result carries this code and RESULT_OK.
	 */
	private static final int MAG_CHANGE_YEAR_MONTH = 0x407;

	private TextView mHuangliTitle;

	/**
	 * Page-curl container around the whole almanac body. The touch listener draws it into two
	 * bitmaps to animate moving between days, and the share button captures it as the screenshot.
	 */
	private PageWidget mContent;

	private Button mBackBtn;
	private Button mShareBtn;

	/**
	 * Date heading cells. setView fills them: the big day of month, the lunar day, the lunar
	 * month, the DateUtil.getDateStr text, the cyclical month and day, and the cyclical year with
	 * its animal. Some field names do not match the layout ids they are bound to in initView.
	 */
	private TextView mHuangliDayBig;
	private TextView mHuangliDaySmall;
	private TextView mHuangliDayLeftBot;
	private TextView mHuangliDayLeftTop;
	private TextView mHuangliDayRightBot;
	private TextView mHuangliDayRightTop;

	/**
	 * Suitable and unsuitable lists plus the clash and sha cells. setView fills each with a
	 * SpannableString whose leading label is enlarged and coloured.
	 */
	private TextView mHuangliYiTxt;
	private TextView mHuangliJiTxt;
	private TextView mHuangliChong;
	private TextView mHuangliSha;
	/**
	 * 十二时辰吉凶分别为zi，chou，yin,mao,chen,si，wu,wei,shen，you,xu,hai
	 */
	private TextView mHuangliJishiZi;
	/**
	 * The rest of the twelve two-hour cells, in the same order as mHuangliJishiZi. Each one shows
	 * its branch character over lucky or unlucky, and its text colour matches.
	 */
	private TextView mHuangliJishiChou;
	private TextView mHuangliJishiYin;
	private TextView mHuangliJishiMao;
	private TextView mHuangliJishiChen;
	private TextView mHuangliJishiSi;
	private TextView mHuangliJishiWu;
	private TextView mHuangliJishiWei;
	private TextView mHuangliJishiShen;
	private TextView mHuangliJishiYou;
	private TextView mHuangliJishiXu;
	private TextView mHuangliJishihai;

	/**
	 * Top bar. onRefreshSkin recolours it when the skin changes.
	 */
	private RelativeLayout mTopRel;

	/**
	 * Record for the date on screen. It is null when Utils.getHuangli has no entry, and setView
	 * then shows placeholders.
	 */
	private HuangLi mHuangli;

	/**
	 * Date on screen, shared by setView, the swipe listener, the shake handler and the picker
	 * result. It is changed in place by swipes and replaced by shakes and picker results.
	 */
	private Calendar mCalendar;

	private MediaPlayer mPlayer;//摇一摇时候调用的声音

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The controller is created before setContentView, so the share setup below already has it
		// when the views and listeners are built.
		controller = UMServiceFactory.getUMSocialService(HuangLiActivity.class.getName(), RequestType.SOCIAL);

		// 获取当前正在运行的 Activity
		am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> cn = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo taskInfo = cn.get(0);
		ComponentName name = taskInfo.topActivity;
		try {
			mActivity = (Activity) (Class.forName(name.getClassName())).newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// 配置需要分享的相关平台
		SocializeConfig config = controller.getConfig();
		// Registers the two WeChat platforms, enables the two microblog platforms, and fixes the
		// order of all four in the share panel.
		config.supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID",
				"http://www.share-site.example/m/");
		config.supportWXPlatform(this, "YOUR_WEIXIN_APP_ID",
				"http://www.share-site.example/m/");
		config.setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
		config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
		
		// Registers an SSO handler for each microblog platform, so onActivityResult can route
		// their authorisation results back by request code.
		controller.getConfig().setSsoHandler(new SinaSsoHandler());
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
		setContentView(R.layout.huangli);
		// The order matters: views must be bound before setView writes to them, and mCalendar must
		// be set by initData before setView reads it.
		initView();
		initData();
		setView();
		setListener();

		// Registers this activity under the key "huangli" so skin changes reach onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("huangli", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sensor listener and the shake sound are set up here and torn down in onPause, so
		// shakes are only handled while the page is in the foreground.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mPlayer = MediaPlayer.create(this, R.raw.shake_sound);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released and nulled on every pause. A fresh one is created on the next
		// resume, and the null check in onSensorChanged covers the gap.
		mSensorManager.unregisterListener(this);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	
	/**
	 * Filled in onResume and used again in onPause.
	 */
	private SensorManager mSensorManager = null;
	/**
	 * Counts accelerometer readings above the threshold. It resets to zero only after the sound
	 * fires.
	 */
	private int shakeCount = 0;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			Calendar vC = Calendar.getInstance();
			// Shaking only matters when the page shows a day other than today, because its only
			// effect is to jump back to today.
			boolean isOneDay = DateUtil.isSameDay(mCalendar.getTime(),vC.getTime()); 
			// A reading counts when any axis is above 14 in absolute value. Gravity alone is about
			// 9.8 m/s², so a device lying still does not qualify.
			if (!isOneDay && (Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)) {			
				shakeCount++;
				// It fires on the fourth qualifying reading, and only while the sound is idle. For
				// example, readings 1 to 3 just add to the count, and reading 4 plays the sound,
				// sets the date to now, redraws the page and zeroes the count.
				if (mPlayer  != null && !mPlayer.isPlaying() && shakeCount >= 4) {
					mPlayer.start();
					mCalendar = Calendar.getInstance();
					setView();
					shakeCount =0;
				}
			}
		}	
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Defaults to the current time. A Calendar passed as the "date" serializable extra replaces
	 * it, and a missing extra leaves the default.
	 */
	private void initData() {
		mCalendar = Calendar.getInstance();

		Intent vIntent = getIntent();
		if (vIntent != null) {
			Calendar vDate = (Calendar) vIntent.getSerializableExtra("date");
			if (vDate != null) {
				mCalendar = vDate;
			}
		}
	}

	private void initView() {
		mBackBtn = (Button) __findViewById(R.id.id_reset_btn);
		mShareBtn = (Button) __findViewById(R.id.id_submit_btn);

		mHuangliTitle = (TextView) __findViewById(R.id.text_top);
		mHuangliDayBig = (TextView) __findViewById(R.id.id_huangli_day_txt_big);
		mHuangliDaySmall = (TextView) __findViewById(R.id.id_huangli_date_txt_left_bottom);
		mHuangliDayLeftBot = (TextView) __findViewById(R.id.id_huangli_date_txt_small);
		mHuangliDayLeftTop = (TextView) __findViewById(R.id.id_huangli_date_txt_left_top);
		mHuangliDayRightBot = (TextView) __findViewById(R.id.id_huangli_date_txt_right_bottom);
		mHuangliDayRightTop = (TextView) __findViewById(R.id.id_huangli_date_txt_right_top);

		mHuangliYiTxt = (TextView) __findViewById(R.id.id_huangli_yi_txt);
		mHuangliJiTxt = (TextView) __findViewById(R.id.id_huangli_ji_txt);
		mHuangliChong = (TextView) __findViewById(R.id.id_huangli_chong_txt);
		mHuangliSha = (TextView) __findViewById(R.id.id_huangli_sha_txt);

		mHuangliJishiZi = (TextView) __findViewById(R.id.id_zi);
		mHuangliJishiChou = (TextView) __findViewById(R.id.id_chou);
		mHuangliJishiYin = (TextView) __findViewById(R.id.id_yin);
		mHuangliJishiMao = (TextView) __findViewById(R.id.id_mao);
		mHuangliJishiChen = (TextView) __findViewById(R.id.id_chen);
		mHuangliJishiSi = (TextView) __findViewById(R.id.id_si);
		mHuangliJishiWu = (TextView) __findViewById(R.id.id_wu);
		mHuangliJishiWei = (TextView) __findViewById(R.id.id_wei);
		mHuangliJishiShen = (TextView) __findViewById(R.id.id_shen);
		mHuangliJishiYou = (TextView) __findViewById(R.id.id_you);
		mHuangliJishiXu = (TextView) __findViewById(R.id.id_xu);
		mHuangliJishihai = (TextView) __findViewById(R.id.id_hai);

		mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);

		mContent = (PageWidget) __findViewById(R.id.id_huangli_all_content);
	}

	/**
	 * Redraws every cell for mCalendar. Callers change mCalendar first and then call this.
	 */
	private void setView() {
		String vDate1 = DateUtil.formatDate(mCalendar.getTime());
		// The record is keyed by DateUtil.formatDate of the date. A miss returns null, and the
		// else branch below handles it.
		mHuangli = Utils.getHuangli(vDate1);

		String vDate = DateUtil.formatDate2(mCalendar.getTime());
		// The title keeps formatDate2's text up to and including "月". If "月" is absent, indexOf
		// returns -1 and the title becomes empty.
		mHuangliTitle.setText(vDate.substring(0, vDate.indexOf("月") + 1));

		mHuangliDayBig
				.setText(mCalendar.get(Calendar.DAY_OF_MONTH) + "");

		Lunar vLunar = new Lunar(mCalendar.getTime());
		String vLuStr = vLunar.getLunarDateString();
		// Keeps the part of the lunar date string after "年", up to and including "月". This is the
		// lunar month, shown after the "农历" prefix.
		mHuangliDayLeftTop.setText("农历"
				+ vLuStr.substring(vLuStr.indexOf("年") + 1,
						vLuStr.indexOf("月") + 1));
		mHuangliDaySmall.setText(vLunar.getLunarDayString());
		mHuangliDayLeftBot
				.setText(DateUtil.getDateStr(mCalendar.getTime()));

		mHuangliDayRightBot.setText(vLunar.getCyclicaMonth() + "月"
				+ vLunar.getCyclicaDay() + "日");
		mHuangliDayRightTop.setText(vLunar.getCyclicaYear()
				+ vLunar.getAnimalString() + "年");

		if (mHuangli != null) {		

			String yiyi = mHuangli.getmYi();
			// Both lists are space-separated. Past 16 entries, only the first 16 are kept, each
			// followed by a space. For example, 20 entries become 16, and 16 or fewer are left as
			// they are.
			String[] yiss = yiyi.split(" ");
			if (yiss.length > 16) {
				yiyi = "";
				for (int i = 0; i < 16; i++) {
					yiyi += yiss[i] + " ";
				}
			}
			
			String jiji = mHuangli.getmJi();
			String[] jiss = jiji.split(" ");
			if (jiss.length > 16) {
				jiji = "";
				for (int i = 0; i < 16; i++) {
					jiji += jiss[i] + " ";
				}
			}							
            // The label and a newline take up characters 0 and 1, which are the range that gets
            // enlarged below.
            String yiStr = "宜\n" + yiyi;
            String jiStr = "忌\n" + jiji;
            int yiLen = yiStr.length();
            int jiLen = jiStr.length();
            System.out.println("yi:" + yiLen + ",ji:" + jiLen);
 
            // Pads the shorter text with spaces to the length of the longer one. For example, with
            // yi at 30 and ji at 24 characters, ji gets 6 trailing spaces.
            if (yiLen > jiLen) {
                for (int i = 0; i < yiLen - jiLen; i++) {
                	jiStr += " ";
                }
             } else if (yiLen < jiLen) {
                for (int i = 0; i < jiLen - yiLen; i++) {
                	yiStr += " ";
                }
             }

            // Characters 0 to 2 (the label and the newline) are drawn at 1.5 times size. Suitable
            // uses the money_in colour and unsuitable the money_out colour, which are also the
            // lucky and unlucky colours of the two-hour cells.
            SpannableString vYiss = Utils.getRelativeSizeSpan(this, yiStr, 
            		0, 2, 1.5f, getResources().getColor(R.color.money_in_txt));
        	SpannableString vJiss = Utils.getRelativeSizeSpan(this, jiStr, 
        			0, 2, 1.5f, getResources().getColor(R.color.money_out_txt));
        	mHuangliYiTxt.setText(vYiss);
        	mHuangliJiTxt.setText(vJiss);
        	
			String vChongStr = mHuangli.getmChong();
			String vShaStr = mHuangli.getmSha();
			// Only the last character of the clash and sha strings is shown under their labels. An
			// empty string here would make substring throw.
			String chStr = "冲\n" + vChongStr.substring(vChongStr.length()-1);
			SpannableString vChss = Utils.getRelativeSizeSpan(this, chStr,
					0, 1, 1.0f, getResources().getColor(R.color.red));
			mHuangliChong.setText(vChss);
			
			String shStr = "煞\n" + vShaStr.substring(vShaStr.length()-1);
			SpannableString vShss = Utils.getRelativeSizeSpan(this, shStr, 
					0, 1, 1.0f, getResources().getColor(R.color.red));
			mHuangliSha.setText(vShss);
			
			// Each of the twelve cells below shows lucky, in the money_in colour, when this string
			// contains its branch character anywhere. Otherwise the cell shows unlucky in the
			// money_out colour.
			String vJishiStr = mHuangli.getmJishi();
			if (vJishiStr.contains("子")) {//子
				mHuangliJishiZi.setText("子\n吉");
				mHuangliJishiZi.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiZi.setText("子\n凶");
				mHuangliJishiZi.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("丑")) {//丑
				mHuangliJishiChou.setText("丑\n吉");
				mHuangliJishiChou.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiChou.setText("丑\n凶");
				mHuangliJishiChou.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("寅")) {//寅
				mHuangliJishiYin.setText("寅\n吉");
				mHuangliJishiYin.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiYin.setText("寅\n凶");
				mHuangliJishiYin.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("卯")) {//卯
				mHuangliJishiMao.setText("卯\n吉");
				mHuangliJishiMao.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiMao.setText("卯\n凶");
				mHuangliJishiMao.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("辰")) {//辰
				mHuangliJishiChen.setText("辰\n吉");
				mHuangliJishiChen.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiChen.setText("辰\n凶");
				mHuangliJishiChen.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("巳")) {//巳
				mHuangliJishiSi.setText("巳\n吉");
				mHuangliJishiSi.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiSi.setText("巳\n凶");
				mHuangliJishiSi.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("午")) {//午
				mHuangliJishiWu.setText("午\n吉");
				mHuangliJishiWu.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiWu.setText("午\n凶");
				mHuangliJishiWu.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("未")) {//未
				mHuangliJishiWei.setText("未\n吉");
				mHuangliJishiWei.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiWei.setText("未\n凶");
				mHuangliJishiWei.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("申")) {//申
				mHuangliJishiShen.setText("申\n吉");
				mHuangliJishiShen.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiShen.setText("申\n凶");
				mHuangliJishiShen.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("酉")) {//酉
				mHuangliJishiYou.setText("酉\n吉");
				mHuangliJishiYou.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiYou.setText("酉\n凶");
				mHuangliJishiYou.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("戌")) {//戌
				mHuangliJishiXu.setText("戌\n吉");
				mHuangliJishiXu.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishiXu.setText("戌\n凶");
				mHuangliJishiXu.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
			if (vJishiStr.contains("亥")) {//亥
				mHuangliJishihai.setText("亥\n吉");
				mHuangliJishihai.setTextColor(getResources().getColor(
						R.color.money_in_txt));
			} else {
				mHuangliJishihai.setText("亥\n凶");
				mHuangliJishihai.setTextColor(getResources().getColor(
						R.color.money_out_txt));
			}
		} else {
			// With no record, the four text cells show "无" under their labels, and all twelve
			// two-hour cells show lucky.
			String yiStr = "宜\n" + "无";
			SpannableString vYiss = Utils.getRelativeSizeSpan(this, yiStr, 0,
					2, 1.5f, getResources().getColor(R.color.money_in_txt));
			mHuangliYiTxt.setText(vYiss);
			
			String jiStr = "忌\n" + "无";
			SpannableString vJiss = Utils.getRelativeSizeSpan(this, jiStr, 0,
					2, 1.5f, getResources().getColor(R.color.money_out_txt));
			mHuangliJiTxt.setText(vJiss);
			
			String chStr = "冲\n" + "无";
			SpannableString vChss = Utils.getRelativeSizeSpan(this, chStr, 0,
					1, 1.0f, getResources().getColor(R.color.red));
			mHuangliChong.setText(vChss);
			
			
			String shStr = "煞\n" + "无";
			SpannableString vShss = Utils.getRelativeSizeSpan(this, shStr,
					0, 1, 1.0f, getResources().getColor(R.color.red));
			mHuangliSha.setText(vShss);

			mHuangliJishiZi.setText("子\n" + "吉");
			mHuangliJishiZi.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiChou.setText("丑\n" + "吉");
			mHuangliJishiChou.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiYin.setText("寅\n" + "吉");
			mHuangliJishiYin.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiMao.setText("卯\n" + "吉");
			mHuangliJishiMao.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiChen.setText("辰\n" + "吉");
			mHuangliJishiChen.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiSi.setText("巳\n" + "吉");
			mHuangliJishiSi.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiWu.setText("午\n" + "吉");
			mHuangliJishiWu.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiWei.setText("未\n" + "吉");
			mHuangliJishiWei.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiShen.setText("申\n" + "吉");
			mHuangliJishiShen.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiYou.setText("酉\n" + "吉");
			mHuangliJishiYou.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishiXu.setText("戌\n" + "吉");
			mHuangliJishiXu.setTextColor(getResources().getColor(
					R.color.money_in_txt));
			
			mHuangliJishihai.setText("亥\n" + "吉");
			mHuangliJishihai.setTextColor(getResources().getColor(
					R.color.money_in_txt));
		}

	}

	/**
	 * Clicks on the back and share buttons and the title all go through mListener. Touches on the
	 * content go to myTouch for page turning.
	 */
	private void setListener() {
		mBackBtn.setOnClickListener(mListener);
		mShareBtn.setOnClickListener(mListener);
		
		mHuangliTitle.setOnClickListener(mListener);
		mContent.setOnTouchListener(myTouch);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_reset_btn:
				HuangLiActivity.this.finish();

				break;

			case R.id.id_submit_btn:
				// The content is captured with the huangli_share drawable into one bitmap, and
				// that bitmap is shared to every platform.
				Bitmap bitmap = Utils.takeScreenShot(HuangLiActivity.this, R.drawable.huangli_share,
						mContent);
				
				// 设置新浪微博分享
				SinaShareContent mSinaContent = new SinaShareContent();  
				mSinaContent.setShareImage(new UMImage(HuangLiActivity.this, bitmap));
				// Only the two microblog contents carry TXT_CONTENT. The WeChat and Moments
				// contents carry the image alone.
				mSinaContent.setShareContent(TXT_CONTENT);
				controller.setShareMedia(mSinaContent);
				
				//设置腾讯微博分享
				TencentWbShareContent mTencentContent = new TencentWbShareContent();
				mTencentContent.setShareImage(new UMImage(HuangLiActivity.this, bitmap));
				mTencentContent.setShareContent(TXT_CONTENT);
				controller.setShareMedia(mTencentContent);
				
				//设置微信好友分享内容
				WeiXinShareContent mWeixinContent = new WeiXinShareContent();
				//设置分享图片
				mWeixinContent.setShareImage(new UMImage(HuangLiActivity.this, bitmap));
				controller.setShareMedia(mWeixinContent);
				
				//设置微信朋友圈分享内容
				CircleShareContent mCirclContent = new CircleShareContent();
				//设置分享图片
				mCirclContent.setShareImage(new UMImage(HuangLiActivity.this, bitmap));
				controller.setShareMedia(mCirclContent);

				// Opens the share panel with the four contents registered above.
				controller.openShare(HuangLiActivity.this, false);

				break;
			case R.id.text_top:
				// Sends the current date as "calendar" with flag_m -1 and change false. The picked
				// date comes back in onActivityResult under "select_time".
				Intent vIntent = new Intent(HuangLiActivity.this,MonthDaySelect.class);
				Bundle vB = new Bundle();
				vB.putSerializable("calendar", mCalendar);
				vB.putInt("flag_m", -1);
				vB.putBoolean("change", false);//是否改变本地时间
				vIntent.putExtras(vB);
				startActivityForResult(vIntent, MAG_CHANGE_YEAR_MONTH);
				break;

			default:
				break;
			}
		}
	};

	private final String TXT_CONTENT = "#彩日历# 最有爱的手机日历应用, 为你播报黄历运程. ";

	/**
	 * 翻页动画使用的当前页和下一页位图
	 */
	Bitmap mCurPageBitmap, mNextPageBitmap;
	Canvas mCurPageCanvas, mNextPageCanvas;
	/**
	 * Size of the content, read the first time the bitmaps are created. Later size changes are not
	 * picked up.
	 */
	int mWidth = 0; // 内容区宽
	int mHeight = 0; // 内容区高
	UMSocialService controller;
	ActivityManager am;
	Activity mActivity;
	UMWXHandler umwxHandler;

	View.OnTouchListener myTouch = new View.OnTouchListener() {
		long lasttime = 0;
		boolean isRet = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;

			long curtime = System.currentTimeMillis();

			if (v == mContent) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && 
						curtime - lasttime < 800) {
					lasttime = curtime;
					if (isRet) {
						isRet = false;
						return ret;
					}
					isRet = true;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The bitmaps and canvases are allocated once, on the first touch-down, at the
					// content's size at that moment.
					if (mCurPageBitmap == null) {
						mWidth = mContent.getWidth();
						mHeight = mContent.getHeight();
						mCurPageBitmap = Bitmap.createBitmap(mWidth, mHeight,
								Bitmap.Config.ARGB_8888);
						mNextPageBitmap = Bitmap.createBitmap(mWidth, mHeight,
								Bitmap.Config.ARGB_8888);

						mCurPageCanvas = new Canvas(mCurPageBitmap);
						mNextPageCanvas = new Canvas(mNextPageBitmap);
					}
					// Any page-curl animation still running is stopped before the current page is
					// captured, so the capture shows a page at rest.
					mContent.abortAnimation();
					mContent.setEnableDrawChild(true);
					mContent.draw(mCurPageCanvas);
					// The touch point sets the curl corner, and that decides whether the drag
					// counts as going right or left.
					mContent.calcCornerXY(event.getX(), event.getY());
					// The date moves at touch-down, before the drag finishes: dragging right goes
					// back one day and dragging left goes forward one day. setView then redraws
					// the children with the new day.
					if (mContent.DragToRight()) {// 向右拖动,获取上一天的视图
						mCalendar.add(Calendar.DAY_OF_MONTH, -1);
						System.out.println("canlendar:"
								+ mCalendar.get(Calendar.DAY_OF_MONTH));
						setView();
					} else {// 向左拖动,获取下一天的视图
						mCalendar.add(Calendar.DAY_OF_MONTH, 1);
						System.out.println("canlendar1:"
								+ mCalendar.get(Calendar.DAY_OF_MONTH));
						setView();
					}

					// The newly drawn day goes into the second bitmap, and child drawing is turned
					// off so the widget shows only the two bitmaps while curling.
					mContent.draw(mNextPageCanvas);
					mContent.setEnableDrawChild(false);
					mContent.setBitmaps(mCurPageBitmap, mNextPageBitmap);
				}

				// Every event on the content, not only touch-down, is passed to the widget, and
				// its return value decides whether the gesture is consumed.
				ret = mContent.doTouchEvent(event);
			}
			return ret;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result from the date picker replaces mCalendar. Other request codes
		// and cancelled results leave the page as it is.
		if (requestCode == MAG_CHANGE_YEAR_MONTH
                && resultCode == Activity.RESULT_OK) {
            Bundle vB = data.getExtras();
            if (vB != null) {
                mCalendar = (Calendar) vB.getSerializable("select_time");
                setView();
            }
        }
		
		// 处理SSO授权回调
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode node) {
		// Only the top bar follows the skin. It takes the node's topColor.
		mTopRel.setBackgroundColor(node.topColor);
	}

}
