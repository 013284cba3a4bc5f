/*
 * Shows a bottom panel of scroll wheels for picking a year and month, in solar or lunar form, and
 * returns the choice to the caller as a Calendar. The starting date comes from the launching
 * intent and is held in mCalendar. setAdapter rebuilds every wheel from mCalendar, and
 * setListenerHandler does the reverse, reading the wheels back into mCalendar as the first day of
 * the chosen month. The mode buttons and the confirm button read the wheels before they change
 * isLunar or return, so the flag must still describe the wheels when they are read. The day, hour
 * and minute wheels are hidden but are still sized and positioned.
 */
package com.briveno.calendar.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.adapters.NumericWheelAdapter;
import com.briveno.calendar.ui.customControl.WheelView;
import com.briveno.calendar.ui.listener.OnWheelChangedListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.ChineseCalendar;
import com.briveno.calendar.utils.Lunar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class YearMonthSelect extends BaseActivity implements SimpleSkinInterface  {
	/**
	 * Year wheel range: a wheel index maps back to a year by adding START_YEAR, so 2024 sits at
	 * index 122.
	 */
	private static final int START_YEAR = 1902, END_YEAR = 2037;
	private static final int START_MONTH = 1, END_MONTH = 12;
	private static final int START_HOURS = 0, END_HOURS = 23;
	private static final int START_MIN = 0, END_MIN = 59;
	private WheelView mYearMonListView;
	private WheelView mMonthListView;
	private WheelView mDayListView;
	private WheelView mHoursListView;
	private WheelView mMinListView;
	private Button mSure;
	private Button mCanlse;
	private TextView mMustYear;
	private LinearLayout mLunarOrCalendar;
	private Button mLunarBtn;
	private Button mCalendarBtn;
	private Lunar mLunar;
	private Calendar mCalendar;
	/**
	 * Months with 31 and 30 days, as 1-based strings. The day-wheel code checks the month index +
	 * 1 against these lists, and February, in neither list, falls through to the leap-year test.
	 */
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	private SimpleSkin.SkinNode	mNode;
	private int				TXT_SIZE = 25;
	private LinearLayout	mTimeLl;

	List<String> mHourList = new ArrayList<String>(); // --小时
	List<String> mMinList = new ArrayList<String>();// --分钟
	List<String> mYearList = new ArrayList<String>(); // 年
	List<String> mDayList = new ArrayList<String>(); // 日
	private boolean isLunar = false; // 是否显示阴历
	/**
	 * Read from the "change" extra, defaulting to true; false hides the lunar/solar switch in
	 * initView.
	 */
	private boolean isChange = true;
	/**
	 * Refreshed by setAdapter and the wheel listeners from the lunar month's length, and used as
	 * the lunar day wheel's upper bound.
	 */
	private int lunar_month_day = 30;// 阴历月的天数
	int screenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.year_month_select);
		// The resource value replaces the default 25 before any wheel's TEXT_SIZE is set.
		TXT_SIZE = getResources().getInteger(R.integer.home_calendar_time_txt);
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Order matters: initData sets mCalendar and initView finds the wheels, and setAdapter
		// needs both before it can size and position them.
		initData();
		initView();
		setAdapter();
		setListener();
		setOnCheck();
		// Registers under the key "YearMonthSelect" so skin changes arrive through onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("YearMonthSelect", this);
		// Slides the picker panel in from the bottom.
		mTimeLl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_b_up));
	}

	private void initData() {
		int i;
		for (i = 0; i < 24; i++) {
			mHourList.add(i + "");
		}
		for (i = 0; i < 60; i++) {
			mMinList.add(i + "");
		}
		int k = 1, m = 1;
		// Builds 1400 year-month labels. On i = 0 the reset runs right after m++, so the first
		// label is 1972年1月; months then climb to 12, and every twelfth step moves to the next
		// year.
		for (i = 0; i < 1400; i++) {
			m++;
			if (i % 12 == 0) {
				k++;
				m = 1;
			}
			mYearList.add(k + 1970 + "年" + m + "月");
		}

		for (i = 0; i < 31; i++) {
			mDayList.add(i + "");
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The starting date comes from the serializable "calendar" extra; if that extra or all
			// extras are absent, the current time is used.
			mCalendar = (Calendar) bundle.getSerializable("calendar");
			isChange = bundle.getBoolean("change", true);
		}
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
	}
	
	private void initView() {
		mHoursListView = (WheelView) __findViewById(R.id.hours);
		// Only year and month are offered; hours and minutes stay hidden but are still read by
		// setListenerHandler.
		mHoursListView.setVisibility(View.GONE);
		mMinListView = (WheelView) __findViewById(R.id.min);
		mMinListView.setVisibility(View.GONE);
		mYearMonListView = (WheelView) __findViewById(R.id.year);
		mMonthListView = (WheelView) __findViewById(R.id.month);
		mDayListView = (WheelView) __findViewById(R.id.day);
		mSure = (Button) __findViewById(R.id.btn_datetime_sure);
		mCanlse = (Button) __findViewById(R.id.btn_datetime_cancel);
		mMustYear = (TextView) __findViewById(R.id.date_must_year);
		mLunarOrCalendar = (LinearLayout)__findViewById(R.id.lunar_calendar_btn);
		mLunarBtn = (Button)__findViewById(R.id.lunar_btn);
		mCalendarBtn = (Button)__findViewById(R.id.calendar_btn);
		mTimeLl = (LinearLayout)__findViewById(R.id.id_time_year_ll);
		if(!isChange) {
			mLunarOrCalendar.setVisibility(View.GONE);
		}
	}

	private void setOnCheck() {
		mSure.setOnClickListener(myListener);
		mCanlse.setOnClickListener(myListener);
		mLunarBtn.setOnClickListener(myListener);
		mCalendarBtn.setOnClickListener(myListener);
	}
	
	/**
	 * Shared by the confirm, cancel and two mode buttons; cancel finishes without setting a
	 * result.
	 */
	private View.OnClickListener myListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.calendar_btn:
				// Reads the wheels in the old mode into mCalendar before the flag flips, so the
				// chosen month carries across to the solar view.
				setListenerHandler();
				isLunar = false;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundResource(0);
					mCalendarBtn.setBackgroundResource(mNode.switchBottomBg);
				}
				mCalendarBtn.setTextColor(getResources().getColor(R.color.white));
				mLunarBtn.setTextColor(getResources().getColor(R.color.main_gray));
				break;
			case R.id.lunar_btn:
				setListenerHandler();
				// From solar, show the lunar month that begins in the chosen month: the one holding its
				// last day. Confirming gives that month back.
				if (!isLunar) {
					mCalendar.set(Calendar.DATE, mCalendar.getActualMaximum(Calendar.DATE));
				}
				isLunar = true;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundResource(mNode.switchBottomBg);
					mCalendarBtn.setBackgroundResource(0);
				}
				mLunarBtn.setTextColor(getResources().getColor(R.color.white));
				mCalendarBtn.setTextColor(getResources().getColor(R.color.main_gray));
				break;
			case R.id.btn_datetime_cancel:
				finish();
				break;
			case R.id.btn_datetime_sure:
				// Writes the wheels back into mCalendar, so the result holds the first day of the
				// chosen month at the hidden wheels' hour and minute.
				setListenerHandler();
				Intent mIntent=new Intent();
				mIntent.putExtra("calendar", mCalendar);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes the picker when the touch lands above the panel, with a 10-pixel margin: with a
		// 1920-pixel screen and a 600-pixel panel, any y below 1310 finishes.
		int height = mTimeLl.getHeight();
		int curHeight = (int) event.getY();
		if(curHeight + 10 < screenHeight - height) {
			finish();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 农历/公历切换监听
	 */
	RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Same mode switch as the button handler, but without reading the wheels first, so the
			// wheels are rebuilt from mCalendar as it stands.
			if (checkedId == R.id.lunar_btn) {
				isLunar = true;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundResource(mNode.switchBottomBg);
					mCalendarBtn.setBackgroundResource(0);
				}
				mLunarBtn.setTextColor(getResources().getColor(R.color.white));
				mCalendarBtn.setTextColor(getResources().getColor(R.color.main_gray));
			} else {
				isLunar = false;
				setAdapter();
				if (mNode != null) {
					mLunarBtn.setBackgroundResource(0);
					mCalendarBtn.setBackgroundResource(mNode.switchBottomBg);
				}
				mCalendarBtn.setTextColor(getResources().getColor(R.color.white));
				mLunarBtn.setTextColor(getResources().getColor(R.color.main_gray));
			}
		}
	};

	/**
	 * 设置控件的默认日期，由传递过来的日期决定默认显示时间
	 */
	private void setAdapter() {
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int hours = mCalendar.get(Calendar.HOUR_OF_DAY);
		int min = mCalendar.get(Calendar.MINUTE);
		int day = mCalendar.get(Calendar.DATE);
		// The lunar equivalent of mCalendar supplies the lunar year, month and day shown in lunar
		// mode, and the month length for the day wheel.
		mLunar =new Lunar(mCalendar.getTime());
		lunar_month_day = Lunar.getLunarMonthDays(mLunar.getLunarYear(),
				mLunar.getLunarMonth());
		mHoursListView.setAdapter(new NumericWheelAdapter(START_HOURS,
				END_HOURS, "时"));
		mHoursListView.setCyclic(true);// 可循环滚动
		mHoursListView.setCurrentItem(hours + START_HOURS);
		mHoursListView.TEXT_SIZE = TXT_SIZE;
		mMinListView.setAdapter(new NumericWheelAdapter(START_MIN, END_MIN));
		mMinListView.setCyclic(true);// 可循环滚动
		mMinListView.setCurrentItem(min + START_MIN);
		mMinListView.TEXT_SIZE = TXT_SIZE;
		if (isLunar) {
			mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR,
					END_YEAR, "农历年"));
		} else {
			mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR,
					END_YEAR, "年"));
		}

		mYearMonListView.setCyclic(true);// 可循环滚动
		// The index is the year minus START_YEAR, e.g. 2024 gives 122. In lunar mode the lunar
		// year is used, which can differ from the solar year near the new year.
		mYearMonListView.setCurrentItem((isLunar ? mLunar.getLunarYear() : year) - START_YEAR);// 初始化时显示的数据
		mYearMonListView.TEXT_SIZE = TXT_SIZE;
		
		if (isLunar) {
			mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH,
					END_MONTH, "农历月"));
			mMonthListView.setCurrentItem(mLunar.getLunarMonth() - 1);
		} else {
			mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH,
					END_MONTH, "月"));
			// Calendar.MONTH is already 0-based, so it is used as the wheel index directly, while
			// the lunar month needs one subtracted.
			mMonthListView.setCurrentItem(month);
		}
		mMonthListView.TEXT_SIZE = TXT_SIZE;
		mMonthListView.setCyclic(true);
		mDayListView.setCyclic(true);
		// The day wheel is hidden, yet it is still sized to the month so its index stays within
		// range.
		mDayListView.setVisibility(View.GONE);
		if (isLunar) {	
			mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day,"农历日"));
			mDayListView.setCurrentItem(mLunar.getLunarDay() - 1);
		} else {
			if (list_big.contains(String.valueOf(month + 1))) {
				mDayListView.setAdapter(new NumericWheelAdapter(1, 31, "日"));
			} else if (list_little.contains(String.valueOf(month + 1))) {
				mDayListView.setAdapter(new NumericWheelAdapter(1, 30, "日"));
			} else {
				// Gregorian leap rule: 2000 and 2024 give 29 days, while 1900 and 2023 give 28.
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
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
	 * 添加监听事件
	 */
	private void setListener() {
		// 添加year监控
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel's new index plus START_YEAR is the year; month and day are taken as
				// the other wheels' current indices.
				int year_num = newValue + START_YEAR;
				int month_num = mMonthListView.getCurrentItem();
				int day_num = mDayListView.getCurrentItem();
				if (isLunar) {
					// Passes the wheel indices as they are, then reads the lunar year from the
					// first four characters of the returned string and the lunar month from the
					// next two, to size the lunar day wheel.
					String lunarStr = ChineseCalendar.sCalendarSolarToLundar(
							year_num, month_num, day_num);
					int lunarYear = Integer.parseInt(lunarStr.substring(0, 4));// 年
					int lunarMonth = Integer.parseInt(lunarStr.substring(4, 6));// 月
					lunar_month_day = Lunar.getLunarMonthDays(lunarYear, lunarMonth);
					mDayListView.setAdapter(new NumericWheelAdapter(1,lunar_month_day, "农历日"));
				} else {
					// Solar mode re-sizes the day wheel because February's length depends on the
					// newly chosen year.
					if (list_big.contains(String.valueOf(mMonthListView
							.getCurrentItem() + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 31,
								"日"));
					} else if (list_little.contains(String
							.valueOf(mMonthListView.getCurrentItem() + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 30,
								"日"));
					} else {
						if ((year_num % 4 == 0 && year_num % 100 != 0)
								|| year_num % 400 == 0) {
							mDayListView.setAdapter(new NumericWheelAdapter(1,
									29, "日"));
						} else {
							mDayListView.setAdapter(new NumericWheelAdapter(1,
									28, "日"));
						}
					}
				}
			}
		};

		// 添加month监控
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = mYearMonListView.getCurrentItem() + START_YEAR;
				// The month wheel's new index is the 0-based month, and the year is read from the
				// year wheel.
				int month_num = newValue;
				int day_num = mDayListView.getCurrentItem();
				if (isLunar) {
					String lunarStr = ChineseCalendar.sCalendarSolarToLundar(
							year_num, month_num, day_num);
					int lunarYear = Integer.parseInt(lunarStr.substring(0, 4));// 年
					int lunarMonth = Integer.parseInt(lunarStr.substring(4, 6));// 月
					lunar_month_day = Lunar.getLunarMonthDays(lunarYear,
							lunarMonth);
					mDayListView.setAdapter(new NumericWheelAdapter(1,
							lunar_month_day, "农历日"));
				} else {
					if (list_big.contains(String.valueOf(newValue + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 31,
								"日"));
					} else if (list_little.contains(String
							.valueOf(newValue + 1))) {
						mDayListView.setAdapter(new NumericWheelAdapter(1, 30,
								"日"));
					} else {
						if (((mYearMonListView.getCurrentItem() + START_YEAR)
								% 4 == 0 && (mYearMonListView
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (mYearMonListView.getCurrentItem() + START_YEAR) % 400 == 0) {
							mDayListView.setAdapter(new NumericWheelAdapter(1,
									29, "日"));
						} else {
							mDayListView.setAdapter(new NumericWheelAdapter(1,
									28, "日"));
						}
					}
				}
			}
		};
		// Does nothing; the day wheel is hidden and its value is not carried into the result.
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		// 添加change事件
		mYearMonListView.addChangingListener(wheelListener_year);
		// 添加change事件
		mMonthListView.addChangingListener(wheelListener_month);
		// 添加change事件
		mDayListView.addChangingListener(wheelListener_day);

	}

	/**
	 * Rebuilds mCalendar from the wheels, always on day 1 of the chosen month. In solar mode, year
	 * index 122 and month index 4 give 2024-05-01. In lunar mode, lunar day 1 of that lunar month
	 * is converted to solar, and the returned yyyyMMdd string is split into year, month and day.
	 */
	public void setListenerHandler() {
		int month = mMonthListView.getCurrentItem();
		int day = mDayListView.getCurrentItem() + 1;
		int year = (mYearMonListView.getCurrentItem() + START_YEAR);
		int min = mMinListView.getCurrentItem();
		int hour = mHoursListView.getCurrentItem();
		// A fresh instance replaces the previous one, so fields not set below, such as seconds,
		// come from the current time.
		mCalendar = Calendar.getInstance();
		if (isLunar) {
			String solarStr = ChineseCalendar.sCalendarLundarToSolar(year,
					month + 1, 1);
			System.out.println("农历时间：" + solarStr);
			int solarYear = Integer.parseInt(solarStr.substring(0, 4));// 年
			int solarMonth = Integer.parseInt(solarStr.substring(4, 6));// 月
			int solarDay = Integer.parseInt(solarStr.substring(6, 8));// 日
			// solarMonth is 1-based from the string, so one is subtracted for Calendar's 0-based
			// month.
			mCalendar.set(solarYear, solarMonth - 1, solarDay, hour, min);
		} else {
			mCalendar.set(year, month, 1, hour, min);
		}
	}
	
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Keeps the skin node so later mode switches can apply its highlight; the buttons are
		// reset to show solar as selected.
		mNode = pNode;
		if (mNode != null) {
			mLunarBtn.setBackgroundResource(0);
			mCalendarBtn.setBackgroundResource(mNode.switchBottomBg);
		}
		mCalendarBtn.setTextColor(getResources().getColor(R.color.white));
		mLunarBtn.setTextColor(getResources().getColor(R.color.main_gray));
	}
}
