/*
 * Shows a weekly class timetable as a list, one row per time slot with a cell for each day from
 * Monday to Sunday. Rows come from AllAgendaOp, and one blank row is always appended as the last
 * item; tapping its time cell adds a new slot. The term's start and end dates live in the
 * "syllabus_time" SharedPreferences as year/month/day strings, and their labels open a date
 * picker. Every edit goes through startActivityForResult, and onActivityResult checks the returned
 * value, saves it, and then rebuilds the list. Taps on day cells pass through mHandler with a 300
 * ms delay before the day editor opens.
 */
package com.briveno.calendar.UI.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.Syllabus;

import java.util.Calendar;
import java.util.List;

public class SyllabusActivity extends BaseActivity implements OnClickListener {
	private TextView mBack;
	/**
	 * Rows shown by the adapter. After setData or resfseActivity, the last element is always the
	 * blank row with an empty time, so the stored slots are at indices 0 to size()-2.
	 */
	private List<Syllabus> mSyllabus;
	private ListView mListView;
	MyAdapter myAdapter;
	/**
	 * Used as a Handler message code, not as a request code: messages with this code carry the
	 * tapped Syllabus in obj and the day number in arg1.
	 */
	private static final int RECD_TO_ADD = 9051;
	private static final int RECD_GET_START_TIME = 9052;
	private static final int RECD_GET_END_TIME = 9053;
	/**
	 * Request codes for the time-of-day picker: NEW_SYLL_TIME adds a slot from the blank row, and
	 * MODIFLY_SYLL retimes an existing row.
	 */
	private static final int NEW_SYLL_TIME = 11200;
	private static final int MODIFLY_SYLL = 11201;
	/**
	 * Result code for the day editor; RESULT_OK only reloads the list, because the editor's
	 * changes are read back through AllAgendaOp.
	 */
	private static final int REQUEST_CODE = 1001;
	private AllAgendaOp mAllAgendaOp;
	private Calendar mCalendar;
	private TextView mStartTxt;
	private TextView mEndTxt;
	/**
	 * Term bounds, filled by setTimes from preferences. They are passed to the pickers as the
	 * initial value and compared to keep start no later than end.
	 */
	Calendar vStart = Calendar.getInstance();
	Calendar vEnd = Calendar.getInstance();
	/**
	 * Set from a row when its time cell is tapped, then set again from the returned position in
	 * the MODIFLY_SYLL result.
	 */
	Syllabus vSyll;
	RelativeLayout mHead;
	LinearLayout main;
	/**
	 * The delayed message lets a later tap replace an earlier one: each day-cell listener removes
	 * any pending RECD_TO_ADD before it posts its own.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case RECD_TO_ADD:
				Syllabus vS = (Syllabus) msg.obj;
				// Day of the week from 1 (Monday) to 7 (Sunday), set by the matching cell listener
				// in getView.
				int flag = msg.arg1;
				Intent vIntent = new Intent();
				Bundle vB = new Bundle();
				vB.putSerializable("syll", vS);
				vB.putInt("flag", flag);
				vIntent.putExtras(vB);
				vIntent.setClass(SyllabusActivity.this, SyllabusAddActivity.class);
				startActivityForResult(vIntent, REQUEST_CODE);
				break;

			default:
				break;
			}
		}
	};
	private OnClickListener mOnClick = new OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_syllabus_time_start:

				Intent vIntent = new Intent(SyllabusActivity.this,
						SyllTimeSelectActivity.class);
				Bundle vB = new Bundle();
				// Both term-date pickers get flag 0. The row time pickers in getView send flag 1.
				vB.putSerializable("calendar", vStart);
				vB.putInt("flag", 0);
				vIntent.putExtras(vB);
				startActivityForResult(vIntent, RECD_GET_START_TIME);
				break;
			case R.id.id_syllabus_time_end:
				Intent vIntent2 = new Intent(SyllabusActivity.this,
						SyllTimeSelectActivity.class);
				Bundle vB2 = new Bundle();
				vB2.putSerializable("calendar", vEnd);
				vB2.putInt("flag", 0);
				vIntent2.putExtras(vB2);
				startActivityForResult(vIntent2, RECD_GET_END_TIME);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text views must be found before setData, which writes the saved dates into them.
		// setData must also run before the adapter is attached, because getCount reads mSyllabus.
		setContentView(R.layout.syllabus);
		mCalendar = Calendar.getInstance();
		mListView = (ListView) findViewById(android.R.id.list);
		mStartTxt = (TextView) findViewById(R.id.id_syllabus_time_start);
		mEndTxt = (TextView) findViewById(R.id.id_syllabus_time_end);
		mStartTxt.setOnClickListener(mOnClick);
		mEndTxt.setOnClickListener(mOnClick);

		mBack = (TextView) findViewById(R.id.item1);
		mBack.setOnClickListener(this);
		setData();
		myAdapter = new MyAdapter(this);
		mListView.setAdapter(myAdapter);
		// Loads the term bounds into vStart and vEnd after the labels are filled, so the Calendars
		// match the displayed text.
		setTimes();
		Utils.addActivity(this);
	}

	/**
	 * Turns the stored "yyyy/MM/dd" strings back into Calendars, using defaults when nothing has
	 * been saved; each string must have three numeric parts separated by '/'.
	 */
	public void setTimes() {
		SharedPreferences userInfo = getSharedPreferences("syllabus_time", MODE_PRIVATE);
		String vSta = userInfo.getString("start", "2013/07/01");
		String vEnds = userInfo.getString("end", "2014/02/01");
		String[] vSts = vSta.split("/");
		String[] vEndss = vEnds.split("/");
		// Calendar months start at 0, so "2013/07/01" splits to {2013, 7, 1} and becomes set(2013,
		// 6, 1). The time-of-day fields keep their values from getInstance.
		vStart.set(Integer.parseInt(vSts[0]), Integer.parseInt(vSts[1]) - 1,
				Integer.parseInt(vSts[2]));
		vEnd.set(Integer.parseInt(vEndss[0]), Integer.parseInt(vEndss[1]) - 1,
				Integer.parseInt(vEndss[2]));
	}

