/*
 * Shows a panel of wheel pickers for choosing a date in either the solar or the lunar calendar,
 * starting from a Calendar passed by the caller, and returns the choice as the activity result.
 * onCreate reads the extras in initData, then setAdapter builds the wheels from vC. The year and
 * month wheel listeners rebuild the day wheel whenever the month length can change. On confirm,
 * setListenerHandler reads the wheel indexes back into a fresh Calendar, converting a lunar date
 * to solar first, and that Calendar is sent back with the mode flags. The adapters, listeners and
 * result all share isLunar and mIsLonlyMd, and switching mode rebuilds every wheel from vC.
 */
package com.briveno.calendar.UI.activitys;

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
import com.briveno.calendar.Tools.ChineseCalendar;
import com.briveno.calendar.Tools.Lunar;
import com.briveno.calendar.UI.DialogCalendar.NumericWheelAdapter;
import com.briveno.calendar.UI.DialogCalendar.OnWheelChangedListener;
import com.briveno.calendar.UI.DialogCalendar.WheelView;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 描述：日期选择界面
 */
public class MonthDaySelect extends BaseActivity implements SimpleSkinInterface{
	
	/**
	 * The year wheel spans 1901 to 2035 inclusive, which is 135 entries. A wheel index is the year
	 * minus START_YEAR, so 2024 sits at index 123.
	 */
	private final static int START_YEAR = 1901; //开始年份
    
    private final static int END_YEAR = 2035; //结束年份
    
    private final static int START_MONTH = 1; //开始月份
    
    private final static int END_MONTH = 12; //结束月份
    
    private final static int START_HOURS = 0 ; //开始小时
    
    private final static int END_HOURS = 23 ;//结束小时
    
    private final static int START_MIN = 0 ;//开始分钟
    
    private final static int END_MIN = 59 ;//结束分钟
    
