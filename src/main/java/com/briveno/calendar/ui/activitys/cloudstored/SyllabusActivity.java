/*
 * Shows a weekly timetable as a list. Each row holds a start time and seven day cells, taken from
 * the rows AllAgendaOp returns plus one placeholder row appended last that works as the add row.
 * Tapping a time cell opens SyllTimeSelectActivity, either to add a row (on the placeholder) or to
 * change an existing row's time. Tapping a day cell queues a delayed handler message that opens
 * SyllabusAddActivity for that row and weekday. Every result comes back through onActivityResult,
 * which writes through AllAgendaOp and then rebuilds mSyllabus with resfseActivity, while the
 * term's start and end dates live in the "syllabus_time" preferences as yyyy/MM/dd strings,
 * mirrored in vStart and vEnd.
 */
package com.briveno.calendar.ui.activitys.cloudstored;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.briveno.calendar.entity.Syllabus;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.utils.Utils;

import java.util.Calendar;
import java.util.List;

/**
 * 课程表显示界面SyllabusActivity
 *
 */
public class SyllabusActivity extends BaseActivity implements OnClickListener{
	/**
	 * Request codes that onActivityResult matches results by, so they must stay distinct;
	 * RECD_TO_ADD is used only as a Message.what for mHandler, not as a request code.
	 */
	private static final int REQUEST_CODE = 1001;
	private static final int RECD_TO_ADD =  9051;
	private static final int RECD_GET_START_TIME = 9052;
	private static final int RECD_GET_END_TIME = 9053;
	private static final int NEW_SYLL_TIME = 11200;
	private static final int MODIFLY_SYLL = 11201;
	MyAdapter myAdapter;
	LinearLayout main;
	RelativeLayout mHead;
	
