/*
 * Shows a bill list for one week, month or year, picked by the "flag" extra (1, 2 or 3), with
 * income, expense and balance for each row and their totals at the top. getData turns mDate into a
 * start and end date and queries AllAgendaOp. It appends the rows to mData, padding a year to
 * twelve months through PaddedData and checkResult, and sums mInPrice and mOutPrice. View changes
 * then go through mHandler, which refreshes the totals and the shared NotesDetailAdapter. Paging
 * (nextPage, backPage) shifts mDate, clears mData, reloads and swaps the ViewSwitcher page with
 * RefreshView. Tapping a row opens a day detail or, in year mode, this activity again for that
 * month, and a returned RESULT_OK reloads the list.
 */
package com.briveno.calendar.ui.activitys.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.YearMonthSelect;
import com.briveno.calendar.ui.customControl.SlideMenuSwitcher;
import com.briveno.calendar.ui.listener.OnChangePageListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own list click, button click, switcher page factory, page-change and skin listener,
 * so every callback shares the fields below.
 */
public class NotesMoneyYearMonthActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener,ViewSwitcher.ViewFactory,OnChangePageListener,SimpleSkinInterface{
	
	private ViewSwitcher mSwitcher;
	private LayoutInflater mInflater;
	private ListView mListView;
	private TextView mTitle;
	/**
	 * The one list behind the adapter; getData only appends, so every reload must clear it first.
	 */
	private List<Bill> mData = new ArrayList<Bill>();
	private NotesDetailAdapter mAdapter;
	private TextView mTime;
	private TextView mMoneyHad;
	private TextView mMoneyIn;
	private TextView mMoneyOut;
	/**
	 * Hold the intent's totals until onCreate decides whether to query, then the sums that getData
	 * builds for the shown period.
	 */
	private double mInPrice;
	private double mOutPrice;
	/**
	 * Reused by the adapter as scratch for each row's balance while rows are drawn.
	 */
	private double mHadPrice;
	/**
	 * Period balance shown at the top, computed in setTopValue as income minus expense.
	 */
	private double mAllHadPrice;
	private TextView mNoRecord;
	private AllAgendaOp db;
	private String mWeekStr;
	/**
	 * Period key that getData parses: "Y.M" in month mode, only its first four characters (the
	 * year) in year mode, and today's date in week mode.
	 */
	private String mDate;
	private Button mLeftBtn;
	private Button mRigthBtn;
	/**
	 * 1 shows a week, 2 a month, 3 a year; it selects the date parsing, range, padding, row label
	 * and click target.
	 */
	private int mFlag;
	private Calendar calendar;
	private int incolor;
	private int outcolor;
	private String mInStr;
	private String mOutStr;
	private String mHadStr;
    private RelativeLayout mTopRel;
    SlideMenuSwitcher mFrmaeLayout;

