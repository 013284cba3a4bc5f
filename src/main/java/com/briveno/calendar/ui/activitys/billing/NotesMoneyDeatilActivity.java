/*
 * Shows one day's income and expense entries as a list under a header of income, expense and
 * balance totals. The day comes from the launching intent and changes through the arrow buttons, a
 * swipe on the page or a date picker, all of which end in setData and getData. getData loads the
 * day's entries into mData, which the adapter reads directly, and computes the totals; the UI is
 * then updated through a handler message. Each day change swaps the two pages of a ViewSwitcher,
 * and both pages share one adapter. Tapping a row opens the entry editor, and the day is reloaded
 * when this screen resumes.
 */
package com.briveno.calendar.ui.activitys.billing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.dobandary.MonthDaySelect;
import com.briveno.calendar.ui.customControl.SlideMenuSwitcher;
import com.briveno.calendar.ui.listener.OnChangePageListener;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotesMoneyDeatilActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PhotoLoader.IDownloadBitmap, AdapterView.OnItemClickListener,
		View.OnClickListener, OnChangePageListener,
		android.widget.ViewSwitcher.ViewFactory, SimpleSkinInterface {

	SlideMenuSwitcher mFrmaeLayout;
	private ViewSwitcher mSwitcher;
	/**
	 * Stops the first onResume from reloading data that onCreate has already loaded.
	 */
	private boolean isFirst;

	private RelativeLayout   mTopRel;
	private LayoutInflater mInflater;
	
	/**
	 * Request code for the date picker; onActivityResult acts only on results carrying it.
	 */
	private final static int HAD_SELECT_TIME = 1001;
	private final static int MSG_DATA = 1;
	private final static int MSG_NO_DATA = 2;
	private ListView mListView;
	private NotesDetailAdapter mAdapter;
	private Calendar nowCalendar;
	private String mDate;
	private double mInPrice;
	private double mOutPrice;
	private double mHadPrice ;
	private TextView mTime;
	private TextView mMoneyIn;
	private TextView mMoneyOut;
	private TextView mMoneyHad;
	private Button mLeftBtn;
	private Button mRightBtn;
	private Button mBack;
	private String mInStr;
	private String mOutStr;
	private String mHadStr;
	private PhotoLoader mPhotoLoader;
	/**
	 * Balance shown in the header. mHadPrice is reused by getView for each row's own balance, so
	 * the header cannot rely on it.
	 */
	private double mAllHadPrice;
	private AllAgendaOp db;
	private TextView mNoRecord;
	private int incolor;
	private int outcolor;
    /**
     * Shared with NotesDetailAdapter, which reads this field rather than a copy, so replacing it
     * changes what every list shows on its next redraw.
     */
    private List<EventEntity> mData = new ArrayList<EventEntity>();
    GestureDetector mGestueDectror = null;
    
	/**
	 * Created on the UI thread, so it runs on that thread's looper. Even when getData is called
	 * from onCreate, the views are updated only after the message is dequeued.
	 */
	private Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			if (msg.what == MSG_DATA) {
				mNoRecord.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				showValue();
				mAdapter.setScreenData(mData);
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == MSG_NO_DATA) {
				mListView.setVisibility(View.GONE);
				mNoRecord.setVisibility(View.VISIBLE);
				showValue();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_detail_list);
		
		mInflater = LayoutInflater.from(this);
		mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon);
		nowCalendar = Calendar.getInstance();
		db = AllAgendaOp.getInstance(null, this);
		initView();
		initValue();

		// With both totals from the intent at zero, the day is treated as empty and no database
		// query is made.
		if (mInPrice > 0 || mOutPrice > 0) {
			getData(mDate);
		} else {
			mHandler.sendEmptyMessage(MSG_NO_DATA);
		}
		Utils.addActivity(this);
		SimpleSkin.getInstance().addListenerEx("moneydetail", this);

		// Set after the initial load so that the onResume which follows onCreate skips a second
		// query.
		isFirst = true;
	}
	
	private void initView(){
		mSwitcher = (ViewSwitcher)findViewById(R.id.slide_view);
		mSwitcher.setFactory(this);
		mFrmaeLayout = (SlideMenuSwitcher) mSwitcher.getCurrentView();
		mFrmaeLayout.setOnChangeListener(this);
		mListView = (ListView) mFrmaeLayout.findViewById(R.id.moeny_listview);
		mAdapter = new NotesDetailAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mTime = (TextView) findViewById(R.id.top_time);
		mTime.setOnClickListener(this);
		mMoneyHad = (TextView) findViewById(R.id.money_had_txt);
		mMoneyIn = (TextView) findViewById(R.id.money_in_txt);
		mMoneyOut = (TextView) findViewById(R.id.money_out_txt);

		mNoRecord = (TextView) findViewById(R.id.no_data);
		mLeftBtn = (Button) findViewById(R.id.money_left_btn);
		mLeftBtn.setOnClickListener(this);
		mRightBtn = (Button) findViewById(R.id.money_right_btn);
		mRightBtn.setOnClickListener(this);
		
		incolor = getResources().getColor(R.color.money_in_txt);
		outcolor = getResources().getColor(R.color.red);
		mInStr = getString(R.string.moeny_in);
		mOutStr = getString(R.string.moeny_out_str);
		mHadStr = getString(R.string.moeny_had_str);
		
		// These two lookups go through __findViewById instead of findViewById.
		mTopRel = (RelativeLayout) __findViewById(R.id.detail_top_rel);	
		mBack = (Button)__findViewById(R.id.id_reset_btn);
		mBack.setOnClickListener(this);
	}
	
	private void initValue() {
		Intent vIntent = getIntent();
		if (vIntent != null) {
			mInPrice = vIntent.getDoubleExtra("moneyIn", 0);
			mOutPrice = vIntent.getDoubleExtra("moneyOut", 0);
			mDate = vIntent.getStringExtra("date");
			// Paging and the date picker start from the day shown, not from today.
			nowCalendar.setTime(DateUtil.strToDate(mDate));
		}
		mTime.setText(mDate + "账单");
	}
	
	private void getData(String date) {

		// getInstance keeps the current time of day. Only year, month and day are replaced.
		Calendar curee = Calendar.getInstance();

		// Expects year.month.day with dot separators and a four-digit year: the month lies between
		// the first and last dot, and the day follows the last one. The month has one subtracted
		// because Calendar months start at zero.
		int YearIndex = date.indexOf(".");
		int MonthIndex = date.lastIndexOf(".");
		curee.set(Integer.parseInt(date.substring(0, 4)),
				Integer.parseInt(date.substring(YearIndex + 1, MonthIndex)) - 1,
				Integer.parseInt(date.substring(MonthIndex + 1, date.length())));

		List<EventEntity> result = db.getAgendaDayForDay(curee.getTime(), 2);
		if (result != null && result.size() > 0) {
			mData = result;
			setTopValue();
			mHandler.sendEmptyMessage(MSG_DATA);
		} else {
			mInPrice = 0;
			mOutPrice = 0;
			mHadPrice = 0;
			mHandler.sendEmptyMessage(MSG_NO_DATA);
		}
	}
	
	/**
	 * Sums the loaded entries. For example, entries of (in 30, out 10) and (in 0, out 25) give in
	 * 30, out 35 and a balance of -5.
	 */
	private void setTopValue() {
		mInPrice = 0;
		mOutPrice = 0;
		mHadPrice = 0;
		for (int i = 0; i < mData.size(); i++) {
			mInPrice += mData.get(i).InMoney;
			mOutPrice += mData.get(i).OutMoney;
		}
		mHadPrice = mInPrice - mOutPrice;
	}
	
	private void showValue(){
		
		mMoneyIn.setText((CommUtil.setColorStr(this, incolor, mInStr, CommUtil
				.SpanPrice(mInPrice + ""))));
		mMoneyOut.setText((CommUtil.setColorStr(this, outcolor, mOutStr,
				CommUtil.SpanPrice(mOutPrice + ""))));
		
		mAllHadPrice = mInPrice - mOutPrice;
		// Only a strictly positive balance gets the income colour; zero and negative balances use
		// the expense colour.
		if (mAllHadPrice > 0) {
			mMoneyHad.setText(CommUtil.setColorStr(this, incolor, mHadStr,
					CommUtil.SpanPrice(mAllHadPrice + "")));
		} else {
			mMoneyHad.setText(CommUtil.setColorStr(this, outcolor, mHadStr,
					CommUtil.SpanPrice(mAllHadPrice + "")));
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the current page first, so a swipe is seen even when the list
		// consumes the event. The activity still handles it normally afterwards; a swipe that
		// turned the page reaches the list as a cancel, not as a tap on a row of the old day.
		SlideMenuSwitcher vPage = mFrmaeLayout;
		mFrmaeLayout.onTouchEvent(ev);
		// RefreshView reassigns mFrmaeLayout when the swipe turned the page, so a different
		// reference here means the gesture changed the day.
		if (vPage != mFrmaeLayout) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	// A "0" prefix marks an image path; anything else is loaded as a video thumbnail
	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		// The requested size is 75 by 55 dp, converted to pixels for the current screen.
		return pUrl.startsWith("0") ? Utils.getBitmapFrom(pUrl.substring(1),
				Utils.dip2px(getApplicationContext(), 75),
				Utils.dip2px(getApplicationContext(), 55)) : Utils
				.getVideoThumbnail(getContentResolver(), pUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPhotoLoader.resume();
		Intent vI = new Intent();
		// Sets OK each time the screen becomes visible, so the caller receives RESULT_OK whenever
		// this activity finishes.
		setResult(RESULT_OK, vI);
		
		// Later resumes, for example after returning from the editor, query the same day again to
		// pick up edits.
		if(!isFirst){
			getData(mDate);
		}
		isFirst = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent vIntent = new Intent(this, NotesMoneyActivity.class);
		Bundle vBundle = new Bundle();
		// The position indexes mData directly, which matches the rows because the adapter draws
		// from the same list.
		vBundle.putSerializable("money", mData.get(position));
		vIntent.putExtras(vBundle);
		startActivity(vIntent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading is paused only while flinging, and resumes on idle or touch scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mPhotoLoader.pause();
		} else {
			mPhotoLoader.resume();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	private class NotesDetailAdapter extends BaseAdapter {

		class DayItem {
			TextView mMoneyIn;
			TextView mMoneyOut;
			TextView mMoneyHad;
			RelativeLayout mItemRel;
			ImageView mRemarkImg;
			
		}

		/**
		 * Assigns the activity's mData field, so the adapter and the activity always refer to the
		 * same list.
		 */
		public void setScreenData(List<EventEntity> screenData) {
			mData = screenData;
		}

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
			// Every call inflates a fresh row and ignores convertView, so rows are never recycled.
			View view = mInflater.inflate(R.layout.notes_detail_list_item, null);
			DayItem vItem = new DayItem();
			vItem.mMoneyIn = (TextView) view.findViewById(R.id.detail_item_in);
			vItem.mMoneyOut = (TextView) view.findViewById(R.id.detail_item_out);
			vItem.mMoneyHad = (TextView) view.findViewById(R.id.detail_item_had);
			vItem.mRemarkImg = (ImageView) view
					.findViewById(R.id.detail_remark_value);
			vItem.mItemRel = (RelativeLayout) view
					.findViewById(R.id.detail_day_rel);
			view.setTag(vItem);
			if (mData != null) {
				EventEntity ee = mData.get(position);
				vItem.mMoneyIn.setText(CommUtil.setColorStr(
						NotesMoneyDeatilActivity.this, incolor, mInStr,
						CommUtil.SpanPrice(ee.InMoney + "")));

				vItem.mMoneyOut.setText(CommUtil.setColorStr(
						NotesMoneyDeatilActivity.this, outcolor, mOutStr,
						CommUtil.SpanPrice(ee.OutMoney + "")));
				// This writes the activity-wide mHadPrice; each row overwrites it with that
				// entry's own in minus out.
				mHadPrice = ee.InMoney - ee.OutMoney;
				String hadStr = CommUtil.SpanPrice(mHadPrice + "");
				if (mHadPrice > 0) {
					vItem.mMoneyHad.setText(CommUtil.setColorStr(
							NotesMoneyDeatilActivity.this, incolor, mHadStr,
							hadStr + ""));
				} else {
					vItem.mMoneyHad.setText(CommUtil.setColorStr(
							NotesMoneyDeatilActivity.this, outcolor, mHadStr,
							hadStr + ""));
				}

				// Alternates the row background by position parity, starting at row 0.
				if (position % 2 == 0) {
					vItem.mItemRel
							.setBackgroundColor(getResources().getColor(
									R.color.moths_odd_item_color));
				} else {
					vItem.mItemRel
							.setBackgroundColor(getResources().getColor(
									R.color.moths_even_item_color));
				}

				String vPath = mData.get(position).Path;
				// An attachment is wired up only for PathType 1, 2 or 3 (image, audio or video
				// handlers). Any other type leaves the default image view unchanged.
				if (vPath != null && !"".equals(vPath)) {
					if (ee.PathType == 1) {
						Utils.setMoneyImageViewListeners(vPath,
								NotesMoneyDeatilActivity.this, vItem.mRemarkImg);
					}

					if (ee.PathType == 2) {
						Utils.setAudioViewAndListener(vPath,
								NotesMoneyDeatilActivity.this,
								vItem.mRemarkImg, 1001);
					}

					if (ee.PathType == 3) {
						Utils.setVideoViewListener(vPath,
								NotesMoneyDeatilActivity.this, vItem.mRemarkImg,
								mPhotoLoader, 1003);
					}
				}
			}
			return view;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reset_btn:
			finish();
			break;
		case R.id.top_time:
			Intent vIntent = new Intent(this, MonthDaySelect.class);
			Bundle vBundle = new Bundle();
			// Passes the day currently shown so that the picker opens on it.
			vBundle.putSerializable("calendar", nowCalendar);
			vBundle.putInt("flag_m", -1);
			vIntent.putExtras(vBundle);
			startActivityForResult(vIntent, HAD_SELECT_TIME);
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
	
	/**
	 * Records the day in nowCalendar and mDate, then reloads it. DateToStr must produce the dotted
	 * form that getData parses, or later reloads fail.
	 */
	private void setData(Calendar pCalendar) {
		Date vdate = pCalendar.getTime();
		nowCalendar.setTime(vdate);
		String vDateStr = DateUtil.DateToStr(vdate);
		mTime.setText(vDateStr + "账单");
		mDate = vDateStr;
		getData(vDateStr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == HAD_SELECT_TIME && resultCode == RESULT_OK) {
			Bundle vB = data.getExtras();
			if (vB != null) {
				// Replaces nowCalendar with the picker's own Calendar object. setData then copies
				// that object's time into itself, which changes nothing.
				nowCalendar = (Calendar) vB.getSerializable("select_time");
				setData(nowCalendar);
			}
		}
	}
	
	@Override
	public void nextPage() {
		// Setting the day to one past the current day relies on the default lenient Calendar to
		// roll over. For example, day 31 of a 31-day month becomes day 1 of the next month, and
		// the year advances in December.
		nowCalendar.set(nowCalendar.get(Calendar.YEAR),
				nowCalendar.get(Calendar.MONTH),
				nowCalendar.get(Calendar.DAY_OF_MONTH) + 1);
		// The data for the new day is loaded before the pages are swapped, and the shared adapter
		// redraws whichever list is visible once the handler message is processed.
		setData(nowCalendar);
		RefreshView(1);
	}
	
	@Override
	public void backPage() {
		// Day 0 is normalised to the last day of the previous month.
		nowCalendar.set(nowCalendar.get(Calendar.YEAR),
				nowCalendar.get(Calendar.MONTH),
				nowCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		setData(nowCalendar);
		RefreshView(2);
	}

	private void RefreshView(int pFlag) {

		// getNextView returns the hidden page of the two-page switcher, which becomes current.
		// Because the listeners and adapter are set on it again, touches and taps go to the
		// visible page.
		mFrmaeLayout = (SlideMenuSwitcher)mSwitcher.getNextView();
		mFrmaeLayout.setOnChangeListener(this);
		mListView = (ListView) mFrmaeLayout.findViewById(R.id.moeny_listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		// Only the incoming animation differs: forward slides in from the right with push_left_in,
		// backward with push_right_in.
		if (pFlag == 1) {
			mSwitcher.setInAnimation(this, R.anim.push_left_in);
			mSwitcher.showNext();

		} else {
			mSwitcher.setInAnimation(this, R.anim.push_right_in);
			mSwitcher.showPrevious();
		}

	}

	@Override
	public View makeView() {
		// setFactory calls this to build the switcher's two pages. The layout's root must be a
		// SlideMenuSwitcher because initView and RefreshView cast the page to that type.
		return mInflater.inflate(R.layout.listview_layout, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Called for the listener registered under "moneydetail" in onCreate; only the top bar
		// takes the skin colour.
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