	// 设置data数据
	protected void setData() {
		// Keeps the AllAgendaOp reference in a field, because resfseActivity and onActivityResult
		// use it later to reload and save rows.
		mAllAgendaOp = AllAgendaOp.getInstance(null);
		mSyllabus = mAllAgendaOp.getSyllabus();
		Syllabus vSyll = new Syllabus();
		vSyll._id = 0;
		vSyll.time = "";
		// Every day string holds three newline-separated parts. getView shows the first two and
		// strips '*', so this placeholder shows as an empty cell.
		vSyll.monday = "*" + "\n" + "*" + "\n" + "*";
		vSyll.tuesday = "*" + "\n" + "*" + "\n" + "*";
		vSyll.wednesday = "*" + "\n" + "*" + "\n" + "*";
		vSyll.thursday = "*" + "\n" + "*" + "\n" + "*";
		vSyll.friday = "*" + "\n" + "*" + "\n" + "*";
		vSyll.saturday = "*" + "\n" + "*" + "\n" + "*";
		vSyll.sunday = "*" + "\n" + "*" + "\n" + "*";
		// Appends the blank row, which has _id 0 and an empty time. getView makes it the "add a
		// slot" button and skips day taps on it.
		mSyllabus.add(vSyll);
		SharedPreferences userInfo = getSharedPreferences("syllabus_time", MODE_PRIVATE);
		// These locals are Strings with the same names as the Calendar fields; only the labels are
		// set here, and setTimes fills the fields.
		String vStart = userInfo.getString("start", "2013/07/01");
		String vEnd = userInfo.getString("end", "2014/02/01");
		mStartTxt.setText(vStart);
		mEndTxt.setText(vEnd);
	}