    private SimpleSkin.SkinNode mNode;
    /**
     * Month numbers as strings, matched against String.valueOf(monthIndex + 1). Months in this
     * list get 31 days and months_little get 30. February is the only month in neither list.
     */
    String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    String[] months_little = { "4", "6", "9", "11" };
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);
    //私有变量
    private WheelView mDayListView;
    
    private WheelView mMonthListView;
    
    private WheelView mYearMonListView;
    
    private WheelView mMinListView;
    
    private WheelView mHoursListView;
    
    private Button mSure;
    
    private Button mCanlse;
    
    private CheckBox mMustYear;
    
    private Button mLunarBtn,mCalendarBtn;
    
    private LinearLayout mTimeLl ,mLunarOrCalendar;
    
    /**
     * The default is replaced in onCreate by the bir_jnr_calendar_time_txt integer resource before
     * any wheel is built.
     */
    private int TXT_SIZE = 20; 
    
    List<String> 
    mHourList = new ArrayList<String>(),
    mMinList = new ArrayList<String>(),
    mYearList = new ArrayList<String>(),
    mDayList = new ArrayList<String>();
    
    /**
     * Compared in onTouchEvent with the panel height to detect touches above the panel.
     */
    int screenHeight;
    
    /**
     * Holds the caller's date (or now) and seeds every wheel in setAdapter. setListenerHandler
     * replaces it with the selected date, which the confirm button returns.
     */
    private Calendar vC;
    
    private Lunar mLunar;
    
    //标志位，为-1时隐藏年份选择框
	private int flag = 0 ;
    
	private int ori = 0 ;//初始屏幕的方向，默认为竖屏，不为0表示横屏
	
	/**
	 * True when the date is picked without a year. The year wheel is then hidden and February
	 * always offers 29 days. myChange keeps this equal to the mMustYear checkbox.
	 */
	private boolean mIsLonlyMd = false;
	
	private boolean isLunar = false;
	
	private boolean isChange = true;//显示农历历显示状态 true为显示  ，false为隐藏
	
	/**
	 * Day count of the lunar month shown. setAdapter and both wheel listeners refresh it before
	 * rebuilding the lunar day wheel.
	 */
	private int lunar_month_day = 30;//一个月最多的天数
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();//获取屏幕的高度
        TXT_SIZE = this.getResources().getInteger(R.integer.bir_jnr_calendar_time_txt);
        initData();
        // Applied after initData because ori only arrives through the extras.
        if(ori!=0) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.month_day_select);
        
        initView();
        
        // Order matters here: setAdapter needs the views from initView and the date read in
        // initData.
        setAdapter();
        setListener();
        // The checkbox listener is attached only here. initView may already have checked
        // mMustYear, and that initial check never runs myChange; mIsLonlyMd is already true in
        // that case.
        setOnCheck();
        SimpleSkin.getInstance().addListenerEx(
				this.getClass().getSimpleName(), this);
        mTimeLl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_up));
    }

    //初始化数据
    private void initData() {
        for(int i = 0; i < 24; i++) {
            mHourList.add(""+i);
        }
        for(int j = 0; j < 60; j++) {
            mMinList.add(""+j);
        }
    	int vYears = 1;
    	int vMonth = 1;
        // Each step advances the month, and every twelfth step (k = 0, 12, 24, ...) moves to the
        // next year and resets to month 1. Entries therefore run 1972年1月 to 1972年12月, then
        // 1973年1月, and so on; the 1400th entry is 2088年8月.
        for(int k = 0; k < 1400; k++) {
        	vMonth++;
        	if(k % 12 == 0) {
        		vYears++;
        		vMonth = 1;
        	}
            mYearList.add(vYears+1970 + "年" + vMonth + "月");
        }
        for(int z = 0; z < 31; z++) {
            mDayList.add(""+z);
        }
        
        Intent vIntent = getIntent();
        Bundle vB = vIntent.getExtras();
        // With no extras at all, the picker opens on the current date and the lunar/solar switch
        // stays visible, because isChange keeps its field default of true. With extras, each
        // missing key falls back to its getInt/getBoolean default, which hides the switch unless
        // "change" is true.
        if(vB != null) {
        	// Any extras bundle is expected to carry a Calendar under "calendar", because
        	// setAdapter reads its fields.
        	vC = (Calendar)vB.getSerializable("calendar");
    		flag = vB.getInt("flag_m", 0);
    		ori = vB.getInt("ori",0);
    		isChange = vB.getBoolean("change",false);
    		isLunar = vB.getBoolean("is_lunar",false);
    		mIsLonlyMd = vB.getBoolean("is_no_year",false);
        } else {
        	vC = Calendar.getInstance();
        }
    }
    
    private void initView() {
        mHoursListView = (WheelView)__findViewById(R.id.hours);
        mHoursListView.setVisibility(View.GONE);
        mMinListView = (WheelView)__findViewById(R.id.min);
        mMinListView.setVisibility(View.GONE);
        mYearMonListView = (WheelView)__findViewById(R.id.year);
        mMonthListView = (WheelView)__findViewById(R.id.month);
        mDayListView = (WheelView)__findViewById(R.id.day);
        mSure = (Button)__findViewById(R.id.btn_datetime_sure);
        mCanlse = (Button)__findViewById(R.id.btn_datetime_cancel);
        mMustYear = (CheckBox)__findViewById(R.id.date_must_year);
        mTimeLl = (LinearLayout)__findViewById(R.id.id_time_select_ll);
        // A "flag_m" value of -1 hides the no-year checkbox, so the user cannot drop the year.
        if(flag == -1) {
        	mMustYear.setVisibility(View.GONE);
        }
        
        mLunarOrCalendar = (LinearLayout)__findViewById(R.id.lunar_calendar_btn);
        mLunarBtn = (Button)__findViewById(R.id.lunar_btn);
        mCalendarBtn = (Button)__findViewById(R.id.calendar_btn);
        if(!isChange){
        	mLunarOrCalendar.setVisibility(View.GONE);
        }
        
        // Opening in no-year mode checks the box and hides the year wheel. The wheel still holds a
        // year, and setListenerHandler uses it to place February 29.
        if(mIsLonlyMd) {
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
        // Treats screenHeight - height as the panel's top edge, and ends the activity when a touch
        // lands more than 10 pixels above it. With screenHeight 1920 and height 600, y = 1300
        // gives 1310 < 1320 and finishes, while y = 1315 gives 1325 and does not. An Activity only
        // receives touches that no view handled.
        int height = mTimeLl.getHeight();
        int curHeight = (int) event.getY();
        int xx = curHeight+10;
        int yy = screenHeight - height;
        if( xx < yy) {
            this.finish();
        }
        return super.onTouchEvent(event);
    }
    
    private void setAdapter() {
        // Wheels are always seeded from vC. Calling this again on a mode switch therefore resets
        // every wheel to that date instead of keeping the current wheel positions.
        int year = vC.get(Calendar.YEAR);
        int month = vC.get(Calendar.MONTH);            //Calendar可以拿到当前的年月日
        int hours = vC.get(Calendar.HOUR_OF_DAY);
        int min = vC.get(Calendar.MINUTE);
        int day = vC.get(Calendar.DAY_OF_MONTH);
        mLunar = new Lunar(vC.getTime());
        lunar_month_day = Lunar.getLunarMonthDays(mLunar.getLunarYear(), mLunar.getLunarMonth());
        System.out.println("为空："+(mHoursListView == null));
        
        // The hour and minute wheels stay hidden but are still set from vC, so the time of day
        // passed in carries through to the result.
        mHoursListView.setAdapter(new NumericWheelAdapter(START_HOURS, END_HOURS,"时"));
        mHoursListView.setCyclic(true);
        mHoursListView.setCurrentItem(hours + START_HOURS);
        mHoursListView.TEXT_SIZE = TXT_SIZE;
        mMinListView.setAdapter(new NumericWheelAdapter(START_MIN, END_MIN));
        mMinListView.setCyclic(true);
        mMinListView.setCurrentItem(min + START_MIN);
        mMinListView.TEXT_SIZE = TXT_SIZE;
        if(isLunar){
        	mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR,"农历年"));
        }else{
        	mYearMonListView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR,"年"));
        }
        
        //可以转动的
        mYearMonListView.setCyclic(true);
        // In lunar mode the year wheel starts at vC's lunar year.
        mYearMonListView.setCurrentItem((isLunar ? mLunar.getLunarYear() : year) - START_YEAR);
        mYearMonListView.TEXT_SIZE = TXT_SIZE;
        
        if(isLunar){
        	mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH,"农历月"));
        	// The lunar month is 1-based and needs -1, while Calendar.MONTH is already 0-based and
        	// matches the wheel index. For example, March is index 2 in both cases.
        	mMonthListView.setCurrentItem(mLunar.getLunarMonth()-1);
        }else{
        	mMonthListView.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH,"月"));
        	mMonthListView.setCurrentItem(month);
        }
        mMonthListView.TEXT_SIZE = TXT_SIZE;
        mMonthListView.setCyclic(true);
        mDayListView.setCyclic(true);
        if(isLunar){
        	mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day,"农历日"));
        	mDayListView.setCurrentItem(mLunar.getLunarDay()-1);
        }else{
	        // Solar day counts: 31 days for list_big months and 30 for list_little months.
	        // February gets 29 days in a leap year (2000, 2024) or in no-year mode, and 28
	        // otherwise (1900, 2023).
	        if (list_big.contains(String.valueOf(month + 1))) {
	            mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
	        } else if (list_little.contains(String.valueOf(month + 1))) {
	            mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
	        } else {
	            // 闰年
	            if (((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) || mIsLonlyMd){
	            	mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
	            }else{
	            	mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
	            }
	        }
	        // Day of month is 1-based, so the 15th is index 14.
	        mDayListView.setCurrentItem(day-1);
        }
        mDayListView.TEXT_SIZE = TXT_SIZE;
    }
    
    private void setListener() {
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	// month_num and day_num are 0-based wheel indexes. In lunar mode the wheels already
            	// hold the lunar year and month, so the month index gets +1 for the day count.
            	int year_num = newValue + START_YEAR;
                int month_num =  mMonthListView.getCurrentItem();//两个地方都是从0开始的
                int day_num = mDayListView.getCurrentItem();
               
                if(isLunar){
            		lunar_month_day = Lunar.getLunarMonthDays(year_num, month_num + 1);
            		mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day,"农历日"));
            	}else{
                	if (list_big.contains(String.valueOf(mMonthListView.getCurrentItem() + 1))) {
	                    mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
	                } else if (list_little.contains(String.valueOf(mMonthListView.getCurrentItem() + 1))) {
	                    mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
	                } else {
	                    // Uses the checkbox state rather than mIsLonlyMd; myChange keeps the two
	                    // equal. In no-year mode February therefore offers 29 days whatever the
	                    // year.
	                    if (((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) || mMustYear.isChecked()){
	                    	mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
	                    }else{
	                    	mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
	                    }
	                }
                }
            }
        };

        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	// Same day-count rules as the year listener, except the month is the new value and
            	// the year is read from the year wheel. Moving to February gives 28 days in 2023
            	// and 29 in 2024.
            	int year_num = mYearMonListView.getCurrentItem() + START_YEAR;
                int month_num = newValue;//两个地方都是从0开始的
                int day_num = mDayListView.getCurrentItem();
                if(isLunar){
            		lunar_month_day = Lunar.getLunarMonthDays(year_num, month_num + 1);
            		mDayListView.setAdapter(new NumericWheelAdapter(1, lunar_month_day,"农历日"));
                }else{
	                if (list_big.contains(String.valueOf(month_num + 1))) {
	                    mDayListView.setAdapter(new NumericWheelAdapter(1, 31,"日"));
	                } else if (list_little.contains(String.valueOf(month_num + 1))) {
	                    mDayListView.setAdapter(new NumericWheelAdapter(1, 30,"日"));
	                } else if((((mYearMonListView.getCurrentItem() + START_YEAR) % 4 == 0 && (mYearMonListView .getCurrentItem()+ START_YEAR) % 100 != 0) 
	                			|| (mYearMonListView.getCurrentItem() + START_YEAR) % 400 == 0)|| mMustYear.isChecked()){
	                	mDayListView.setAdapter(new NumericWheelAdapter(1, 29,"日"));
	                }else{
	                    	mDayListView.setAdapter(new NumericWheelAdapter(1, 28,"日"));
	                }
                }
                
            }
        };
        
        //这个可以不需要了
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	
            }
        };
        
        mYearMonListView.addChangingListener(wheelListener_year);
        mMonthListView.addChangingListener(wheelListener_month);
        mDayListView.addChangingListener(wheelListener_day);
    }
    
    /**
     * Turns the wheel indexes back into calendar fields: the month stays 0-based, the day gets +1
     * and the year gets START_YEAR added. The result is stored in vC, and the confirm button calls
     * this before building its result.
     */
    public void setListenerHandler() {    	
        int vMonth = mMonthListView.getCurrentItem();
        int vDay = mDayListView.getCurrentItem()+1;
        int vYear = mYearMonListView.getCurrentItem() + START_YEAR;
        int vMin = mMinListView.getCurrentItem();
        int vHour = mHoursListView.getCurrentItem();
        // A fresh instance keeps the current seconds and milliseconds, because set(year, month,
        // day, hour, minute) leaves those fields unchanged.
        vC = Calendar.getInstance();
        
        /* 转化为公历 */
        if(isLunar){
    		// The converter's result is read as an eight-digit yyyyMMdd string: characters 0-3
    		// give the year, 4-5 the month and 6-7 the day. For example, "20240210" becomes 2024,
    		// month index 1, day 10.
    		String vCS = ChineseCalendar.sCalendarLundarToSolar(vYear,vMonth+1,vDay);
    		int vYe = Integer.parseInt(vCS.substring(0, 4));
    		int vMo = Integer.parseInt(vCS.substring(4, 6));
    		int vDa = Integer.parseInt(vCS.substring(6, 8));
    		vC.set(vYe, vMo-1, vDa, vHour,vMin);//Calendar的月份从0开始，需要-1
        }else{
            // Without a year, February 29 is kept by moving to the nearest earlier leap year.
            while (mIsLonlyMd && vMonth == 1 && vDay == 29 && !((vYear % 4 == 0 && vYear % 100 != 0) || vYear % 400 == 0)) {
                // With February 29 chosen and the hidden year wheel on 2023, the loop steps to
                // 2022 and 2021 and stops at 2020.
                vYear--;
            }
            vC.set(vYear, vMonth, vDay,vHour,vMin);//mMonthListView传过来的也是从零开始的
        }
    }
    
    private View.OnClickListener myListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
            case R.id.btn_datetime_cancel :
            	MonthDaySelect.this.finish();
                break;
            case R.id.btn_datetime_sure :
                // vC must be rebuilt from the wheels before it is put into the result.
                setListenerHandler();
				Intent sureIntent = new Intent();
				Bundle vB = new Bundle();
				vB.putSerializable("select_time", vC);
				// no_year and is_lunar tell the caller how to read select_time. In no-year mode
				// its year may have been moved back to a leap year.
				vB.putBoolean("no_year", mIsLonlyMd);
				vB.putBoolean("is_lunar", isLunar);
				sureIntent.putExtras(vB);
				setResult(RESULT_OK, sureIntent);
				MonthDaySelect.this.finish();
                break;
            case R.id.lunar_btn:
                // Switching mode rebuilds every wheel from vC, so the wheels return to the
                // starting date. The highlight background needs a skin node, while the text
                // colours are set either way.
                isLunar = true;
                setAdapter();
        		if (mNode != null) {
        			mLunarBtn.setBackgroundResource(mNode.switchBottomBg);
        			mCalendarBtn.setBackgroundResource(0);
        		}
            	mLunarBtn.setTextColor(getResources().getColor(R.color.white));
        		mCalendarBtn.setTextColor(getResources().getColor(R.color.main_gray));
            	break;
            case R.id.calendar_btn:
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
    
    RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == R.id.lunar_btn){
				isLunar = true;
                setAdapter();
        		if (mNode != null) {
        			mLunarBtn.setBackgroundColor(mNode.topColor);
        			mCalendarBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
        		}
            	mLunarBtn.setTextColor(getResources().getColor(R.color.white));
        		mCalendarBtn.setTextColor(getResources().getColor(R.color.main_gray));
			}else{
				isLunar = false;
				setAdapter();
        		if (mNode != null) {
        			mLunarBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
        			mCalendarBtn.setBackgroundColor(mNode.topColor);
        		}
            	mCalendarBtn.setTextColor(getResources().getColor(R.color.white));
        		mLunarBtn.setTextColor(getResources().getColor(R.color.main_gray));
			}
		}
	};
    
	
	private CompoundButton.OnCheckedChangeListener myChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the year wheel's visibility and the flag change here. The day wheel picks up
            // the new February rule at the next year or month change.
            if (isChecked) {
                mYearMonListView.setVisibility(View.GONE);
                mIsLonlyMd = true;
            } else {
                mYearMonListView.setVisibility(View.VISIBLE);
                mIsLonlyMd = false;
            }
        }
    };
    

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Keeps the node so the lunar/solar buttons can reuse its background later, then repaints
		// both buttons for the current mode.
		mNode = pNode;
		if (isLunar) {
			if (mNode != null) {
				mLunarBtn.setBackgroundResource(mNode.switchBottomBg);
				mCalendarBtn.setBackgroundResource(0);
			}
			mLunarBtn.setTextColor(getResources().getColor(R.color.white));
			mCalendarBtn.setTextColor(getResources().getColor(R.color.main_gray));
		} else {
			if (mNode != null) {
				mLunarBtn.setBackgroundResource(0);
				mCalendarBtn.setBackgroundResource(mNode.switchBottomBg);
			}
			mCalendarBtn.setTextColor(getResources().getColor(R.color.white));
			mLunarBtn.setTextColor(getResources().getColor(R.color.main_gray));
		}
	}
    
	
	
}
