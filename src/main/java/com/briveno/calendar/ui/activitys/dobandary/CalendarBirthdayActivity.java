/*
 * Lists birthday and non-birthday (anniversary) events ordered by days remaining, and links to
 * create, edit and delete them and to card, gift and gathering screens. onCreate binds the views,
 * registers for skin changes, attaches the adapter and listeners, then calls loadData. loadData
 * fetches the events from AllAgendaOp on a background thread; back on the UI thread they are
 * sorted by getBirJi, the adapter is refreshed, and the list scrolls to the event passed in the
 * launching intent. The adapter reads the mBirOrJ field on every call, so replacing that list and
 * notifying the adapter is enough to redraw it. The create and edit screens share one request
 * code, and a RESULT_OK from either one reloads the whole list.
 */
package com.briveno.calendar.ui.activitys.dobandary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.gatherings.CalendarJuhuiActivity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SimpleSkinInterface so onRefreshSkin can recolour the top bar; onCreate registers it
 * under the key "calbir".
 */
public class CalendarBirthdayActivity extends BaseActivity implements
		SimpleSkinInterface {

    /**
     * One request code for both the create screen and the edit screen opened from a row, so
     * onActivityResult reloads the list after either one.
     */
    private static final int NEW_BIRTHDAY_CODE = 8120;
    /**
     * Data access object used to fetch birthdays (getBirth) and to delete rows (deleteAgenda);
     * obtained once in onCreate.
     */
    private AllAgendaOp mAp;
    /**
     * Rows shown by the adapter, in display order; loadData replaces it with a new sorted list
     * rather than changing it in place.
     */
    private List<EventEntity> mBirOrJ = new ArrayList<EventEntity>();
    private ListView mBirListView;
    private Button mNewBirBtn;
    private TextView mNoBir;
    private MyBirthdayAdapter mAdapter;
    private LayoutInflater mInflater;
    private RelativeLayout mTopRel;
    private ImageView mBack;
    // 松礼物
    private Button mSongLiwuBtn;
    // 松贺卡
    private Button mSongHekaBtn;
    // 组聚会
    private Button mJuhuiBtn;

    /**
     * Day-only pattern used to test whether an event's date falls on today, ignoring the time of
     * day.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Event from the "event" intent extra; a row with an equal CreateTime is scrolled into view
     * after each load. It stays null when the extra is absent.
     */
    private EventEntity mSelectEvent = null;
    /**
     * Position found by getIndex after the latest load, or -1 when nothing matched.
     */
    private int mSelectIndex = -1;
    /* 背景图片的标记 */
    private int b_flag = 1;
    /**
     * Same 1..3 cycle as b_flag, but for non-birthday rows, which use the j_list drawables.
     */
    private int j_flag = 1;

    private Button mDelBtn ;

    /**
     * Overwritten in onCreate from R.integer.bir_jnr_days_size and passed through Utils.px2dip
     * before it is used as the day count's text size.
     */
    private int text_size = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_birthday);
        text_size = getResources().getInteger(R.integer.bir_jnr_days_size);
        mInflater = LayoutInflater.from(this);
        mAp = AllAgendaOp.getInstance(null, this);
        mAdapter = new MyBirthdayAdapter();
        mSelectEvent = (EventEntity) getIntent()
                .getSerializableExtra("event");
        initView();
        SimpleSkin.getInstance().addListenerEx("calbir", this);
        setAdapter();
        setListener();
        loadData();

    }

    /**
     * Each call starts a new AsyncTask, since one AsyncTask instance can run only once.
     */
    private void loadData() {
        LoaderData vLoad = new LoaderData();
        vLoad.execute();
    }

    private void initView() {
        mBirListView = (ListView) __findViewById(R.id.birthday_list_view);
        mNewBirBtn = (Button) __findViewById(R.id.birthday_create_btn);
        mNoBir = (TextView) __findViewById(R.id.no_bir);
        mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
        mBack = (ImageView) __findViewById(R.id.go_back);
        mSongLiwuBtn = (Button) __findViewById(R.id.songli);
        mSongHekaBtn = (Button) __findViewById(R.id.songheka);
        mJuhuiBtn = (Button) __findViewById(R.id.jucan);
    }

    /**
     * Binds mAdapter once; later loads only swap mBirOrJ and call notifyDataSetChanged.
     */
    private void setAdapter() {
        mBirListView.setAdapter(mAdapter);
    }

    private void setListener() {
        mSongHekaBtn.setOnClickListener(myListener);
        mSongLiwuBtn.setOnClickListener(myListener);
        mJuhuiBtn.setOnClickListener(myListener);
        // Opened for a result, so a RESULT_OK from the create screen triggers loadData in
        // onActivityResult.
        mNewBirBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent vIntent = new Intent(CalendarBirthdayActivity.this,
                        CalendarBirthdayCreateActivity.class);
                CalendarBirthdayActivity.this.startActivityForResult(vIntent, NEW_BIRTHDAY_CODE);
            }
        });
        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, including a cancelled create or edit, leave the current list unchanged.
        if (requestCode==NEW_BIRTHDAY_CODE&&resultCode==RESULT_OK){
            loadData();
        }
    }

    /**
     * Runs mAp.getBirth() off the UI thread; the sorting, adapter refresh and view visibility
     * changes happen in onPostExecute on the UI thread.
     */
    class LoaderData extends AsyncTask<Void, Void, List<EventEntity>> {

        @Override
        protected List<EventEntity> doInBackground(Void... params) {
            return mAp.getBirth();
        }

        @Override
        protected void onPostExecute(List<EventEntity> result) {
            super.onPostExecute(result);
            // Only a null result shows the no_bir text; a non-null empty list keeps the list view
            // visible with zero rows.
            if (result != null) {
                mBirOrJ = result;
                // Sorting has to happen before notifyDataSetChanged and getIndex, so that both the
                // drawn rows and the scroll position follow the sorted order.
                sortList();
                mAdapter.notifyDataSetChanged();
                // Must run after sortList, because the index returned is a position in the sorted
                // list.
                mSelectIndex = getIndex(mBirOrJ);
                if (mSelectIndex != -1)
                    mBirListView.setSelection(mSelectIndex);
                mNoBir.setVisibility(View.GONE);
                mBirListView.setVisibility(View.VISIBLE);
            } else {
                mNoBir.setVisibility(View.VISIBLE);
                mBirListView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the position of the first event whose CreateTime equals the selected event's, or -1
     * when the list is null or empty, no event was passed in, or nothing matches. For example, if
     * the third sorted row matches, it returns 2.
     */
    public int getIndex(List<EventEntity> pBirOrJ) {
        int vIndex = -1;
        if (pBirOrJ == null || pBirOrJ.size() <= 0 || mSelectEvent == null) {
            return vIndex;
        }

        for (int i = 0; i < pBirOrJ.size(); i++) {
            if (pBirOrJ.get(i).CreateTime.equals(mSelectEvent.CreateTime)) {
                vIndex = i;
                break;
            }
        }

        return vIndex;
    }

    /**
     * Builds one row per event using a reused ViewHodler. Every bound value is reset on each call
     * because convertView can come from another row.
     */
    private class MyBirthdayAdapter extends BaseAdapter {

        class ViewHodler {
            RelativeLayout mContentLayout;
            ImageView mHeadImage;
            ImageView mGetfft;
            TextView mName;
            TextView mDate;
            TextView mSheng;
            TextView mShengTian;
            TextView mDay;
            ImageView mMesg;
            Button mDele ;
            LinearLayout mDeleLayout ;
            /**
             * Right margin of the day count as inflated, saved once per holder so a recycled row
             * can undo the -10 margin applied on the event's own day.
             */
            int mDayRightMargin;

        }

        @Override
        public int getCount() {
            return mBirOrJ.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mBirOrJ.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * For the event at this position, fills in the picture, background, title, date text and
         * days remaining, and wires the row click (edit) and the delete button.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHodler vHodler;
            if (convertView == null) {
                vHodler = new ViewHodler();
                convertView = mInflater.inflate(R.layout.birthday_item, null);
                vHodler.mContentLayout = (RelativeLayout) convertView
                        .findViewById(R.id.content_layout);
                vHodler.mHeadImage = (ImageView) convertView
                        .findViewById(R.id.head_image);
                vHodler.mName = (TextView) convertView.findViewById(R.id.b_name);
                vHodler.mDate = (TextView) convertView.findViewById(R.id.b_date);
                vHodler.mDay = (TextView) convertView.findViewById(R.id.b_days);
                vHodler.mSheng = (TextView) convertView.findViewById(R.id.sheng);
                vHodler.mShengTian = (TextView) convertView
                        .findViewById(R.id.tian);
                vHodler.mDele = (Button) convertView.findViewById(R.id.id_delete_bir) ;
                vHodler.mDeleLayout = (LinearLayout) convertView.findViewById(R.id.bir_list_icon_id) ;
                // Read before any change, so it holds the layout's own margin rather than a margin
                // left over from an earlier row.
                vHodler.mDayRightMargin = ((RelativeLayout.LayoutParams) vHodler.mDay
                        .getLayoutParams()).rightMargin;

                Typeface.createFromAsset(getAssets(),
                        "fonts/ARIALNB.TTF");
                convertView.setTag(vHodler);
            } else {
                vHodler = (ViewHodler) convertView.getTag();
            }
            final EventEntity vEvent = mBirOrJ.get(position);
            // A non-empty Path is loaded as a 55 x 55 bitmap over the built-in icon chosen by the
            // cycling counters; every row gets its tag and click listener.
            Bitmap vBitmap = null;
            if (vEvent.Path != null && !"".equals(vEvent.Path)) {
                vBitmap = Utils.getBitmapFrom(vEvent.Path, 55, 55);
            }
            // Set even when vBitmap is null, which clears a picture a recycled view may still hold
            // from another event.
            vHodler.mHeadImage.setImageBitmap(vBitmap);
                if (vEvent.isBirthday()) {
                    if (b_flag == 1) {
                        vHodler.mContentLayout.setTag(1);
                        vHodler.mHeadImage.setBackgroundResource(R.drawable.b_list_1);
                    } else if (b_flag == 2) {
                        vHodler.mContentLayout.setTag(2);
                        vHodler.mHeadImage.setBackgroundResource(R.drawable.b_list_2);
                    } else {
                        vHodler.mContentLayout.setTag(3);
                        vHodler.mHeadImage.setBackgroundResource(R.drawable.b_list_3);
                    }
                    // The counter advances on every getView call, not per position, so which of
                    // the three backgrounds a row gets follows the order in which rows are bound.
                    b_flag++;
                    vHodler.mSheng.setText("距离生日还有");
                    vHodler.mDay.setTextColor(getResources().getColor(
                            R.color.birth_days));
                    // The listener reads the tag from the clicked view when the click happens, so
                    // the flag extra matches the background most recently set on this row. For
                    // example, a row drawn with b_list_2 sends flag 2.
                    vHodler.mContentLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent vIntent = new Intent(
                                    CalendarBirthdayActivity.this,
                                    CalendarBirthdayModiflyActivity.class);
                            Bundle vB = new Bundle();
                            vB.putSerializable("birthday_event",
                                    vEvent);
                            vB.putInt("flag", (Integer) v.getTag());
                            vIntent.putExtras(vB);
                            // Started for a result with the shared code, so saving an edit reloads
                            // the list.
                            CalendarBirthdayActivity.this.startActivityForResult(vIntent,NEW_BIRTHDAY_CODE);
                        }
                    });

                }

                else {
                    if (j_flag == 1) {
                        vHodler.mContentLayout.setTag(1);
                        vHodler.mHeadImage.setBackgroundResource(R.drawable.j_list_1);
                    } else if (j_flag == 2) {
                        vHodler.mContentLayout.setTag(2);
                        vHodler.mHeadImage.setBackgroundResource(R.drawable.j_list_2);
                    } else {
                        vHodler.mContentLayout.setTag(3);
                        vHodler.mHeadImage.setBackgroundResource(R.drawable.j_list_3);
                    }
                    // Counted separately from b_flag, so birthday rows and non-birthday rows each
                    // cycle through their own three backgrounds.
                    j_flag++;
                    vHodler.mSheng.setText("距离纪念日还有");
                    vHodler.mDay.setTextColor(getResources().getColor(
                            R.color.jin_days));
                    vHodler.mContentLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent vIntent = new Intent(
                                    CalendarBirthdayActivity.this,
                                    CalendarBirthdayModiflyActivity.class);
                            Bundle vB = new Bundle();
                            vB.putSerializable("birthday_event",
                                    vEvent);
                            vB.putInt("flag", (Integer) v.getTag());
                            vIntent.putExtras(vB);
                            CalendarBirthdayActivity.this.startActivityForResult(vIntent, NEW_BIRTHDAY_CODE);
                        }
                    });

                }
            // Wraps the counters after the third value, giving the cycle 1, 2, 3, 1, 2, 3 for rows
            // of each kind.
            if (b_flag == 4) {
                b_flag = 1;
            }
            if (j_flag == 4) {
                j_flag = 1;
            }
            // 设置标题文字
            if (vEvent.Title.length() > 6) {
                // Titles longer than six characters are cut to their first six; for example, an
                // eight-character title shows only its first six.
                vHodler.mName.setText(vEvent.Title.substring(0, 6));
            } else {
                vHodler.mName.setText(vEvent.Title);
            }
            // 设置阳历日期
            Date vReDate;
            // Same date derivation as getBirJi, so the day count shown agrees with the sort order.
            // Here, though, any non-null lunar string goes through getChineseDateStr.
            if (vEvent.LunarRemindTime != null) {
                String vLunarStr = vEvent.LunarRemindTime;
                String vRStr = Utils.getChineseDateStr(vLunarStr);
                vReDate = DateUtil.parseDefaultDate(vRStr);
            } else {
                String vLunarStr = Utils.GetBirthday(vEvent.RemindTime);
                vReDate = DateUtil.parseDefaultDate(vLunarStr);
            }
            boolean isDay = false;
            Date vToday = new Date();
            String today = sf.format(vToday);
            String eData = sf.format(vReDate);
            // isDay compares calendar days only, so an event dated today counts as today whatever
            // the current hour.
            if (eData.equals(today)) {
                isDay = true;
            }
            String vS = DateUtil.formatDate2(vReDate);
            // When Isnoyear is 1, the lunar text is shown in full or the formatted date without
            // its first five characters, each followed by four spaces. Otherwise the text up to
            // and including "年" is dropped.
            if (vEvent.Isnoyear == 1) {

                if (vEvent.LunarRemindTime != null) {
                    vHodler.mDate.setText((vEvent.LunarRemindTime) + "    ");
                } else {
                    vHodler.mDate.setText(vS.substring(5, vS.length()) + "    ");
                }
            } else {
                if (vEvent.LunarRemindTime != null) {
                    String txt = vEvent.LunarRemindTime;
                    if (txt.contains("年")) {
                        txt = txt.substring(txt.indexOf("年") + 1);
                    }
                    vHodler.mDate.setText(txt);
                } else {
                    String txt = vS;
                    if (txt.contains("年")) {
                        txt = txt.substring(txt.indexOf("年") + 1);
                    }
                    vHodler.mDate.setText(txt);
                }
            }
            // Same day count as getBirJi uses for sorting: a date 2.5 days ahead rounds up to 3,
            // today's date (at 00:00, before now) to 0.
            long days = (long) Math.ceil((vReDate.getTime() - vToday.getTime()) / (1000 * 3600 * 24.0));
            int day = (int) days;
            String vDayStr = String.valueOf(day);
            // All three branches, for one-, two- and three-digit counts, apply the same size.
            if (vDayStr.length() == 1) {

                vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this,
                        text_size));

            } else if (vDayStr.length() == 2) {

                vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this,
                        text_size));

            } else if (vDayStr.length() == 3) {

                vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this,
                        text_size));

            }

            // On the day itself the number is replaced by "今", the lead-in label is hidden, and
            // the margin is pulled to -10. The else branch restores the saved margin and both
            // labels, because a recycled view may have been today's row.
            if (isDay) {
                vDayStr = "今";
                vHodler.mSheng.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vHodler.mDay
                        .getLayoutParams();
                lp.rightMargin = -10;
                vHodler.mDay.setLayoutParams(lp);
                vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this,
                        text_size));
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vHodler.mDay
                        .getLayoutParams();
                lp.rightMargin = vHodler.mDayRightMargin;
                vHodler.mDay.setLayoutParams(lp);
                vHodler.mSheng.setVisibility(View.VISIBLE);
                vHodler.mShengTian.setVisibility(View.VISIBLE);
            }
            // Set last, after isDay may have replaced the number.
            vHodler.mDay.setText(vDayStr);

            // The delete container is hidden on every row, so the delete button is not reachable
            // from this list as laid out.
            vHodler.mDeleLayout.setVisibility(View.GONE);
            vHodler.mDele.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Deletes through mAp first, then removes the row locally, then reloads from
                    // storage. The position is the one captured when this row was bound.
                    mAp.deleteAgenda(mBirOrJ.get(position), false);
                    mBirOrJ.remove(position);
                    loadData();
                }
            });

            return convertView;
        }
    }

    /**
     * Returns a new list of the events ordered by days until each next occurrence, soonest first;
     * past dates give negative counts and sort ahead of today. A null or empty input gives an
     * empty list.
     */
    private List<EventEntity> getBirJi(List<EventEntity> pBirOrJ) {
        List<EventEntity> mBirs = new ArrayList<EventEntity>();
        // 保存剩余日期的集合
        if (pBirOrJ == null || pBirOrJ.size() < 1) {
            return mBirs;
        }
        // Keys take the form "days*index". The index suffix keeps events with the same day count
        // from overwriting each other in the map.
        Map<String, EventEntity> mBir = new HashMap<String, EventEntity>();

        List<Integer> dayKeys = new ArrayList<Integer>();
        List<String> dayS = new ArrayList<String>();
        for (int i = 0; i <pBirOrJ.size(); i++) {
            EventEntity vEvenEntuty = pBirOrJ.get(i);
            Date vReDate;
            // An empty lunar string is treated like a missing one here and falls back to
            // RemindTime.
            if (vEvenEntuty.LunarRemindTime != null && !"".equals(vEvenEntuty.LunarRemindTime)) {
                String vLunarStr = vEvenEntuty.LunarRemindTime;
                String vRStr = Utils.getChineseDateStr(vLunarStr);
                vReDate = DateUtil.parseDefaultDate(vRStr);
            } else {
                String vLunarStr = Utils.GetBirthday(vEvenEntuty.RemindTime);
                vReDate = DateUtil.parseDefaultDate(vLunarStr);
            }
            Date vToday = new Date();
            // Rounded up: a date 2.5 days ahead gives 3, today's date (at 00:00, before now) 0.
            long days = (long) Math.ceil((vReDate.getTime() - vToday.getTime()) / (1000 * 3600 * 24.0));
            int dayKey = (int) days;
            dayKeys.add(dayKey);
            LoggUtils.info("剩余日期----->" + dayKey+"*"+i);
            // For example, counts 5, -2 and 5 for the events at positions 0, 1 and 2 give the keys
            // "5*0", "-2*1" and "5*2".
            dayS.add(dayKey+"*"+i);
            mBir.put(dayKey+"*"+i, vEvenEntuty);
        }
        // 对剩余天数进行一次排序
        Collections.sort(dayS,new Comparator<String>() {

            // Compares only the number before "*", so keys with equal day counts compare as equal.
            // Collections.sort is stable, so those keep their original order: the example sorts to
            // "-2*1", "5*0", "5*2".
            @Override
            public int compare(String object1, String object2) {
				// Uses indexOf("*") rather than the first character, so negative counts such as
				// "-2" parse correctly.
				int a = Integer.parseInt((String)object1.subSequence(0, object1.indexOf("*")));
				int b = Integer.parseInt((String)object2.subSequence(0, object2.indexOf("*")));
			  	return (a>b)?1:((a<b)?-1:((a==b)?0:0)) ;
            }
        });
        for (int i = 0; i < dayS.size(); i++) {
            LoggUtils.info("排序后剩余日期------>" + dayS.get(i));
            // Each sorted key maps back to its own event, because every key in dayS was also put
            // into mBir.
            EventEntity vE = mBir.get(dayS.get(i));
            mBirs.add(vE);
        }
        return mBirs;
    }

    private void sortList() {
        // Replaces the field with a new list, which the adapter picks up through
        // notifyDataSetChanged.
        mBirOrJ = getBirJi(mBirOrJ);
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Only the top bar follows the skin; rows keep their own drawables and colours.
        mTopRel.setBackgroundColor(pNode.topColor);
    }

    /**
     * 页面跳转
     */
    OnClickListener myListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Dispatches by view id for the three action buttons, which share this listener. Each
            // opens a screen with startActivity, so returning from it does not reload the list.
            switch (v.getId()) {
                case R.id.songheka:
                    // Only logs the button's current size before opening the greeting-card screen.
                    int h = mSongHekaBtn.getHeight();
                    int w = mSongHekaBtn.getWidth();
                    LoggUtils.info("=========" + h + ";width=" + w);
                    Intent intent = new Intent(CalendarBirthdayActivity.this,
                            CalendarNewYearCardStepOneActivity.class);
                    startActivity(intent);
                    break;
                // Opens the gift screen.
                case R.id.songli:
                    Intent vIntetn1 = new Intent(CalendarBirthdayActivity.this,
                            CalendarLiPinActivity.class);
                    startActivity(vIntetn1);
                    break;

                // Opens the gathering screen.
                case R.id.jucan:
                    Intent i = new Intent(CalendarBirthdayActivity.this,
                            CalendarJuhuiActivity.class);
                    startActivity(i);
                    break;

            }
        }
    };

}