	/**
	 * Rebuilds the row list from AllAgendaOp with a new blank row at the end, then tells the
	 * ListView to redraw. Each branch of onActivityResult that changes data calls this after
	 * saving.
	 */
	public void resfseActivity() {
		if (mSyllabus != null) {
			// Empties the current list before the fresh one from getSyllabus replaces the field.
			mSyllabus.removeAll(mSyllabus);
			mSyllabus = mAllAgendaOp.getSyllabus();
			Syllabus vSyll = new Syllabus();
			vSyll._id = 0;
			vSyll.time = "";
			vSyll.monday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.tuesday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.wednesday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.thursday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.friday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.saturday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.sunday = "*" + "\n" + "*" + "\n" + "*";
			mSyllabus.add(vSyll);
		}
		myAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the day editor with RESULT_OK only reloads; no extras are read.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			resfseActivity();
		}
		if (requestCode == MODIFLY_SYLL && resultCode == RESULT_OK) {
			// The picker result must carry "select_time" as a Calendar, and for this request also
			// the row "position" that getView sent.
			Calendar vC = (Calendar) data.getSerializableExtra("select_time");
			int position = data.getIntExtra("position", -1);
			String time;
			// Without a position no row is changed.
			if (position == -1) {
			} else {
				vSyll = mSyllabus.get(position);
				int hourOfDay = vC.get(Calendar.HOUR_OF_DAY);
				int minute = vC.get(Calendar.MINUTE);
				// Formats the time as zero-padded HH:mm, for example hour 8 and minute 5 become
				// "08:05", and hour 14 and minute 30 become "14:30".
				time = (hourOfDay > 9 ? "" + hourOfDay : "0" + hourOfDay)
						+ ":" + (minute > 9 ? "" + minute : "0" + minute);
				boolean isRet = false;
				// The check stops before the last index so the blank row is not compared; any
				// other row already holding this time blocks the change.
				for (int i = 0; i < mSyllabus.size() - 1; i++) {
					if (mSyllabus.get(i).time.equals(time)) {
						isRet = true;
						break;
					}
				}
				if (isRet) {
					Toast.makeText(this, "已经有该时段的课程表信息了", Toast.LENGTH_SHORT).show();
				} else {
					// The row object in mSyllabus is changed in place, saved with updateSy, and
					// then the list is reloaded from storage.
					vSyll.time = time;
					mAllAgendaOp.updateSy(vSyll);
					resfseActivity();
				}
			}

		}
		// Adds a new slot: the time comes from the picker, and every day gets the "*\n*\n*"
		// placeholder, the same as the blank row.
		if (requestCode == NEW_SYLL_TIME && resultCode == RESULT_OK) {
			Calendar vC = (Calendar) data.getSerializableExtra("select_time");
			int hourOfDay = vC.get(Calendar.HOUR_OF_DAY);
			int minute = vC.get(Calendar.MINUTE);
			// This local shadows the vSyll field, so a new slot does not touch the row last
			// tapped.
			Syllabus vSyll = new Syllabus();
			vSyll.time = (hourOfDay > 9 ? "" + hourOfDay : "0" + hourOfDay)
					+ ":" + (minute > 9 ? "" + minute : "0" + minute);
			vSyll.monday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.tuesday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.wednesday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.thursday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.friday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.saturday = "*" + "\n" + "*" + "\n" + "*";
			vSyll.sunday = "*" + "\n" + "*" + "\n" + "*";
			boolean isRet = false;
			// Same duplicate rule as for retiming: a new slot whose HH:mm already exists in a
			// stored row is rejected with a toast and not inserted.
			for (int i = 0; i < mSyllabus.size() - 1; i++) {
				if (mSyllabus.get(i).time.equals(vSyll.time)) {
					isRet = true;
					break;
				}
			}
			if (isRet) {
				Toast.makeText(this, "已经有该时段的课程表信息了", Toast.LENGTH_SHORT).show();
			} else {
				mAllAgendaOp.insertSyllabus(vSyll);
				resfseActivity();
			}
		}

