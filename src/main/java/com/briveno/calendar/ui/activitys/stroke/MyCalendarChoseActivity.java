/*
 * A dialog-like activity that lets the user pick a date and time on scrolling wheels, in either
 * the solar or the lunar calendar. It also collects a reminder lead time, a repeat period and an
 * all-day flag, and returns all of them to the caller. onCreate reads the starting Calendar and
 * settings from the launching Intent, finds the views, positions the wheels from that Calendar and
 * then registers listeners, in that order. Each change of the year, month or day wheel rebuilds
 * the shared Calendar vC through setListenerHandler, converting lunar wheel values to solar first,
 * and posts it to a Handler that redraws the two date labels. The seek bars and check boxes set
 * mBefore and mRand, and the confirm button puts vC and these values into the result Intent before
 * finishing.
 */
package com.briveno.calendar.ui.activitys.stroke;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.adapters.MyCalendarAdapter;
import com.briveno.calendar.ui.adapters.NumericWheelAdapter;
import com.briveno.calendar.ui.customControl.SeekBarEx;
import com.briveno.calendar.ui.customControl.WheelView;
import com.briveno.calendar.ui.listener.OnWheelChangedListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.ChineseCalendar;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.Lunar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Silences the ResourceAsColor lint check for this class.
 */
@SuppressLint("ResourceAsColor")
public class MyCalendarChoseActivity extends BaseActivity implements SimpleSkinInterface {
    /**
     * The year wheel covers 1902 through 2037, so it has 136 entries and wheel index i means year
     * 1902 + i. setAdapter, the year and month listeners and setListenerHandler all rely on this
     * offset, in solar and lunar mode alike.
     */
    private static final int START_YEAR = 1902,END_YEAR = 2037;
    /**
     * These bounds feed the month wheel adapter. The wheel index is 0-based, so index + 1 is the
     * month number shown.
     */
    private static final int START_MONTH = 1,END_MONTH = 12;//1--12
    /**
     * Hour and minute bounds start at 0, so a wheel index equals the hour or minute value and
     * setListenerHandler uses getCurrentItem directly.
     */
    private static final int START_HOURS = 0,END_HOURS = 23;//0--23
    private static final int START_MIN = 0,END_MIN = 59;//0--59
    /**
     * Tags the message that setListenerHandler posts; the handler ignores any other what value.
     */
    private static final int MSG_UPDATE_DATE = 2000;
    private WheelView mMonthListView,mDayListView,mYearMonListView,mHoursListView,mMinListView;//月,日,年月,小时,分钟
    private CheckBox mOntime,mFive,mTen,mThity,mOneHour,mOneDay;//准时,5分,10分,30分,1个小时,1天
    List<String> mHourList = new ArrayList<String>();//小时列表
    List<String> mMinList = new ArrayList<String>();//分钟列表
    List<String> mYearList = new ArrayList<String>();//年列表
    List<String> mDayList = new ArrayList<String>();//日列表
    private Button mSure,mCanlse,mLunarChineseChangeBtn,mCalendarChangeBtn;
    private MyCalendarAdapter mMyDate,mMyHours,mMyMin,mMyYearMon;
    private TextView mDateNew;/**新历*/
    private TextView mDateLau;/**旧历*/
    /**
     * Reminder lead time in minutes: 0, 5, 10, 30, 60 or 1440. It is set by the reminder seek bar
     * or the check boxes and returned as "before_time".
     */
    private int mBefore = 0;//提醒时间
    /**
     * The selected moment, always held in solar terms even in lunar mode. setListenerHandler
     * replaces it with a fresh instance on each wheel change, and the confirm button returns it.
     */
    private Calendar vC;
    /**
     * The lunar view of vC taken in setAdapter; it positions the year, month and day wheels when
     * isLunar is set.
     */
    private Lunar mLunar;
    private Button mAllDayBtn;
    private TextView mAllDayTxt;
    /**
     * Repeat period: 0 or one of 1, 7, 30, 365, matching the none/day/week/month/year labels.
     * setView uses it to place the thumb, and the confirm button returns it as "zhouqi".
     */
    private int mRand = 0;//重复周期
    /**
     * 0 or 1, flipped by the all-day button, whose background mirrors it.
     */
    private int mAllDay = 0;//是否全天
    /**
     * Chooses whether the wheels and the upper label show lunar or solar values. The two mode
     * buttons and the two date labels switch it, and every switch re-runs setAdapter.
     */
    private boolean isLunar = false;
    /**
     * Length of the lunar month the day wheel shows. setAdapter recomputes it, and so do the year
     * and month listeners before they rebuild the day adapter.
     */
    private int lunar_month_day = 30;
    private SeekBarEx mTixingSeekbar,mChongfuSeekbar;     //提醒、重复滑动条
    private TextView mTiOntime,mTiFiveMin,mTiTenMin,mTiThiMin,mTiOneHours,mTiOneDay;
    private TextView mChNot,mChDay,mChWeek,mChMonth,mChYear;
    /**
     * Progress values for the five repeat stops, loaded from resources. setView and the seek bar
     * listener index them 0 to 4.
     */
    private int chongfu_seekbars[];//重复滑动条刻度值
    /**
     * Progress values for the six reminder stops, indexed 0 to 5.
     */
    private int tixing_seekbars[];//提醒滑动条刻度值
    private LinearLayout mTixingLayout,mChongfuLayout;
    private boolean isChange = true;
    /**
     * Any value above 0 makes setView hide the reminder and repeat sections and the all-day
     * control, which leaves only the date and time wheels.
     */
    private int flags = 0;//是否隐藏相关控件
    /**
     * Default wheel text size. onCreate overwrites it from an integer resource before setAdapter
     * copies it into each wheel.
     */
    private int TXT_SIZE = 23;
    private RelativeLayout mMainLayout;
    /**
     * Display height captured in onCreate; onTouchEvent compares touch positions against it.
     */
    private int screenHeight;
    Lunar vLunar;
    /**
     * Created while the activity is built, so messages from setListenerHandler are handled on the
     * UI thread after the posting call returns. It only redraws the two labels and never moves the
     * wheels.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_DATE:
                    // msg.obj is the Calendar that setListenerHandler just built and already
                    // stored in vC, so this assignment keeps the same object.
                    vC = (Calendar) msg.obj;
                    vLunar = new Lunar(vC.getTime());
                    int iYear = vLunar.getLunarYear();
                    // The lunar string is the lunar year, 年, the month text, 月, then the day text.
                    String vDay = iYear + "年" + vLunar.getLunarMonthString() + "月"
                            + vLunar.getLunarDayString();

                    int vY = vC.get(Calendar.YEAR);
                    // vM is the 1-based month. Months and days below 10 get a leading zero, so the
                    // solar string is always a four-digit year, 年, two-digit month, 月, two-digit
                    // day and 日.
                    int vM = vC.get(Calendar.MONDAY) + 1;
                    int vD = vC.get(Calendar.DAY_OF_MONTH);
                    String vDate = "" + vY + "年" + (vM < 10 ? "0" + vM : vM) + "月"
                            + (vD < 10 ? "0" + vD : vD) + "日";
                    // In lunar mode the lunar text is the main label and the solar month-day part
                    // is the secondary one. That part starts at index 5, after the four-digit year
                    // and 年. In solar mode the roles swap, and the lunar string loses its first
                    // five characters, which assumes a four-digit lunar year.
                    if(isLunar){
                        mDateNew.setText(vDay);
                        mDateLau.setText(vDate.substring(5, vDate.length()));
                    }else{
                        mDateNew.setText(vDate);
                        mDateLau.setText(vDay.substring(5, vDay.length()));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private SimpleSkin.SkinNode mNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_calender_dialog);
        // Read before setAdapter so that every wheel gets the resource size rather than the field
        // default.
        TXT_SIZE = this.getResources().getInteger(R.integer.new_calendar_time_chose_txt);
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // The order matters. initData loads vC and the stop tables that setView and setAdapter
        // read. initView finds every view the later steps use. setAdapter positions the wheels
        // before setListener attaches their change listeners. setText fills the labels from the
        // starting vC.
        initData();
        initView();
        setView();
        setAdapter();
        setListener();
        setOnClick();
        setText();
        // Registers for skin changes under this class name; onRefreshSkin then styles the mode
        // buttons for the current mode.
        SimpleSkin.getInstance().addListenerEx("MyCalendarChoseActivity", this);
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.push_b_up);
        // Slides the main layout in with the push_b_up animation.
        mMainLayout.startAnimation(ani);
        getWH();
    }

    /**
     * Reads the display size in two ways, through the Display getters and through DisplayMetrics,
     * and only logs both pairs; nothing else in this class reads these values.
     */
    private void getWH() {
        // 方法1
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display dl = wm.getDefaultDisplay();
        int width = dl.getWidth();
        int height = dl.getHeight();

        // 方法2
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width1 = dm.widthPixels;
        int height1 = dm.heightPixels;

        LoggUtils.info("宽：" + width + ";高：" + height);
        LoggUtils.info("宽1：" + width1 + ";高1：" + height1);
    }

