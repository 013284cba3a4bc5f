/*
 * Shows a bottom panel of wheel views where the user picks a date in solar or lunar reckoning,
 * with or without a year, and returns the choice to the calling activity. onCreate reads the
 * launch extras, builds the views, fills every wheel from mCalendar in setAdapter, and only then
 * attaches the change listeners. Each wheel change resizes the day wheel where needed and calls
 * setListenerHandler, which rebuilds mCalendar and the lunar text from the current wheel indices.
 * All these paths share the mode flags isLunar and mIsLonlyMd, and a mode switch takes the wheel
 * positions from mCalendar again. The confirm button puts mCalendar, both flags and the lunar text
 * into the result intent.
 */
package com.briveno.calendar.ui.activitys.dobandary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.adapters.NumericWheelAdapter;
import com.briveno.calendar.ui.customControl.WheelView;
import com.briveno.calendar.ui.listener.OnWheelChangedListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.ChineseCalendar;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Implements SimpleSkinInterface so that, after onCreate registers it, onRefreshSkin can restyle
 * the lunar and solar toggle buttons.
 */
public class MonthDaySelect extends BaseActivity implements SimpleSkinInterface {

	/**
	 * The year wheel has 136 entries, from 1902 to 2037, and each index is an offset from
	 * START_YEAR. getLunarYear relies on this range because every year in it has a hundreds digit
	 * of 9 or 0.
	 */
	private static final int START_YEAR = 1902, END_YEAR = 2037;
	/**
	 * The month wheel is built from 1 to END_MONTH. START_MONTH is subtracted from the 1-based
	 * lunar month to get its wheel index.
	 */
	private static final int START_MONTH = 1, END_MONTH = 12;
	/**
	 * The hour and minute wheels are hidden, but setAdapter still fills and positions them.
	 * setListenerHandler then carries the hour and minute of the incoming calendar into the
	 * result.
	 */
	private static final int START_HOURS = 0, END_HOURS = 23;
	private static final int START_MIN = 0, END_MIN = 59;

	private WheelView mHoursListView;
	private WheelView mMinListView;
	private WheelView mYearMonListView;
	private WheelView mMonthListView;
	private WheelView mDayListView;

	private LinearLayout mLunarOrCalendar;
	private Button mLunarBtn, mCalendarBtn;

	private Button mSure;
	private Button mCanlse;
	private CheckBox mMustYear;
	private LinearLayout mTimeLl;

	private SimpleSkin.SkinNode mNode;

	private Calendar mCalendar;

	private Lunar mLunar;
	/**
	 * A month with 31 days, stored as text. Lookups pass String.valueOf of a 1-based month, and
	 * February falls in neither list, so it takes the leap-year branch.
	 */
	String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
	String months_little[] = { "4", "6", "9", "11" };
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	/**
	 * Defaults to 20 and is replaced in onCreate by an integer resource. It is copied into each
	 * wheel's TEXT_SIZE.
	 */
	private int TXT_SIZE = 20;

	/**
	 * Height of the default display in pixels, compared with touch positions in onTouchEvent.
	 */
	int screenHeight;



	List<String> mHourList = new ArrayList<String>();
	List<String> mMinList = new ArrayList<String>();
	List<String> mYearList = new ArrayList<String>();
	List<String> mDayList = new ArrayList<String>();

	/**
	 * Comes from the extra "flag_m". The value -1 hides the month-day-only checkbox.
	 */
	private int flag = 0;
	/**
	 * Comes from the extra "ori". Any non-zero value forces landscape before the layout is
	 * inflated.
	 */
	private int ori = 0;
	/**
	 * Month-day-only mode: the year wheel is hidden, solar February offers 29 days, the lunar text
	 * drops the year, and the flag is returned as "no_year".
	 */
	private boolean mIsLonlyMd = false;
	private boolean isLunar = false;
	/**
	 * Defaults to true when there are no extras. When extras exist, an absent "change" key gives
	 * false, which hides the toggle in initView.
	 */
	private boolean isChange = true;// 是否可以切换阴历

	/**
	 * Day count of the current lunar month, which is the upper bound of the lunar day wheel.
	 * setAdapter and the year and month listeners recompute it.
	 */
	private int lunar_month_day = 30;
	/**
	 * Filled by setListenerHandler in lunar mode and returned under the key "lunar".
	 */
	String mLunarStr = "";

	RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.lunar_btn) {
				isLunar = true;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundColor(mNode.topColor);
					mCalendarBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				mLunarBtn.setTextColor(getResources().getColor(R.color.white));
				mCalendarBtn.setTextColor(getResources().getColor(
						R.color.main_gray));
			} else {
				isLunar = false;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
					mCalendarBtn.setBackgroundColor(mNode.topColor);
				}
				mCalendarBtn.setTextColor(getResources().getColor(R.color.white));
				mLunarBtn.setTextColor(getResources().getColor(
						R.color.main_gray));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		screenHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();

		TXT_SIZE = getResources().getInteger(R.integer.bir_jnr_calendar_time_txt);
		// Must run before the orientation check and before initView, because it sets ori, flag,
		// isChange, isLunar and mIsLonlyMd.
		initData();
		if (ori != 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.month_day_select);
		initView();

		// setAdapter needs the wheels found by initView. Listeners are attached after it, so the
		// first positioning runs without change listeners installed.
		setAdapter();
		setListener();
		setOnCheck();

		// Registers under the key "MonthDaySelect", so skin changes reach onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("MonthDaySelect", this);
		mTimeLl.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_b_up));
	}

	/**
	 * Reads the launch extras into the mode fields and the starting calendar. With no extras, the
	 * picker starts at the current time.
	 */
	private void initData() {
		for (int i = 0; i < 24; i++) {
			mHourList.add(i + "");
		}

		for (int i = 0; i < 60; i++) {
			mMinList.add(i + "");
		}

		int year = 1, month = 1;
		for (int i = 0; i < 1400; i++) {
			++month;
			if (i % 12 == 0) {
				++year;
				month = 1;
			}
			mYearList.add((year + 1970) + "年" + (month) + "月");
		}

		for (int i = 0; i < 31; i++) {
			mDayList.add(i + "");
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The calendar passed as "calendar" seeds every wheel position through setAdapter.
			mCalendar = (Calendar) bundle.getSerializable("calendar");
			flag = bundle.getInt("flag_m", 0);
			ori = bundle.getInt("ori", 0);
			isChange = bundle.getBoolean("change", false);
			isLunar = bundle.getBoolean("is_lunar", false);
			mIsLonlyMd = bundle.getBoolean("is_no_year", false);
		} else {
			mCalendar = Calendar.getInstance();
		}
	}

	private void initView() {

		mHoursListView = (WheelView) __findViewById(R.id.hours);
		mHoursListView.setVisibility(View.GONE);

		mMinListView = (WheelView) __findViewById(R.id.min);
		mMinListView.setVisibility(View.GONE);

		mYearMonListView = (WheelView) __findViewById(R.id.year);

		mMonthListView = (WheelView) __findViewById(R.id.month);

		mDayListView = (WheelView) __findViewById(R.id.day);

		mSure = (Button) __findViewById(R.id.btn_datetime_sure);
		mCanlse = (Button) __findViewById(R.id.btn_datetime_cancel);
		mMustYear = (CheckBox) __findViewById(R.id.date_must_year);

		mTimeLl = (LinearLayout) __findViewById(R.id.id_time_select_ll);

		// Hides only the checkbox. The year wheel stays visible unless mIsLonlyMd is set.
		if (flag == -1)
			mMustYear.setVisibility(View.GONE);

		mLunarOrCalendar = (LinearLayout) __findViewById(R.id.lunar_calendar_btn);
		mLunarBtn = (Button) __findViewById(R.id.lunar_btn);
		mCalendarBtn = (Button) __findViewById(R.id.calendar_btn);
		if (isChange == false) {
			mLunarOrCalendar.setVisibility(View.GONE);
		}
		// setChecked runs before setOnCheck attaches myChange, so this starting state does not
		// trigger the listener.
		if (mIsLonlyMd) {
			mMustYear.setChecked(true);
			mYearMonListView.setVisibility(View.GONE);
		}
	}

	private void setOnCheck() {
		mSure.setOnClickListener(myListener);
		mCanlse.setOnClickListener(myListener);
		mMustYear.setOnCheckedChangeListener(myChange);
		mCalendarBtn.setOnClickListener(myListener);
		mLunarBtn.setOnClickListener(myListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The panel sits at the bottom, so any touch higher than its top edge, with a 10-pixel
		// margin, closes the screen without a result. Example: screen 1920 and panel 600 means a
		// touch with y below 1310 finishes.
		final int height = mTimeLl.getHeight();
		int curHeight = (int) event.getY();
		if (curHeight+10 < (screenHeight-height)) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Rebuilds and repositions every wheel from mCalendar in the current mode, so switching mode
	 * keeps the same date and shows it in the other calendar.
	 */
	private void setAdapter() {
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, which is why the solar month index is used as-is and the list
		// lookups add 1.
		int month = mCalendar.get(Calendar.MONTH);
		int hours = mCalendar.get(Calendar.HOUR_OF_DAY);
		int min = mCalendar.get(Calendar.MINUTE);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Converts mCalendar to its lunar year, month and day. The lunar month length bounds the
		// lunar day wheel.
		mLunar = new Lunar(mCalendar.getTime());
		lunar_month_day = Lunar.getLunarMonthDays(mLunar.getLunarYear(), mLunar.getLunarMonth());
		System.out.println("为空："+(mHoursListView==null));
		mHoursListView.setAdapter(new NumericWheelAdapter(START_HOURS,
				END_HOURS, "时"));
		mHoursListView.setCyclic(true);
		mHoursListView.setCurrentItem(hours - START_HOURS);
		mHoursListView.TEXT_SIZE = TXT_SIZE;

		mMinListView.setAdapter(new NumericWheelAdapter(START_MIN, END_MIN));
		mMinListView.setCyclic(true);
		mMinListView.setCurrentItem(min - START_MIN);
		mMinListView.TEXT_SIZE = TXT_SIZE;
		if (isLunar) {
			mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR,
					END_YEAR, "农历年"));
		} else {
			mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR,
					END_YEAR, "年"));
		}
		mYearMonListView.setCyclic(true);
		// The year wheel index is the offset from START_YEAR; 2024 lands on index 122. In lunar
		// mode it holds the lunar year, as the month and day wheels do.
		mYearMonListView.setCurrentItem((isLunar ? mLunar.getLunarYear() : year) - START_YEAR);
		mYearMonListView.TEXT_SIZE = TXT_SIZE;
		// Lunar month 1 maps to index 0. For solar dates the 0-based Calendar.MONTH is already the
		// index, for example March (2) lands on index 2.
		if (isLunar) {
			mMonthListView.setAdapter(new NumericWheelAdapter(1, END_MONTH,
					"农历月"));
			mMonthListView
					.setCurrentItem(mLunar.getLunarMonth() - START_MONTH);
		} else {
			mMonthListView.setAdapter(new NumericWheelAdapter(1, END_MONTH,
					"月"));
			mMonthListView.setCurrentItem(month);
		}

		mMonthListView.TEXT_SIZE = TXT_SIZE;
		mMonthListView.setCyclic(true);

		mDayListView.setCyclic(true);
		if (isLunar) {
			mDayListView.setAdapter(new NumericWheelAdapter(1,
					lunar_month_day, "农历日"));
			mDayListView.setCurrentItem(mLunar.getLunarDay() - 1);
		} else {
			// month + 1 turns the 0-based month into the 1-based text in the lists. For example,
			// index 3 gives "4", a 30-day month.
			if (list_big.contains(String.valueOf(month + 1))) {
				mDayListView.setAdapter(new NumericWheelAdapter(1, 31, "日"));
			} else if (list_little.contains(String.valueOf(month + 1))) {
				mDayListView.setAdapter(new NumericWheelAdapter(1, 30, "日"));
			} else {
				// Gregorian leap rule: 2000 gives 29 days, 1900 gives 28.
				// With the year hidden, February offers 29 days as in the listeners.
				if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0) || mIsLonlyMd) {
					mDayListView.setAdapter(new NumericWheelAdapter(1, 29, "日"));
				} else {
					mDayListView.setAdapter(new NumericWheelAdapter(1, 28, "日"));
				}
			}
			// Day 1 sits at index 0. The value is not clamped, so the wheel's own handling decides
			// what happens when the day exceeds the new range.
			mDayListView.setCurrentItem(day - 1);
		}
		mDayListView.TEXT_SIZE = TXT_SIZE;
	}

	/**
	 * Resizes the day wheel when the year or month changes, then recomputes mCalendar. All three
	 * wheels end in setListenerHandler, so the result always follows the wheels.
	 */
	private void setListener() {
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index becomes a year: index 98 is 2000, which gives a 29-day February,
				// and index 1 is 1903, which gives 28.
				int year_num = newValue + START_YEAR;
				// 获取初始的月份数字
				int month_num = mMonthListView.getCurrentItem();
				// 获取初始的日期数字
				int day_num = mDayListView.getCurrentItem();
				// In lunar mode the wheels already hold the lunar year and month (0-based), which
				// pick the day count of the lunar month.
				if (isLunar) {
					lunar_month_day = Lunar.getLunarMonthDays(year_num, month_num + 1);
					mDayListView.setAdapter(new NumericWheelAdapter(1,
							lunar_month_day, "农历日"));
				} else {
					if (list_big.contains(String
							.valueOf(mMonthListView.getCurrentItem() + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 31,
								"日"));
					} else if (list_little.contains(String
							.valueOf(mMonthListView.getCurrentItem() + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 30,
								"日"));
					} else {
						// A checked month-day box counts as leap, matching setAdapter, so 29
						// February stays reachable without a year.
						if (((year_num % 4 == 0) && (year_num % 100 != 0))
								|| (mMustYear.isChecked())
								|| (year_num % 400 == 0)) {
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
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The year is read from the year wheel even while it is hidden in month-day-only
				// mode.
				int year_num = mYearMonListView.getCurrentItem() + START_YEAR;
				// 获取初始的月份数字
				int month_num = newValue;
				// 获取初始的日期数字
				int day_num = mDayListView.getCurrentItem();
				if (isLunar) {
					// The month index is 0-based, so +1 gives the lunar month number the day-count
					// lookup expects.
					lunar_month_day = Lunar.getLunarMonthDays(year_num, month_num + 1);
					mDayListView.setAdapter(new NumericWheelAdapter(1,
							lunar_month_day, "农历日"));
				} else {
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 31,
								"日"));
					} else if (list_little
							.contains(String.valueOf(month_num + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 30,
								"日"));
					} else {
						if (((mYearMonListView.getCurrentItem() + START_YEAR) % 4 == 0
								&& (mYearMonListView.getCurrentItem() + START_YEAR) % 100 != 0)
								|| ((mYearMonListView.getCurrentItem()
										+ START_YEAR) % 400 == 0)
								|| (mMustYear.isChecked())) {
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
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setListenerHandler();
			}
		};
		// Attached only after the first setAdapter. Later calls to setAdapter from mode switches
		// run with these listeners in place.
		mYearMonListView.addChangingListener(wheelListener_year);
		mMonthListView.addChangingListener(wheelListener_month);
		mDayListView.addChangingListener(wheelListener_day);
	}

	/**
	 * Writes a year as one Chinese digit per decimal place, followed by the year character.
	 * Example: 1984 splits into 1, 9, 8 and 4 and gives 一九八四年.
	 */
	private String getLunarYear(int i) {
		int mInt = i / 1000;
		int xInt = (i - (mInt * 1000)) / 100;
		int yInt = (i - (mInt * 1000) - (xInt * 100)) / 10;
		int zInt = (i - (mInt * 1000) - (xInt * 100) - (yInt * 10)) / 1;
		String mString = "";
		String xString = "";
		String yString = "";
		String zString = "";

		// 千位
		switch (mInt) {
		case 1:
			mString = "一";
			break;
		case 2:
			mString = "二";
			break;
		}

		// 百位
		switch (xInt) {
		// Only 0 and 9 are handled for the hundreds place, which covers every year from START_YEAR
		// to END_YEAR. Any other digit adds nothing.
		case 0:
			xString = "零";
			break;
		case 9:
			xString = "九";
			break;
		}

		// 十位
		switch (yInt) {
		case 0:
			yString = "零";
			break;
		case 1:
			yString = "一";
			break;
		case 2:
			yString = "二";
			break;
		case 3:
			yString = "三";
			break;
		case 4:
			yString = "四";
			break;
		case 5:
			yString = "五";
			break;
		case 6:
			yString = "六";
			break;
		case 7:
			yString = "七";
			break;
		case 8:
			yString = "八";
			break;
		case 9:
			yString = "九";
			break;
		}

		// 个位
		switch (zInt) {
		case 0:
			zString = "零";
			break;
		case 1:
			zString = "一";
			break;
		case 2:
			zString = "二";
			break;
		case 3:
			zString = "三";
			break;
		case 4:
			zString = "四";
			break;
		case 5:
			zString = "五";
			break;
		case 6:
			zString = "六";
			break;
		case 7:
			zString = "七";
			break;
		case 8:
			zString = "八";
			break;
		case 9:
			zString = "九";
			break;
		}

		final String result = mString + xString + yString + zString + "年";

		return result;
	}

	private CompoundButton.OnCheckedChangeListener myChange = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking hides the year wheel and rebuilds the wheels so that solar February gets 29
			// days. Unchecking only shows the year again and leaves the day range until the next
			// wheel change.
			if (isChecked) {
				mYearMonListView.setVisibility(View.GONE);
				mIsLonlyMd = true;
				setAdapter();
			} else {
				mYearMonListView.setVisibility(View.VISIBLE);
				mIsLonlyMd = false;
			}
		}
	};

	private View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both toggle buttons set the mode and then call setAdapter, which moves the wheels to
			// the same moment in the other calendar. A background resource of 0 clears the
			// unselected button.
			switch (v.getId()) {
			case R.id.calendar_btn:
				isLunar = false;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundResource(0);
					mCalendarBtn.setBackgroundResource(mNode.switchBottomBg);
				}
				mCalendarBtn.setTextColor(getResources().getColor(
						R.color.white));
				mLunarBtn.setTextColor(getResources().getColor(
						R.color.main_gray));
				break;

			case R.id.lunar_btn:
				isLunar = true;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundResource(mNode.switchBottomBg);
					mCalendarBtn.setBackgroundResource(0);
				}
				mLunarBtn.setTextColor(getResources()
						.getColor(R.color.white));
				mCalendarBtn.setTextColor(getResources().getColor(
						R.color.main_gray));

				break;

			case R.id.btn_datetime_cancel:
				// Finishes without calling setResult, so the caller receives the platform's
				// cancelled result code.
				finish();
				break;
			case R.id.btn_datetime_sure:
				    // Recomputes mCalendar and mLunarStr first, so the result matches the wheels
				    // even when no wheel moved since the last mode switch.
				    setListenerHandler();

					Intent sureIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("select_time", mCalendar);
					bundle.putBoolean("no_year", mIsLonlyMd);
					bundle.putBoolean("is_lunar", isLunar);
					bundle.putString("lunar", mLunarStr);
					sureIntent.putExtras(bundle);
					setResult(Activity.RESULT_OK, sureIntent);
					finish();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Turns the current wheel indices into mCalendar and, in lunar mode, mLunarStr.
	 * Calendar.getInstance() starts from now, and set() changes only the fields it is given, so
	 * seconds and milliseconds come from the current time.
	 */
	public void setListenerHandler() {
		int month = mMonthListView.getCurrentItem();
		int day = mDayListView.getCurrentItem();
		int year = mYearMonListView.getCurrentItem() + START_YEAR;
		int min = mMinListView.getCurrentItem();
		int hour = mHoursListView.getCurrentItem();

		mCalendar = Calendar.getInstance();
		if (isLunar) {
			// The wheel indices are 0-based; the conversion takes month 1-12 and day 1-30. In
			// month-day-only lunar mode the hidden year wheel's year gives the solar date.
			String date = ChineseCalendar.sCalendarLundarToSolar(year, month + 1,
					day + 1);
			// The converted date is read as fixed-width digits: the year in the first four
			// characters, the month in the next two, and the day in the next two.
			int y = Integer.parseInt(date.substring(0, 4));
			int m = Integer.parseInt(date.substring(4, 6));
			int d = Integer.parseInt(date.substring(6, 8));
			// The parsed month is 1-based, while Calendar months start at 0.
			mCalendar.set(y, m - 1, d, hour, min);
			// MONTH2 and LUNAR_DATE are indexed by the raw 0-based wheel positions.
			mLunarStr = (mIsLonlyMd ? "" : getLunarYear(year))
					+ Utils.MONTH2[month]
					+ Utils.LUNAR_DATE[day];

		} else {
			// Wheel indices are 0-based, so the month index matches Calendar.MONTH directly while
			// the day index needs +1. Index 0 on both wheels gives January 1. With the year hidden,
			// 29 February is set in the leap year 2000 so that it stays 29 February.
			mCalendar.set(mIsLonlyMd && month == 1 && day == 28 ? 2000 : year, month, day + 1, hour, min);

		}

	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode node) {
		mNode = node;
		if (isLunar) {
			if (mNode != null) {
				mLunarBtn.setBackgroundResource(mNode.switchBottomBg);
				mCalendarBtn.setBackgroundResource(0);
			}
			mLunarBtn.setTextColor(getResources().getColor(
					R.color.white));
			mCalendarBtn.setTextColor(getResources().getColor(
					R.color.main_gray));

		} else {
			if (mNode != null) {
				mLunarBtn.setBackgroundResource(0);
				mCalendarBtn.setBackgroundResource(mNode.switchBottomBg);
			}
			mCalendarBtn.setTextColor(getResources().getColor(
					R.color.white));
			mLunarBtn.setTextColor(getResources().getColor(
					R.color.main_gray));
		}
	}
}
