/*
 * Searches agenda events by keyword and shows the matches grouped under their dates in a list. A
 * button click reads the edit box and asks the agenda instance for a map from date string to
 * events. It then rebuilds the sorted date list and posts a message so the handler shows either
 * the list or the no-data label. The adapter reads two shared fields, mData for the events and
 * mDate for the row order, so both must be rebuilt together. Tapping an event opens the birthday
 * screen for birthday or Jnr events, and the edit screen with the event and its date for any other
 * event.
 */
package com.briveno.calendar.UI.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.Lunar;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarSearchActivity extends BaseActivity implements View.OnClickListener, SimpleSkinInterface {
    /**
     * Message codes for mHandler: REFRESH_DATA shows and redraws the list, and NO_DATA hides it
     * and shows the empty label instead.
     */
    private static final int REFRESH_DATA = 1;
    private static final int NO_DATA = 2;
    private EditText mEdit;
    private Button mOkBtn;
    private TextView mNoData;
    private InputMethodManager imm;
    private AllAgendaOp mAllAgendOp;
    private ListView mListView;
    private LayoutInflater mInflater;
    private SearchAdapter mAdapter;
    /**
     * Search results keyed by date string; each search replaces the whole map, and the adapter
     * reads it through this field, so it always sees the latest result.
     */
    private Map<String, List<EventEntity>> mData = new HashMap<String, List<EventEntity>>();
    /**
     * Keys of mData in sorted order; adapter row n shows the date mDate.get(n), so this list must
     * hold exactly the keys of mData.
     */
    private List<String> mDate = new ArrayList<String>();
    private RelativeLayout mTopRel;
    private ImageView mBack;

    /**
     * Created during activity construction, so the handler is bound to the main thread and the
     * visibility changes run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case NO_DATA:
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_find);
        mInflater = LayoutInflater.from(this);
        mAllAgendOp = AllAgendaOp.getInstance(null);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mEdit = (EditText) __findViewById(R.id.find_edit);
        mOkBtn = (Button) __findViewById(R.id.find_btn);
        mNoData = (TextView) __findViewById(R.id.search_no_data);
        mOkBtn.setOnClickListener(this);
        mListView = (ListView) __findViewById(R.id.find_reslut_list);
        mAdapter = new SearchAdapter();
        mListView.setAdapter(mAdapter);
        mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
        mBack = (ImageView) __findViewById(R.id.go_back);
        mBack.setOnClickListener(mBackListener);
        // Registered under the key "calsearch"; skin changes then reach onRefreshSkin, which
        // recolours the top bar.
        SimpleSkin.getInstance().addListenerEx("calsearch", this);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before showing results, using the window token of the view that
        // currently has focus.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String keyWords = mEdit.getText().toString();

        // Input made only of whitespace counts as empty: the box is cleared, a toast asks for
        // text, and the previous results stay on screen.
        if (keyWords.trim().length() < 1) {

            mEdit.getText().clear();

            Toast.makeText(getApplicationContext(), R.string.find_cant_be_empty, Toast.LENGTH_LONG).show();

        } else if (keyWords.length() != 0) {
            // The old map is emptied first, and the lookup then replaces the field with the map it
            // returns.
            mData.clear();
            mDate.clear();
            // Every space is removed, not only those at the ends, so "team  meeting" is searched
            // as "teammeeting".
            mData = mAllAgendOp.getAgendaByKeyWords(keyWords.trim().replace(" ", ""));
            Object[] keys = mData.keySet().toArray();
            // Keys are sorted in natural string order, so rows follow calendar order only when the
            // date key format sorts that way.
            Arrays.sort(keys);
            for (Object c : keys) {
                mDate.add(c.toString());
            }
            // Picks REFRESH_DATA when at least one date matched and NO_DATA otherwise.
            if (mData != null && mData.size() > 0) {
                mHandler.sendEmptyMessage(REFRESH_DATA);
            } else {
                mHandler.sendEmptyMessage(NO_DATA);
            }
        }
    }

    /**
     * Each row is a whole date: a heading line followed by one block per event on that date.
     */
    private class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is the number of matching dates, not the number of events.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the list of events for the date at this row.
            return mData.get(mDate.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so the event
            // blocks added below start from an empty container each time.
            SerachItem Item = new SerachItem();
            View view = mInflater.inflate(R.layout.search_item_layout, null);
            Item.mTitle = (TextView) view.findViewById(R.id.search_item_title);
            Item.mContent = (LinearLayout) view.findViewById(R.id.search_content_ll);
            if (mData != null) {
                String title = mDate.get(position);

                List<EventEntity> ss = mData.get(title);
                if (ss != null) {
                    // Each event gets a vertical block with its formatted remind time above its
                    // title.
                    for (EventEntity ee : ss) {

                        LinearLayout ll = new LinearLayout(CalendarSearchActivity.this);

                        ll.setOrientation(LinearLayout.VERTICAL);
                        TextView time = new TextView(CalendarSearchActivity.this);
                        time.setTextColor(getResources().getColor(R.color.balck));
                        time.setTextSize(18);
                        time.setText(DateUtil.formatToString2(ee.RemindTime));

                        ll.addView(time);

                        // addView gave the time view default LinearLayout params, so this cast
                        // holds; the same params object is later given to the content view, so
                        // both get 10dp top and bottom and 30dp left margins.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) time.getLayoutParams();
                        layoutParams.topMargin = Utils.dip2px(CalendarSearchActivity.this, 10);
                        layoutParams.leftMargin = Utils.dip2px(CalendarSearchActivity.this, 30);
                        layoutParams.bottomMargin = Utils.dip2px(CalendarSearchActivity.this, 10);
                        time.setLayoutParams(layoutParams);

                        TextView content = new TextView(CalendarSearchActivity.this);
                        String vTitle = ee.Title;

                        // A birthday with title Anna shows as "Anna"的生日 (Anna's birthday), a Jnr
                        // event as "Anna"的纪念日 (Anna's anniversary); any other event shows its
                        // title unchanged.
                        if (ee.isBirthday()) {
                            vTitle = "\"" + vTitle + "\"的生日";
                        }else if(ee.isJnr()){
                        	 vTitle = "\"" + vTitle + "\"的纪念日";
                        }

                        content.setText(vTitle);
                        content.setTextColor(getResources().getColor(R.color.notes_gray));
                        content.setTextSize(18);
                        content.setLayoutParams(layoutParams);
                        ll.addView(content);

                        Item.mContent.addView(ll);
                        // The event is stored as the block's tag so itemListener can read it back
                        // on tap.
                        ll.setTag(ee);
                        ll.setOnClickListener(itemListener);
                    }
                }

                // The heading is the key followed by the lunar day string and DateUtil.getDateStr
                // of the same date, each separated by two spaces.
                Date currenDate = DateUtil.parseDefaultDate(title);

                title += "  " + new Lunar(currenDate).getLunarDayString() + "  " + DateUtil.getDateStr(currenDate);

                Item.mTitle.setText(title);
            }
            return view;
        }

    }

    /**
     * Holds the two views looked up in each inflated row.
     */
    private class SerachItem {
        TextView mTitle;
        LinearLayout mContent;
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();

        }
    };
    
    /**
     * 监听每个item事件
     */
    private View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventEntity ee = (EventEntity) v.getTag();
            if (ee.isBirthday() || ee.isJnr()) {
                Intent vIntent = new Intent(CalendarSearchActivity.this, CalendarBirthdayActivity.class);
                CalendarSearchActivity.this.startActivity(vIntent);
            } else {
                Intent vIntent = new Intent(CalendarSearchActivity.this, CalendarModiflyActivity.class);

                Bundle vB = new Bundle();
                // The tag is the same event as ee and is cast to Serializable so it can go into
                // the bundle.
                vB.putSerializable("event", (Serializable) v.getTag());

                Date vD;
                if (ee.RemindTime != null)
                    vD = DateUtil.parseDefaultDate(ee.RemindTime);
                else
                    vD = DateUtil.parseDefaultDate(ee.CreateTime);
                Calendar vCC = Calendar.getInstance();
                vCC.setTime(vD);
                vB.putSerializable("calendar", vCC);
                vIntent.putExtras(vB);

                CalendarSearchActivity.this.startActivity(vIntent);
            }
        }
    };

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // On this screen only the top bar follows the skin.
        mTopRel.setBackgroundColor(pNode.topColor);

    }
}