    /**
     * Fills the string lists, reads the caller's extras and loads the seek bar stop tables. It
     * must run before initView's successors setView and setAdapter, which need vC and both tables.
     */
    private void initData() {
        // The hour labels run "0" to "23" (24 entries) and the minute labels run "0" to "59" (60
        // entries).
        for (int i = START_HOURS; i <= END_HOURS; i++) {
            mHourList.add(i + "");
        }
        for (int i = START_MIN; i <= END_MIN; i++) {
            mMinList.add(i + "");
        }
        // vYears starts at 1. On i = 0 the month is reset to 1 and vYears becomes 2, so the first
        // label is 1972年1月, because 2 + 1970 is added as ints before the string. Labels then step
        // a month at a time and roll the year every 12 entries, so i = 12 gives 1973年1月.
        int vYears = 1;
        int vMonth = START_MONTH;

        for (int i = 0; i < 1400; i++) {
            vMonth += 1;
            if(i % 12 == 0){
                vYears += 1;
                vMonth = START_MONTH;
            }
            mYearList.add(vYears + 1970 + "年" + vMonth + "月");
        }
        // Holds 31 labels, "0" to "30".
        for (int i = 0; i < 31; i++) {
            mDayList.add(i + "");
        }
        // Extras: "calendar" is the start moment, "is_lunar_new" the mode, "zhouqi_val" the repeat
        // period, "before" the reminder minutes, "is_all_day" the flag and "flages" the hide
        // switch. Missing keys fall back to the defaults given here.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            vC = (Calendar) bundle.getSerializable("calendar");
            isLunar = bundle.getBoolean("is_lunar_new", false);
            mRand = bundle.getInt("zhouqi_val", 0);
            mBefore = bundle.getInt("before", 0);
            mAllDay = bundle.getInt("is_all_day", 0);
            flags = bundle.getInt("flages", 0);
        }else{
            // With no extras at all, the current time is used and every other setting keeps its
            // field default.
            vC = Calendar.getInstance();
        }
        // The tables need at least 5 and 6 entries, because setView and the seek bar listener
        // index up to 4 and 5, and the prints below read element 0.
        chongfu_seekbars = getResources().getIntArray(R.array.chongfu_seekbar);
        tixing_seekbars = getResources().getIntArray(R.array.tixing_seekbar);
        System.out.println("chongfu"+chongfu_seekbars[0]);
        System.out.println("tixing"+tixing_seekbars[0]);
    }

    /**
     * Fills both labels once from the starting vC. Unlike the handler, the solar-mode secondary
     * label is built here without the lunar year, so no substring is needed for it.
     */
    private void setText() {
        Lunar vLunar = new Lunar(vC.getTime());
        String vDay = vLunar.getLunarMonthString() + "月"
                + vLunar.getLunarDayString();

        int vY = vC.get(Calendar.YEAR);
        int vM = vC.get(Calendar.MONDAY) + 1;
        int vD = vC.get(Calendar.DAY_OF_MONTH);
        String vDate = "" + vY + "年" + (vM < 10 ? "0" + vM : vM) + "月"
                + (vD < 10 ? "0" + vD : vD) + "日";
        if(isLunar){
            mDateNew.setText(vLunar.getLunarYear() + "年" + vDay);
            mDateLau.setText(vDate.substring(5, vDate.length()));
        }else{
            mDateNew.setText(vDate);
            mDateLau.setText(vDay);
        }
    }

    /**
     * Looks up every view. Size 14 in black marks the selected label of each seek bar and size 12
     * in gray marks the rest, so the starting highlight is on the first label of each bar.
     */
    private void initView() {
        mDateNew = (TextView) findViewById(R.id.date_text);
        mDateLau = (TextView) findViewById(R.id.date_text_lau);
        mHoursListView = (WheelView) findViewById(R.id.hours_list);
        mMinListView = (WheelView) findViewById(R.id.min_list);
        mYearMonListView = (WheelView) findViewById(R.id.year_list);
        mMonthListView = (WheelView) findViewById(R.id.month_list);
        mDayListView = (WheelView) findViewById(R.id.date_list);
        mOntime = (CheckBox) findViewById(R.id.check_remaind_intime);
        // The check happens before setOnClick attaches mCheckedChange, so this first check does
        // not run the one-box-only logic.
        mOntime.setChecked(true);
        mFive = (CheckBox) findViewById(R.id.check_remaind_five);
        mTen = (CheckBox) findViewById(R.id.check_remaind_ten);
        mThity = (CheckBox) findViewById(R.id.check_remaind_thity);
        mOneHour = (CheckBox) findViewById(R.id.check_remaind_hours);
        mOneDay = (CheckBox) findViewById(R.id.check_remaind_day);
        mSure = (Button) findViewById(R.id.sure_btn);
        mCanlse = (Button) findViewById(R.id.calse_btn);
        mLunarChineseChangeBtn = (Button) __findViewById(R.id.lunar_chang_btn);
        mCalendarChangeBtn = (Button) __findViewById(R.id.calendar_chang_btn);
        mTixingSeekbar = (SeekBarEx) __findViewById(R.id.tixing_seekbar);
        mTixingSeekbar.setNum(5);
        // One listener object serves both seek bars and tells them apart by view id.
        mTixingSeekbar.setOnSeekBarChangeListener(listener);

        mTiOntime = (TextView) __findViewById(R.id.tixing_ontime);
        mTiOntime.setTextSize(14);
        mTiOntime.setTextColor(getResources().getColor(R.color.balck));
        mTiFiveMin = (TextView) __findViewById(R.id.tixing_five);
        mTiFiveMin.setTextSize(12);
        mTiFiveMin.setTextColor(getResources().getColor(R.color.gray));
        mTiTenMin = (TextView) __findViewById(R.id.tixing_ten);
        mTiTenMin.setTextSize(12);
        mTiTenMin.setTextColor(getResources().getColor(R.color.gray));
        mTiThiMin = (TextView) __findViewById(R.id.tixing_thirty);
        mTiThiMin.setTextSize(12);
        mTiThiMin.setTextColor(getResources().getColor(R.color.gray));
        mTiOneHours = (TextView) __findViewById(R.id.tixing_hours);
        mTiOneHours.setTextSize(12);
        mTiOneHours.setTextColor(getResources().getColor(R.color.gray));
        mTiOneDay = (TextView) __findViewById(R.id.tixing_day);
        mTiOneDay.setTextSize(12);
        mTiOneDay.setTextColor(getResources().getColor(R.color.gray));

        mChongfuSeekbar = (SeekBarEx) __findViewById(R.id.chongfu_seekbar);
        mChongfuSeekbar.setNum(4);
        // Attached before setView moves the thumbs, so thumb moves made there go through the same
        // listener.
        mChongfuSeekbar.setOnSeekBarChangeListener(listener);

        mChNot = (TextView) __findViewById(R.id.chongfu_layout_txt_none);
        mChNot.setTextSize(14);
        mChNot.setTextColor(getResources().getColor(R.color.balck));
        mChDay = (TextView) __findViewById(R.id.chongfu_layout_txt_day);
        mChDay.setTextSize(12);
        mChDay.setTextColor(getResources().getColor(R.color.gray));
        mChWeek = (TextView) __findViewById(R.id.chongfu_layout_txt_week);
        mChWeek.setTextSize(12);
        mChWeek.setTextColor(getResources().getColor(R.color.gray));
        mChMonth = (TextView) __findViewById(R.id.chongfu_layout_txt_month);
        mChMonth.setTextSize(12);
        mChMonth.setTextColor(getResources().getColor(R.color.gray));
        mChYear = (TextView) __findViewById(R.id.chongfu_layout_txt_year);
        mChYear.setTextSize(12);
        mChYear.setTextColor(getResources().getColor(R.color.gray));


        mTixingLayout = (LinearLayout) __findViewById(R.id.remaind_layout);
        mChongfuLayout = (LinearLayout) __findViewById(R.id.remaind_layout2);

        mAllDayBtn = (Button) __findViewById(R.id.is_allday);
        mAllDayTxt = (TextView) __findViewById(R.id.isddallday);

        mMainLayout = (RelativeLayout) __findViewById(R.id.main_centent);
    }

    /**
     * Treats the bottom height pixels of the screen as the dialog, and a touch more than 10 px
     * above its top edge closes the activity. For example, with a 1920 px screen and an 800 px
     * layout the edge is at 1120: a touch at y = 1100 finishes (1110 < 1120), but y = 1115 does
     * not. Only touches that no child view consumed reach this method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = mMainLayout.getHeight();
        int curHeight = (int) event.getY();

        // 点击对话框上方空白区域时关闭
        if (curHeight +10< screenHeight -height) {
            finish();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Restores the saved choices: the all-day background first, then each seek bar thumb from its
     * stop table.
     */
    private void setView() {
        if (mAllDay == 0) {
            mAllDayBtn.setBackgroundResource(R.drawable.allday_n);
        } else {
            mAllDayBtn.setBackgroundResource(R.drawable.allday_p);
        }
        // A mRand or mBefore value outside the listed cases leaves that thumb at its current
        // position.
        switch (mRand) {
            case 0:
                mChongfuSeekbar.setProgress(chongfu_seekbars[0]);
                break;
            case 1:
                mChongfuSeekbar.setProgress(chongfu_seekbars[1]);
                break;
            case 7:
                mChongfuSeekbar.setProgress(chongfu_seekbars[2]);
                break;
            case 30:
                mChongfuSeekbar.setProgress(chongfu_seekbars[3]);
                break;
            case 365:
                mChongfuSeekbar.setProgress(chongfu_seekbars[4]);
                break;
        }
        switch (mBefore) {
            case 0:
                mTixingSeekbar.setProgress(tixing_seekbars[0]);
                break;
            case 5:
                mTixingSeekbar.setProgress(tixing_seekbars[1]);
                break;
            case 10:
                mTixingSeekbar.setProgress(tixing_seekbars[2]);
                break;
            case 30:
                mTixingSeekbar.setProgress(tixing_seekbars[3]);
                break;
            case 60:
                mTixingSeekbar.setProgress(tixing_seekbars[4]);
                break;
            case 1440:
                mTixingSeekbar.setProgress(tixing_seekbars[5]);
                break;
        }
        // Runs last, so the hidden sections still hold the restored values that the confirm button
        // returns.
        if (flags > 0) {
            mTixingLayout.setVisibility(View.GONE);
            mChongfuLayout.setVisibility(View.GONE);
            mAllDayBtn.setVisibility(View.GONE);
            mAllDayTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 1 提醒,0重复
     */
    private void setTextSize(int seekProgress, int pF) {
        // Highlights the label nearest the thumb. pF 1 handles the six reminder labels; any other
        // value handles the five repeat labels. Progress outside every window changes nothing, so
        // the last highlight stays while the thumb crosses a gap. For example, reminder progress
        // 10 keeps whichever label was highlighted before.
        if (pF == 1) {
            // The reminder windows 0–4, 17–22, 37–42, 57–62, 77–82 and 95 and up sit around
            // progress 0, 20, 40, 60, 80 and 100. The snap values in tixing_seekbars must fall
            // inside them, or the highlight will not follow a snap.
            if (seekProgress >= 0 && seekProgress < 5) {
                mTiOntime.setTextSize(14);
                mTiOntime.setTextColor(getResources().getColor(R.color.balck));
                mTiFiveMin.setTextSize(12);
                mTiFiveMin.setTextColor(getResources().getColor(R.color.gray));
                mTiTenMin.setTextSize(12);
                mTiTenMin.setTextColor(getResources().getColor(R.color.gray));
                mTiThiMin.setTextSize(12);
                mTiThiMin.setTextColor(getResources().getColor(R.color.gray));
                mTiOneHours.setTextSize(12);
                mTiOneHours.setTextColor(getResources().getColor(R.color.gray));
                mTiOneDay.setTextSize(12);
                mTiOneDay.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress >= 17 && seekProgress <= 22) {
                mTiOntime.setTextSize(12);
                mTiOntime.setTextColor(getResources().getColor(R.color.gray));
                mTiFiveMin.setTextSize(14);
                mTiFiveMin.setTextColor(getResources().getColor(R.color.balck));
                mTiTenMin.setTextSize(12);
                mTiTenMin.setTextColor(getResources().getColor(R.color.gray));
                mTiThiMin.setTextSize(12);
                mTiThiMin.setTextColor(getResources().getColor(R.color.gray));
                mTiOneHours.setTextSize(12);
                mTiOneHours.setTextColor(getResources().getColor(R.color.gray));
                mTiOneDay.setTextSize(12);
                mTiOneDay.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress >= 37 && seekProgress <= 42) {
                mTiOntime.setTextSize(12);
                mTiOntime.setTextColor(getResources().getColor(R.color.gray));
                mTiFiveMin.setTextSize(12);
                mTiFiveMin.setTextColor(getResources().getColor(R.color.gray));
                mTiTenMin.setTextSize(14);
                mTiTenMin.setTextColor(getResources().getColor(R.color.balck));
                mTiThiMin.setTextSize(12);
                mTiThiMin.setTextColor(getResources().getColor(R.color.gray));
                mTiOneHours.setTextSize(12);
                mTiOneHours.setTextColor(getResources().getColor(R.color.gray));
                mTiOneDay.setTextSize(12);
                mTiOneDay.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress >= 57 && seekProgress <= 62) {
                mTiOntime.setTextSize(12);
                mTiOntime.setTextColor(getResources().getColor(R.color.gray));
                mTiFiveMin.setTextSize(12);
                mTiFiveMin.setTextColor(getResources().getColor(R.color.gray));
                mTiTenMin.setTextSize(12);
                mTiTenMin.setTextColor(getResources().getColor(R.color.gray));
                mTiThiMin.setTextSize(14);
                mTiThiMin.setTextColor(getResources().getColor(R.color.balck));
                mTiOneHours.setTextSize(12);
                mTiOneHours.setTextColor(getResources().getColor(R.color.gray));
                mTiOneDay.setTextSize(12);
                mTiOneDay.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress >= 77 && seekProgress <= 82) {
                mTiOntime.setTextSize(12);
                mTiOntime.setTextColor(getResources().getColor(R.color.gray));
                mTiFiveMin.setTextSize(12);
                mTiFiveMin.setTextColor(getResources().getColor(R.color.gray));
                mTiTenMin.setTextSize(12);
                mTiTenMin.setTextColor(getResources().getColor(R.color.gray));
                mTiThiMin.setTextSize(12);
                mTiThiMin.setTextColor(getResources().getColor(R.color.gray));
                mTiOneHours.setTextSize(14);
                mTiOneHours.setTextColor(getResources().getColor(R.color.balck));
                mTiOneDay.setTextSize(12);
                mTiOneDay.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress >= 95) {
                mTiOntime.setTextSize(12);
                mTiOntime.setTextColor(getResources().getColor(R.color.gray));
                mTiFiveMin.setTextSize(12);
                mTiFiveMin.setTextColor(getResources().getColor(R.color.gray));
                mTiTenMin.setTextSize(12);
                mTiTenMin.setTextColor(getResources().getColor(R.color.gray));
                mTiThiMin.setTextSize(12);
                mTiThiMin.setTextColor(getResources().getColor(R.color.gray));
                mTiOneHours.setTextSize(12);
                mTiOneHours.setTextColor(getResources().getColor(R.color.gray));
                mTiOneDay.setTextSize(14);
                mTiOneDay.setTextColor(getResources().getColor(R.color.balck));
            }
        } else {
            // The repeat windows, up to 8, 22–28, 47–53, 72–78 and 95 and up, sit around 0, 25,
            // 50, 75 and 100.
            if (seekProgress <= 8) {
                mChNot.setTextSize(14);
                mChNot.setTextColor(getResources().getColor(R.color.balck));
                mChDay.setTextSize(12);
                mChDay.setTextColor(getResources().getColor(R.color.gray));
                mChWeek.setTextSize(12);
                mChWeek.setTextColor(getResources().getColor(R.color.gray));
                mChMonth.setTextSize(12);
                mChMonth.setTextColor(getResources().getColor(R.color.gray));
                mChYear.setTextSize(12);
                mChYear.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress <= 28 && seekProgress >= 22) {
                mChNot.setTextSize(12);
                mChNot.setTextColor(getResources().getColor(R.color.gray));
                mChDay.setTextSize(14);
                mChDay.setTextColor(getResources().getColor(R.color.balck));
                mChWeek.setTextSize(12);
                mChWeek.setTextColor(getResources().getColor(R.color.gray));
                mChMonth.setTextSize(12);
                mChMonth.setTextColor(getResources().getColor(R.color.gray));
                mChYear.setTextSize(12);
                mChYear.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress <= 53 && seekProgress >= 47) {
                mChNot.setTextSize(12);
                mChNot.setTextColor(getResources().getColor(R.color.gray));
                mChDay.setTextSize(12);
                mChDay.setTextColor(getResources().getColor(R.color.gray));
                mChWeek.setTextSize(14);
                mChWeek.setTextColor(getResources().getColor(R.color.balck));
                mChMonth.setTextSize(12);
                mChMonth.setTextColor(getResources().getColor(R.color.gray));
                mChYear.setTextSize(12);
                mChYear.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress <= 78 && seekProgress >= 72) {
                mChNot.setTextSize(12);
                mChNot.setTextColor(getResources().getColor(R.color.gray));
                mChDay.setTextSize(12);
                mChDay.setTextColor(getResources().getColor(R.color.gray));
                mChWeek.setTextSize(12);
                mChWeek.setTextColor(getResources().getColor(R.color.gray));
                mChMonth.setTextSize(14);
                mChMonth.setTextColor(getResources().getColor(R.color.balck));
                mChYear.setTextSize(12);
                mChYear.setTextColor(getResources().getColor(R.color.gray));
            } else if (seekProgress >= 95) {
                mChNot.setTextSize(12);
                mChNot.setTextColor(getResources().getColor(R.color.gray));
                mChDay.setTextSize(12);
                mChDay.setTextColor(getResources().getColor(R.color.gray));
                mChWeek.setTextSize(12);
                mChWeek.setTextColor(getResources().getColor(R.color.gray));
                mChMonth.setTextSize(12);
                mChMonth.setTextColor(getResources().getColor(R.color.gray));
                mChYear.setTextSize(14);
                mChYear.setTextColor(getResources().getColor(R.color.balck));
            }
        }
    }

    /**
     * Month numbers with 31 and 30 days, as 1-based strings. February is in neither list, so the
     * day wheel code falls through to the leap-year test for it.
     */
    String months_big[] = { "1", "3", "5", "7" , "8" ,"10" ,"12"};
    String months_little[] = { "4", "6" , "9" , "11"};
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);

    /**
     * Rebuilds all five wheels from vC in the current mode. It runs at start and after every mode
     * switch, so a switch shows the same moment in the other calendar instead of keeping the wheel
     * positions. Hours and minutes stay clock values in both modes.
     */
    private void setAdapter() {
        int year = vC.get(Calendar.YEAR);
        int month = vC.get(Calendar.MONTH);
        int hours = vC.get(Calendar.HOUR_OF_DAY);
        int min = vC.get(Calendar.MINUTE);
        int day = vC.get(Calendar.DATE);
        mLunar = new Lunar(vC.getTime());
        // Computed in solar mode too, but it only shapes the day wheel when isLunar is set.
        lunar_month_day = Lunar.getLunarMonthDays(mLunar.getLunarYear(), mLunar.getLunarMonth());

        mHoursListView.setAdapter(new NumericWheelAdapter(START_HOURS,END_HOURS));
        // Cyclic wheels wrap, so scrolling past 23 returns to 0.
        mHoursListView.setCyclic(true);
        mHoursListView.setCurrentItem(hours - START_HOURS);
        mHoursListView.TEXT_SIZE = TXT_SIZE;

        mMinListView.setAdapter(new NumericWheelAdapter(START_MIN, END_MIN));
        mMinListView.setCyclic(true);
        mMinListView.setCurrentItem(min - START_MIN);
        mMinListView.TEXT_SIZE = TXT_SIZE;

        if(isLunar){
            mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR,"农历年"));
        }else{
            mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR,"年"));
        }
        mYearMonListView.setCyclic(true);
        // In lunar mode the year wheel is positioned from vC's lunar year, otherwise from vC's
        // year.
        if(isLunar){
            // The lunar year goes through the same 1902 offset, so it must also lie within
            // 1902–2037 to give a valid index.
            mYearMonListView.setCurrentItem(mLunar.getLunarYear() - START_YEAR);
        }else{
            mYearMonListView.setCurrentItem(year - START_YEAR);
        }
        LoggUtils.info("字体大小-------->" + TXT_SIZE);
        mYearMonListView.TEXT_SIZE = TXT_SIZE;

        if(isLunar){
            mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH,"农历月"));
            mMonthListView.setCurrentItem(mLunar.getLunarMonth() - 1);
        }else{
            mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH,"月"));
            // Calendar.MONTH is 0-based and matches the month wheel index directly. The lunar
            // month is 1-based, so it is reduced by one.
            mMonthListView.setCurrentItem(month);
        }
        mMonthListView.TEXT_SIZE = TXT_SIZE;
        mMonthListView.setCyclic(true);

        mDayListView.setCyclic(true);

        if(isLunar){
            // The lunar day wheel spans 1 to the month's length, and the 1-based lunar day becomes
            // index day − 1.
            mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day,"农历日"));
            mDayListView.setCurrentItem(mLunar.getLunarDay() - 1);
        }else{
            // Solar day counts: 31 for months in list_big, 30 for list_little, and for February 29
            // in a Gregorian leap year (divisible by 4 and not by 100, or divisible by 400),
            // otherwise 28. A year divisible by 100 but not by 400 therefore gets 28.
            if(list_big.contains(String.valueOf(month+1))){
                mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
            }else if(list_little.contains(String.valueOf(month+1))){
                mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
            }else{
                if((year%4 ==0 && year%100 !=0 ) || ( year%400 == 0)){
                    mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
                } else{
                    mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
                }
            }
            // The index is day − 1 because the adapter starts at 1.
            mDayListView.setCurrentItem(day - 1);
        }
        mDayListView.TEXT_SIZE = TXT_SIZE;
    }

    /**
     * True only when none of the six reminder boxes is checked. The check listener uses it to
     * re-check a box whose unchecking would leave none selected.
     */
    private boolean isRet() {
        boolean isRet = false;
        if (!mOntime.isChecked() && !mFive.isChecked() && !mTen.isChecked()
                && !mThity.isChecked() && !mOneHour.isChecked()
                && !mOneDay.isChecked()) {
            isRet = true;
        }
        return isRet;
    }

    /**
     * One click listener serves the buttons and both date labels, and one check listener serves
     * all six reminder boxes; both switch on view id.
     */
    private void setOnClick() {
        mSure.setOnClickListener(mListener);
        mCanlse.setOnClickListener(mListener);
        mDateNew.setOnClickListener(mListener);
        mDateLau.setOnClickListener(mListener);
        mLunarChineseChangeBtn.setOnClickListener(mListener);
        mCalendarChangeBtn.setOnClickListener(mListener);
        mOntime.setOnCheckedChangeListener(mCheckedChange);
        mFive.setOnCheckedChangeListener(mCheckedChange);
        mTen.setOnCheckedChangeListener(mCheckedChange);
        mThity.setOnCheckedChangeListener(mCheckedChange);
        mOneHour.setOnCheckedChangeListener(mCheckedChange);
        mOneDay.setOnCheckedChangeListener(mCheckedChange);
        mAllDayBtn.setOnClickListener(mListener);
    }

    /**
     * SeekBar监听
     */
    SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the thumb snaps to a stop. Reminder bands break at 10, 30, 50, 70 and 90,
            // halfway between stops 0, 20, …, 100. For example, a release at 45 falls in 30–49, so
            // the thumb moves to tixing_seekbars[2] and mBefore becomes 10.
            switch (seekBar.getId()) {
                case R.id.tixing_seekbar:
                    int seekProgress = mTixingSeekbar.getProgress();
                    if (seekProgress < 10) {
                        mTixingSeekbar.setProgress(tixing_seekbars[0]);
                        mBefore = 0;
                    } else if (seekProgress >= 10 && seekProgress < 30) {
                        mTixingSeekbar.setProgress(tixing_seekbars[1]);
                        mBefore = 5;
                    } else if (seekProgress >= 30 && seekProgress < 50) {
                        mTixingSeekbar.setProgress(tixing_seekbars[2]);
                        mBefore = 10;
                    } else if (seekProgress >= 50 && seekProgress < 70) {
                        mTixingSeekbar.setProgress(tixing_seekbars[3]);
                        mBefore = 30;
                    } else if (seekProgress >= 70 && seekProgress < 90) {
                        mTixingSeekbar.setProgress(tixing_seekbars[4]);
                        mBefore = 60;
                    } else if (seekProgress >= 90) {
                        mTixingSeekbar.setProgress(tixing_seekbars[5]);
                        mBefore = 1440;
                    }
                    // Progress is read again after the snap, so the highlight reflects the stop,
                    // not the release point.
                    int s = mTixingSeekbar.getProgress();
                    setTextSize(s, 1);
                    break;
                case R.id.chongfu_seekbar:
                    // Repeat bands break at 12, 37, 62 and 87. For example, a release at 60 falls
                    // in 37–61, so the thumb goes to chongfu_seekbars[2] and mRand becomes 7.
                    int seekProgress1 = mChongfuSeekbar.getProgress();
                    if (seekProgress1 < 12) {
                        mChongfuSeekbar.setProgress(chongfu_seekbars[0]);
                        mRand = 0;
                    } else if (seekProgress1 >= 12 && seekProgress1 < 37) {
                        mChongfuSeekbar.setProgress(chongfu_seekbars[1]);
                        mRand = 1;
                    } else if (seekProgress1 >= 37 && seekProgress1 < 62) {
                        mChongfuSeekbar.setProgress(chongfu_seekbars[2]);
                        mRand = 7;
                    } else if (seekProgress1 >= 62 && seekProgress1 < 87) {
                        mChongfuSeekbar.setProgress(chongfu_seekbars[3]);
                        mRand = 30;
                    } else if (seekProgress1 >= 87) {
                        mChongfuSeekbar.setProgress(chongfu_seekbars[4]);
                        mRand = 365;
                    }
                    int ss = mChongfuSeekbar.getProgress();
                    setTextSize(ss, 0);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // During a drag only the label highlight follows the thumb; mBefore and mRand change
            // only on release.
            int seekProgress = seekBar.getProgress();
            switch (seekBar.getId()) {
                case R.id.tixing_seekbar:
                    setTextSize(seekProgress, 1);
                    break;
                case R.id.chongfu_seekbar:
                    setTextSize(seekProgress, 0);
                    break;
            }

        }
    };

    /**
     * 多选按钮监听
     */
    private CheckBox.OnCheckedChangeListener mCheckedChange = new CheckBox.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Makes the six boxes act like radio buttons. Checking one unchecks the others and
            // sets mBefore in minutes. Each of those setChecked(false) calls re-enters this
            // listener with isChecked false, where isRet is false because the new box is checked,
            // so nothing more happens. Unchecking the only checked box leaves none, so isRet
            // re-checks it and its value stays.
            switch (buttonView.getId()) {
                case R.id.check_remaind_intime:
                    if(isChecked){
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 0;
                    }
                    if(isRet()){
                        mOntime.setChecked(true);
                        mBefore = 0;
                    }
                    break;
                case R.id.check_remaind_five:
                    if(isChecked){
                        mOntime.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 5;
                    }
                    if(isRet()){
                        mFive.setChecked(true);
                        mBefore = 5;
                    }
                    break;
                case R.id.check_remaind_ten:
                    if(isChecked){
                        mFive.setChecked(false);
                        mOntime.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 10;
                    }
                    if(isRet()){
                        mTen.setChecked(true);
                        mBefore = 10;
                    }
                    break;
                case R.id.check_remaind_thity:
                    if(isChecked){
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mOntime.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 30;
                    }
                    if(isRet()){
                        mThity.setChecked(true);
                        mBefore = 30;
                    }
                    break;
                case R.id.check_remaind_hours:
                    if(isChecked){
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOntime.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 60;
                    }
                    if(isRet()){
                        mOneHour.setChecked(true);
                        mBefore = 60;
                    }
                    break;
                case R.id.check_remaind_day:
                    if(isChecked){
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOntime.setChecked(false);
                        mBefore = 1440;
                    }
                    if(isRet()){
                        mOneDay.setChecked(true);
                        mBefore = 1440;
                    }
                    break;
            }
        }
    };

    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sure_btn:// 确定按钮
                    // Rebuilds vC from all five wheels first. The hour and minute wheels have no
                    // change listener, so this call is what carries their values into vC.
                    setListenerHandler();
                    Intent intent = new Intent();
                    // Result keys: "select_time" is the solar Calendar, "before_time" the minutes,
                    // "is_lunar" the mode, "all_day" 0 or 1, and "zhouqi" the repeat period.
                    intent.putExtra("select_time", vC);
                    intent.putExtra("before_time", mBefore);
                    intent.putExtra("is_lunar", isLunar);
                    intent.putExtra("all_day", mAllDay);
                    intent.putExtra("zhouqi", mRand);
                    // RESULT_OK is set only here. Cancel, back and an outside touch finish without
                    // setting a result.
                    setResult( RESULT_OK, intent);
                    finish();
                    break;
                case R.id.calse_btn:// 取消按钮
                    finish();
                    break;

                case R.id.is_allday:
                    // Flips between 0 and 1 and swaps the background so that it matches.
                    if (mAllDay == 0) {
                        mAllDay = 1;
                        mAllDayBtn.setBackgroundResource(R.drawable.allday_p);
                    } else {
                        mAllDay = 0;
                        mAllDayBtn.setBackgroundResource(R.drawable.allday_n);
                    }
                    break;
                // This button switches to solar mode and takes the skin's highlight background and
                // white text, while the other button is cleared. setAdapter then redraws the
                // wheels from vC.
                case R.id.lunar_chang_btn:
                    isLunar = false;
                    if(mNode != null){
                        mCalendarChangeBtn.setBackgroundResource(0);
                        mLunarChineseChangeBtn.setBackgroundResource(mNode.switchBottomBg);
                    }
                    // Text colors change even without a skin node; only the backgrounds need one.
                    mLunarChineseChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.white));
                    mCalendarChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.main_gray));
                    setAdapter();
                    break;
                // This button switches to lunar mode and gets the highlight; the wheels are
                // rebuilt from vC's lunar fields.
                case R.id.calendar_chang_btn:
                    isLunar = true;
                    if(mNode != null){
                        mCalendarChangeBtn.setBackgroundResource(mNode.switchBottomBg);
                        mLunarChineseChangeBtn.setBackgroundResource(0);
                    }
                    mCalendarChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.white));
                    mLunarChineseChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.main_gray));
                    setAdapter();
                    break;
                // Tapping the upper label selects solar mode and tapping the lower one selects
                // lunar mode. The mode buttons are not restyled here.
                case R.id.date_text:
                    isLunar = false;
                    setAdapter();
                    break;
                case R.id.date_text_lau:
                    isLunar = true;
                    setAdapter();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without a result; super is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setListener() {
        // Listeners go only on the year, month and day wheels. The year and month listeners first
        // resize the day wheel for the month now shown, then all three call setListenerHandler to
        // rebuild vC.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the wheel index, so adding START_YEAR gives the year. The month
                // index + 1 is the month number in either mode.
                int year_num = newValue + START_YEAR;
                int month_num = mMonthListView.getCurrentItem();
                int day_num = mDayListView.getCurrentItem();
                if (isLunar) {
                    // In lunar mode the day wheel is rebuilt to the length of the lunar month the
                    // wheels show.
                    lunar_month_day = Lunar.getLunarMonthDays(year_num, month_num + 1);
                    mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day, "农历日"));
                } else {
                    // Uses the same month table and leap rule as setAdapter, tested on the newly
                    // chosen year.
                    if (list_big.contains(String.valueOf((mMonthListView.getCurrentItem() + 1)))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
                    } else if (list_little.contains(String.valueOf((mMonthListView.getCurrentItem() + 1)))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
                    } else {
                        if ((year_num % 4 == 0 && year_num % 100 != 0)
                                || (year_num % 400 == 0))
                            mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
                        else
                            mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
                    }
                }
                setListenerHandler();
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The year comes from the year wheel with the same offset, and newValue is the new
                // 0-based month index.
                int year_num = mYearMonListView.getCurrentItem() + START_YEAR;
                int month_num = newValue;
                int day_num = mDayListView.getCurrentItem();
                if (isLunar) {
                    lunar_month_day = Lunar.getLunarMonthDays(year_num, month_num + 1);
                    mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day,"农历日"));
                } else {
                    // Solar lengths follow the same 31/30/February split as setAdapter.
                    if (list_big.contains(String.valueOf((month_num + 1)))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
                    } else if (list_little.contains(String.valueOf((month_num + 1)))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
                    } else {
                        if (((mYearMonListView.getCurrentItem() + START_YEAR) % 4 == 0 && (mYearMonListView
                                .getCurrentItem() + START_YEAR) % 100 != 0)
                                || ((mYearMonListView.getCurrentItem() + START_YEAR) % 400 == 0))
                            mDayListView.setAdapter(new NumericWheelAdapter(1, 29, "日"));
                        else
                            mDayListView.setAdapter(new NumericWheelAdapter(1, 28, "日"));
                    }
                }
                setListenerHandler();
            }
        };
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The day wheel's length never depends on the day, so only vC needs rebuilding.
                setListenerHandler();
            }
        };
        mYearMonListView.addChangingListener(wheelListener_year);
        mMonthListView.addChangingListener(wheelListener_month);
        mDayListView.addChangingListener(wheelListener_day);

    }

    /**
     * Turns wheel indices into a Calendar. The month index stays 0-based, as Calendar.set expects;
     * the day index gets +1; the year index gets + 1902; the hour and minute indices are the
     * values themselves.
     */
    public void setListenerHandler() {
        // 月
        int vMonth = mMonthListView.getCurrentItem();
        // 日
        int vDay = mDayListView.getCurrentItem() + 1;
        // 年
        int vYear = mYearMonListView.getCurrentItem() + START_YEAR;

        // 分
        int vMin = mMinListView.getCurrentItem();
        // 小时
        int vHour = mHoursListView.getCurrentItem();

        // A fresh getInstance each call. The set below leaves seconds and milliseconds at the
        // current clock values.
        vC = Calendar.getInstance();

        // In lunar mode the wheel values are a lunar date and are converted to a solar one. The
        // returned string is parsed as yyyyMMdd: characters 0–3 are the year, 4–5 the month and
        // 6–7 the day, so it needs at least eight digits. Its month is 1-based, hence the − 1.
        if(isLunar){
            // 农历日期转为公历
            String vCS = ChineseCalendar.sCalendarLundarToSolar(vYear, vMonth + 1, vDay);
            int vYe = Integer.parseInt(vCS.substring(0, 4));
            int vMo = Integer.parseInt(vCS.substring(4, 6));
            int vDa = Integer.parseInt(vCS.substring(6, 8));
            vC.set(vYe, vMo - 1, vDa, vHour, vMin);
        }else{
            // In solar mode the indices go straight into Calendar.set.
            vC.set(vYear, vMonth, vDay, vHour, vMin);
        }

        // The label refresh goes through mHandler, but vC is already updated synchronously, so the
        // confirm button reads the new value right after this call.
        Message msg = new Message();
        msg.obj = vC;
        msg.what = MSG_UPDATE_DATE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Stores the node for later mode switches and applies the same mode-button styling the
        // click handler uses for the current isLunar. A null node updates only the text colors.
        mNode = pNode;
        if(isLunar){
            if(mNode != null){
                mCalendarChangeBtn.setBackgroundResource(mNode.switchBottomBg);
                mLunarChineseChangeBtn.setBackgroundResource(0);
            }
            mCalendarChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.white));
            mLunarChineseChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.main_gray));
        }else{
            if(mNode != null){
                mCalendarChangeBtn.setBackgroundResource(0);
                mLunarChineseChangeBtn.setBackgroundResource(mNode.switchBottomBg);
            }
            mLunarChineseChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.white));
            mCalendarChangeBtn.setTextColor(MyCalendarChoseActivity.this.getResources().getColor(R.color.main_gray));
        }
    }
}
