/*
 * Shows a landscape picker of wheel controls that edits a Calendar passed in the "calendar" extra,
 * showing either the year, month and day wheels (flag 0) or the hour and minute wheels (any other
 * flag). onCreate runs initData, initView, setAdapter, setListener and setOnClick in that order,
 * because the wheels must exist and hold their starting values before listeners are attached.
 * Moving the year or month wheel rebuilds the day wheel's range for that month, and every
 * date-wheel change rebuilds mCalendar from all five wheels through setListenerHandler. Confirming
 * returns that Calendar under "select_time", with the caller's "position", as an OK result.
 */
package com.briveno.calendar.ui.activitys.cloudstored;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.adapters.MyCalendarAdapter;
import com.briveno.calendar.ui.adapters.NumericWheelAdapter;
import com.briveno.calendar.ui.customControl.WheelView;
import com.briveno.calendar.ui.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SyllTimeSelectActivity extends BaseActivity {
    private WheelView mHoursListView;
    private WheelView mMinListView;
    private WheelView mYearMonListView;
    private WheelView mMonthListView;
    private WheelView mDayListView;
    private TextView mTitle;

    private Button mSure;
    private Button mCanlse;

    
    
    private MyCalendarAdapter mMyHours;
    private MyCalendarAdapter mMyMin;
    private MyCalendarAdapter mMyYearMon;
    private MyCalendarAdapter mMyDate;
    private Calendar mCalendar;

    
    /**
     * Month numbers as 1-based strings; months in the first list have 31 days and those in the
     * second 30, and a month in neither list (February) goes to the leap-year check.
     */
    String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
    String months_little[] = { "4", "6", "9", "11" };

    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);
    
    /**
     * Overwritten in onCreate from the new_calendar_time_chose_txt resource before any wheel reads
     * it.
     */
    private int TXT_SIZE =23;
    
    /**
     * The year wheel spans 1902 to 2037, so its item index is the year minus START_YEAR; for
     * example 2024 sits at index 122.
     */
    private static final int START_YEAR  = 1902;
    private static final int START_MONTH = 1;
    private static final int START_HOURS = 0;
    private static final int START_MIN   = 0;
    
    private static final int END_YEAR    = 2037;
    private static final int END_MONTH   = 12; 
    private static final int END_HOURS   = 23;
    private static final int END_MIN     = 59;
    
    List<String> mHourList = new ArrayList<String>();
    List<String> mMinList = new ArrayList<String>();
    List<String> mYearList = new ArrayList<String>();
    List<String> mDayList = new ArrayList<String>();
    
    /**
     * Message code used by setListenerHandler to hand the rebuilt Calendar to mHandler.
     */
    private static final int MSG_UPDATE_DATE = 2000;
    /**
     * 0 selects date mode and any other value time mode; position is only echoed back in the
     * result.
     */
    private int mFlag = 0;
    private int position = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.setContentView(R.layout.syll_time_select);
        TXT_SIZE = getResources().getInteger(R.integer.new_calendar_time_chose_txt);
        initData();
        initView();
        setAdapter();
        setListener();
        setOnClick();
    }
    

    private void initData(){
    	int i;
        for (i = 0; i < 24; i++) {
        	mHourList.add(i + ""); 
		}
        for (i = 0; i < 60; i++) {
        	mMinList.add(i + ""); 
		}
        int years = 1;
        int month = 1;
        // Builds 1400 year-month labels; the month resets to 1 and the year advances whenever i is
        // a multiple of 12, so i = 0 gives year 1972, month 1.
        for (i = 0; i < 1400; i++) {
        	month++;
        	if ((i%12) == 0) {
        		years++;
        		month = 1;
        	}
        	mYearList.add(String.valueOf(years+1970)+"年"+month
        					+"月"); 
		}
        for (i = 0; i < 31; i++) {
        	mDayList.add(i + ""); 
		}
        // Without extras the picker starts from the current time and flag stays 0, so date mode is
        // shown; with extras, a "calendar" Calendar must be present because setAdapter reads it
        // without a null check.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();  
        if (bundle != null) {
        	mCalendar = (Calendar) bundle.getSerializable("calendar");
        	mFlag = bundle.getInt("flag",0);
        	position = bundle.getInt("position");
        }else {
        	mCalendar = Calendar.getInstance();  
		}
    }
    private void initView() {
    	mHoursListView = (WheelView)__findViewById(R.id.hours);
    	mMinListView   = (WheelView)__findViewById(R.id.min);
    	mYearMonListView = (WheelView)__findViewById(R.id.year);
    	mMonthListView = (WheelView)__findViewById(R.id.month);
    	mDayListView = (WheelView)__findViewById(R.id.day);
        mTitle = (TextView)__findViewById(R.id.text_title);
    	// Hidden wheels keep their values and setListenerHandler still reads all five, so in time
    	// mode the date comes from the incoming Calendar unchanged, and in date mode the hour and
    	// minute do.
    	if (mFlag == 0) {
    		mHoursListView.setVisibility(View.GONE);
    		mMinListView.setVisibility(View.GONE);
    		mTitle.setText("日期选择");  
		}else {
			mTitle.setText("时间选择");
			mYearMonListView.setVisibility(View.GONE);
			mMonthListView.setVisibility(View.GONE);
			mDayListView.setVisibility(View.GONE);
		}
        mSure = (Button) __findViewById(R.id.btn_datetime_sure);
        mCanlse = (Button) __findViewById(R.id.btn_datetime_cancel);
    }
    
    private void setAdapter(){
        // Calendar.MONTH is 0-based, which matches the month wheel's item index because its
        // adapter starts at 1; the day wheel also starts at 1, hence day - 1 below.
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int hours = mCalendar.get(Calendar.HOUR_OF_DAY);
        int min = mCalendar.get(Calendar.MINUTE);
        int day = mCalendar.get(Calendar.DATE);
        
        mHoursListView.setAdapter(new NumericWheelAdapter(START_HOURS,END_HOURS));
        mHoursListView.setCyclic(true);
        mHoursListView.setCurrentItem(hours + START_HOURS);
        mHoursListView.TEXT_SIZE = TXT_SIZE;
        
        mMinListView.setAdapter(new NumericWheelAdapter(START_MIN, END_MIN));
        mMinListView.setCyclic(true);
        mMinListView.setCurrentItem(min +START_MIN);
        mMinListView.TEXT_SIZE = TXT_SIZE;
        
        
        mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR,"年"));
        mYearMonListView.setCyclic(true);
        mYearMonListView.setCurrentItem(year - START_YEAR);
        mYearMonListView.TEXT_SIZE = TXT_SIZE;

        mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH,"月"));
        mMonthListView.setCurrentItem(month);
        mMonthListView.TEXT_SIZE = TXT_SIZE;
        
        mMonthListView.setCyclic(true);
        mDayListView.setCyclic(true);

        // Sizes the day wheel for the starting month: for example month index 1 in 2024 gives "2",
        // which is in neither list, and 2024 is divisible by 4 but not by 100, so the wheel gets
        // 29 days.
        if (list_big.contains(String.valueOf(month + 1))) {
            mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
        } else {
            // 闰年  
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
            else
                mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
        }
        mDayListView.setCurrentItem(day - 1);
        mDayListView.TEXT_SIZE = TXT_SIZE;
    }
    
    private void setOnClick(){
    	mSure.setOnClickListener(mListener);
    	mCanlse.setOnClickListener(mListener);
    }
    
    private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Confirm rebuilds mCalendar from the wheels before packing it, so the result matches
			// the wheels even when none was moved; cancel finishes without setting a result.
			switch (v.getId()) {
			case R.id.btn_datetime_sure:
				setListenerHandler();
                Intent intent = new Intent();  
                intent.putExtra("select_time", mCalendar);  
                intent.putExtra("position", position);  
                setResult(RESULT_OK, intent);  
	            SyllTimeSelectActivity.this.finish(); 
				break;
			case R.id.btn_datetime_cancel:
				SyllTimeSelectActivity.this.finish();
			break;
			default:
				break;
			}
		}
	};

    //滑动监听handler
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are queued, so this assignment runs after setListenerHandler has returned,
			// storing the Calendar it built.
			switch (msg.what) {
				case MSG_UPDATE_DATE:
					mCalendar = (Calendar)msg.obj;
	                break;
			}
		}
    };
    
    
	//返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on Back and still passes the event on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Uses newValue for the year and the month wheel's current item for the month, then
            // resizes the day wheel with the same rule as setAdapter.
            int year_num = newValue + START_YEAR;
            // 判断大小月及是否闰年,用来确定"日"的数据
            int month_num = mMonthListView.getCurrentItem();
            int day_num = mDayListView.getCurrentItem();
            
            if (list_big.contains(String.valueOf(mMonthListView.getCurrentItem() + 1))) {
                mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
            } else if (list_little.contains(String.valueOf(mMonthListView.getCurrentItem() + 1))) {
                mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
            } else {
                if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0)){
                    mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
                }
                else {
                    mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
                }
            }
            setListenerHandler();           
        }

    };

    private OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
              // Mirrors the year listener with the roles swapped: the month comes from newValue
              // and the year from the year wheel, so moving into or out of February, or between
              // 30- and 31-day months, resizes the day wheel.
              int year_num = mYearMonListView.getCurrentItem() + START_YEAR;
              // 判断大小月及是否闰年,用来确定"日"的数据
              int month_num = newValue;
              int day_num = mDayListView.getCurrentItem();
              
              if (list_big.contains(String.valueOf(month_num + 1))) {
                  mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
              } else if (list_little.contains(String.valueOf(month_num + 1))) {
                  mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
              } else {
                  if ((((mYearMonListView.getCurrentItem() + START_YEAR) % 4 == 0) && ((mYearMonListView.getCurrentItem() + START_YEAR) % 100 != 0)) || ((mYearMonListView.getCurrentItem() + START_YEAR) % 400 == 0)){
                      mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
                  }
                  else {
                      mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
                  }
              }              
              setListenerHandler();           
          }
    };

    /**
     * Day changes need no resizing, only a rebuild of mCalendar.
     */
    private OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            //monitor date change
            setListenerHandler();
        }

    };

	/**
	 * Converts each wheel index back to a value: the month index is already 0-based, the day adds
	 * 1, the year adds START_YEAR, and hour and minute equal their indexes since both wheels start
	 * at 0. For example indexes 122, 1 and 28 give 29 February 2024.
	 */
	public void setListenerHandler(){
        int month = mMonthListView.getCurrentItem();
        int day = mDayListView.getCurrentItem() + 1;
        int year = mYearMonListView.getCurrentItem() + START_YEAR;
        int min = mMinListView.getCurrentItem();
        int hour = mHoursListView.getCurrentItem();
        // A fresh instance keeps the current seconds and milliseconds, because set(year, month,
        // day, hour, min) does not touch those fields.
        mCalendar = Calendar.getInstance();
		mCalendar.set(year,month,day,hour,min);
		
        Message msg = new Message();
        msg.obj = mCalendar;
        msg.what = MSG_UPDATE_DATE;
		mHandler.sendMessage(msg);	
		
	}
    /**
     * Only the three date wheels get change listeners; hour and minute changes are picked up when
     * confirm calls setListenerHandler.
     */
    private void setListener() {
    	mYearMonListView.addChangingListener(wheelListener_year);
    	mMonthListView.addChangingListener(wheelListener_month);
    	mDayListView.addChangingListener(wheelListener_day);
    }
}
