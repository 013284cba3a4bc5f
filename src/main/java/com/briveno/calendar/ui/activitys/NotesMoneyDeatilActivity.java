/*
 * Shows one day's money records, listing income, spending and balance per record with day totals
 * on top, and lets the user move to the previous or next day or pick a date. A dotted date string
 * from the launching intent seeds nowCalendar and mDate, getData queries that day's records and
 * sums them, and a posted message to mHandler then switches between the list and the empty-state
 * text and redraws the totals. Day changes from the buttons, the page listener or the date picker
 * all pass through setData, which reformats mDate and reloads. RefreshView then slides the
 * ViewSwitcher's other list page into view. mData is shared by the loader, the adapter and the
 * click handler.
 */
package com.briveno.calendar.UI.activitys;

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
import com.briveno.calendar.Tools.PhotoLoader;
import com.briveno.calendar.UI.CustomControl.OnChangePageListener;
import com.briveno.calendar.UI.CustomControl.SlideMenuSwitcher;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.CommUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotesMoneyDeatilActivity extends BaseActivity implements
        AbsListView.OnScrollListener, PhotoLoader.IDownloadBitmap, AdapterView.OnItemClickListener,
        View.OnClickListener, OnChangePageListener, ViewSwitcher.ViewFactory, SimpleSkinInterface {

    SlideMenuSwitcher mFrmaeLayout;
    private ListView mListView;
    private RelativeLayout mTopRel;
    private ViewSwitcher mSwitcher;
    /**
     * Replaced wholesale by getData and by the adapter's setScreenData. It starts empty so
     * getCount returns 0 before any data arrives.
     */
    private List<EventEntity> mData = new ArrayList<EventEntity>();

    private TextView mMoneyIn, mMoneyOut;
    private TextView mMoneyHad;
    /**
     * Label texts loaded in initView and prefixed to each formatted amount, both in the header and
     * in every row.
     */
    private String mInStr, mOutStr, mHadStr;
    private TextView mNoRecord;
    private Button mBack;
    private Button mLeftBtn, mRightBtn;
    private TextView mTime;

    /**
     * incolor marks income and positive balances; outcolor marks spending and zero or negative
     * balances.
     */
    private int incolor, outcolor;

    private final static int MSG_DATA = 1;
    private final static int MSG_NO_DATA = 2;

    private AllAgendaOp db;
    private LayoutInflater mInflater;
    /**
     * Seeded from the intent extras, then overwritten by the sums in setTopValue, or zeroed when a
     * day has no records.
     */
    private double mInPrice, mOutPrice;
    private double mAllHadPrice;
    /**
     * Holds the header balance after setTopValue, but getView overwrites it with each rendered
     * row's balance.
     */
    private double mHadPrice;
    /**
     * Day string parsed as a four-digit year, a month and a day separated by dots; setData refills
     * it from DateUtil.DateToStr.
     */
    private String mDate;
    private PhotoLoader mPhotoLoader;

    private Calendar nowCalendar;
    private static final int REQUEST_SELECT_TIME = 1001;
    /**
     * Lets the first onResume, which follows onCreate's own load, skip a second reload.
     */
    private boolean isFirst;
    GestureDetector mGestueDectror = null;

    /**
     * Messages are handled on the main loop after the sender returns. Both branches call showValue
     * so the header always reflects the latest sums or zeros.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_DATA) {
                mNoRecord.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showValue();
                // Hands the same list back to the adapter before notifying it, so the current
                // page's list redraws with the new day.
                mAdapter.setScreenData(mData);
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == MSG_NO_DATA) {
                mListView.setVisibility(View.GONE);
                mNoRecord.setVisibility(View.VISIBLE);
                showValue();
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_detail_list);
        mInflater = LayoutInflater.from(this);
        mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon);
        nowCalendar = Calendar.getInstance();
        db = AllAgendaOp.getInstance(null);
        initView();
        initValue();

        // The database is queried only when the caller reported a positive income or spending;
        // otherwise the empty state shows at once with the totals taken from the extras.
        if (!(mInPrice > 0) && !(mOutPrice > 0)) {
            mHandler.sendEmptyMessage(MSG_NO_DATA);
        } else {
            getData(mDate);
        }
        Utils.addActivity(this);
        // Registers under the key "moneydetail" so onRefreshSkin can recolor the top bar when the
        // skin changes.
        SimpleSkin.getInstance().addListenerEx("moneydetail", this);
        isFirst = true;
    }

    private void initView() {
        mSwitcher = (ViewSwitcher) findViewById(R.id.slide_view);
        mSwitcher.setFactory(this);
        // setFactory fills the switcher with two pages from makeView; the one showing first
        // becomes the active page and list.
        mFrmaeLayout = (SlideMenuSwitcher) mSwitcher.getCurrentView();
        mFrmaeLayout.setOnChangeListener(this);

        // Looked up inside the page because each switcher page has its own list; RefreshView
        // repeats this for the other page.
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
        mTopRel = (RelativeLayout) __findViewById(R.id.detail_top_rel);
        mBack = (Button) __findViewById(R.id.id_reset_btn);
        mBack.setOnClickListener(this);

    }

    private void initValue() {
        Intent vIntent = getIntent();
        if (vIntent != null) {
            mInPrice = vIntent.getDoubleExtra("moneyIn", 0);
            mOutPrice = vIntent.getDoubleExtra("moneyOut", 0);
            mDate = vIntent.getStringExtra("date");
        }
        if (mDate != null) {
            // The first and last dots split the string. substring(0, 4) takes the year, the middle
            // part is the month and the rest is the day. A month part of "12" becomes Calendar
            // month 11, because Calendar months count from zero.
            int YearIndex = mDate.indexOf(".");
            int MonthIndex = mDate.lastIndexOf(".");
            nowCalendar.set(Integer.parseInt(mDate.substring(0, 4)),
                    Integer.parseInt(mDate.substring(YearIndex + 1, MonthIndex)) - 1,
                    Integer.parseInt(mDate.substring(MonthIndex + 1, mDate.length())));
        }
        // Title is the date string followed by the "bill" suffix.
        mTime.setText(mDate + "账单");
    }

    private void getData(String date) {
        // Only year, month and day are set, so curee keeps the current time of day.
        Calendar curee = Calendar.getInstance();
        int YearIndex = date.indexOf(".");
        int MonthIndex = date.lastIndexOf(".");
        curee.set(Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(YearIndex + 1, MonthIndex)) - 1,
                Integer.parseInt(date.substring(MonthIndex + 1, date.length())));

        List<EventEntity> result = db.getAgendaDayForDay(curee.getTime(), 2);
        // A non-empty result becomes the shown data and is summed; otherwise all totals are zeroed
        // so the header shows zero amounts.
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

    private void setTopValue() {
        mInPrice = 0;
        mOutPrice = 0;
        mHadPrice = 0;
        // Example: records (in 50, out 20) and (in 0, out 45) give in 50, out 65 and balance -15.
        for (int i = 0; i < mData.size(); i++) {
            mInPrice += mData.get(i).InMoney;
            mOutPrice += mData.get(i).OutMoney;
        }
        mHadPrice = mInPrice - mOutPrice;
    }

    private void showValue() {

        mMoneyIn
                .setText(CommUtil.setColorStr(this, incolor, mInStr,
                        CommUtil.SpanPrice("" + mInPrice)));
        mMoneyOut.setText(CommUtil.setColorStr(this, outcolor, mOutStr,
                CommUtil.SpanPrice("" + mOutPrice)));
        // Balance is recomputed from the current totals. A balance of -15 takes outcolor, and so
        // does exactly 0.
        mAllHadPrice = mInPrice - mOutPrice;
        if (mAllHadPrice > 0) {
            mMoneyHad.setText(CommUtil.setColorStr(this, incolor, mHadStr,
                    CommUtil.SpanPrice("" + mAllHadPrice)));
        } else {
            mMoneyHad.setText(CommUtil.setColorStr(this, outcolor, mHadStr,
                    CommUtil.SpanPrice("" + mAllHadPrice)));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the active page's SlideMenuSwitcher before normal dispatch, so
        // it sees swipes even when a list row consumes the event.
        mFrmaeLayout.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Bitmap download(String pUrl) throws OutOfMemoryError {
        // PhotoLoader callback. A "0" prefix marks an image path, which is decoded from the rest
        // of the string at a 75 by 55 dp size. Any other string is treated as a video and its
        // thumbnail is returned.
        return pUrl.startsWith("0") ? Utils.getBitmapFrom(pUrl.substring(1),
                Utils.dip2px(getApplicationContext(), 75),
                Utils.dip2px(getApplicationContext(), 55)) : Utils
                .getVideoThumbnail(getContentResolver(), pUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPhotoLoader.resume();
        // Reports RESULT_OK with an empty intent on every resume, so a caller using
        // startActivityForResult sees OK when this screen closes.
        Intent vI = new Intent();
        setResult(RESULT_OK, vI);
        // Reloads the current day on later resumes, for example after returning from
        // NotesMoneyActivity, where a record may have changed.
        if (!isFirst) {
            getData(mDate);
        }
        isFirst = false;
    }

    private class NotesDetailAdapter extends BaseAdapter {

        public NotesDetailAdapter() {

        }

        /**
         * Writes the outer activity field, so the adapter and the activity always read the same
         * list.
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
            // Each call inflates a new row and attaches a DayItem holder as its tag.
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
            if (mData == null)
                return view;
            EventEntity ee = mData.get(position);
            vItem.mMoneyIn.setText(CommUtil.setColorStr(
                    NotesMoneyDeatilActivity.this, incolor, mInStr,
                    CommUtil.SpanPrice("" + ee.InMoney)));
            vItem.mMoneyOut.setText(CommUtil.setColorStr(
                    NotesMoneyDeatilActivity.this, outcolor, mOutStr,
                    CommUtil.SpanPrice("" + ee.OutMoney)));

            // Row balance is income minus spending of that record alone; the positive-or-not split
            // mirrors showValue's coloring.
            mHadPrice = ee.InMoney - ee.OutMoney;
            String hadStr = CommUtil.SpanPrice("" + mHadPrice);
            if (mHadPrice > 0) {
                vItem.mMoneyHad.setText(CommUtil.setColorStr(
                        NotesMoneyDeatilActivity.this, incolor, mHadStr,
                        "" + hadStr));
            } else {
                vItem.mMoneyHad.setText(CommUtil.setColorStr(
                        NotesMoneyDeatilActivity.this, outcolor, mHadStr, ""
                                + hadStr));

            }
            // Alternates background colors by position parity, starting with the odd-item color at
            // position 0.
            if (position % 2 == 0) {
                vItem.mItemRel.setBackgroundColor(getResources().getColor(
                        R.color.moths_odd_item_color));
            } else {
                vItem.mItemRel.setBackgroundColor(getResources().getColor(
                        R.color.moths_even_item_color));
            }
            // A non-empty attachment path is bound to the row's remark image. Types 1, 2 and 3
            // route to the image, audio and video helpers; any other type leaves the image
            // untouched.
            final String vPath = mData.get(position).Path;
            if (vPath != null && !"".equals(vPath)) {
                if (ee.PathType == 1) {
                    Utils.setMoneyImageViewListeners(vPath,
                            NotesMoneyDeatilActivity.this, vItem.mRemarkImg);
                }
                if (ee.PathType == 2) {
                    Utils.setAudioViewAndListener(vPath,
                            NotesMoneyDeatilActivity.this, vItem.mRemarkImg,
                            1001);
                }
                if (ee.PathType == 3) {
                    Utils.setVideoViewListener(vPath,
                            NotesMoneyDeatilActivity.this, vItem.mRemarkImg,
                            mPhotoLoader, 1003);
                }
            }
            return view;
        }

        /**
         * Holds a row's child views, found once when the row is inflated.
         */
        class DayItem {
            TextView mMoneyIn;
            TextView mMoneyOut;
            TextView mMoneyHad;
            RelativeLayout mItemRel;
            ImageView mRemarkImg;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent vIntent = new Intent(this, NotesMoneyActivity.class);
        Bundle vBundle = new Bundle();
        // Sends the tapped record, serialized under "money", to the detail screen.
        vBundle.putSerializable("money", mData.get(position));
        vIntent.putExtras(vBundle);
        startActivity(vIntent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses only while the list flings and resumes when it is idle or being
        // dragged.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mPhotoLoader.pause();
        } else {
            mPhotoLoader.resume();
        }
    }

    /**
     * A single adapter serves both switcher pages.
     */
    private NotesDetailAdapter mAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_time:
            Intent vIntent = new Intent(this, MonthDaySelect.class);
            Bundle vBundle = new Bundle();
            // The picker opens on the current day; its choice comes back in onActivityResult under
            // "select_time".
            vBundle.putSerializable("calendar", nowCalendar);
            vBundle.putInt("flag_m", -1);
            vIntent.putExtras(vBundle);
            startActivityForResult(vIntent, REQUEST_SELECT_TIME);
            break;
        case R.id.id_reset_btn:
            finish();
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

    private void setData(Calendar pCalendar) {
        // Copies the chosen time into nowCalendar, which is a self-assignment when called with
        // nowCalendar itself. It then formats the day string that getData parses back with the
        // dotted format.
        Date vdate = (Date) pCalendar.getTime();
        nowCalendar.setTime(vdate);
        String vDateStr = DateUtil.DateToStr(vdate);
        mTime.setText(vDateStr + "账单");
        mDate = vDateStr;
        getData(vDateStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_TIME) {
            if (resultCode == RESULT_OK) {
                Bundle vB = data.getExtras();
                if (vB != null) {
                    // Replaces nowCalendar with the returned Calendar object before loading that
                    // day.
                    nowCalendar = (Calendar) vB.getSerializable("select_time");
                    setData(nowCalendar);

                }
            }
        }
    }

    @Override
    public void nextPage() {
        // Calendar's default lenient mode normalizes the overflow, so day 31 plus 1 in a 31-day
        // month becomes day 1 of the next month.
        nowCalendar.set(nowCalendar.get(nowCalendar.YEAR),
                nowCalendar.get(nowCalendar.MONTH),
                nowCalendar.get(nowCalendar.DAY_OF_MONTH) + 1);
        // Data is loaded before the page switch, but the handler runs only after RefreshView, so
        // its updates land on the list that slides in.
        setData(nowCalendar);
        RefreshView(1);
    }

    @Override
    public void backPage() {
        nowCalendar.set(nowCalendar.get(nowCalendar.YEAR),
                nowCalendar.get(nowCalendar.MONTH),
                nowCalendar.get(nowCalendar.DAY_OF_MONTH) - 1);
        setData(nowCalendar);
        RefreshView(2);
    }

    private void RefreshView(int pFlag) {
        // The page not showing is made active and gets the shared adapter and listeners. showNext
        // or showPrevious then displays it, sliding in from one side for the next day and from the
        // other for the previous day.
        mFrmaeLayout = (SlideMenuSwitcher) mSwitcher.getNextView();
        mFrmaeLayout.setOnChangeListener(this);
        mListView = (ListView) mFrmaeLayout.findViewById(R.id.moeny_listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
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
        // Called by setFactory to build each of the switcher's two pages.
        return mInflater.inflate(R.layout.listview_layout, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Only the top bar follows the skin color.
        mTopRel.setBackgroundColor(pNode.topColor);
    }
}