    /**
     * What codes for mHandler; MAG_CHANGE_YEAR_MONTH and REFRESH_DATA are instead request codes
     * for startActivityForResult.
     */
    private static final int MSG_DATE = 1;
	private static final int MSG_DATA = 2;
	private static final int MSG_NO_DATA = 3;
	private static final int MAG_CHANGE_YEAR_MONTH = 4;
	private static final int REFRESH_DATA = 5;
	private Button mBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_year_month_list);
		mInflater = LayoutInflater.from(this);
		db = AllAgendaOp.getInstance(null,this);
		calendar = Calendar.getInstance();
		initView();
		initValue(); 
		// Only queries when the caller passed a nonzero income or expense. A row whose totals are
		// both 0 opens straight into the no-data view without touching the database.
		// Runs on the UI thread, as paging does, since getData fills the list's data.
		runOnUiThread(new Runnable(){
			public void run() {
				if(mInPrice > 0 || mOutPrice > 0){
					mInPrice = 0;
					mOutPrice = 0;
					getData(mDate, mFlag);	
				}else{
					mHandler.sendEmptyMessage(MSG_NO_DATA);
				}
			};
		});
		
		Utils.addActivity(this);
		SimpleSkin.getInstance().addListenerEx("notesYear", this);
	}
	
	private void initView() {
		// setFactory calls makeView to build both pages of the switcher; at start the list,
		// adapter and click listener are wired only on the visible one.
		mSwitcher = (ViewSwitcher) findViewById(R.id.year_month_viewswitcher);
		mSwitcher.setFactory(this);
		mFrmaeLayout = (SlideMenuSwitcher) mSwitcher.getCurrentView();
		mListView = (ListView) mFrmaeLayout.findViewById(R.id.moeny_listview);
		mAdapter = new NotesDetailAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		incolor = getResources().getColor(R.color.money_in_txt);;
		outcolor = getResources().getColor(R.color.red);
		mInStr = getString(R.string.moeny_in);
		mOutStr = getString(R.string.moeny_out_str);
		mHadStr = getString(R.string.moeny_had_str);
		mTitle = (TextView) findViewById(R.id.top_time);
		mTitle.setOnClickListener(this);
		
		mTime = (TextView) findViewById(R.id.time);
		mMoneyHad = (TextView) findViewById(R.id.money_had_txt);
		mMoneyIn = (TextView) findViewById(R.id.money_in_txt);
		mMoneyOut = (TextView) findViewById(R.id.money_out_txt);
		mNoRecord = (TextView) findViewById(R.id.no_data);
		mLeftBtn = (Button) findViewById(R.id.money_left_btn);
		mLeftBtn.setOnClickListener(this);
		mRigthBtn = (Button) findViewById(R.id.money_right_btn);
		mRigthBtn.setOnClickListener(this);
		
		mTopRel = (RelativeLayout) __findViewById(R.id.detail_top_rel);
		mBack = (Button) __findViewById(R.id.id_reset_btn);
		mBack.setOnClickListener(this);
		
	}

	private void initValue() {
		
		Intent vIntent = getIntent();
		if(vIntent != null){
			// A missing flag falls back to week mode.
			mFlag = vIntent.getIntExtra("flag",1);
			mInPrice = vIntent.getDoubleExtra("moneyIn", 0);
			mOutPrice = vIntent.getDoubleExtra("moneyOut", 0);
			if(mFlag == 1){
				mWeekStr = vIntent.getStringExtra("date");
				// In week mode the "date" extra is only display text; the range comes from today,
				// which getData splits on its first and last '.' into year, month and day.
				mDate = DateUtil.getDateToStr(calendar);
			}else if(mFlag == 2 || mFlag == 3){
				mDate = vIntent.getStringExtra("date");
				// Only month and year modes take page changes from the first page.
				mFrmaeLayout.setOnChangeListener(this);
			}
		}
		if(mFlag == 1){
			mTitle.setText(getString(R.string.week_notes));
			mTime.setText(mWeekStr);
			mTime.setVisibility(View.VISIBLE);
			mLeftBtn.setVisibility(View.GONE);
			mRigthBtn.setVisibility(View.GONE);
		}else if(mFlag == 2){
			mTitle.setText(mDate+ "月账单");
		}else{
			// Year mode expects mDate to start with a four-digit year.
			mTitle.setText(mDate.substring(0,4)+"年账单");
			mTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the UI thread, from onCreate, paging and results. All
	 * view changes go through mHandler. Callers clear mData first, because results are appended.
	 */
	private void getData(String date, int flag) {
		
		
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		
		mInPrice = 0;
		mOutPrice = 0;
		mHadPrice = 0;
		
		// For "Y.M" this is the separator between year and month; in year mode only the year
		// before it is read.
		int YearIndex = date.indexOf(".");
		int MonthIndex;
		
		int year = Integer.parseInt(date.substring(0, 4));	
		int month = 1;
		int day = 1;
		
		 if(mFlag == 2){
			// Calendar months are zero-based, so "Y.12" gives 11 and "Y.03" gives 2 (parseInt
			// drops the leading zero).
			month = Integer.parseInt(date.substring(YearIndex+1)) - 1 ;
		}else if(mFlag == 1){
			 MonthIndex = date.lastIndexOf(".");
			 month = Integer.parseInt(date.substring(YearIndex+1,MonthIndex)) - 1;
			 day = Integer.parseInt(date.substring(MonthIndex+1, date.length()));
		}
		 
        switch (flag) {
		case 1:
			Calendar week = Calendar.getInstance();
			// getMonday and getLastDay then give the first and last day of the week that holds
			// this date.
			week.set(year, month,day);
			/* 根据日期得到星期一 星期天的日期 */
			Date weekFrist = DateUtil.getMonday(week.getTime());
			start.setTime(weekFrist);
			end.setTime(DateUtil.getLastDay(weekFrist));
			break;
		case 2:
			start.set(year, month, 1);
			// getActualMaximum is read after start is moved to the month, so it gives that month's
			// length, for example 30 for April.
			end.set(year, month, start.getActualMaximum(Calendar.DAY_OF_MONTH));
			break;
		case 3:
			start.set(year, 0, 1);
			end.set(year, 11, 31);
			break;

		default:
			break;
		}
        
        // The flag is also passed to the query alongside the range.
        List<Bill> result = db.QueryWeekTOYear(start.getTime(), end.getTime(), flag);
        
        if(result != null){
        	
        	// Year mode pads the result to twelve monthly rows; the other modes show only the rows
        	// returned.
        	if(mFlag == 3){
        		PaddedData(result,flag,start,end);
        	}else{
        	
        		mData.addAll(result);
        		for (int i = 0; i < result.size(); i++) {
					mInPrice += result.get(i).mInPrice;
					mOutPrice += result.get(i).mOutPrice;
				}
        	
        	}
        	// A non-null but empty result still shows the (empty) list; only null switches to the
        	// no-data view.
        	mHandler.sendEmptyMessage(MSG_DATA);
        }else{
        	mHandler.sendEmptyMessage(MSG_NO_DATA);
        }

	}
	

	/**
	 * Appends one row per period counted from start, in order, taking the matching query row or a
	 * zero placeholder, and adds each row to the running totals.
	 */
	private void PaddedData(List<Bill> cheng, int flag,Calendar start, Calendar end) {
		
		int max = 0;
		switch (flag) {
		case 1:
			max = 7;
			break;
		case 2:
			// Number of days in start's month, for example 31 for January.
			max = start.getActualMaximum(Calendar.DATE);
			break;
		case 3:
			max = 12;
			break;
		}
		
		for (int i=0;i<max;i++) {
			Calendar mCale = Calendar.getInstance();
			// Copied from start on each pass, so offset i is always counted from the first period.
			mCale.setTime(start.getTime());
			
			String date = "";
			// 如果是年账单
			if(flag == 3){
				// 获取对应的月份
				mCale.add(Calendar.MONTH, i);
				// Builds the "YYYY.MM" key with a zero-padded month; offset 2 from January gives
				// "YYYY.03".
				date = mCale.get(Calendar.YEAR)+"."+(((mCale.get(Calendar.MONTH)+1)<10)?("0"+ (mCale.get(Calendar.MONTH)+1)): (mCale.get(Calendar.MONTH)+1));
			}else{
				// 获取对应的日期时间
				mCale.add(Calendar.DATE, i);
				// Builds the "YYYY.MM.DD" key; both month and day are zero-padded, so day 5 gives
				// ".05".
				date = mCale.get(Calendar.YEAR)+"."+(((mCale.get(Calendar.MONTH)+1)<10)?("0"+ (mCale.get(Calendar.MONTH)+1)): (mCale.get(Calendar.MONTH)+1))+"."+((mCale.get(Calendar.DATE)<10)?"0"+mCale.get(Calendar.DATE):mCale.get(Calendar.DATE));
			}
			
			int chckFlag = checkResult(cheng, date);
			Bill bill;
			// -1 means no row for this key and -5 a null list; both lead to a placeholder.
			if(chckFlag != -1 && chckFlag != -5){
				bill = cheng.get(chckFlag);
				mData.add(bill);
				mInPrice += bill.mInPrice;
				mOutPrice += bill.mOutPrice;
			}else{
				// Zero-amount placeholder so that every period still gets a row; adding its zeros
				// leaves the totals unchanged.
				Bill vBill = new Bill();
				vBill.mDate = date;
				vBill.mOutPrice = 0;
				vBill.mInPrice = 0;
				mInPrice += vBill.mInPrice;
				mOutPrice += vBill.mOutPrice;
				mData.add(vBill);
			}
	    
		}
		
	}
	
	/**
	 * Returns the index of the last bill whose mDate equals key, since the loop does not stop at a
	 * match, or -1 if none; a null list returns -5.
	 */
	private int checkResult(List<Bill> check,String key){
		
		int index = -1;
		
		if(check != null){
			for (int i = 0; i < check.size(); i++) {
				Bill vB = new Bill();
				vB = check.get(i);
				if(key.equals(vB.mDate)){
					index = i;
				}
			}
			return index;
		}else{
			return -5;
		}
		
	}
 	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Every touch goes to the visible switcher page first, so a swipe is still seen when the
		// list itself consumes the event. A swipe that turned the page reaches the list as a
		// cancel, not as a tap on a row of the old page.
		SlideMenuSwitcher vPage = mFrmaeLayout;
		mFrmaeLayout.onTouchEvent(ev);
		if (vPage != mFrmaeLayout) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position maps straight into mData, which the adapter also reads.
		double vMoneyIn = mData.get(position).mInPrice;
		double vMoneyOut = mData.get(position).mOutPrice;
		String vDate = mData.get(position).mDate;
		
		// Week and month rows are single days and open the day detail with that day's totals.
		if(mFlag == 1 || mFlag == 2){
			Intent dayIntent = new Intent(this, NotesMoneyDeatilActivity.class);
			dayIntent.putExtra("date", vDate);
			dayIntent.putExtra("moneyIn", vMoneyIn);
			dayIntent.putExtra("moneyOut", vMoneyOut);
			startActivityForResult(dayIntent,REFRESH_DATA);
		}else{
			// A year row opens this activity in month mode with "YYYY.MM"; because nonzero totals
			// are passed on, that instance queries, while an empty month opens straight into no
			// data.
			Intent dayIntent = new Intent(this, NotesMoneyYearMonthActivity.class);
			dayIntent.putExtra("date", vDate);
			dayIntent.putExtra("moneyIn", vMoneyIn);
			dayIntent.putExtra("moneyOut", vMoneyOut);
			dayIntent.putExtra("flag", 2);
			startActivityForResult(dayIntent,REFRESH_DATA);
		}
		
	}

    /**
     * Created with the activity, so messages are handled on the UI thread.
     */
    private Handler mHandler = new Handler(){
    	
		@Override
		public void dispatchMessage(Message msg) {
			// Runs after the current UI-thread call returns, so after paging it updates the new
			// page's list, since RefreshView has swapped mListView by then.
			switch (msg.what) {
			case MSG_DATE:
				
				if(msg.obj != null){
					Calendar vCalendar = (Calendar) msg.obj;
					// Reloads through setData for the calendar chosen in the picker.
					setData(vCalendar);
				}
				
				break;
			case MSG_DATA:
				
				mListView.setVisibility(View.VISIBLE);
				mNoRecord.setVisibility(View.GONE);
				setTopValue();
				// Passes mData itself, so the adapter keeps reading the same list.
				mAdapter.setScreenData(mData);
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_NO_DATA:

				mListView.setVisibility(View.GONE);
				mNoRecord.setVisibility(View.VISIBLE);
				setTopValue();

				break;
			}
		}
    };

	/**
	 * Writes the three totals into their format strings; income 500 and expense 620 give a balance
	 * of -120.
	 */
	private void setTopValue() {
		String inStr = getString(R.string.moeny_in);
		inStr = String.format(inStr, CommUtil.SpanPrice(mInPrice+""));
		mMoneyIn.setText(inStr);
		String outStr = getString(R.string.moeny_out_str);
		outStr = String.format(outStr, CommUtil.SpanPrice(mOutPrice+""));
		mMoneyOut.setText(outStr);
		mAllHadPrice = mInPrice - mOutPrice;
		String hadStr = getString(R.string.moeny_had_str);
		hadStr = String.format(hadStr, CommUtil.SpanPrice(mAllHadPrice+""));
		mMoneyHad.setText(hadStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.id_reset_btn:
			finish();
			break;
		case R.id.top_time:
			// Week mode has no picker; the picker is given the current time, not the shown period.
			if(mFlag != 1){
				/* 启动选择月份的activity 得到对应选择的数据 */
				Intent vIn = new Intent(this,YearMonthSelect.class);
				Bundle vB = new Bundle();
				vB.putSerializable("calendar", Calendar.getInstance());
				vB.putBoolean("change", false);
				vIn.putExtras(vB);
				startActivityForResult(vIn, MAG_CHANGE_YEAR_MONTH);
			}
			break;
		case R.id.money_left_btn:
			
			backPage();
			
			break;
		case R.id.money_right_btn:
			
			nextPage();
			
			break;
		default:
			break;
		}
	}
	
	private void setData(Calendar pCalendar){
		
		// Month is shown 1-based; in year mode the first five characters keep only the year and 年.
		String vDateStr = pCalendar.get(Calendar.YEAR)+"年"+(pCalendar.get(Calendar.MONTH)+1)+"月账单";
		if(mFlag == 2){
			mTitle.setText(vDateStr);
		}else if(mFlag == 3){
			mTitle.setText(vDateStr.substring(0,5));
		}
		mInPrice = 0;
		mOutPrice = 0;
		mHadPrice = 0;
		
		mData.clear();
		// Rebuilds mDate as "Y.M" without zero padding, for example month index 2 gives "Y.3".
		vDateStr = pCalendar.get(Calendar.YEAR)+"."+(pCalendar.get(Calendar.MONTH)+1);
		mDate = vDateStr;
		getData(vDateStr, mFlag);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		Intent vI = new Intent();
		// Reports RESULT_OK each time this screen is shown, so a caller that started it for
		// REFRESH_DATA reloads when it returns.
		setResult(RESULT_OK,vI);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	private class NotesDetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			YearMonthItem vItem = null;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.notes_year_month_list_item, null);

				vItem = new YearMonthItem();

				vItem.mTime = (TextView) convertView.findViewById(R.id.id_money_time);
				vItem.mMoneyIn = (TextView) convertView.findViewById(R.id.detail_item_in);
				vItem.mMoneyOut = (TextView) convertView.findViewById(R.id.detail_item_out);
				vItem.mMoneyHad = (TextView) convertView.findViewById(R.id.detail_item_had);
				vItem.mItemll = (RelativeLayout) convertView.findViewById(R.id.moths_ll);
				convertView.setTag(vItem);
			}

			if (vItem == null) {
				vItem = (YearMonthItem) convertView.getTag();
			}

			if (mData != null) {

				if(mFlag != 3){
					// Shows the day from "YYYY.MM.DD", the characters from index 8 on.
					vItem.mTime.setText(mData.get(position).mDate.substring(8)+"日");
				}else{
					// Shows the month from "YYYY.MM", the characters from index 5 on.
					vItem.mTime.setText(mData.get(position).mDate.substring(5)+"月");
				}
					
				// Alternates the row background by position.
				if(position % 2 == 0){
					vItem.mItemll.setBackgroundColor(getResources().getColor(R.color.moths_odd_item_color));
				}else{
					vItem.mItemll.setBackgroundColor(getResources().getColor(R.color.moths_even_item_color));
				}
				
				vItem.mMoneyIn.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this, incolor, mInStr,
						CommUtil.SpanPrice(mData.get(position).mInPrice+"")));
				
				vItem.mMoneyOut.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this, outcolor, mOutStr,
						CommUtil.SpanPrice(mData.get(position).mOutPrice+"")));
				
				mHadPrice = mData.get(position).mInPrice - mData.get(position).mOutPrice; 
				
				// Only a strictly positive balance gets the balance color; zero and negative
				// balances use the expense color.
				if(mHadPrice > 0){
					
					vItem.mMoneyHad
							.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this,getResources()
									.getColor(R.color.moeny_had_color), mHadStr, CommUtil.SpanPrice(mHadPrice
									+ "")));
				}else{
					vItem.mMoneyHad
					.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this,outcolor, mHadStr, CommUtil.SpanPrice(mHadPrice
							+ "")));
				}
				
			}
			return convertView;
		}
		
		public void setScreenData(List<Bill> screenData){
			// Replaces the list the adapter and the activity both read; the handler passes mData
			// itself.
			mData = screenData;
		}
		
	}
	
	class YearMonthItem{
		
		TextView mTime;
		TextView mMoneyIn;
		TextView mMoneyOut;
		TextView mMoneyHad;
		RelativeLayout mItemll;
		
	}

	@Override
	public View makeView() {
		// Each page inflated here must contain a SlideMenuSwitcher with the moeny_listview list,
		// as initView and RefreshView expect.
		return mInflater.inflate(R.layout.listview_layout, null);
	}
    
	@Override
	public void nextPage() {
		
		// getData appends, so the old period's rows must go before the next load.
		mData.clear();
		
		if(mFlag == 3){
			
			int year = Integer.parseInt(mDate.substring(0, 4));	
			
			year ++ ;
			
			// Only the year is kept; getData reads just the first four characters in year mode.
			mDate = year+".";
			
			mTitle.setText(year+"年账单");
			
			getData(mDate,mFlag);
			
		}else if(mFlag == 2){
			
			int YearIndex = mDate.indexOf(".");
			
			int year = Integer.parseInt(mDate.substring(0, 4));	
			
			int month = Integer.parseInt(mDate.substring(YearIndex+1));
			
			// December wraps to January of the next year, so "Y.12" becomes "Y+1.1".
			if(month == 12){
				month = 1;
				year ++ ;
			}else{
				month ++ ;
			}
			
			mDate = year+"."+month;
			mTitle.setText(mDate+"月账单");
			
			getData(mDate, mFlag);
			
		}
		
		// Runs after getData has queued its handler message, so the message lands on the new page.
		RefreshView(1);
		
	}

	@Override
	public void backPage() {
		
		mData.clear();
		if(mFlag == 3){
			
			int year = Integer.parseInt(mDate.substring(0, 4));	
			
			year -- ;
			
			mDate = year+".";
			
			mTitle.setText(year+"年账单");
			
			getData(mDate, mFlag);
			
		}else if(mFlag == 2){
			
			int YearIndex = mDate.indexOf(".");
			
			int year = Integer.parseInt(mDate.substring(0, 4));	
			
			int month = Integer.parseInt(mDate.substring(YearIndex+1));
			
			// January wraps to December of the previous year.
			if(month == 1){
				month = 12;
				year -- ;
			}else{
				month -- ;
			}
			
			mDate = year+"."+month;
			
			mTitle.setText(mDate+"月账单");
			
			getData(mDate, mFlag);
		}
		
		RefreshView(2);
		
		
	}
	
	/** 刷新显示 */
	private void RefreshView(int pFlag) {
		// The switcher holds two pages; the hidden one is wired with the page listener, click
		// listener and the shared adapter before it is shown.
		mFrmaeLayout = (SlideMenuSwitcher) mSwitcher.getNextView();
		mFrmaeLayout.setOnChangeListener(this);
		mListView = (ListView) mFrmaeLayout.findViewById(R.id.moeny_listview);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		
		if (pFlag == 1) {
			mSwitcher.setInAnimation(this, R.anim.push_left_in);
			// With two pages showNext and showPrevious both bring in the other page; only the
			// entry animation tells the direction.
			mSwitcher.showNext();
		} else {
			mSwitcher.setInAnimation(this, R.anim.push_right_in);
			mSwitcher.showPrevious();
		}
	}
	
	/**年月选择界面回调函数*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Results other than RESULT_OK are ignored.
	if(resultCode == RESULT_OK){
		
		if(requestCode == MAG_CHANGE_YEAR_MONTH){
			// The picker returns its choice as a serialized Calendar, which is also kept in the
			// calendar field.
			calendar = (Calendar) data.getSerializableExtra("calendar");
			Message vMsg = new Message();
			vMsg.what = MSG_DATE;
			vMsg.obj = calendar;
			if(mHandler != null){
				mHandler.sendMessage(vMsg);
			}
		}else if(requestCode == REFRESH_DATA){
			// Reloads the same period after a detail or month screen returns, since its data may
			// have changed.
			mData.clear();
			getData(mDate, mFlag);
		}
		
	}
	
	}
	
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode){
		// Called for the "notesYear" listener registered in onCreate; only the top bar color
		// follows the skin.
		mTopRel.setBackgroundColor(pNode.topColor);
	}

}
