/*
 * Shows a week, month or year bill list with income, expense and balance totals. The intent extras
 * set mFlag (1 week, 2 month, 3 year), a date string and two amounts; getData turns the date
 * string into a start and end Calendar, queries AllAgendaOp, appends rows to mData and sums the
 * totals, then posts a message so mHandler refreshes the header and the adapter. Year queries pass
 * through PaddedData, so each of the twelve months gets a row, zero-filled when absent. Paging, a
 * picked year-month or a returning child screen clears mData and reruns getData.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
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
import com.briveno.calendar.UI.CustomControl.OnChangePageListener;
import com.briveno.calendar.UI.CustomControl.SlideMenuSwitcher;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.CommUtil;
import com.briveno.calendar.util.BrivenoLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotesMoneyYearMonthActivity extends BaseActivity 
implements AdapterView.OnItemClickListener ,View.OnClickListener,ViewSwitcher.ViewFactory ,OnChangePageListener ,SimpleSkinInterface{
	//年月账单界面，用于显示年账单和月账单
	private ViewSwitcher mSwitcher;
	/**
	 * The SlideMenuSwitcher currently shown by mSwitcher; RefreshView replaces it with the other
	 * child, and dispatchTouchEvent forwards every touch to it so swipes reach this activity's
	 * page-change listener.
	 */
	SlideMenuSwitcher mFrmaeLayout;
	private RelativeLayout mTopRel;
	/**
	 * Shared row list that getData only appends to, so setData, nextPage, backPage and
	 * onActivityResult clear it before reloading; the adapter reads it through setScreenData.
	 */
	private List<Bill> mData = new ArrayList<Bill>();		
	private NotesDetailAdapter mAdapter;
	private ListView mListView;
	private int mFlag;	//1 代表周账单 2代表月账单 3 代表年账单
	//对应 收入  支出 结余
	private TextView mMoneyOut,mMoneyIn,mMoneyHad,mNoRecord;
	private int incolor,outcolor;
	private String mInStr,mOutStr,mHadStr;
	private String mDate,mWeekStr;
	/**
	 * mInPrice and mOutPrice are the running totals for the page being shown, mAllHadPrice is the
	 * header balance, and mHadPrice is reused per row inside getView.
	 */
	private double mInPrice,mOutPrice,mHadPrice,mAllHadPrice;
	private AllAgendaOp db;
	//本类Layout的引用
	private LayoutInflater mInflater;
	//标题及时间
	private TextView mTitle,mTime;
	//左右翻页按钮
	private Button mLeftBtn,mRigthBtn;
	private Button mBack;
	private Calendar calendar;
	private static final int MSG_DATE = 1;
	private static final int MSG_DATA = 2;
	private static final int MSG_NO_DATA = 3;
	/**
	 * Request code for the YearMonthSelect picker; REFRESH_DATA is the request code for screens
	 * opened from a row, whose OK result reloads this page.
	 */
	private static final int MAG_CHANGE_YEAR_MONTH = 4;
	private static final int REFRESH_DATA = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_year_month_list);
		mInflater = LayoutInflater.from(this);
		db = AllAgendaOp.getInstance(null);
		calendar = Calendar.getInstance();
		initView();
		initValue();
		// The amounts passed in only decide whether to query at all; if both are zero, the empty
		// view is shown without touching the database. getData recomputes the totals from the
		// query.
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
		SimpleSkin.getInstance().addListenerEx("notesYear",this);
	}
	private void initView() {
		mSwitcher = (ViewSwitcher) findViewById(R.id.year_month_viewswitcher);
		mSwitcher.setFactory(this);
		// Only the first child is fetched here; the cast relies on makeView inflating a layout
		// whose root is a SlideMenuSwitcher.
		mFrmaeLayout = (SlideMenuSwitcher)mSwitcher.getCurrentView();
		mListView = (ListView)mFrmaeLayout.findViewById(R.id.moeny_listview);
		mAdapter = new NotesDetailAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		//初始化颜色
		incolor = NotesMoneyYearMonthActivity.this.getResources().getColor(R.color.money_in_txt);
		outcolor = NotesMoneyYearMonthActivity.this.getResources().getColor(R.color.red);
		//string
		mInStr = getString(R.string.moeny_in);
		mOutStr = getString(R.string.moeny_out_str);
		mHadStr = getString(R.string.moeny_had_str);
		//小标题
		mTitle = (TextView)findViewById(R.id.top_time);
		mTitle.setOnClickListener(this);
		mTime = (TextView)findViewById(R.id.time);
		//对应 收入  支出 结余
		mMoneyHad = (TextView)findViewById(R.id.money_had_txt);
		mMoneyIn = (TextView)findViewById(R.id.money_in_txt);
		mMoneyOut = (TextView)findViewById(R.id.money_out_txt);
		mNoRecord = (TextView)findViewById(R.id.no_data);
		//左右翻页按钮
		mLeftBtn = (Button)findViewById(R.id.money_left_btn);
		mLeftBtn.setOnClickListener(this);
		mRigthBtn = (Button)findViewById(R.id.money_right_btn);
		mRigthBtn.setOnClickListener(this);
		mTopRel = (RelativeLayout)__findViewById(R.id.detail_top_rel);
		
		mBack = (Button)__findViewById(R.id.id_reset_btn);
		mBack.setOnClickListener(this);
	}
	private void initValue() {
		//初始化数据
		Intent vIntent = getIntent();
		if(vIntent != null){
			//1 代表周账单 2代表月账单 3 代表年账单
			int vFlag = vIntent.getIntExtra("flag", 1);
			mFlag = vFlag;
			//收入
			mInPrice = vIntent.getDoubleExtra("moneyIn", 0);
			//支出
			mOutPrice = vIntent.getDoubleExtra("moneyOut", 0);
			//日期
			if(mFlag == 1){
				mWeekStr = vIntent.getStringExtra("date");
				// For week bills the "date" extra is only the label shown in mTime, while mDate
				// becomes the current date string from DateUtil, which getData parses as
				// year.month.day.
				mDate = DateUtil.getDateToStr(calendar);
			}else if(mFlag == 2 || mFlag== 3){
				mDate = vIntent.getStringExtra("date");
				// Only month and year bills register for swipe paging; week bills also hide both
				// arrow buttons below.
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
			mTitle.setText(mDate+"月账单");
		}else{
			// Year mode takes the first four characters of mDate, so the date extra must begin
			// with a four-digit year.
			mTitle.setText(mDate.substring(0, 4)+"年账单");
			mTime.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取数据
	 * @param pDate
	 * @param pFlag
	 */
	private void getData(String pDate,int pFlag){
		Calendar vCal1 = Calendar.getInstance();
		Calendar vCal2 = Calendar.getInstance();
		mInPrice = 0;
		mOutPrice = 0;
		mHadPrice = 0.0;
		int vIndex = pDate.indexOf(".");
		int vYear = Integer.parseInt(pDate.substring(0,4));
		int vMonth = 1;
		int vWeek = 1;
		if(mFlag == 2){
			vMonth = Integer.parseInt(pDate.substring(vIndex+1))-1;
		}else if(mFlag == 1){
			int vIndex2 = pDate.lastIndexOf(".");
			vMonth = Integer.parseInt(pDate.substring(vIndex+1,vIndex2))-1;
			vWeek = Integer.parseInt(pDate.substring(vIndex2+1,pDate.length()));
		}
		switch (pFlag) {
		case 1:
			// The week range starts at the Monday DateUtil finds for the given day and ends at
			// DateUtil.getLastDay of that Monday.
			Calendar vCale =Calendar.getInstance();
			vCale.set(vYear, vMonth, vWeek);
			Date vDate1 = DateUtil.getMonday(vCale.getTime());
			vCal1.setTime(vDate1);
			vCal2.setTime(DateUtil.getLastDay(vDate1));
			break;
		case 2:
			vCal1.set(vYear, vMonth, 1);
			// The last day comes from vCal1 after it is set, so it follows the month length, for
			// example 29 for month index 1 in a leap year.
			vCal2.set(vYear, vMonth, vCal1.getActualMaximum(Calendar.DAY_OF_MONTH));
			break;
		case 3:
			// The year range is January 1 to December 31; the case then falls into the empty
			// default.
			vCal1.set(vYear, 0, 1);
			vCal2.set(vYear, 11, 31);
		default:
			break;
		}
		List<Bill> result = db.QueryWeekTOYear(vCal1.getTime(), vCal2.getTime(),pFlag);
		
		if(result != null){
			// Week and month rows are used as the query returns them; only year bills are padded
			// to a fixed count.
			if(mFlag != 3){
				mData.addAll(result);
				for (int i = 0; i < result.size(); i++) {
					mInPrice += result.get(i).mInPrice;
					mOutPrice += result.get(i).mOutPrice;
				}
			}else{ 
				PaddedData(result,pFlag,vCal1,vCal2);
			}
			// Views are only touched through mHandler.
			mHandler.sendEmptyMessage(MSG_DATA);
		}else{
			mHandler.sendEmptyMessage(MSG_NO_DATA);
		}
	}
	/**
	 * Builds mCount rows from vCal1 onward, each keyed by a zero-padded date: "YYYY.MM" for year
	 * bills, "YYYY.MM.DD" otherwise, so month index 8 gives "09". A row whose key matches a Bill's
	 * mDate uses that Bill; otherwise a zero Bill with that key is added, so the list always has
	 * one row per slot.
	 */
	private void PaddedData(List<Bill> cheng,int flag,Calendar vCal1,Calendar vCal2){
		int mCount = 0;
		switch (flag) {
		case 1:
			mCount = 7;
			break;
		case 2:
			mCount = vCal1.getActualMaximum(Calendar.DAY_OF_MONTH);
			break;
		case 3:
			mCount = 12;
			break;
		default:
			break;
		}
		for (int i = 0; i < mCount; i++) {
			String date = null;
			Calendar mCale = Calendar.getInstance();
			mCale.setTime(vCal1.getTime());
			if(flag == 3){
				mCale.add(Calendar.MONTH, i);
				date = mCale.get(Calendar.YEAR)+"."+(mCale.get(Calendar.MONTH)+1<10?"0"+(mCale.get(Calendar.MONTH)+1):mCale.get(Calendar.MONTH)+1);
			}else{
				mCale.add(Calendar.DAY_OF_MONTH, i);
				date = mCale.get(Calendar.YEAR)+"."+(mCale.get(Calendar.MONTH)+1<10?"0"+(mCale.get(Calendar.MONTH)+1):mCale.get(Calendar.MONTH)+1)+"."+
										(mCale.get(Calendar.DATE)<10?"0"+mCale.get(Calendar.DATE):mCale.get(Calendar.DATE))+"";
			}
			int chckFlag = checkResult(cheng,date);
			// checkResult returns -1 for no match and -5 for a null list; both cases add an empty
			// row.
			if(chckFlag !=-1  && chckFlag != -5){
				Bill bill = cheng.get(chckFlag);
				mData.add(bill);
				mInPrice += bill.mInPrice;
				mOutPrice += bill.mOutPrice;								
			}else{
				Bill vBill = new Bill();
				vBill.mDate = date;
				vBill.mOutPrice = 0;
				vBill.mInPrice = 0;
				mInPrice += vBill.mInPrice;
				mOutPrice += vBill.mOutPrice;
				mData.add(vBill);
			}
		}
		BrivenoLog.e(mData.size()+"");
	}
	/**
	 * Linear scan with no early exit, so when several Bills share the key the last index wins.
	 */
	private int checkResult(List<Bill> check,String key){
		int index = -1;
		if(check==null){
			index = -5;
		}else{
			for (int i = 0; i < check.size(); i++) {
				Bill vB = new Bill();
				vB = check.get(i);
				if(key.equals(vB.mDate)){
					index = i;
				}
			}
			
		}
		return index;
	}
	/**
	 * Created with the activity, so messages are handled on the main thread; dispatchMessage is
	 * overridden to handle them right away.
	 */
	private Handler mHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DATA:
				mListView.setVisibility(View.VISIBLE);
				mNoRecord.setVisibility(View.GONE);
				setTopValue();
				mAdapter.setScreenData(mData);
				mAdapter.notifyDataSetChanged();
				break;
			// The header is still refreshed so it shows the zero totals set before the query.
			case MSG_NO_DATA:
				//没有账单
				mListView.setVisibility(View.GONE);
				mNoRecord.setVisibility(View.VISIBLE);
				setTopValue();
				break;
			case MSG_DATE:
				if(msg.obj != null){
					Calendar vCalendar = (Calendar)msg.obj;
					setData(vCalendar);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 初始化头
	 */
	private void setTopValue(){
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mFrmaeLayout.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			double vMoneyIn = mData.get(position).mInPrice;
			double vMoneyOut = mData.get(position).mOutPrice;
			String vDate = mData.get(position).mDate;
		if(mFlag == 1 || mFlag == 2){			
			Intent dayIntent = new Intent(NotesMoneyYearMonthActivity.this,NotesMoneyDeatilActivity.class);
			dayIntent.putExtra("date",vDate);
			dayIntent.putExtra("moneyIn", vMoneyIn);
			dayIntent.putExtra("moneyOut", vMoneyOut);
			startActivityForResult(dayIntent,REFRESH_DATA);
		}else{
			Intent dayIntent = new Intent(NotesMoneyYearMonthActivity.this,NotesMoneyYearMonthActivity.class);
			dayIntent.putExtra("date",vDate);
			dayIntent.putExtra("moneyIn", vMoneyIn);
			dayIntent.putExtra("moneyOut", vMoneyOut);
			dayIntent.putExtra("flag", 2);//2代表月账单
			startActivityForResult(dayIntent,REFRESH_DATA);
		}
	}
	
	/**
	 * 账单列表项的控件
	 */
	class YearMonthItem{
		TextView   mTime;
		TextView mMoneyIn,mMoneyOut,mMoneyHad;
		RelativeLayout mItemll;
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
				vItem.mTime = (TextView)convertView.findViewById(R.id.id_money_time);
				vItem.mMoneyIn = (TextView)convertView.findViewById(R.id.detail_item_in);
				vItem.mMoneyOut = (TextView)convertView.findViewById(R.id.detail_item_out);
				vItem.mMoneyHad = (TextView)convertView.findViewById(R.id.detail_item_had);
				vItem.mItemll = (RelativeLayout)convertView.findViewById(R.id.moths_ll);
				convertView.setTag(vItem);
			}
			if(vItem ==null ){
				vItem = (YearMonthItem)convertView.getTag();
			}
			
			if(mData != null){
				if(mFlag != 3 ){
					// substring(8) keeps the day part of a "YYYY.MM.DD" key; year rows use
					// substring(5) for the month part of "YYYY.MM".
					vItem.mTime.setText(mData.get(position).mDate.substring(8)+"日");
				}else{
					vItem.mTime.setText(mData.get(position).mDate.substring(5)+"月");
				}
				
				// Even and odd positions get alternating row colors.
				if(position%2 ==0){
					vItem.mItemll.setBackgroundColor(getResources().getColor(R.color.moths_odd_item_color));
				}else{
					vItem.mItemll.setBackgroundColor(getResources().getColor(R.color.moths_even_item_color));
				}
				
				vItem.mMoneyIn.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this,incolor, mInStr,
						CommUtil.SpanPrice(mData.get(position).mInPrice+"")));
				vItem.mMoneyOut.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this, outcolor, mOutStr,
						CommUtil.SpanPrice(mData.get(position).mOutPrice+"")));
				mHadPrice = mData.get(position).mInPrice-mData.get(position).mOutPrice;
		         // Only a positive balance gets the balance color; zero and negative balances use
		         // the expense color.
		         if(mHadPrice>0){
		        	 vItem.mMoneyHad.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this,getResources().getColor(R.color.moeny_had_color), mHadStr,
									CommUtil.SpanPrice(mHadPrice+"")));
		         }else{
		        	 vItem.mMoneyHad.setText(CommUtil.setColorStr(NotesMoneyYearMonthActivity.this,outcolor, mHadStr,
										CommUtil.SpanPrice(mHadPrice+"")));
		         }
			}
			return convertView;
		}
		
		/**
		 * Callers pass mData itself, so the field keeps pointing at the same list.
		 */
		public void setScreenData(List<Bill> screenData) {
            mData = screenData;
        }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reset_btn:
			finish();
			break;
		//顶部的 年月 标题
		case R.id.top_time:
			// Week bills ignore title taps; otherwise the picker opens seeded with the current
			// time rather than the shown page.
			if(mFlag != 1){	
				Intent vIn = new Intent(this,YearMonthSelect.class);		
				Bundle vB = new Bundle();
				vB.putSerializable("calendar", Calendar.getInstance());
				vB.putBoolean("change", false);
				vIn.putExtras(vB);					
				startActivityForResult(vIn, MAG_CHANGE_YEAR_MONTH);
			}
			break;
		case R.id.money_left_btn:
			//上一页
			backPage();
			break;
		case R.id.money_right_btn:
			//下一页
			nextPage();
			break;
		default:
			break;
		}
	}
	/**
	 * Handles a picked Calendar: month mode shows the full title, and year mode keeps the first
	 * five characters, the four-digit year plus its suffix. mDate is then rebuilt as "YYYY.M"
	 * without zero padding, which month parsing accepts and year parsing reads only for its year.
	 */
	private void setData(Calendar pCalendar){
		String vDateStr = pCalendar.get(Calendar.YEAR)+"年"+(pCalendar.get(Calendar.MONTH)+1) + "月账单";
		if (mFlag == 2) {
			mTitle.setText(vDateStr);
		}else if(mFlag ==3){
			mTitle.setText(vDateStr.substring(0, 5));
		}
		mInPrice = 0;
		mOutPrice = 0;
		mHadPrice = 0;
		mData.clear();
		vDateStr = pCalendar.get(Calendar.YEAR)+"."+(pCalendar.get(Calendar.MONTH)+1);
		mDate = vDateStr;
		getData(vDateStr, mFlag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent vI = new Intent();
		setResult(Activity.RESULT_OK, vI);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public View makeView() {
		return mInflater.inflate(R.layout.listview_layout, null);
	}

	@Override
	public void nextPage() {
		mData.clear();
		if(mFlag == 3){
			int year = Integer.parseInt(mDate.substring(0, 4))+1;
			mDate = year+".";
			mTitle.setText(year+"年账单");
			getData(mDate, 3);
		}else if(mFlag == 2){
			int vIndex = mDate.indexOf(".");
			int year = Integer.parseInt(mDate.substring(0,4));
			int month = Integer.parseInt(mDate.substring(vIndex+1));
			if(month == 12){
				month = 1 ;
				year++;
			}else{
				month++;
			}
			mDate = year +"."+month;
			mTitle.setText(mDate+"月账单");
			getData(mDate, 2);
		}
		RefreshView(1);
	}
	@Override
	public void backPage() {
		mData.clear();
		if(mFlag == 3){
			int year = Integer.parseInt(mDate.substring(0, 4))-1;
			mDate = year+".";
			mTitle.setText(year+"年账单");
			getData(mDate, 3);
		}else if(mFlag == 2){
			int vIndex = mDate.indexOf(".");
			int year = Integer.parseInt(mDate.substring(0,4));
			int month = Integer.parseInt(mDate.substring(vIndex+1));
			if(month == 1){
				year--;
				month = 12;
			}else{
				month--;
			}
			mDate = year +"."+month;
			mTitle.setText(mDate+"月账单");
			getData(mDate, 2);
		}
		RefreshView(2);
	}
	
	/**
	 * Wires the switcher's hidden child with the listener and the shared adapter, then slides it
	 * in; 1 animates in from the left with showNext, any other value from the right with
	 * showPrevious.
	 */
	private void RefreshView(int pFlag){
		mFrmaeLayout = (SlideMenuSwitcher)mSwitcher.getNextView();
		mFrmaeLayout.setOnChangeListener(this);
		mListView = (ListView)mFrmaeLayout.findViewById(R.id.moeny_listview);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		if(pFlag == 1){
			mSwitcher.setInAnimation(this, R.anim.push_left_in);
			mSwitcher.showNext();
		}else{
			mSwitcher.setInAnimation(this, R.anim.push_right_in);
			mSwitcher.showPrevious();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == MAG_CHANGE_YEAR_MONTH){
				calendar  = (Calendar)data.getSerializableExtra("calendar");
				Message vMsg = new Message();
				vMsg.what = MSG_DATE;
				vMsg.obj = calendar;
				if(mHandler!= null){
					mHandler.sendMessage(vMsg);
				}
			}else if(requestCode == REFRESH_DATA){
				mData.clear();
				getData(mDate, mFlag);
			}
		}
	}
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
