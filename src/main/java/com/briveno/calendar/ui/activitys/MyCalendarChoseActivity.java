/*
 * Shows a panel, animated up from the bottom, where the user picks a date and time on wheel
 * controls in solar or lunar mode. The same panel sets a reminder offset, a repeat interval and an
 * all-day flag, and the activity returns all of them as result extras. onCreate reads the incoming
 * extras into fields, binds views, places seekbars and wheels from that state and wires listeners,
 * in an order the later steps depend on. Each year, month or day wheel change resizes the day
 * range if needed, then calls setListenerHandler. That rebuilds the shared Calendar vC and posts
 * it to mHandler, which rewrites the two date labels.
 */
package com.briveno.calendar.UI.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.ChineseCalendar;
import com.briveno.calendar.Tools.Lunar;
import com.briveno.calendar.UI.DialogCalendar.NumericWheelAdapter;
import com.briveno.calendar.UI.DialogCalendar.OnWheelChangedListener;
import com.briveno.calendar.UI.DialogCalendar.WheelView;
import com.briveno.calendar.UI.adapters.MyCalendarAdapter;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MyCalendarChoseActivity extends BaseActivity implements
        SimpleSkinInterface {
    /**
     * Bounds of the year wheel; wheel index i maps to year START_YEAR + i, so index 0 is 1901 and
     * the last index is 134.
     */
    private static final int START_YEAR = 1901, END_YEAR = 2035;
    private static final int START_MONTH = 1, END_MONTH = 12;
    private static final int START_HOURS = 0, END_HOURS = 23;
    private static final int START_MIN = 0, END_MIN = 59;

    /**
     * The only message code mHandler handles; every other what value is ignored.
     */
    private static final int MSG_UPDATE_DATE = 2000;
    /**
     * Month numbers as strings with 31 days (big) and 30 days (little); a month in neither list is
     * February and gets its length from the leap-year rule.
     */
    String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
    String months_little[] = { "4", "6", "9", "11" };

    /**
     * List views over the arrays so the day-count code can test membership with
     * contains(String.valueOf(month)).
     */
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);

    private WheelView mHoursListView, mMinListView, mYearMonListView,
            mMonthListView, mDayListView;

    /**
     * Default text size for the wheels; onCreate overwrites it from an integer resource before
     * setAdapter copies it into each wheel.
     */
    private int TXT_SIZE = 23;

    private CheckBox mOntime, mFive, mTen, mThity, mOneHour, mOneDay;
    private TextView mTiOntime, mTiFiveMin, mTiTenMin, mTiThiMin, mTiOneHours,
            mTiOneDay, mChNot, mChDay, mChWeek, mChMonth, mChYear,mAllDayTxt;
    private SeekBar mTixingSeekbar, mChongfuSeekbar;
    private LinearLayout mTixingLayout, mChongfuLayout;

    private Button mSure, mCanlse, mLunarChineseChangeBtn,
            mCalendarChangeBtn,mAllDayBtn;

    private TextView mDateNew, mDateLau;// 显示日期

    /**
     * The Calendar being edited: filled from the "calendar" extra or the current time, then
     * replaced on every wheel change and on confirm, and returned as "select_time".
     */
    private Calendar vC;

    private SimpleSkin.SkinNode mNode;

    private Lunar mLunar;

    Lunar vLunar;

    private RelativeLayout mMainLayout;

    private int screenHeight;

    List<String> mHourList = new ArrayList<String>();

    List<String> mMinList = new ArrayList<String>();

    List<String> mYearList = new ArrayList<String>();

    List<String> mDayList = new ArrayList<String>();

    /**
     * Current reminder value (0, 5, 10, 30, 60 or 24*60), repeat value (0, 1, 7, 30 or 365) and
     * all-day flag (0 or 1); they start from the extras and go back out in the result.
     */
    private int mBefore = 0, mRand = 0,mAllDay = 0;// 分别是获取的提醒参数和重复参数

    /**
     * Selects lunar or solar mode for wheel labels, day-count rules, label layout and the
     * lunar-to-solar conversion in setListenerHandler.
     */
    private boolean isLunar = false;

    /**
     * Day count of the lunar month now on the wheels; it becomes the upper bound of the day wheel
     * in lunar mode.
     */
    private int lunar_month_day = 30;

    private boolean isChange = true;
    /**
     * Read from the "flages" extra; any value above zero hides the reminder, repeat and all-day
     * controls in setView.
     */
    private int flags = 0;

    private MyCalendarAdapter mMyDate, mMyHours, mMyMin, mMyYearMon;

    /**
     * Built on the thread that constructs the activity, so handleMessage runs on that thread's
     * looper. sendMessage from a wheel callback therefore defers the label update until the
     * current event finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_DATE:
                    // Adopts the posted Calendar as vC, so the labels and a later confirm both see
                    // the same value.
                    vC = (Calendar) msg.obj;

                    // The lunar date is computed from the new solar instant each time, not kept in
                    // step with the wheels.
                    vLunar = new Lunar(vC.getTime());

                    int iYear = vLunar.getLunarYear();

                    // Lunar text is year, separator, month string, separator, day string;
                    // substring(5) below drops a four-digit year plus its one-character suffix,
                    // leaving only month and day.
                    String vDay = iYear + "年"
                            + vLunar.getLunarMonthString() + "月"
                            + vLunar.getLunarDayString();

                    int vY = vC.get(Calendar.YEAR);
                    int vM = vC.get(Calendar.MONTH) + 1;
                    int vD = vC.get(Calendar.DAY_OF_MONTH);
                    // Month and day are zero-padded to two digits, giving a fixed layout of four
                    // year digits, suffix, two month digits, suffix, two day digits, suffix. The
                    // substring(5) below depends on that layout.
                    String vDate = vY + "年" + (vM < 10 ? "0" + vM : vM) + "月"
                            + (vD < 10 ? "0" + vD : vD) + "日";

                    // The main label shows the full date in the active calendar; the secondary
                    // label shows only month and day of the other one.
                    if (isLunar) {
                        mDateNew.setText(vDay);
                        mDateLau.setText(vDate.substring(5, vDate.length()));
                    } else {
                        mDateNew.setText(vDate);
                        mDateLau.setText(vDay.substring(5, vDay.length()));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_calender_dialog);

        // Must run before setAdapter, which copies TXT_SIZE into every wheel.
        TXT_SIZE = getResources().getInteger(R.integer.new_calendar_time_chose_txt);
        // Full display height; onTouchEvent compares touch positions against it to detect taps
        // above the panel.
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();

        // initData sets vC, the mode, the option values and the seekbar position arrays. Every
        // step below reads them, so it has to run first.
        initData();

        // initView must precede setView, setAdapter and setOnClick, all of which dereference the
        // view fields it fills.
        initView();

        setView();

        setAdapter();

        setListener();

        setOnClick();

        // Called last so the labels reflect vC and isLunar as loaded from the extras.
        setText();

        // Registers this activity as a skin listener under its class name; onRefreshSkin receives
        // the skin node that colours the mode switch buttons.
        SimpleSkin.getInstance().addListenerEx("MyCalendarChoseActivity", this);

        mMainLayout.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_up));
    }

    private void initData() {
        for (int i = 0; i < 24; i++) {
            mHourList.add("" + i);
        }

        for (int i = 0; i < 60; i++) {
            mMinList.add("" + i);
        }

        int mm = 1;
        int vYears = 1;
        for (int i = 0; i < 1400; i++) {
            mm++;
            if (i % 12 == 0) {
                vYears = vYears + 1;
                mm = 1;
            }
            mYearList.add(((vYears + 1970) + "年" + mm + "月"));
        }

        for (int i = 0; i < 31; i++) {
            mDayList.add("" + i);
        }

        // Without extras every option keeps its field default and vC falls back to the current
        // time.
        Intent vIntent = getIntent();
        Bundle vB = vIntent.getExtras();
        if (vB != null) {
            // Expects a serialized Calendar under "calendar"; setAdapter and setText read vC
            // directly, so this extra has to be present whenever a bundle is passed.
            vC = (Calendar) vB.getSerializable("calendar");
            // Incoming keys differ from outgoing ones ("is_lunar_new" in, "is_lunar" out;
            // "zhouqi_val" in, "zhouqi" out), so callers must use the names read here.
            isLunar = vB.getBoolean("is_lunar_new", false);
            mRand = vB.getInt("zhouqi_val", 0);
            mBefore = vB.getInt("before", 0);
            mAllDay = vB.getInt("is_all_day", 0);
            flags = vB.getInt("flages", 0);
        } else {
            vC = Calendar.getInstance();
        }
        // Seekbar progress positions for each option, indexed in the order used by setView and the
        // seekbar listener: five repeat positions and six reminder positions.
        chongfu_seekbars = getResources().getIntArray(R.array.chongfu_seekbar);
        tixing_seekbars = getResources().getIntArray(R.array.tixing_seekbar);

    }

    /**
     * Writes the initial labels from vC. In lunar mode the main label carries the lunar year,
     * month and day and the secondary label the solar month and day; in solar mode the main label
     * carries the full solar date and the secondary label the lunar month and day.
     */
    private void setText() {
        Lunar vLunar = new Lunar(vC.getTime());

        String vDay = vLunar.getLunarMonthString() + "月"
                + vLunar.getLunarDayString();

        int vY = vC.get(Calendar.YEAR);
        int vM = vC.get(Calendar.MONTH) + 1;
        int vD = vC.get(Calendar.DAY_OF_MONTH);
        String vDate = vY + "年" + (vM < 10 ? "0" + vM : vM) + "月"
                + (vD < 10 ? "0" + vD : vD) + "日";
        if (isLunar) {
            mDateNew.setText(vLunar.getLunarYear() + "年" + vDay);
            // Drops the four-digit year and its suffix, leaving the zero-padded solar month and
            // day.
            mDateLau.setText(vDate.substring(5, vDate.length()));
        } else {
            mDateNew.setText(vDate);
            mDateLau.setText(vDay);
        }
    }

    /**
     * Filled by initData from array resources; they must exist before setView or the seekbar
     * listener index into them.
     */
    private int[] chongfu_seekbars, tixing_seekbars;

    private void initView() {
        mDateNew = (TextView) findViewById(R.id.date_text);
        mDateLau = (TextView) findViewById(R.id.date_text_lau);

        mHoursListView = (WheelView) findViewById(R.id.hours_list);
        mMinListView = (WheelView) findViewById(R.id.min_list);

        mYearMonListView = (WheelView) findViewById(R.id.year_list);
        mMonthListView = (WheelView) findViewById(R.id.month_list);
        mDayListView = (WheelView) findViewById(R.id.date_list);

        mOntime = (CheckBox) findViewById(R.id.check_remaind_intime);
        // Checked by default; the checkbox listener attaches later in setOnClick, so this does not
        // fire it.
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

        mTixingSeekbar = (SeekBar) __findViewById(R.id.tixing_seekbar);
        // Both seekbars share one listener that tells them apart by view id.
        mTixingSeekbar.setOnSeekBarChangeListener(listener);

        mTiOntime = (TextView) __findViewById(R.id.tixing_ontime);
        // Starting highlight: the first label of each seekbar group is larger and in the darker
        // colour, the rest smaller and grey, matching setTextSize for progress near zero.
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

        mChongfuSeekbar = (SeekBar) __findViewById(R.id.chongfu_seekbar);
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
     * Closes the activity on touches above the panel. The panel's top is taken as screenHeight
     * minus its height, so a touch whose y is more than 10 pixels above that line calls finish.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = mMainLayout.getHeight();
        int curHeight = (int) event.getY();
        // Example: with screenHeight 1000 and a panel 600 high the cut-off is y < 390; a touch at
        // y = 395 stays open.
        if (curHeight + 10 < (screenHeight - height)) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the all-day button image from mAllDay, then moves both seekbars to the stored
     * positions. Values outside the listed cases leave a seekbar at its layout default.
     */
    private void setView() {
    	if(mAllDay == 0){
    		mAllDayBtn.setBackgroundResource(R.drawable.allday_n);
    	}else{
    		mAllDayBtn.setBackgroundResource(R.drawable.allday_p);
    	}
    	
        // Repeat value to position index: 0→0, 1→1, 7→2, 30→3, 365→4.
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
            default:
                break;
        }
        // Reminder value to position index: 0→0, 5→1, 10→2, 30→3, 60→4, 1440→5; 1440 is the 24*60
        // that the checkbox listener uses.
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
            default:
                break;
        }
        
        // This hides the option controls only; mBefore, mRand and mAllDay are still returned on
        // confirm with their loaded values.
        if(flags > 0){
        	mTixingLayout.setVisibility(View.GONE);
        	mChongfuLayout.setVisibility(View.GONE);
        	mAllDayBtn.setVisibility(View.GONE);
        	mAllDayTxt.setVisibility(View.GONE);
        }
    }

    SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
        // When the user releases a seekbar, its raw progress snaps to the nearest stored position,
        // the matching value is saved and the label highlight is updated. setProgress here also
        // fires onProgressChanged, so the highlight is applied twice.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.tixing_seekbar:
                    int seekProgress = mTixingSeekbar.getProgress();
                    // Reminder buckets: below 10 → 0, 10–29 → 5, 30–49 → 10, 50–69 → 30, 70–89 →
                    // 60, 90 and up → 1440. Example: releasing at 45 stores 10 and moves to
                    // tixing_seekbars[2].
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
                    // The snapped progress, not the released one, picks the highlighted label.
                    int s = mTixingSeekbar.getProgress();
                    setTextSize(s, 1);
                    break;
                case R.id.chongfu_seekbar:
                    int seekProgress1 = mChongfuSeekbar.getProgress();
                    // Repeat buckets: below 12 → 0, 12–36 → 1, 37–61 → 7, 62–86 → 30, 87 and up →
                    // 365. Example: releasing at 70 stores 30 and moves to chongfu_seekbars[3].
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
                default:
                    break;
            }
        }

        // Intentionally empty; snapping happens only on release.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Updates only the highlight while dragging; mBefore and mRand change only in
        // onStopTrackingTouch.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            int seekProgress = seekBar.getProgress();
            switch (seekBar.getId()) {
                case R.id.tixing_seekbar:
                    setTextSize(seekProgress, 1);
                    break;
                case R.id.chongfu_seekbar:
                    setTextSize(seekProgress, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Enlarges and darkens one label and shrinks and greys the rest. pF == 1 selects the reminder
     * group and any other value the repeat group. A progress outside every listed window changes
     * nothing, so the previous highlight stays.
     */
    private void setTextSize(int seekProgress, int pF) {
        if (pF == 1) {
            // Reminder windows: 0–4 first label, 17–22 second, 37–42 third, 57–62 fourth, 77–82
            // fifth, 95 and up sixth. Example: progress 50 matches none and leaves the labels as
            // they were.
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
            // Repeat windows: up to 8 first label, 22–28 second, 47–53 third, 72–78 fourth, 95 and
            // up fifth.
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
     * Rebuilds all five wheel adapters from vC and isLunar and positions each wheel on vC. The
     * date-label clicks and mode buttons call it again after flipping isLunar, so the wheels
     * switch calendar while keeping the same instant.
     */
    private void setAdapter() {

        int year = vC.get(Calendar.YEAR);
        int month = vC.get(Calendar.MONTH);
        int hours = vC.get(Calendar.HOUR_OF_DAY);
        int min = vC.get(Calendar.MINUTE);
        int day = vC.get(Calendar.DAY_OF_MONTH);

        // Stored in mLunar so the lunar year, month and day below all come from the same
        // conversion of vC.
        mLunar = new Lunar(vC.getTime());

        // Day count of vC's lunar month, used as the day wheel's upper bound in lunar mode.
        lunar_month_day = Lunar.getLunarMonthDays(mLunar.getLunarYear(),
                mLunar.getLunarMonth());

        /* 小时列表 */

        mHoursListView.setAdapter(new NumericWheelAdapter(START_HOURS,
                END_HOURS));
        mHoursListView.setCyclic(true);
        // The hour wheel starts at 0, so the index equals HOUR_OF_DAY; the minute wheel below
        // works the same way.
        mHoursListView.setCurrentItem(hours - START_HOURS);
        mHoursListView.TEXT_SIZE = TXT_SIZE;

        /* 分钟列表 */
        mMinListView.setAdapter(new NumericWheelAdapter(START_MIN, END_MIN));
        mMinListView.setCyclic(true);
        mMinListView.setCurrentItem(min - START_MIN);
        mMinListView.TEXT_SIZE = TXT_SIZE;

        /* 年月日列表 */

        if (isLunar) {
            // The same year range is used in both modes; only the suffix text changes.
            mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR,
                    END_YEAR, "农历年"));
        } else {
            mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR,
                    END_YEAR, "年"));
        }

        mYearMonListView.setCyclic(true);

        // In lunar mode the year wheel is positioned on the lunar year of vC; otherwise it uses
        // vC's solar year.
        if (isLunar) {
            mYearMonListView.setCurrentItem(mLunar.getLunarYear() - START_YEAR);
        } else {
            mYearMonListView.setCurrentItem(year - START_YEAR);
        }
        
        System.out.println("字体大小-------->" + TXT_SIZE);
        mYearMonListView.TEXT_SIZE = TXT_SIZE;

        // The month wheel runs 1..12 in both modes. Lunar mode positions it at lunar month minus
        // 1; solar mode passes Calendar.MONTH directly, which is already 0-based and so equals the
        // wheel index.
        if (isLunar) {
            mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH,
                    END_MONTH, "农历月"));
            mMonthListView.setCurrentItem(mLunar.getLunarMonth() - START_MONTH);
        } else {
            mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH,
                    END_MONTH, "月"));
            mMonthListView.setCurrentItem(month);
        }

        mMonthListView.TEXT_SIZE = TXT_SIZE;

        mMonthListView.setCyclic(true);
        mDayListView.setCyclic(true);
        // Lunar days run 1..lunar_month_day and solar days 1..28–31, so the wheel index is always
        // day minus 1.
        if (isLunar) {
            mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day,
                    "农历日"));
            mDayListView.setCurrentItem(mLunar.getLunarDay() - 1);
        } else {

            // Month + 1 converts the 0-based Calendar month to the 1-based numbers in list_big and
            // list_little.
            if (list_big.contains(String.valueOf((month + 1)))) {
                mDayListView.setAdapter(new NumericWheelAdapter(1, 31, "日"));
            } else if (list_little.contains(String.valueOf(month + 1))) {
                mDayListView.setAdapter(new NumericWheelAdapter(1, 30, "日"));
            } else {
                // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400. A year
                // divisible by 100 but not 400 gets 28 days in February.
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    mDayListView.setAdapter(new NumericWheelAdapter(1, 29, "日"));
                } else {
                    mDayListView.setAdapter(new NumericWheelAdapter(1, 28, "日"));
                }
            }
            mDayListView.setCurrentItem(day - 1);
        }
        mDayListView.TEXT_SIZE = TXT_SIZE;

    }

    /**
     * Makes the six reminder checkboxes act as a single-choice group that can't be emptied.
     * Checking one unchecks the others; unchecking the only checked box re-checks it. The nested
     * setChecked calls re-enter this listener, and those calls see a box still checked, so they
     * don't loop.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.check_remaind_intime:
                    // The setChecked(false) calls below re-enter this listener with isChecked
                    // false, but isRet is false because this box is already checked, so they only
                    // clear.
                    if (isChecked) {
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 0;
                    }
                    // True only when the user has just unchecked the last checked box; re-checking
                    // it restores the reminder value.
                    if (isRet() == true) {
                        mOntime.setChecked(true);
                        mBefore = 0;
                    }
                    break;
                case R.id.check_remaind_five:
                    if (isChecked) {
                        mOntime.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 5;
                    }
                    if (isRet() == true) {
                        mFive.setChecked(true);
                        mBefore = 5;
                    }
                    break;
                case R.id.check_remaind_ten:
                    if (isChecked) {
                        mFive.setChecked(false);
                        mOntime.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 10;
                    }
                    if (isRet() == true) {
                        mTen.setChecked(true);
                        mBefore = 10;
                    }
                    break;
                case R.id.check_remaind_thity:
                    if (isChecked) {
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mOntime.setChecked(false);
                        mOneHour.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 30;
                    }
                    if (isRet() == true) {
                        mThity.setChecked(true);
                        mBefore = 30;
                    }
                    break;
                case R.id.check_remaind_hours:
                    if (isChecked) {
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOntime.setChecked(false);
                        mOneDay.setChecked(false);
                        mBefore = 60;
                    }
                    if (isRet() == true) {
                        mOneHour.setChecked(true);
                        mBefore = 60;
                    }
                    break;
                case R.id.check_remaind_day:
                    if (isChecked) {
                        mFive.setChecked(false);
                        mTen.setChecked(false);
                        mThity.setChecked(false);
                        mOneHour.setChecked(false);
                        mOntime.setChecked(false);
                        // 24 * 60 equals the 1440 that setView and the seekbar map to the sixth
                        // reminder position.
                        mBefore = 24 * 60;
                    }
                    if (isRet() == true) {
                        mOneDay.setChecked(true);
                        mBefore = 24 * 60;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True when none of the six reminder checkboxes is checked.
     */
    private boolean isRet() {
        boolean isRet = false;
        if (!mOntime.isChecked() && !mFive.isChecked() && !mTen.isChecked()
                && !mThity.isChecked() && !mOneHour.isChecked()
                && !mOneDay.isChecked()) {
            isRet = true;
        } else {
            isRet = false;
        }

        return isRet;
    }

    /**
     * Both date labels, both mode buttons, confirm, cancel and the all-day button share mListener,
     * which branches on view id.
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
     * The back key finishes the activity without setting a result, like the cancel button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Attaches change listeners to the year, month and day wheels. Year and month changes rebuild
     * the day adapter for the new month length before recomputing vC; day changes only recompute.
     */
    private void setListener() {
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Converts the new wheel index to a year, e.g. index 100 → 2001.
                int year_num = newValue + START_YEAR;
                int month_num = mMonthListView.getCurrentItem();
                int day_num = mDayListView.getCurrentItem();
                if (isLunar) {
                    // The wheels already hold a lunar year and a 0-based lunar month. The day
                    // wheel is rebuilt with that lunar month's length.
                    int vYear = year_num;
                    int vMonth = month_num + 1;
                    lunar_month_day = Lunar.getLunarMonthDays(vYear, vMonth);
                    mDayListView
                            .setAdapter(new NumericWheelAdapter(1,
                                    lunar_month_day, "农历日"));
                } else {
                    // The month is read from the month wheel, since only the year changed; the
                    // leap test uses the new year_num.
                    if (list_big.contains(String
                            .valueOf(mMonthListView.getCurrentItem() + 1))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 31,
                                "日"));
                    } else if (list_little.contains(String
                            .valueOf(mMonthListView.getCurrentItem() + 1))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 30,
                                "日"));
                    } else {
                        if ((year_num % 4 == 0 && year_num % 100 != 0)
                                || (year_num % 400 == 0)) {
                            mDayListView.setAdapter(new NumericWheelAdapter(1,
                                    29, "日"));
                        } else {
                            mDayListView.setAdapter(new NumericWheelAdapter(1,
                                    28, "日"));
                        }
                    }
                }
                // Called after the day adapter is rebuilt so vC is computed against the new day
                // range.
                setListenerHandler();
            }
        };

        // Month wheel counterpart of the year listener: newValue is the 0-based month index, and
        // the year comes from the year wheel.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = mYearMonListView.getCurrentItem() + START_YEAR;
                int month_num = newValue;
                int day_num = mDayListView.getCurrentItem();
                if (isLunar) {
                    int vYear = year_num;
                    int vMonth = month_num + 1;
                    lunar_month_day = Lunar.getLunarMonthDays(vYear, vMonth);
                    mDayListView
                            .setAdapter(new NumericWheelAdapter(1,
                                    lunar_month_day, "农历日"));

                } else {
                    if (list_big.contains(String.valueOf(month_num + 1))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 31,
                                "日"));
                    } else if (list_little.contains(String
                            .valueOf(month_num + 1))) {
                        mDayListView.setAdapter(new NumericWheelAdapter(1, 30,
                                "日"));
                    } else {
                        // Same leap rule as setAdapter, with the year taken from the year wheel.
                        if (((mYearMonListView.getCurrentItem() + START_YEAR) % 4 == 0 && (mYearMonListView
                                .getCurrentItem() + START_YEAR) % 100 != 0)
                                || ((mYearMonListView.getCurrentItem() + START_YEAR) % 400 == 0)) {
                            mDayListView.setAdapter(new NumericWheelAdapter(1,
                                    29, "日"));
                        } else {
                            mDayListView.setAdapter(new NumericWheelAdapter(1,
                                    28, "日"));
                        }
                    }
                }
                setListenerHandler();
            }
        };

        // A day change alters no ranges, so only vC and the labels need recomputing.
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setListenerHandler();
            }
        };

        mYearMonListView.addChangingListener(wheelListener_year);
        mMonthListView.addChangingListener(wheelListener_month);
        mDayListView.addChangingListener(wheelListener_day);
    }

    /**
     * Reads all five wheels, builds a fresh Calendar into vC and posts it to mHandler. In lunar
     * mode the wheels hold a lunar date that is first converted to solar.
     */
    public void setListenerHandler() {

        // Month stays 0-based for Calendar.set; the day wheel index gets +1 because its adapter
        // starts at 1.
        int vMonth = mMonthListView.getCurrentItem();
        int vDay = mDayListView.getCurrentItem() + 1;
        int vYear = mYearMonListView.getCurrentItem() + START_YEAR;
        int vMin = mMinListView.getCurrentItem();
        int vHour = mHoursListView.getCurrentItem();

        // A fresh instance starts at the current time; the five-argument set below replaces year
        // through minute, and seconds and milliseconds keep their current-time values.
        vC = Calendar.getInstance();
        if(isLunar){
        	// The conversion is expected to return a string whose first eight characters are four
        	// year digits, two month digits and two day digits, parsed below.
        	String vCS = ChineseCalendar.sCalendarLundarToSolar(vYear, vMonth+1,vDay);
            int vYe = Integer.parseInt(vCS.substring(0, 4));
            int vMo = Integer.parseInt(vCS.substring(4, 6));
            int vDa = Integer.parseInt(vCS.substring(6, 8));
            // The parsed month is 1-based, so 1 is subtracted for Calendar.set.
            vC.set(vYe, vMo-1, vDa, vHour, vMin);
        }else{
        	vC.set(vYear, vMonth, vDay, vHour, vMin);
        }

        Message msg = new Message();
        msg.obj = vC;
        msg.what = MSG_UPDATE_DATE;

        // Label updates run later on the handler's thread, but vC is already assigned here, so a
        // confirm right after this call sees the new value.
        mHandler.sendMessage(msg);

    }

    /**
     * Applies the skin node to the two mode buttons: the button for the active mode gets the
     * node's switch background and white text, the other none and grey text. The click handler
     * repeats the same pairing when the user switches mode.
     */
    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mNode = pNode;
        // In lunar mode calendar_chang_btn is the highlighted one; in solar mode lunar_chang_btn
        // is.
        if (isLunar) {
            if (mNode != null) {
                mCalendarChangeBtn.setBackgroundResource(mNode.switchBottomBg);
                mLunarChineseChangeBtn.setBackgroundResource(0);
            }
            mCalendarChangeBtn.setTextColor(getResources().getColor(
                    R.color.white));
            mLunarChineseChangeBtn.setTextColor(getResources().getColor(
                    R.color.main_gray));
        } else {
            if (mNode != null) {
                mCalendarChangeBtn.setBackgroundResource(0);
                mLunarChineseChangeBtn.setBackgroundResource(mNode.switchBottomBg);
            }
            mLunarChineseChangeBtn.setTextColor(getResources().getColor(
                    R.color.white));
            mCalendarChangeBtn.setTextColor(getResources().getColor(
                    R.color.main_gray));
        }

    }

    /**
     * Handles every button and label click, branching on view id. Only confirm sets a result;
     * cancel just finishes.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sure_btn:
                    // Recomputes vC from the current wheels, so the result matches what is shown
                    // even if no wheel change fired since the adapters were set.
                    setListenerHandler();
                    Intent sureIntent = new Intent();
                    // The returned Calendar is always solar; is_lunar only records which mode the
                    // user picked in.
                    sureIntent.putExtra("select_time", vC);
                    sureIntent.putExtra("before_time", mBefore);
                    sureIntent.putExtra("is_lunar", isLunar);
                    sureIntent.putExtra("all_day", mAllDay);
                    sureIntent.putExtra("zhouqi", mRand);
                    setResult(RESULT_OK, sureIntent);
                    finish();
                    break;
                case R.id.calse_btn:
                    finish();
                    break;
                // Tapping the secondary label switches to lunar mode and rebuilds the wheels from
                // vC; the mode buttons are not restyled here.
                case R.id.date_text_lau:
                    isLunar = true;
                    setAdapter();
                    break;
                // Tapping the main label switches back to solar mode the same way.
                case R.id.date_text:
                    isLunar = false;
                    setAdapter();
                    break;
                // Selects lunar mode, restyles both buttons as onRefreshSkin does, then rebuilds
                // the wheels. The skin background is applied only once a node has arrived.
                case R.id.calendar_chang_btn:
                    isLunar = true;

                    if (mNode != null) {
                        mCalendarChangeBtn
                                .setBackgroundResource(mNode.switchBottomBg);
                        mLunarChineseChangeBtn.setBackgroundResource(0);
                    }
                    mCalendarChangeBtn.setTextColor(getResources().getColor(
                            R.color.white));
                    mLunarChineseChangeBtn.setTextColor(getResources()
                            .getColor(R.color.main_gray));
                    setAdapter();
                    break;
                // Selects solar mode with the mirror-image styling.
                case R.id.lunar_chang_btn:
                    isLunar = false;

                    if (mNode != null) {
                        mCalendarChangeBtn.setBackgroundResource(0);
                        mLunarChineseChangeBtn
                                .setBackgroundResource(mNode.switchBottomBg);
                    }
                    mLunarChineseChangeBtn.setTextColor(getResources()
                            .getColor(R.color.white));
                    mCalendarChangeBtn.setTextColor(getResources().getColor(
                            R.color.main_gray));
                    setAdapter();
                    break;
                // Toggles mAllDay between 0 and 1 and swaps the button image to match, as setView
                // does at start.
                case R.id.is_allday:
                	if(mAllDay == 0){
                		mAllDay = 1;
                		mAllDayBtn.setBackgroundResource(R.drawable.allday_p);
                	}else{
                		mAllDay = 0;
                		mAllDayBtn.setBackgroundResource(R.drawable.allday_n);
                	}
                	break;
                default:
                    break;
            }
        }
    };

}
