/*
 * Shows the stored birthdays and anniversaries as a list, ordered by how many days remain until
 * each one next comes round. onCreate wires the views and then starts a background load through
 * AllAgendaOp.getBirth. The result replaces mBirOrJ, which comp sorts and MyBirthdayAdapter reads
 * to draw every row. The create screen, the modify screen and the per-row delete button all end in
 * a fresh loadData, so the list is always rebuilt from the store rather than patched in place.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 查看纪念日/生日活动的主界面，完成核心动作：浏览、新建、删除、修改
 */
public class CalendarBirthdayActivity extends BaseActivity implements
		SimpleSkinInterface {

	/**
	 * The create and modify screens share this one request code, so an OK result from either of
	 * them triggers a reload in onActivityResult.
	 */
	private final static int NEW_BIRTHDAY_CODE = 8120;

	private ListView mBirListView;

	private MyBirthdayAdapter mAdapter;

	private Button mNewBirBtn;

	private LayoutInflater mInflater;

	private AllAgendaOp mAp;

	/**
	 * Replaced as a whole by each finished load, and read by the adapter, the click listeners and
	 * the delete handler. Positions in the list view index straight into it.
	 */
	private List<EventEntity> mBirOrJ = new ArrayList<EventEntity>();

	private TextView mNoBir;

	private RelativeLayout mTopRel;

	/**
	 * Used only to compare calendar days: two dates match when their year-month-day strings are
	 * equal, whatever their time of day.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Taken from the "event" extra. When it is present, the list scrolls to the entry with the
	 * same CreateTime after each load.
	 */
	private EventEntity mSelectEvent = null;

	private ImageView mBack;
	
	private int mSelectIndex = -1;
	
	/**
	 * Default only; onCreate overwrites it from the bir_jnr_days_size integer resource before any
	 * row is drawn.
	 */
	private int text_size = 60;
	
	/**
	 * Returns the first position whose CreateTime equals that of mSelectEvent. It returns -1 when
	 * the list is null or empty, when no event was passed in, or when nothing matches.
	 */
	public int getIndex(List<EventEntity> pBirOrJ) {
		int vIndex = -1;
		if(pBirOrJ != null && pBirOrJ.size() > 0 && mSelectEvent != null) {
			for(int i = 0; i < pBirOrJ.size(); i++) {
				if(pBirOrJ.get(i).CreateTime.equals(mSelectEvent.CreateTime)) {
					vIndex = i;
					return vIndex;
				}
			}
			return vIndex;
		}
		return vIndex;
	}
	/**
	 * Sorts in place, so the adapter must be notified afterwards for the view to follow the new
	 * order.
	 */
	private void sortList() {
		Collections.sort(mBirOrJ, comp);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_birthday);
		// Read before the adapter is created, so the first rows already use the resource size.
		text_size = getResources().getInteger(R.integer.bir_jnr_days_size);
		mInflater = LayoutInflater.from(this);

		mAp = AllAgendaOp.getInstance(null);

		mAdapter = new MyBirthdayAdapter();
		
		// Must be read before loadData, because onPostExecute uses it to pick the row to scroll
		// to.
		mSelectEvent = (EventEntity) getIntent().getSerializableExtra("event");
		
		// The views must exist before setAdapter and setListener touch them.
		initView();

		SimpleSkin.getInstance().addListenerEx("calbir", this);
		
		setAdapter();
		
		setListener();

		loadData();
	}

	/**
	 * A new task is built on every call because an AsyncTask instance can be executed only once.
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
	}

	private void setAdapter() {
		mBirListView.setAdapter(mAdapter);
	}

	private void setListener() {
		mNewBirBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent vIntent = new Intent(CalendarBirthdayActivity.this,
						CalendarBirthdayCreateActivity.class);
				CalendarBirthdayActivity.this.startActivityForResult(vIntent,
						NEW_BIRTHDAY_CODE);
			}
		});
		
		// arg2 is the clicked position. The event at that position in mBirOrJ is handed to the
		// modify screen under "birthday_event".
		mBirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent vIntent = new Intent(CalendarBirthdayActivity.this, CalendarBirthdayModiflyActivity.class);
				Bundle vB = new Bundle(); 
				vB.putSerializable("birthday_event",(Serializable)mBirOrJ.get(arg2));
				vIntent.putExtras(vB);
				CalendarBirthdayActivity.this.startActivityForResult(vIntent, NEW_BIRTHDAY_CODE);
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarBirthdayActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NEW_BIRTHDAY_CODE && resultCode == Activity.RESULT_OK) {
			loadData();
		}
	}

	/**
	 * Fetches the events off the UI thread and applies them on it.
	 */
	class LoaderData extends AsyncTask<Void, Void, List<EventEntity>> {
		@Override
		protected List<EventEntity> doInBackground(Void... params) {
			return mAp.getBirth();
		}

		@Override
		protected void onPostExecute(List<EventEntity> result) {
			super.onPostExecute(result);
			// A null result shows the empty-state text. A non-null but empty list still takes this
			// branch, which shows the list view with no rows.
			if (result != null) {
				// The sort runs before notifyDataSetChanged, so rows are drawn in countdown order.
				mBirOrJ = result;
				sortList();
				mAdapter.notifyDataSetChanged();
				
				mSelectIndex = getIndex(mBirOrJ);
				if(mSelectIndex != -1) {
					mBirListView.setSelection(mSelectIndex);
				}
				mNoBir.setVisibility(View.GONE);
				mBirListView.setVisibility(View.VISIBLE);
			} else {
				mNoBir.setVisibility(View.VISIBLE);
				mBirListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Draws one row per entry in mBirOrJ, computing the days left from the event's date and
	 * today's date at bind time.
	 */
	private class MyBirthdayAdapter extends BaseAdapter {
		
		private float x ;
		private float ux ;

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
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through the holder kept in the view's tag. Every property set
			// below must therefore be set in every branch, or values from a previous row would
			// show through.
			ViewHodler vHodler;
			if(convertView == null) {
				vHodler = new ViewHodler();
				convertView = mInflater.inflate(R.layout.birthday_item,null);
				//头像显示
				vHodler.mHeadImage = (ImageView) convertView.findViewById(R.id.head_image);
				//生日，纪念日描述
				vHodler.mName = (TextView) convertView.findViewById(R.id.b_name);
				//生日，纪念日日期
				vHodler.mDate = (TextView) convertView.findViewById(R.id.b_date);
				//到生日，纪念日还有多少天
				vHodler.mDay =  (TextView) convertView.findViewById(R.id.b_days);
				vHodler.mSheng = (TextView) convertView.findViewById(R.id.sheng); 
				vHodler.mShengTian = (TextView) convertView.findViewById(R.id.tian);
				//删除按钮
				vHodler.mDele = (Button) convertView.findViewById(R.id.id_delete_bir);
				vHodler.mDeleLayout = (LinearLayout) convertView.findViewById(R.id.bir_list_icon_id);
				Typeface typeFace =Typeface.createFromAsset(getAssets(), "fonts/ARIALNB.TTF");
				vHodler.mDay.setTypeface(typeFace);
				// Saves the layout's own right margin so that a recycled row that showed "today"
				// (margin -10) can be put back later.
				vHodler.mDayRightMargin = ((RelativeLayout.LayoutParams) vHodler.mDay.getLayoutParams()).rightMargin;
				convertView.setTag(vHodler);
			}else{
				vHodler = (ViewHodler) convertView.getTag();
			}
			//设置条目的背景
			if(position%2==0){
				convertView.setBackgroundResource(R.drawable.b_item_bg_n);
			}else{
				convertView.setBackgroundResource(R.drawable.b_item_bg_p);
			}
			// A contact photo path, when present, replaces the type icon. The prefix label and the
			// day colour still depend on isBirthday.
			EventEntity vEvent = mBirOrJ.get(position);
			//当前联系人有图片（头像人），加载此头像,大小55px*55px
			if(vEvent.Path != null && !"".equals(vEvent.Path)) {
				Bitmap vBitmap = Utils.getBitmapFrom(vEvent.Path, 55, 55);
				vHodler.mHeadImage.setImageBitmap(vBitmap);
				if (vEvent.isBirthday()) {
					vHodler.mSheng.setText("距离生日还有");
					vHodler.mDay.setTextColor(getResources().getColor(R.color.birth_days));
				} else {
					vHodler.mSheng.setText("距离纪念日还有");
					vHodler.mDay.setTextColor(getResources().getColor(R.color.jin_days));
				}
			} 
			//联系人没有图片(无头像人)，则看是生日(非节气)数据还是纪念日数据
			else {
				if (vEvent.isBirthday()) {
					//生日
					vHodler.mHeadImage.setImageResource(R.drawable.birthday_icon);
					vHodler.mSheng.setText("距离生日还有");
					vHodler.mDay.setTextColor(getResources().getColor(R.color.birth_days));
				} else {
					vHodler.mSheng.setText("距离纪念日还有");
					vHodler.mDay.setTextColor(getResources().getColor(R.color.jin_days));
					vHodler.mHeadImage.setImageResource(R.drawable.jinian_icon);
				}
			}
			//名字
			if(vEvent.Title.length() > 6) {
				vHodler.mName.setText(vEvent.Title.substring(0, 6));
			} else {
				vHodler.mName.setText(vEvent.Title);
			}
			//获取生日的日期（阳历或阴历）
			Date vReDate;
			// A lunar date takes precedence: it is turned into a date string by
			// Utils.getChineseDateStr before parsing.
			if(vEvent.LunarRemindTime != null) {
				String vLunarStr = vEvent.LunarRemindTime;
				String vRStr = Utils.getChineseDateStr(vLunarStr);
				vReDate = DateUtil.parseDefaultDate(vRStr);
			} else {
				 vReDate = DateUtil.parseDefaultDate(vEvent.RemindTime);
			}
			
			Date vToday = new Date();
			boolean isDay=false;
			// Here only an exact match that includes the year counts as today; the year
			// adjustments below can also set isDay.
			if(sf.format(vReDate).equals(sf.format(vToday))){
				isDay=true;
			}
			String vS = DateUtil.formatDate2(vReDate);
			//日期文字（农历或公历）
			if(vEvent.Isnoyear == 1) {
				if(vEvent.LunarRemindTime != null) {
					vHodler.mDate.setText("农历"+ vEvent.LunarRemindTime +"    ");
				} else {
					vHodler.mDate.setText("公历"+ vS.substring(5,vS.length()) +"    ");
				}
			} else {
				if(vEvent.LunarRemindTime != null) {
					vHodler.mDate.setText(vEvent.LunarRemindTime);
				} else {
					vHodler.mDate.setText(vS);
				}
			}
			// Date.getMonth is zero-based and getDate is the day of the month. A month and day
			// already past this year move the target to next year. For example, with today on
			// March 10, a stored Feb 20 becomes Feb 20 of next year.
			if(vReDate.getMonth() < vToday.getMonth()
					|| vReDate.getMonth() == vToday.getMonth() && vReDate.getDate() < vToday.getDate()) {
				Calendar vCaTo = Calendar.getInstance();
				vCaTo.setTime(vToday);
				Calendar vReDa = Calendar.getInstance();
				vReDa.setTime(vReDate);
				int year = vCaTo.get(Calendar.YEAR);
				vReDa.set(Calendar.YEAR, ++year);
				vReDate = vReDa.getTime();
			}
			// A later month means the date is still ahead this year, so the year is set to the
			// current one.
			if(vReDate.getMonth() > vToday.getMonth()) {
				Calendar vCaTo = Calendar.getInstance();
				vCaTo.setTime(vToday);
				Calendar vReDa = Calendar.getInstance();
				vReDa.setTime(vReDate);
				int year = vCaTo.get(Calendar.YEAR);
				vReDa.set(Calendar.YEAR, year);
				vReDate = vReDa.getTime();
				if(vReDate.getMonth() == vToday.getMonth() && vReDate.getDate() == vToday.getDate()) {
					isDay=true;
				}
			}
			// The same month-or-later and same day-or-later case is also pinned to the current
			// year. A date later in the same month is caught here.
			if(vReDate.getMonth() >= vToday.getMonth() && vReDate.getDate() >= vToday.getDate()) {
				Calendar vCaTo = Calendar.getInstance();
				vCaTo.setTime(vToday);
				Calendar vReDa = Calendar.getInstance();
				vReDa.setTime(vReDate);
				int year = vCaTo.get(Calendar.YEAR);
				vReDa.set(Calendar.YEAR, year);
				vReDate = vReDa.getTime();
				if(vReDate.getMonth() == vToday.getMonth() && vReDate.getDate() == vToday.getDate()) {
					isDay=true;
				}
			}
			// Integer division truncates toward zero, and one is then added. For example, a target
			// 33 hours ahead gives 1, and the row shows 2.
			long days = (vReDate.getTime() - vToday.getTime()) / (1000 * 60 * 60 * 24);
			String vDayStr = ( (int) days + 1 ) +"";
			//设置天数字号
			if(vDayStr.length() == 1) {
				vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this, text_size));
			} else if(vDayStr.length() == 2) {
				vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this, text_size ));
			} else if(vDayStr.length() ==3) {
				vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this, text_size));
			}
			System.out.println("是否是今天？---->" + isDay + position);
			// On the day itself, the number is replaced by "今天", the surrounding labels are
			// hidden, and the margin is pulled in to -10. The else branch undoes all of this for
			// recycled rows.
			if(isDay) {
				vDayStr = "今天";
				vHodler.mSheng.setVisibility(View.INVISIBLE);
				vHodler.mShengTian.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vHodler.mDay.getLayoutParams();
				
				lp.rightMargin = -10;
				vHodler.mDay.setLayoutParams(lp);
				vHodler.mDay.setTextSize(Utils.px2dip(CalendarBirthdayActivity.this,text_size ));
			} else {
				vHodler.mSheng.setVisibility(View.VISIBLE);
				vHodler.mShengTian.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vHodler.mDay.getLayoutParams();
				lp.rightMargin = vHodler.mDayRightMargin;
				vHodler.mDay.setLayoutParams(lp);
			}
			vHodler.mDay.setText(vDayStr);
			// The delete container is hidden on every bind.
			vHodler.mDeleLayout.setVisibility(View.GONE);
			//删除按钮事件监听
			vHodler.mDele.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// position is captured when the row is bound. The entry is deleted from
						// the store, and the reload then replaces the whole list, so the local
						// remove only matters until it finishes.
						mAp.deleteAgenda(mBirOrJ.get(position), false);
						mBirOrJ.remove(position);
						loadData();
				}
			});
			return convertView;
		}
		
		/**
		 * Caches a row's child views and its original day margin so that rebinding does not look
		 * them up again.
		 */
		class ViewHodler{
			TextView mName;
			TextView mDate;
			TextView mDay;
			TextView mSheng;
			TextView mShengTian;
			ImageView mHeadImage;
			ImageView mGetfft;
			ImageView mMesg;
			Button mDele;
			LinearLayout mDeleLayout;
			int mDayRightMargin;
		}
	}
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}

	/**
	 * Orders events by days until their next occurrence, so the nearest one comes first. Both
	 * events go through the same steps.
	 */
	Comparator comp = new Comparator() {
		//排序规则
		public int compare(Object o1, Object o2) {
			EventEntity p1 = (EventEntity)o1;
			EventEntity p2 = (EventEntity)o2;
			
			int d1,d2;
			Date vToday = new Date();
			Calendar vC = Calendar.getInstance();
			vC.setTime(vToday);
			// Today is passed through formatDate and parseDefaultDate. The comparison base is
			// therefore the parsed value, not the current instant.
			String vF = DateUtil.formatDate(vToday);
			vToday = DateUtil.parseDefaultDate(vF);
			//对第一个进行排序
			String vs1 = p1.RemindTime;
			// A blank RemindTime falls back to the current date and time. Anything beyond ten
			// characters is cut, keeping only the date part for parsing.
			if(vs1 == null || "".equals(vs1.trim())) {
				vs1 = DateUtil.formatDatetime(new Date());
			}
			if(vs1.length() > 10) {
				vs1 = vs1.substring(0, 10);
			}
			Date vReDate1 = DateUtil.parseDefaultDate(vs1);
			if(p1.LunarRemindTime != null) {
				String vReStr = Utils.getChineseDateStr(p1.LunarRemindTime);
				vReDate1 = DateUtil.parseDefaultDate(vReStr);
			}
			//当月份小于今天的，或提醒时间不在今天之后且同月日期更早，则为下一年
			if(vReDate1.getMonth() < vToday.getMonth() || 
					(!vReDate1.after(vToday) && (vReDate1.getMonth() == vToday.getMonth() && vReDate1.getDate() < vToday.getDate()))) {
				vReDate1.setYear(vToday.getYear()+1);
			}
			//月份和日期都不早于今天的，或月份大于今天的，则为今年
			if(vReDate1.getMonth() >= vToday.getMonth() && vReDate1.getDate() >= vToday.getDate() || vReDate1.getMonth() > vToday.getMonth()) {
				vReDate1.setYear(vToday.getYear());
			}
			// The result is one-based like the displayed count. A non-positive result is wrapped
			// by 365; for example, -3 % 365 is -3, giving 362.
			long days1 = (vReDate1.getTime() - vToday.getTime()) / (1000 * 60 * 60 * 24) +1;
			if(days1 > 0) {
					d1 = (int) days1;
			} else {
				d1 = (int) days1 % 365 + 365;
			}
			
			//对第二个来进行处理
			String vs2 = p2.RemindTime;
			if(vs2 == null || "".equals(vs2.trim())) {
				vs2 = DateUtil.formatDatetime(new Date());
			}
			if(vs2.length() > 10) {
				vs2 = vs2.substring(0, 10);
			}
			Date vReDate2 = DateUtil.parseDefaultDate(vs2);
			if(p2.LunarRemindTime != null) {
				String vRest = Utils.getChineseDateStr(p2.LunarRemindTime);
				vReDate2 = DateUtil.parseDefaultDate(vRest);
			}
			if(vReDate2.getMonth() < vToday.getMonth() || 
					(!vReDate2.after(vToday) && (vReDate2.getMonth() == vToday.getMonth() && vReDate2.getDate() < vToday.getDate()))) {
				vReDate2.setYear(vToday.getYear()+1);
			}
			if(vReDate2.getMonth() >= vToday.getMonth() && vReDate2.getDate() >= vToday.getDate() || vReDate2.getMonth() > vToday.getMonth()) {
				vReDate2.setYear(vToday.getYear());
			}
			long days2 = (vReDate2.getTime() - vToday.getTime()) / (1000 * 60 * 60 * 24) +1;
			if(days2 >0) {
				d2 = (int) days2;
			} else {
				d2 = (int) days2 % 365 + 365;
			}
			
			// Returns -1, 0 or 1 so that a smaller day count sorts first.
			return d1 < d2 ? -1 : (d1 == d2 ? 0 : (d1 > d2 ? 1 : 0));
		}
	};
}