		if (requestCode == RECD_GET_START_TIME && resultCode == RESULT_OK) {

			Bundle vB = data.getExtras();
			if (vB != null) {
				// The pick is checked before vStart is replaced. Only a valid pick is kept, shown
				// and saved.
				Calendar vPickedStart = (Calendar) vB.getSerializable("select_time");
				// after is strict, so a start equal to the end is accepted and only a start later
				// than the end is rejected.
				if (vPickedStart.after(vEnd)) {
					Toast.makeText(this, "同学，课程开始时间应该早于结束时间哦",
							Toast.LENGTH_SHORT).show();
				} else {
					vStart = vPickedStart;
					// Builds "yyyy/MM/dd" from the Calendar. MONTH 8 is not > 8, so it gives "0" +
					// 9 = "09", and MONTH 9 gives 10; for example year 2013, MONTH 8 and day 1
					// give "2013/09/01", the same format setTimes parses.
					String vStartStr = vStart.get(Calendar.YEAR)
							+ "/"
							+ (vStart.get(Calendar.MONTH) > 8 ? vStart
									.get(Calendar.MONTH) + 1 : "0"
									+ (vStart.get(Calendar.MONTH) + 1))
							+ "/"
							+ (vStart.get(Calendar.DAY_OF_MONTH) > 9 ? vStart
									.get(Calendar.DAY_OF_MONTH) : "0"
									+ vStart.get(Calendar.DAY_OF_MONTH));
					mStartTxt.setText(vStartStr);
					SharedPreferences userInfo = getSharedPreferences(
							"syllabus_time", MODE_PRIVATE);
					// The formatted string is saved under "start", so the next setData and
					// setTimes load this date.
					userInfo.edit().putString("start", vStartStr).commit();
				}
			}
		}
		if (requestCode == RECD_GET_END_TIME && resultCode == RESULT_OK) {
			Bundle vB = data.getExtras();
			if (vB != null) {
				Calendar vPickedEnd = (Calendar) vB.getSerializable("select_time");
				// The end pick is kept unless the current start is strictly later than it, which
				// mirrors the start check.
				if (vStart.after(vPickedEnd)) {

					Toast.makeText(this, "同学，课程开始时间应该早于结束时间哦",
							Toast.LENGTH_SHORT).show();
				} else {
					vEnd = vPickedEnd;
					String vEndStr = vEnd.get(Calendar.YEAR)
							+ "/"
							+ (vEnd.get(Calendar.MONTH) > 8 ? vEnd
									.get(Calendar.MONTH) + 1 : "0"
									+ (vEnd.get(Calendar.MONTH) + 1))
							+ "/"
							+ (vEnd.get(Calendar.DAY_OF_MONTH) > 9 ? vEnd
									.get(Calendar.DAY_OF_MONTH) : "0"
									+ vEnd.get(Calendar.DAY_OF_MONTH));
					mEndTxt.setText(vEndStr);
					SharedPreferences userInfo = getSharedPreferences(
							"syllabus_time", MODE_PRIVATE);
					// Saved under "end", in the same format that setTimes splits.
					userInfo.edit().putString("end", vEndStr).commit();
				}
			}
		}
	}

	/**
	 * Handles the back label. A pending delayed day tap is dropped first, so the editor does not
	 * open after this screen finishes.
	 */
	@Override
	public void onClick(View v) {

		if (mHandler.hasMessages(RECD_TO_ADD)) {
			mHandler.removeMessages(RECD_TO_ADD);
		}
		finish();
	}

	/**
	 * Builds one row per Syllabus: a time cell and seven day cells, each with its own click
	 * behaviour.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSyllabus.size();
		}

		@Override
		public Object getItem(int position) {
			return mSyllabus.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the list index, because rows are looked up by position and not by _id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder;
			// Reuses recycled row views through the ViewHolder tag, so every cell must be fully
			// reset below, including text, size, background and listener.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item, null);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				vHolder.time = (TextView) convertView.findViewById(R.id.item1);
				vHolder.monday = (TextView) convertView.findViewById(R.id.item2);
				vHolder.tuesday = (TextView) convertView
						.findViewById(R.id.item3);
				vHolder.wednesday = (TextView) convertView
						.findViewById(R.id.item4);
				vHolder.thursday = (TextView) convertView
						.findViewById(R.id.item5);
				vHolder.friday = (TextView) convertView.findViewById(R.id.item6);
				vHolder.saturday = (TextView) convertView
						.findViewById(R.id.item7);
				vHolder.sunday = (TextView) convertView.findViewById(R.id.item8);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			vHolder.time.setText(mSyllabus.get(position).time);
			vHolder.time.setWidth((int) getResources().getDimension(
					R.dimen.time_withd));
			vHolder.time.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			// The normal background is set first so a recycled view that was the blank row loses
			// the add-button background.
			vHolder.time.setBackgroundResource(R.drawable.syllabus_n);
			if (position == mSyllabus.size() - 1) {
				vHolder.time.setBackgroundResource(R.drawable.new_syll_btn_bg);
			}
			vHolder.time.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position and size are compared when the tap happens, so the last row at that
					// moment is treated as the add button.
					if (position == mSyllabus.size() - 1) {
						Intent vIntent = new Intent(SyllabusActivity.this,
								SyllTimeSelectActivity.class);
						Bundle vB = new Bundle();
						vB.putSerializable("calendar", vStart);
						vB.putInt("flag", 1);
						vIntent.putExtras(vB);
						startActivityForResult(vIntent, NEW_SYLL_TIME);
					} else {
						vSyll = mSyllabus.get(position);
						// Stored times are "HH:mm", so "08:05" becomes hour 8 and minute 5 in
						// today's Calendar, which is the picker's starting value.
						String[] times = vSyll.time.split(":");
						Calendar vC = Calendar.getInstance();
						vC.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
						vC.set(Calendar.MINUTE, Integer.parseInt(times[1]));
						Intent vIntent = new Intent(SyllabusActivity.this,
								SyllTimeSelectActivity.class);
						Bundle vB = new Bundle();
						vB.putSerializable("calendar", vC);
						vB.putInt("flag", 1);
						// The position comes back in the result so onActivityResult knows which
						// row to retime.
						vB.putInt("position", position);
						vIntent.putExtras(vB);
						startActivityForResult(vIntent, MODIFLY_SYLL);
					}
				}
			});

			// Each day cell shows a short name and the second part of the stored string; any third
			// part is not shown.
			String vMon = mSyllabus.get(position).monday;

			// The string must split into at least two parts, or reading index 1 throws.
			String[] vMons = vMon.split("\n");
			String name = vMons[0];
			String dress = vMons[1];
			// Names longer than 4 characters are cut to 4, for example "Chemistry" becomes "Chem";
			// shorter ones only lose '*', so the placeholder "*" becomes empty.
			if (!name.equals("*") && name.length() > 4) {
				name = name.substring(0, 4);
			} else {
				name = name.replace("*", "");
			}
			// The second part is cut to 5 characters, for example "Room 101" becomes "Room ". "*"
			// or an empty string becomes empty.
			if (!dress.equals("") && !dress.equals("*") && dress.length() > 5) {
				dress = dress.substring(0, 5);
			} else {
				dress = dress.replace("*", "");
			}
			String vTxt = name + "\n" + dress;
			vHolder.monday.setText(vTxt);
			vHolder.monday.setWidth((int) getResources().getDimension(
					R.dimen.order_way));
			vHolder.monday.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			vHolder.monday.setBackgroundResource(R.drawable.syllabus_x);
			vHolder.monday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on the blank row's day cells do nothing, because it has no stored slot
					// to edit.
					if (position != mSyllabus.size() - 1) {
						Syllabus vS = mSyllabus.get(position);
						int flag = 1;
						// Removing the pending message first means several taps within 300 ms open
						// the editor once, for the last cell tapped.
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = flag;
						mHandler.sendMessageDelayed(msg, 300);

					}
				}
			});

			// Tuesday uses the same trimming as Monday and sends day number 2.
			String vTue = mSyllabus.get(position).tuesday;

			String[] vTues = vTue.split("\n");
			name = vTues[0];
			dress = vTues[1];
			if (!name.equals("*") && name.length() > 4) {
				name = name.substring(0, 4);
			} else {
				name = name.replace("*", "");
			}
			if (!dress.equals("") && !dress.equals("*") && dress.length() > 5) {
				dress = dress.substring(0, 5);
			} else {
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			vHolder.tuesday.setText(vTxt);
			vHolder.tuesday.setWidth((int) getResources().getDimension(
					R.dimen.order_way));
			vHolder.tuesday.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			vHolder.tuesday.setBackgroundResource(R.drawable.syllabus_x);
			vHolder.tuesday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position != mSyllabus.size() - 1) {
						Syllabus vS = mSyllabus.get(position);
						int flag = 2;
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = flag;
						mHandler.sendMessageDelayed(msg, 300);
					}
				}
			});

			// Wednesday uses the same trimming and sends day number 3.
			String vWen = mSyllabus.get(position).wednesday;

			String[] vWens = vWen.split("\n");
			name = vWens[0];
			dress = vWens[1];
			if (!name.equals("*") && name.length() > 4) {
				name = name.substring(0, 4);
			} else {
				name = name.replace("*", "");
			}
			if (!dress.equals("") && !dress.equals("*") && dress.length() > 5) {
				dress = dress.substring(0, 5);
			} else {
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			vHolder.wednesday.setText(vTxt);
			vHolder.wednesday.setWidth((int) getResources().getDimension(
					R.dimen.order_way));
			vHolder.wednesday.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			vHolder.wednesday.setBackgroundResource(R.drawable.syllabus_x);
			vHolder.wednesday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position != mSyllabus.size() - 1) {
						Syllabus vS = mSyllabus.get(position);
						int flag = 3;
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = flag;
						mHandler.sendMessageDelayed(msg, 300);
					}
				}
			});

			// Thursday uses the same trimming and sends day number 4.
			String vThu = mSyllabus.get(position).thursday;

			String[] vThus = vThu.split("\n");
			name = vThus[0];
			dress = vThus[1];
			if (!name.equals("*") && name.length() > 4) {
				name = name.substring(0, 4);
			} else {
				name = name.replace("*", "");
			}
			if (!dress.equals("") && !dress.equals("*") && dress.length() > 5) {
				dress = dress.substring(0, 5);
			} else {
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			vHolder.thursday.setText(vTxt);
			vHolder.thursday.setWidth((int) getResources().getDimension(
					R.dimen.order_way));
			vHolder.thursday.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			vHolder.thursday.setBackgroundResource(R.drawable.syllabus_x);
			vHolder.thursday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position != mSyllabus.size() - 1) {
						Syllabus vS = mSyllabus.get(position);
						int flag = 4;

						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = flag;
						mHandler.sendMessageDelayed(msg, 300);
					}
				}
			});

			// Friday uses the same trimming and sends day number 5.
			String vFri = mSyllabus.get(position).friday;

			String[] vFris = vFri.split("\n");
			name = vFris[0];
			dress = vFris[1];

			if (!name.equals("*") && name.length() > 4) {
				name = name.substring(0, 4);
			} else {
				name = name.replace("*", "");
			}
			if (!dress.equals("") && !dress.equals("*") && dress.length() > 5) {
				dress = dress.substring(0, 5);
			} else {
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			vHolder.friday.setText(vTxt);
			vHolder.friday.setWidth((int) getResources().getDimension(
					R.dimen.order_way));
			vHolder.friday.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			vHolder.friday.setBackgroundResource(R.drawable.syllabus_x);
			vHolder.friday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position != mSyllabus.size() - 1) {
						Syllabus vS = mSyllabus.get(position);
						int flag = 5;

						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = flag;
						mHandler.sendMessageDelayed(msg, 300);
					}
				}
			});

			// Saturday uses the same trimming and sends day number 6.
			String vSat = mSyllabus.get(position).saturday;

			String[] vSats = vSat.split("\n");
			name = vSats[0];
			dress = vSats[1];
			if (!name.equals("*") && name.length() > 4) {
				name = name.substring(0, 4);
			} else {
				name = name.replace("*", "");
			}
			if (!dress.equals("") && !dress.equals("*") && dress.length() > 5) {
				dress = dress.substring(0, 5);
			} else {
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			vHolder.saturday.setText(vTxt);
			vHolder.saturday.setWidth((int) getResources().getDimension(
					R.dimen.order_way));
			vHolder.saturday.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			vHolder.saturday.setBackgroundResource(R.drawable.syllabus_x);
			vHolder.saturday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position != mSyllabus.size() - 1) {
						Syllabus vS = mSyllabus.get(position);
						int flag = 6;

						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = flag;
						mHandler.sendMessageDelayed(msg, 300);
					}
				}
			});

			// Sunday uses the same trimming and sends day number 7.
			String vSun = mSyllabus.get(position).sunday;

			String[] vSuns = vSun.split("\n");

			name = vSuns[0];
			dress = vSuns[1];
			if (!name.equals("*") && name.length() > 4) {
				name = name.substring(0, 4);
			} else {
				name = name.replace("*", "");
			}
			if (!dress.equals("") && !dress.equals("*") && dress.length() > 5) {
				dress = dress.substring(0, 5);
			} else {
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			vHolder.sunday.setText(vTxt);
			vHolder.sunday.setWidth((int) getResources().getDimension(
					R.dimen.order_way));
			vHolder.sunday.setHeight((int) getResources().getDimension(
					R.dimen.head_bar_height));
			vHolder.sunday.setBackgroundResource(R.drawable.syllabus_x);

			vHolder.sunday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position != mSyllabus.size() - 1) {
						Syllabus vS = mSyllabus.get(position);
						int flag = 7;

						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = flag;
						mHandler.sendMessageDelayed(msg, 300);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the eight cell views of a row so getView can skip findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView time, monday, tuesday, wednesday, thursday, friday, saturday,
				sunday;

	}
}