	private ListView mListView;
	private AllAgendaOp mAllAgendaOp;//DAO
	/**
	 * Rows shown by MyAdapter; after setData or resfseActivity the last element is the placeholder
	 * row, so real rows are indices 0 to size-2.
	 */
	private List<Syllabus> mSyllabus;
	private TextView mBack;
	private Calendar mCalendar;
	private TextView mStartTxt;
	private TextView mEndTxt;
	/**
	 * Row last taken from a time-cell click or an edit result; the locals of the same name in
	 * setData, resfseActivity and the new-row branch shadow it.
	 */
	Syllabus vSyll;
	/**
	 * Term start and end dates used for the order check on picked dates and as the seed passed to
	 * the date picker; setTimes overwrites both from preferences in onCreate.
	 */
	Calendar vStart = Calendar.getInstance();
	Calendar vEnd = Calendar.getInstance();
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.syllabus);
		// setData must run after mStartTxt and mEndTxt are found, since it writes their text, and
		// before the adapter is set, since getCount reads mSyllabus.
		mCalendar = Calendar.getInstance();
		mListView = (ListView)findViewById(android.R.id.list);
		mStartTxt = (TextView)findViewById(R.id.id_syllabus_time_start);
		mEndTxt = (TextView)findViewById(R.id.id_syllabus_time_end);
		mStartTxt.setOnClickListener(mOnClick);
		mEndTxt.setOnClickListener(mOnClick);
		mBack = (TextView)findViewById(R.id.item1);
		mBack.setOnClickListener(this);
		setData();
		myAdapter = new MyAdapter(this);
		mListView.setAdapter(myAdapter);
		setTimes();
		Utils.addActivity(this);
	}
	
	/**
	 * Parses the stored yyyy/MM/dd strings into vStart and vEnd, subtracting one from the month
	 * because Calendar months count from zero: the default "2013/07/01" sets year 2013, month 6
	 * (July), day 1. Only year, month and day are set, so the time-of-day fields keep what
	 * Calendar.getInstance gave. A stored string without three numeric parts throws here.
	 */
	public void setTimes(){
		SharedPreferences userInfo = getSharedPreferences("syllabus_time",MODE_PRIVATE);
		String vSta = userInfo.getString("start", "2013/07/01");
		String vEnds = userInfo.getString("end", "2014/02/01");
		String[] vSts = vSta.split("/");
		String[] vEndss = vEnds.split("/");
		vStart.set(Integer.parseInt(vSts[0]),Integer.parseInt(vSts[1])-1,Integer.parseInt(vSts[2]));
		vEnd.set(Integer.parseInt(vEndss[0]),Integer.parseInt(vEndss[1])-1,Integer.parseInt(vEndss[2]));
	}
	
	/**
	 * Loads rows from AllAgendaOp, appends the placeholder row, and shows the stored term dates as
	 * the raw strings.
	 */
	protected void setData() {
		mAllAgendaOp = AllAgendaOp.getInstance(null, this);
		mSyllabus = mAllAgendaOp.getSyllabus();
		//设置一个空syll放最下面;
		Syllabus vSyll = new Syllabus();
		// The placeholder holds "*\n*\n*" in every day so getView can split it into name and
		// address parts; each "*" is blanked on display, and its empty time is what the add row's
		// time cell shows.
		vSyll._id = 0;
		vSyll.time = "";
		vSyll.monday = "*\n*\n*";
		vSyll.tuesday = "*\n*\n*";
		vSyll.wednesday = "*\n*\n*";
		vSyll.thursday = "*\n*\n*";
		vSyll.friday = "*\n*\n*";
		vSyll.saturday = "*\n*\n*";
		vSyll.sunday = "*\n*\n*";
		mSyllabus.add(vSyll);
		
		// These defaults must match the ones in setTimes so the text views and the Calendars agree
		// when nothing is stored yet.
		SharedPreferences userInfo = getSharedPreferences("syllabus_time",MODE_PRIVATE);
		String vStart = userInfo.getString("start", "2013/07/01");
		String vEnd = userInfo.getString("end", "2014/02/01");
		mStartTxt.setText(vStart);
        mEndTxt.setText(vEnd);
	}
	
	/**
	 * Reloads rows after a database change. The adapter reads SyllabusActivity.this.mSyllabus on
	 * every call, so reassigning the field here is enough for notifyDataSetChanged to show the new
	 * list.
	 */
	public void resfseActivity(){
		if(mSyllabus != null) {
			// removeAll given the list itself empties it before the field is pointed at the fresh
			// list from getSyllabus.
			mSyllabus.removeAll(mSyllabus);
			mSyllabus = mAllAgendaOp.getSyllabus();
			//设置一个空syll放最下面;
			Syllabus vSyll = new Syllabus();
			// Same placeholder as in setData; it must be appended on every reload, because getView
			// and the click handlers treat the last index as the add row.
			vSyll._id = 0;
			vSyll.time = "";
			vSyll.monday = "*\n*\n*";
			vSyll.tuesday = "*\n*\n*";
			vSyll.wednesday = "*\n*\n*";
			vSyll.thursday = "*\n*\n*";
			vSyll.friday = "*\n*\n*";
			vSyll.saturday = "*\n*\n*";
			vSyll.sunday = "*\n*\n*";
			mSyllabus.add(vSyll);
		}

		myAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
			resfseActivity();
		}
		if(requestCode == MODIFLY_SYLL && resultCode == Activity.RESULT_OK){
			// The picker returns the chosen time as a Calendar under "select_time"; position is
			// the row index sent out at launch, and -1 means it was absent, in which case nothing
			// happens.
			Calendar vC = (Calendar) data.getSerializableExtra("select_time");
			int position = data.getIntExtra("position", -1);
			if(position != -1){
				vSyll = mSyllabus.get(position);
				int hourOfDay = vC.get(Calendar.HOUR_OF_DAY);
				int minute = vC.get(Calendar.MINUTE);
				// Zero-pads to HH:mm, e.g. hour 7 and minute 5 give "07:05", hour 14 and minute 30
				// give "14:30"; the time-cell click later splits this form on ':'.
				String time = (hourOfDay > 9 ? hourOfDay + "" : "0" + hourOfDay) 
				+ ":" + (minute > 9 ? minute + "" : "0" + minute);
				boolean isRet = false;
				// Scans real rows only, stopping before the placeholder at size-1, and rejects a
				// time string already present.
				for(int i=0;i<mSyllabus.size()-1;i++){
					if(mSyllabus.get(i).time.equals(time)){
						isRet = true;
						break;
					}
				}
				if(isRet){
					Toast.makeText(this, "已经有该时段的课程表信息了", Toast.LENGTH_SHORT).show();
				}else{
					vSyll.time = time;
					// updateSy persists the new time; the list is then reloaded from the DAO
					// instead of being patched in place.
					mAllAgendaOp.updateSy(vSyll);
					resfseActivity();
				}
				
				
			}
			
		}
		if(requestCode == NEW_SYLL_TIME && resultCode == Activity.RESULT_OK){
			Calendar vC = (Calendar) data.getSerializableExtra("select_time");
			int hourOfDay = vC.get(Calendar.HOUR_OF_DAY);
			int minute = vC.get(Calendar.MINUTE);
			// A new row starts with every day in the "*\n*\n*" empty form so getView can split it;
			// the time uses the same HH:mm padding as the edit branch.
			Syllabus vSyll = new Syllabus();
			vSyll.time = (hourOfDay > 9 ? hourOfDay + "" : "0" + hourOfDay) 
					+ ":" + (minute > 9 ? minute + "" : "0" + minute);
			vSyll.monday = "*\n*\n*";
			vSyll.tuesday = "*\n*\n*";
			vSyll.wednesday = "*\n*\n*";
			vSyll.thursday = "*\n*\n*";
			vSyll.friday = "*\n*\n*";
			vSyll.saturday = "*\n*\n*";
			vSyll.sunday = "*\n*\n*";
			
			boolean isRet = false;
			// Same duplicate scan as the edit branch; the row is inserted only when no real row
			// already has this HH:mm.
			for(int i=0;i<mSyllabus.size()-1;i++){
				if(mSyllabus.get(i).time.equals(vSyll.time)){
					isRet = true;
					break;
				}
			}
			if(isRet){
				Toast.makeText(this, "已经有该时段的课程表信息了", Toast.LENGTH_SHORT).show();
			}else{
				mAllAgendaOp.insertSyllabus(vSyll);
				resfseActivity();
			}
			
		}
		if(requestCode == RECD_GET_START_TIME && resultCode == Activity.RESULT_OK){
			Bundle vB = data.getExtras();
			if(vB !=null){
				// vStart takes the picked date only when it passes the order check, so a rejected
				// pick leaves the kept date in force for the next check.
				Calendar vPicked = (Calendar) vB.getSerializable("select_time");
				// Rejected when later than the kept end date; an equal date passes because after
				// is strict.
				if(vPicked.after(vEnd)){
					Toast.makeText(this, "同学，课程开始时间应该早于结束时间哦", Toast.LENGTH_SHORT).show();
				}else{
					vStart = vPicked;
					// Builds yyyy/MM/dd with the month turned back to one-based. MONTH > 8 means
					// October or later, which already has two digits; MONTH 1 with day 1 in 2014
					// gives "2014/02/01", the form setTimes parses.
					String vStartStr = vStart.get(Calendar.YEAR) + "/" +	(vStart.get(Calendar.MONTH) > 8 ? (vStart.get(Calendar.MONTH) + 1) : ("0" +(vStart.get(Calendar.MONTH) + 1)))	
									   + "/" + (vStart.get(Calendar.DAY_OF_MONTH) > 9 ? vStart.get(Calendar.DAY_OF_MONTH) : ("0" + vStart.get(Calendar.DAY_OF_MONTH)));
					
					mStartTxt.setText(vStartStr);
					SharedPreferences userInfo = getSharedPreferences("syllabus_time",MODE_PRIVATE);
					// commit writes synchronously, so the stored string is in place before
					// setTimes reads it on the next onCreate.
					userInfo.edit().putString("start", vStartStr).commit();
				}
			}
		}
		if(requestCode == RECD_GET_END_TIME && resultCode == Activity.RESULT_OK){
			Bundle vB = data.getExtras();
			if(vB !=null){
				Calendar vPicked = (Calendar) vB.getSerializable("select_time");
				// Mirror of the start check: the pick is rejected when the kept start is later
				// than it, so equal start and end dates are allowed.
				if(vStart.after(vPicked)){
					Toast.makeText(this, "同学，课程开始时间应该早于结束时间哦", Toast.LENGTH_SHORT).show();
				}else{
					vEnd = vPicked;
					// Same padding as the start branch, e.g. MONTH 11 and day 25 give ".../12/25".
					String vEndStr = vEnd.get(Calendar.YEAR) + "/" +	(vEnd.get(Calendar.MONTH) > 8 ? (vEnd.get(Calendar.MONTH) + 1) : ("0" +(vEnd.get(Calendar.MONTH) + 1)))	
					   + "/" + (vEnd.get(Calendar.DAY_OF_MONTH) > 9 ? vEnd.get(Calendar.DAY_OF_MONTH) : ("0" + vEnd.get(Calendar.DAY_OF_MONTH)));

					mEndTxt.setText(vEndStr);
					SharedPreferences userInfo = getSharedPreferences("syllabus_time",MODE_PRIVATE);
					userInfo.edit().putString("end", vEndStr).commit();
				}
			}
		}
	}
	
	/**
	 * Opens the date picker for the start or end date, seeded with the kept Calendar and flag 0;
	 * the request code decides which onActivityResult branch takes the answer.
	 */
	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.id_syllabus_time_start:
					Intent vIntent = new Intent(SyllabusActivity.this,SyllTimeSelectActivity.class);
					Bundle vB = new Bundle();
					vB.putSerializable("calendar", vStart);
					vB.putInt("flag", 0);
					vIntent.putExtras(vB);
					startActivityForResult(vIntent, RECD_GET_START_TIME);
					break;
				case R.id.id_syllabus_time_end:
					Intent vIntent2 = new Intent(SyllabusActivity.this,SyllTimeSelectActivity.class);
					Bundle vB2 = new Bundle();
					vB2.putSerializable("calendar", vEnd);
					vB2.putInt("flag", 0);
					vIntent2.putExtras(vB2);
					startActivityForResult(vIntent2, RECD_GET_END_TIME);
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if(mHandler.hasMessages(RECD_TO_ADD)){
			mHandler.removeMessages(RECD_TO_ADD);
		}
		finish();
		
	}
	/**
	 * Runs the delayed day-cell message: sends the row as "syll" and the weekday number from arg1
	 * (1 for Monday through 7 for Sunday) as "flag" to SyllabusAddActivity, whose OK result comes
	 * back as REQUEST_CODE and triggers resfseActivity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case RECD_TO_ADD:
				final Syllabus vS = (Syllabus) msg.obj;
				int flag = msg.arg1;
				Intent vIntent = new Intent();
				Bundle vB = new Bundle();
				vB.putSerializable("syll", vS);
				vB.putInt("flag", flag);
				vIntent.putExtras(vB);
				vIntent.setClass(SyllabusActivity.this, SyllabusAddActivity.class);
				startActivityForResult(vIntent, REQUEST_CODE);
				break;
			
			}
		}
	};
	
	/**
	 * Binds each Syllabus to one row of R.layout.item; item ids are plain list positions.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return SyllabusActivity.this.mSyllabus.size();
		}

		@Override
		public Object getItem(int position) {
			return SyllabusActivity.this.mSyllabus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Inflates the row once and caches its eight TextViews in a ViewHolder; recycled views
			// bring the holder back through the tag.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item, null);
				convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				vHolder.time = (TextView)convertView.findViewById(R.id.item1);
				
				vHolder.monday = (TextView)convertView.findViewById(R.id.item2);				
				vHolder.tuesday = (TextView)convertView.findViewById(R.id.item3);
				vHolder.wednesday = (TextView)convertView.findViewById(R.id.item4);
				vHolder.thursday = (TextView)convertView.findViewById(R.id.item5);
				vHolder.friday = (TextView)convertView.findViewById(R.id.item6);
				vHolder.saturday = (TextView)convertView.findViewById(R.id.item7);
				vHolder.sunday = (TextView)convertView.findViewById(R.id.item8);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder)convertView.getTag();
			}
			
			// Size and background are reset on every bind because a recycled view may last have
			// shown the placeholder row with the add-button background.
			vHolder.time.setText(mSyllabus.get(position).time);
			vHolder.time.setWidth(((int) getResources().getDimension(R.dimen.time_withd)));
			vHolder.time.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.time.setBackgroundResource(R.drawable.syllabus_n);
			if(position == mSyllabus.size()-1){
				vHolder.time.setBackgroundResource(R.drawable.new_syll_btn_bg);
			}
			// Listeners are reattached on every bind so the final position they capture matches
			// the row now shown; the last-row test is evaluated against the list size at click
			// time.
			vHolder.time.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(position == mSyllabus.size()-1){
						Intent vIntent = new Intent(SyllabusActivity.this,SyllTimeSelectActivity.class);
						Bundle vB = new Bundle();
						// Adding seeds the time picker with vStart; only the hour and minute of
						// the result end up in the new row.
						vB.putSerializable("calendar", vStart);
						vB.putInt("flag", 1);
						vIntent.putExtras(vB);
						startActivityForResult(vIntent, NEW_SYLL_TIME);
					}else{
						vSyll = mSyllabus.get(position);
						// Rebuilds a Calendar from the stored HH:mm, e.g. "08:30" sets hour 8 and
						// minute 30, to seed the picker; position travels with it so the
						// MODIFLY_SYLL branch can find the row again.
						String[] times = vSyll.time.split(":");
						Calendar vC = Calendar.getInstance();
						vC.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
						vC.set(Calendar.MINUTE, Integer.parseInt(times[1]));
						Intent vIntent = new Intent(SyllabusActivity.this,SyllTimeSelectActivity.class);
						Bundle vB = new Bundle();
						vB.putSerializable("calendar", vC);
						vB.putInt("flag", 1);
						vB.putInt("position", position);
						vIntent.putExtras(vB);
						startActivityForResult(vIntent, MODIFLY_SYLL);
					}
					
				}
			});
			
			///////////////////////////////////////////////周一//////////////////////////////////////
			String vMon = mSyllabus.get(position).monday;
			// Each day string is parts separated by newlines, of which only the first two (name,
			// then address) are shown; split must give at least two parts or index 1 throws. Names
			// longer than 4 characters are cut to 4 and addresses longer than 5 to 5, so
			// "Calculus\nB-204 East\n*" shows "Calc" over "B-204"; otherwise "*" markers are
			// removed, so the placeholder cell shows two empty lines.
			String[] vMons = vMon.split("\n");
			String name = vMons[0];
			String dress = vMons[1];
			if(!name.equals("*") && name.length() > 4){
				name = name.substring(0, 4); 
			}else{
				name = name.replace("*", "");
			}
			if(!dress.equals("") && !dress.equals("*") && dress.length() > 5){
				dress = dress.substring(0, 5);
			}else{
				dress = dress.replace("*", "");
			}
			String vTxt = name + "\n" + dress;
			
			vHolder.monday.setText(vTxt);
			vHolder.monday.setWidth(((int) getResources().getDimension(R.dimen.order_way)));
			vHolder.monday.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.monday.setBackgroundResource(R.drawable.syllabus_x);
			//点击周一事件
			vHolder.monday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored on the placeholder row. Any queued launch is removed before a new
					// one is posted 300 ms later, so several taps within that delay open
					// SyllabusAddActivity once, for the last cell tapped.
					if(position != mSyllabus.size()-1){
						Syllabus vS = mSyllabus.get(position);
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						msg.arg1 = 1;
						mHandler.sendMessageDelayed(msg, 300l);
					}
					
				}
			});
			
			///////////////////////////////////////////////周二//////////////////////////////////////
			String vTue = mSyllabus.get(position).tuesday;
			// Tuesday through Sunday repeat the Monday steps; only the source field, the target
			// view and the arg1 weekday number differ.
			String[] vTues = vTue.split("\n");
			name = vTues[0];
			dress = vTues[1];
			if(!name.equals("*") && name.length() > 4){
				name = name.substring(0, 4); 
			}else{
				name = name.replace("*", "");
			}
			if(!dress.equals("") && !dress.equals("*") && dress.length() > 5){
				dress = dress.substring(0, 5);
			}else{
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			
			vHolder.tuesday.setText(vTxt);
			vHolder.tuesday.setWidth(((int) getResources().getDimension(R.dimen.order_way)));
			vHolder.tuesday.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.tuesday.setBackgroundResource(R.drawable.syllabus_x);
			//点击周二事件
			vHolder.tuesday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position != mSyllabus.size()-1){
						Syllabus vS = mSyllabus.get(position);
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						// arg1 2 marks Tuesday for the handler's "flag" extra.
						msg.arg1 = 2;
						mHandler.sendMessageDelayed(msg, 300l);
					}
					
				}
			});
			
			///////////////////////////////////////////////周三//////////////////////////////////////
			String vWen = mSyllabus.get(position).wednesday;
			String[] vWens = vWen.split("\n");
			name = vWens[0];
			dress = vWens[1];
			if(!name.equals("*") && name.length() > 4){
				name = name.substring(0, 4); 
			}else{
				name = name.replace("*", "");
			}
			if(!dress.equals("") && !dress.equals("*") && dress.length() > 5){
				dress = dress.substring(0, 5);
			}else{
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			
			vHolder.wednesday.setText(vTxt);
			vHolder.wednesday.setWidth(((int) getResources().getDimension(R.dimen.order_way)));
			vHolder.wednesday.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.wednesday.setBackgroundResource(R.drawable.syllabus_x);
			//点击周三事件
			vHolder.wednesday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position != mSyllabus.size()-1){
						Syllabus vS = mSyllabus.get(position);
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						// arg1 3 marks Wednesday.
						msg.arg1 = 3;
						mHandler.sendMessageDelayed(msg, 300l);
					}
					
				}
			});
			
			///////////////////////////////////////////////周四//////////////////////////////////////
			String vThu = mSyllabus.get(position).thursday;
			String[] vThus = vThu.split("\n");
			name = vThus[0];
			dress = vThus[1];
			if(!name.equals("*") && name.length() > 4){
				name = name.substring(0, 4); 
			}else{
				name = name.replace("*", "");
			}
			if(!dress.equals("") && !dress.equals("*") && dress.length() > 5){
				dress = dress.substring(0, 5);
			}else{
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			
			vHolder.thursday.setText(vTxt);
			vHolder.thursday.setWidth(((int) getResources().getDimension(R.dimen.order_way)));
			vHolder.thursday.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.thursday.setBackgroundResource(R.drawable.syllabus_x);
			//点击周四事件
			vHolder.thursday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(position != mSyllabus.size()-1){
						Syllabus vS = mSyllabus.get(position);
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						// arg1 4 marks Thursday.
						msg.arg1 = 4;
						mHandler.sendMessageDelayed(msg, 300l);
					}
					
				}
			});
			
			///////////////////////////////////////////////周五//////////////////////////////////////
			String vFri = mSyllabus.get(position).friday;
			String[] vFris = vFri.split("\n");
			name = vFris[0];
			dress = vFris[1];
			if(!name.equals("*") && name.length() > 4){
				name = name.substring(0, 4); 
			}else{
				name = name.replace("*", "");
			}
			if(!dress.equals("") && !dress.equals("*") && dress.length() > 5){
				dress = dress.substring(0, 5);
			}else{
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			
			vHolder.friday.setText(vTxt);
			vHolder.friday.setWidth(((int) getResources().getDimension(R.dimen.order_way)));
			vHolder.friday.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.friday.setBackgroundResource(R.drawable.syllabus_x);
			//点击周五事件
			vHolder.friday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position != mSyllabus.size()-1){
						Syllabus vS = mSyllabus.get(position);
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						// arg1 5 marks Friday.
						msg.arg1 = 5;
						mHandler.sendMessageDelayed(msg, 300l);
					}
					
				}
			});
			
			///////////////////////////////////////////////周六//////////////////////////////////////
			String vSat = mSyllabus.get(position).saturday;
			String[] vSats = vSat.split("\n");
			name = vSats[0];
			dress = vSats[1];
			if(!name.equals("*") && name.length() > 4){
				name = name.substring(0, 4); 
			}else{
				name = name.replace("*", "");
			}
			if(!dress.equals("") && !dress.equals("*") && dress.length() > 5){
				dress = dress.substring(0, 5);
			}else{
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			
			vHolder.saturday.setText(vTxt);
			vHolder.saturday.setWidth(((int) getResources().getDimension(R.dimen.order_way)));
			vHolder.saturday.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.saturday.setBackgroundResource(R.drawable.syllabus_x);
			//点击周六事件
			vHolder.saturday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position != mSyllabus.size()-1){
						Syllabus vS = mSyllabus.get(position);
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						// arg1 6 marks Saturday.
						msg.arg1 = 6;
						mHandler.sendMessageDelayed(msg, 300l);
					}
					
				}
			});
			
			///////////////////////////////////////////////周日//////////////////////////////////////
			String vSun = mSyllabus.get(position).sunday;
			String[] vSuns = vSun.split("\n");
			name = vSuns[0];
			dress = vSuns[1];
			if(!name.equals("*") && name.length() > 4){
				name = name.substring(0, 4); 
			}else{
				name = name.replace("*", "");
			}
			if(!dress.equals("") && !dress.equals("*") && dress.length() > 5){
				dress = dress.substring(0, 5);
			}else{
				dress = dress.replace("*", "");
			}
			vTxt = name + "\n" + dress;
			
			vHolder.sunday.setText(vTxt);
			vHolder.sunday.setWidth(((int) getResources().getDimension(R.dimen.order_way)));
			vHolder.sunday.setHeight(((int) getResources().getDimension(R.dimen.head_bar_height)));
			vHolder.sunday.setBackgroundResource(R.drawable.syllabus_x);
			//点击周日事件
			vHolder.sunday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position != mSyllabus.size()-1){
						Syllabus vS = mSyllabus.get(position);
						mHandler.removeMessages(RECD_TO_ADD);
						Message msg = new Message();
						msg.what = RECD_TO_ADD;
						msg.obj = vS;
						// arg1 7 marks Sunday, the highest weekday number forwarded.
						msg.arg1 = 7;
						mHandler.sendMessageDelayed(msg, 300l);
					}
					
				}
			});
			
			return convertView;
		}
	
		
	}
	
	/**
	 * Holds the time cell and seven day cells of one row view so rebinding skips findViewById.
	 */
	class ViewHolder{
		TextView time;
		TextView monday;
		TextView tuesday;
		TextView wednesday;
		TextView thursday;
		TextView friday;
		TextView saturday;
		TextView sunday;
	}
}
