/*
 * Runs a keyword search over agendas and shows the hits grouped under date headings. getData hides
 * the keyboard, gets a map from date string to events from AllAgendaOp, and copies its sorted keys
 * into mDate so that list positions map to dates. SearchAdapter reads mData and mDate together, so
 * both must be replaced together before the handler asks the list to refresh. Tapping an event
 * opens either the birthday screen or the edit screen. A successful return from the edit screen
 * (request code 1) re-runs the same search.
 */
package com.briveno.calendar.ui.activitys.search;

import android.content.Context;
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
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayActivity;
import com.briveno.calendar.ui.activitys.stroke.CalendarModiflyActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CalendarSearchActivity
 * @Description: 搜索Activity，根据关键字搜索日程。
 */
public class CalendarSearchActivity extends BaseActivity implements View.OnClickListener,
		SimpleSkinInterface {
	private LayoutInflater mInflater;

	/**
	 * The what codes posted to mHandler: REFRESH_DATA shows the list and redraws it, NO_DATA hides
	 * the list and shows the empty-result text.
	 */
	private static final int REFRESH_DATA = 1, NO_DATA = 2;

	private EditText mEdit;

	private ListView mListView;

	private TextView mNoData;

	private Button mOkBtn;

	private ImageView mBack;

	private SearchAdapter mAdapter;

	/**
	 * Search result: each key is a date string that DateUtil.parseDefaultDate can read, and each
	 * value is that day's matching events.
	 */
	private Map<String, List<EventEntity>> mData = new HashMap<String, List<EventEntity>>();

	/**
	 * The keys of mData in sorted order; list row n shows the date at mDate.get(n).
	 */
	private List<String> mDate = new ArrayList<String>();

	private AllAgendaOp mAllAgendOp;

	private InputMethodManager imm;

	private RelativeLayout mTopRel;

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
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_find);
		mInflater = LayoutInflater.from(this);
		mAllAgendOp = AllAgendaOp.getInstance(null, this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
		// Registers under the key "calsearch" so that skin changes reach onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("calsearch", this);
	}

	@Override
	public void onClick(View v) {
		getData();
	}

	private void getData() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		String keyWords = mEdit.getText().toString();
		// Input made only of whitespace is cleared and rejected with a toast, and the last results
		// stay on screen.
		if (keyWords.trim().length() < 1) {
			mEdit.getText().clear();
			Toast.makeText(getApplicationContext(), R.string.find_cant_be_empty, Toast.LENGTH_LONG).show();
		} else if (keyWords.length() != 0) {
			mData.clear();
			mDate.clear();
			// All spaces are removed before the query, not just the outer ones, so " team meeting
			// " is sent as "teammeeting".
			mData = mAllAgendOp.getAgendaByKeyWords(keyWords.trim().replace(" ", ""));
			Object[] keys = mData.keySet().toArray();
			// The keys are Strings, so Arrays.sort orders them by their natural string order.
			Arrays.sort(keys);
			for (Object c : keys) {
				mDate.add(c.toString());
			}

			// An empty result switches to the no-data text and leaves the list hidden.
			if (mData == null || mData.size() <= 0) {
				mHandler.sendEmptyMessage(NO_DATA);
			} else {
				mHandler.sendEmptyMessage(REFRESH_DATA);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 is the one itemListener uses to open the edit screen, so a confirmed
			// edit redoes the search with the current input.
			if (requestCode == 1) // 更新
			{
				getData();
			}
		}
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
		}
	};

	/**
	 * Each event view carries its EventEntity as its tag, set in getView.
	 */
	private View.OnClickListener itemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EventEntity ee = (EventEntity) v.getTag();
			// Birthdays and anniversaries open the birthday screen with no extras; every other
			// event is opened for editing.
			if (ee.isBirthday() || ee.isJnr()) {
				Intent vIntent = new Intent(CalendarSearchActivity.this, CalendarBirthdayActivity.class);
				CalendarSearchActivity.this.startActivity(vIntent);
			} else {
				// 日程跳转到修改页面，返回后刷新搜索结果
				Intent vIntent = new Intent(CalendarSearchActivity.this, CalendarModiflyActivity.class);
				Bundle vB = new Bundle();
				vB.putSerializable("event", (Serializable) v.getTag());
				Date vD = null;
				// The edit screen gets a Calendar taken from the reminder time, or from the
				// creation time when the event has no reminder.
				if (ee.RemindTime != null) {
					vD = DateUtil.parseDefaultDate(ee.RemindTime);
				} else {
					vD = DateUtil.parseDefaultDate(ee.CreateTime);
				}
				Calendar vCC = Calendar.getInstance();
				vCC.setTime(vD);
				vB.putSerializable("calendar", vCC);
				vIntent.putExtras(vB);
				CalendarSearchActivity.this.startActivityForResult(vIntent, 1);
			}
		};
	};

	private class SearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts date groups, not events: three dates holding five events give three rows.
			return CalendarSearchActivity.this.mData != null ? CalendarSearchActivity.this.mData
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return CalendarSearchActivity.this.mData.get(CalendarSearchActivity.this.mDate.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and never reuses convertView, so event views added to
			// mContent never pile up on a recycled row.
			SerachItem Item = new SerachItem();
			convertView = mInflater.inflate(R.layout.search_item_layout, null);
			Item.mTitle = (TextView) convertView.findViewById(R.id.search_item_title);
			Item.mContent = (LinearLayout) convertView.findViewById(R.id.search_content_ll);
			if (mData != null) {

				String title = mDate.get(position);
				List<EventEntity> ss = mData.get(title);

				if (ss != null) {
					for (EventEntity ee : ss) {
						LinearLayout ll = new LinearLayout(CalendarSearchActivity.this);
						ll.setOrientation(LinearLayout.VERTICAL);
						TextView time = new TextView(CalendarSearchActivity.this);
						time.setTextColor(getResources().getColor(R.color.balck));
						time.setTextSize(18);
						time.setText(DateUtil.formatToString2(ee.RemindTime));// 显示这个日程给用户的时间
						ll.addView(time);
						// The cast works because addView with no params gives the TextView its
						// parent LinearLayout's default LayoutParams.
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) time.getLayoutParams();
						layoutParams.topMargin = Utils.dip2px(CalendarSearchActivity.this, 10);
						layoutParams.leftMargin = Utils.dip2px(CalendarSearchActivity.this, 30);
						layoutParams.bottomMargin = Utils.dip2px(CalendarSearchActivity.this, 10);
						time.setLayoutParams(layoutParams);

						TextView content = new TextView(CalendarSearchActivity.this);
						// 日程直接展示，生日和纪念日拼好title
						String vTitle = ee.Title;
						if (ee.isBirthday()) {
							vTitle = "\"" + vTitle + "\"的生日";
						} else if (ee.isJnr()) {
							vTitle = "\"" + vTitle + "\"的纪念日";
						}
						content.setText(vTitle);
						content.setTextColor(getResources().getColor(R.color.notes_gray));
						content.setTextSize(18);
						// content gets the same LayoutParams object, so it uses the same 10/30/10
						// dp margins as the time line.
						content.setLayoutParams(layoutParams);
						ll.addView(content);
						Item.mContent.addView(ll);
						ll.setTag(ee);
						ll.setOnClickListener(itemListener);
					}
				}
				// The heading adds the lunar day string and DateUtil.getDateStr after the raw date
				// key, each separated by two spaces.
				Date currenDate = DateUtil.parseDefaultDate(title);
				title += "  " + new Lunar(currenDate).getLunarDayString() + "  "
						+ DateUtil.getDateStr(currenDate);
				Item.mTitle.setText(title);
			}
			return convertView;
		}

	}

	private class SerachItem {
		TextView mTitle;
		LinearLayout mContent;
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
