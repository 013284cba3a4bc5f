/*
 * Shows one saved birthday or anniversary record and lets the user edit its name and date, delete
 * it, or open the gift, greeting-card and gathering screens. onCreate must bind the views first,
 * then load the record from the launching intent, then fill in the day countdown, listeners and
 * sign images, because each step reads the fields the previous one set. The record and the working
 * state (mCalendar, isLunar, mIsOnlyMd, mLunarStr, mPath) are shared by the click listener, the
 * date-picker result in onActivityResult and finishCreate, which writes them back into the record
 * and saves it through AllAgendaOp. Saving or deleting broadcasts a UI update and finishes with
 * RESULT_OK.
 */
package com.briveno.calendar.ui.activitys.dobandary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.gatherings.CalendarJuhuiActivity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity;
import com.briveno.calendar.ui.activitys.multimedia.TakePhotoActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Registers as a skin listener so the top bar color follows the current skin; see onRefreshSkin.
 */
public class CalendarBirthdayModiflyActivity extends BaseActivity implements SimpleSkinInterface{
	private RelativeLayout mLaterDayLayout;
	private TextView mDaysss;
	private Calendar mCalendar;
	/**
	 * Chosen from the record's isBirthday() in initData; it picks the titles, colors, header
	 * images and which of finishCreate's two save paths runs.
	 */
	private boolean isBirthday = true;
	private LinearLayout mBtnLayout;
	private TextView mContent;
	private Button mSure;
	private Button mCanlse;
	/**
	 * Holds the remind round copied from the record; finishCreate writes it back unchanged.
	 */
	private String mNameOrContent = "";
	private int mRemind = 0;
	/**
	 * Image path for the record; replaced by the camera result and saved back into Path by
	 * finishCreate.
	 */
	private String mPath = "";
	private TextView mTitle;
	private EventEntity mJEvent;
	private Lunar vLunar;
	/**
	 * True when the record stores month and day only (Isnoyear == 1); the date picker result can
	 * change it.
	 */
	private boolean mIsOnlyMd = true;
	private Button mGiftBtn;
	/**
	 * The record being viewed, taken from the "birthday_event" extra; every save or delete acts on
	 * this same object.
	 */
	private EventEntity vModiflyEvent;
	private AllAgendaOp mAp;
	/**
	 * True when the record carries a lunar date text; it decides whether LunarRemindTime is kept
	 * or cleared on save.
	 */
	private boolean isLunar = false;
	/**
	 * Date text shown in mTime, rebuilt from mCalendar or taken from the lunar text.
	 */
	String vTimeValue = "";
	/**
	 * Lunar date text that finishCreate saves when isLunar is true; starts as the record's stored
	 * text and is replaced by the picker's "lunar" extra.
	 */
	String mLunarStr = "";
	private ImageView mBirHeadImage;
	/**
	 * df gives the full timestamp stored in RemindTime and ModifyTime; sf keeps only the day so
	 * setDays can compare dates without the time of day.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	private RelativeLayout mBirJiBg;
	int screenWidth;
	private TextView mDayTitle;
	private TextView mDayNum;
	private TextView mJConInfo;
	private TextView mBNameInfo;
	private TextView mTime;
	private Button mDele;
	/**
	 * Request codes let onActivityResult tell the camera, gallery and date-picker results apart.
	 */
	private static final  int PHOTO_PICKED_WITH_DATA = 8091;
	private static final int 	RESULT_CAPTURE_IMAGE = 8090;
	private LinearLayout mTopRel;
	private Button mHekaBtn;
	private Button mJuHuiBtn;
	private LinearLayout mXingzuo;
	private ImageView mXingImg;
	private LinearLayout mShengxiao;
	private ImageView mShengImg;
	private LinearLayout mXingShengxiaoLayout;
	private LinearLayout mHekaBtnLayout;
	private EditText mContentEdit;
	private int text_size = 60;
	private static final  int GET_TIME = 8092;
	/**
	 * Comes from the "flag" extra and picks one of three header images: 1, 2, or anything else for
	 * the third.
	 */
	private int flag = 1;
	
	/**
	 * The call order matters: initView binds the views that initData fills, and setDays and
	 * setXingzuoShengxiao read vModiflyEvent, which only initData sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_birthday_modifly);
		text_size=getResources().getInteger(R.integer.bir_jnr_days_size);
		Display dis = getWindow().getWindowManager().getDefaultDisplay();
		screenWidth = dis.getHeight();
		initView();
		initData();
		setDays();
		setListener();
		setXingzuoShengxiao();
		SimpleSkin.getInstance().addListenerEx("birthmod", this);
	}
	/**
	 * Needs the launching intent to carry extras with the event under "birthday_event"; getInt
	 * returns 0 when "flag" is missing, which falls to the third header image. RemindTime must
	 * parse with DateUtil.parseDefaultDateTime, as mCalendar starts from it.
	 */
	private void initData(){
		Bundle vB = getIntent().getExtras();
		vModiflyEvent = (EventEntity) vB.getSerializable("birthday_event");
		flag = vB.getInt("flag");
		LoggUtils.info("下标------->" + flag);
		mAp = AllAgendaOp.getInstance( null, this);
		// A non-null LunarRemindTime alone marks the record as lunar; its text is kept so a save
		// without a new date keeps the same lunar value.
		if(vModiflyEvent.LunarRemindTime != null){
			isLunar = true;
			mLunarStr = vModiflyEvent.LunarRemindTime;
		}
		mCalendar = Calendar.getInstance();
		Date vReDate = DateUtil.parseDefaultDateTime(vModiflyEvent.RemindTime);
		mCalendar.setTime(vReDate);
		mIsOnlyMd = (vModiflyEvent.Isnoyear == 1 ? true : false);
		mPath = vModiflyEvent.Path;
		if(vModiflyEvent.isBirthday()){
			isBirthday = true;
			mTitle.setText("生日详情");
			mDayTitle.setText("今 天 距 离 生 日 还 有");
			LoggUtils.info("vModiflyEvent.Title=" + vModiflyEvent.Title);
			mContent.setText(vModiflyEvent.Title);
			mContentEdit .setText(vModiflyEvent.Title);
			mDayNum.setTextColor(getResources().getColor(R.color.birth_days));
			if(flag == 1){
				mBirHeadImage.setBackgroundResource(R.drawable.b_info_1);
			}else if(flag == 2){
				mBirHeadImage.setBackgroundResource(R.drawable.b_info_2);
			}else{
				mBirHeadImage.setBackgroundResource(R.drawable.b_info_3);
			}
		}else{
			isBirthday = false;
			mTitle.setText("纪念日详情");
			mDayTitle.setText("今 天 距 离 纪 念 日 还 有");
			mContent.setText(vModiflyEvent.Title);
			mContentEdit.setText(vModiflyEvent.Title);
			mXingShengxiaoLayout.setVisibility(View.GONE);
			mDayNum.setTextColor(getResources().getColor(R.color.jin_days));
			if(flag == 1){
				mBirHeadImage.setBackgroundResource(R.drawable.j_info_1);
			}else if(flag == 2){
				mBirHeadImage.setBackgroundResource(R.drawable.j_info_2);
			}else{
				mBirHeadImage.setBackgroundResource(R.drawable.j_info_3);
			}
			
		}
		mRemind = vModiflyEvent.Round;
		vLunar = new Lunar(mCalendar.getTime());
		int iYear = vLunar.getLunarYear();
		// Spells the lunar year digit by digit through CHINESE_NUM: for year 2023 the indexes are
		// 2023 / 1000 = 2, 2023 % 1000 / 100 = 0, 2023 % 100 / 10 = 2 and 2023 % 10 = 3, then the
		// lunar month and day strings follow.
		String vDay = new StringBuilder().append(Utils.CHINESE_NUM[iYear / 1000]).append(Utils.CHINESE_NUM[iYear % 1000 / 100]).append(Utils.CHINESE_NUM[iYear %100 / 10])
				.append(Utils.CHINESE_NUM[iYear % 10])
				.append("年").append(vLunar.getLunarMonthString())
				.append("月").append(vLunar.getLunarDayString())
				.toString();

		int vY = mCalendar.get(Calendar.YEAR);
		int vM = mCalendar.get(Calendar.MONTH) + 1;
		int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
		int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
		int vMi = mCalendar.get(Calendar.MINUTE);
		// Four display cases: month-day-only lunar trims the stored lunar text, month-day-only
		// solar shows "M月D日", full lunar shows the stored text as is, and full solar shows
		// "Y年M月D日".
		if(mIsOnlyMd){
			if(isLunar){
				String dd = vModiflyEvent.LunarRemindTime;
				if(dd.contains("年")){
					// When the stored lunar text includes a year, keeps the characters from index
					// 5 up to the length of the lunar string vDay built above.
					vTimeValue = dd.substring(5, vDay.length());
				}else{
					vTimeValue =dd;
				}
			}else{
				vTimeValue = new StringBuilder().append(vM).append("月").append(vD).append("日").append("           ").toString();
			}
		}else{
			if(isLunar){
				vTimeValue = vModiflyEvent.LunarRemindTime;
			}else{
				vTimeValue = new StringBuilder().append(vY).append("年").append(vM).append("月").append(vD).append("日").append("         ").toString();
			}
		}
		if(isBirthday){
			mTime.setText(vTimeValue);
		}else{
			mTime.setText(vTimeValue);
		}
	}
	
	/**
	 * Works out the year animal and star sign for the record's date: a lunar record is converted
	 * with Utils.getChineseDateStr2 and parsed as a date, while a solar record parses RemindTime
	 * directly.
	 */
	private void setXingzuoShengxiao(){
		Date vDate = null;
		if(vModiflyEvent.LunarRemindTime != null){
			String vLa = vModiflyEvent.LunarRemindTime;
			String vRStr = Utils.getChineseDateStr2(vLa);
			vDate = DateUtil.parseDefaultDate(vRStr);
		}else{
			String vDS = vModiflyEvent.RemindTime;
			vDate = DateUtil.parseDefaultDateTime(vDS);
		}
		Calendar vC = Calendar.getInstance();
		vC.setTime(vDate);
		LoggUtils.info("时间------->" + DateUtil.formatDate2(vDate));
		String shengxiao = Utils.date2Zodica(vC);
		String xinzgzuo = Utils.date2Constellation(vC);
		LoggUtils.info("生肖：" +shengxiao + ",星座：" +xinzgzuo);
		if ("猴".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);

		}else if ("鸡".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);

		}else if ("狗".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);
			
		}else if ("猪".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);
			
		}else if ("鼠".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);

		}else if ("牛".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);

		}else if ("虎".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);
			
		}else if ("兔".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);
			
		}else if ("龙".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);
			
		}else if ("蛇".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);
			
		}else if ("马".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);

		}else if ("羊".equals(shengxiao)) {
			mShengImg.setImageResource(R.drawable.tu);

		}
		
		if ("水瓶座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("双鱼座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("白羊座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("金牛座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("双子座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("巨蟹座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("狮子座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("处女座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("天秤座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("天蝎座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("射手座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}else if ("魔羯座".equals(xinzgzuo)) {
			mXingImg.setImageResource(R.drawable.sheshou);
		}
		// The animal sign depends on the year, so it is hidden when only month and day are stored.
		if(mIsOnlyMd){			
			mShengxiao.setVisibility(View.INVISIBLE);
		}
		// The whole sign layout ends hidden whichever branch ran above; the editing handlers also
		// keep it GONE.
		mXingShengxiaoLayout.setVisibility(View.GONE);
	}
	/**
	 * Counts whole days from now until the target date, which comes from the lunar text via
	 * Utils.getChineseDateStr or from RemindTime via Utils.GetBirthday, and shows "今" when that
	 * date is today.
	 */
	private void setDays(){
		Date vReDate = null;
		if(vModiflyEvent.LunarRemindTime != null){
			String vLunarStr = vModiflyEvent.LunarRemindTime;
			String vRStr = Utils.getChineseDateStr(vLunarStr);
			vReDate = DateUtil.parseDefaultDate(vRStr);
		}else{
			String vRstr = Utils.GetBirthday(vModiflyEvent.RemindTime);
			vReDate = DateUtil.parseDefaultDate(vRstr);
		}
		Date vToday = new Date();
		boolean isDay = false;
		// compare by calendar day only, ignoring the time of day
		String vTodayString = sf.format(vToday);
		String vCompareDate = sf.format(vReDate);
		if(vCompareDate.equals(vTodayString)) isDay = true;
		String rDate = DateUtil.formatDate2(vReDate);
		// Integer division truncates toward zero, so one is added: a target at midnight three days
		// ahead seen at 15:00 today gives 2 days 9 hours, truncated to 2, shown as "3".
		long days = (vReDate.getTime() - vToday.getTime()) / (24 * 60 * 60 * 1000);
		String vDayStr = new StringBuilder().append((int) days + 1).toString();
		// The day-string match overrides the count, because a same-day target at midnight lies
		// before now and the arithmetic alone would not show today.
		if(isDay){
			vDayStr = "今";
		}
		mDayNum.setText(vDayStr);
	}
	
	/**
	 * Binds every view the other methods touch; the submit button and bottom button row start
	 * hidden and appear only once editing begins.
	 */
	private void initView() {
		mHekaBtnLayout = (LinearLayout) __findViewById(R.id.btn_layout);
		mBirHeadImage = (ImageView) findViewById(R.id.b_image_btn);
		mBirHeadImage.setVisibility(View.VISIBLE);
		mSure = (Button) findViewById(R.id.id_submit_btn);
		mCanlse = (Button) findViewById(R.id.id_reset_btn);
		mSure.setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.text_top);
		mGiftBtn = (Button) __findViewById(R.id.for_gift_btn);
		mGiftBtn.setVisibility(View.VISIBLE);
		mDele = (Button) __findViewById(R.id.delete_bit);
		mDaysss = (TextView) __findViewById(R.id.dayssss);
		mBtnLayout = (LinearLayout) __findViewById(R.id.button_layout);
		mBtnLayout.setVisibility(View.GONE);
		mTopRel = (LinearLayout) __findViewById(R.id.id_top_bar);
		mBirJiBg = (RelativeLayout) __findViewById(R.id.bir_ji_bg);		
		mHekaBtn = (Button) __findViewById(R.id.send_greet_card);
		mHekaBtn.setVisibility(View.VISIBLE);
		mJuHuiBtn = (Button) __findViewById(R.id.jucan);
		mXingShengxiaoLayout = (LinearLayout) __findViewById(R.id.xingz_layout);	
		mXingzuo = (LinearLayout) __findViewById(R.id.xingz_layout);
		mXingImg = (ImageView) __findViewById(R.id.xingzuo_img);
		mShengxiao = (LinearLayout)__findViewById(R.id.shengx);
		mShengImg = (ImageView) __findViewById(R.id.shengxiao_img);
		mLaterDayLayout = (RelativeLayout) __findViewById(R.id.more_button_layout);
		mDayTitle = (TextView) __findViewById(R.id.text_bith_text);
		mDayNum= (TextView) __findViewById(R.id.text_bith_day);
		mContent = (TextView) __findViewById(R.id.b_name_txt);
		mTime = (TextView) __findViewById(R.id.b_time_txt);
		mContentEdit = (EditText) __findViewById(R.id.b_name_edit);
	}

	/**
	 * Wires clicks through the single myListener switch; the name editor gets birTextWatcher so
	 * typing enters edit mode.
	 */
	private void setListener() {
		mContent.setOnClickListener(myListener);
		mBirHeadImage.setOnClickListener(myListener);
		mSure.setOnClickListener(myListener);
		mCanlse.setOnClickListener(myListener);
		mGiftBtn.setOnClickListener(myListener);
		mDele.setOnClickListener(myListener);
		mContentEdit.addTextChangedListener(birTextWatcher);
		mHekaBtn.setOnClickListener(myListener);
		mJuHuiBtn.setOnClickListener(myListener);
		mTime.setOnClickListener(myListener);
	}

	private View.OnClickListener myListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; each case either opens another screen, enters
			// edit mode or handles delete and save.
			switch (v.getId()) {
			case R.id.id_submit_btn:
				finishCreate();
				break;
			case R.id.jucan:
				Intent i = new Intent(CalendarBirthdayModiflyActivity.this, CalendarJuhuiActivity.class);
				startActivity(i);
				break;
			case R.id.id_reset_btn:
				finish();
				break;
			// Asks for confirmation first; only the positive button deletes the record, broadcasts
			// the UI update, returns RESULT_OK and closes the screen.
			case R.id.delete_bit:
				AlertDialog.Builder vB2 = new AlertDialog.Builder(CalendarBirthdayModiflyActivity.this);
				vB2.setTitle("提示");
				if (isBirthday) {
					vB2.setMessage("确定要删除该生日提醒？");
				} else {
					vB2.setMessage("确定要删除该纪念日提醒？");
				}
				vB2.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAp.deleteAgenda(vModiflyEvent, false);
						dialog.dismiss();
						Intent vI = new Intent();
						Utils.senUpdateUi2();
						CalendarBirthdayModiflyActivity.this
								.setResult(RESULT_OK, vI);
						CalendarBirthdayModiflyActivity.this.finish();

					}
				});
				vB2.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				vB2.create().show();
				break;
			// Tapping the name swaps the read-only label for the editor and shows the submit
			// button in place of delete.
			case R.id.b_name_txt:
				mContent.setVisibility(View.INVISIBLE);
				mContentEdit.setVisibility(View.VISIBLE);
				mContentEdit.setFocusable(true);
				mXingShengxiaoLayout.setVisibility(View.GONE);
				mSure.setVisibility(View.VISIBLE);
				mDele.setVisibility(View.GONE);
				break;
			// Enters edit mode and opens MonthDaySelect seeded with the record's saved RemindTime,
			// lunar flag and no-year flag; the choice comes back under GET_TIME in
			// onActivityResult.
			case R.id.b_time_txt:
				mContent.setVisibility(View.INVISIBLE);
				mContentEdit.setVisibility(View.VISIBLE);
				mXingShengxiaoLayout.setVisibility(View.GONE);
				mSure.setVisibility(View.VISIBLE);
				mDele.setVisibility(View.GONE);
				mSure.setVisibility(View.VISIBLE);
				mCanlse.setVisibility(View.VISIBLE);
				mTitle.setText(isBirthday ? "生日编辑" : "纪念日编辑");
				mDele.setVisibility(View.GONE);
				Intent vIntent = new Intent(CalendarBirthdayModiflyActivity.this,MonthDaySelect.class);
				Bundle vB = new Bundle();
				Date vD = DateUtil.parseDefaultDateTime(vModiflyEvent.RemindTime);
				Calendar vC = Calendar.getInstance();
				vC.setTime(vD);
				vB.putSerializable("calendar", vC);
				vB.putBoolean("is_lunar", isLunar);
				vB.putBoolean("change",true);
				vB.putBoolean("is_no_year", vModiflyEvent.Isnoyear == 1 ? true : false);
				vIntent.putExtras(vB);
				startActivityForResult(vIntent, GET_TIME);
				break;
			case R.id.j_time_btn:
				mSure.setVisibility(View.VISIBLE);
				mCanlse.setVisibility(View.VISIBLE);
				mTitle.setText("纪念日编辑");
				mDele.setVisibility(View.GONE);
				Intent vIntent1 = new Intent(CalendarBirthdayModiflyActivity.this,MonthDaySelect.class);
				Bundle vB1 = new Bundle();
				Date vD1 = DateUtil.parseDefaultDateTime(vModiflyEvent.RemindTime);
				Calendar vC1 = Calendar.getInstance();
				vC1.setTime(vD1);
				vB1.putSerializable("calendar", vC1);
				vB1.putBoolean("is_lunar", isLunar);
				vB1.putBoolean("change",true);
				vB1.putBoolean("is_no_year", vModiflyEvent.Isnoyear == 1 ? true : false);
				vIntent1.putExtras(vB1);
				startActivityForResult(vIntent1, GET_TIME);
				break;
			case R.id.send_greet_card:
				Intent vIntetn = new Intent(CalendarBirthdayModiflyActivity.this,CalendarNewYearCardStepOneActivity.class);
				startActivity(vIntetn);
				break;
			case R.id.for_gift_btn:
				Intent vIntetn1 = new Intent(CalendarBirthdayModiflyActivity.this,CalendarLiPinActivity.class);
				startActivity(vIntetn1);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Any change to the name text switches the screen into edit mode, showing submit and cancel,
	 * hiding delete and retitling the screen.
	 */
	TextWatcher birTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mContentEdit.setVisibility(View.VISIBLE);
			mSure.setVisibility(View.VISIBLE);
			mCanlse.setVisibility(View.VISIBLE);
			mDele.setVisibility(View.GONE);
			mTitle.setText(isBirthday ? "生日编辑" : "纪念日编辑");
			mContent.setEnabled(true);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	TextWatcher jiTextWathcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mSure.setVisibility(View.VISIBLE);		
			mCanlse.setVisibility(View.VISIBLE);
			mTitle.setText("纪念日编辑");
			mDele.setVisibility(View.GONE);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * Writes the edited state back into vModiflyEvent and saves it through modifyAgendaForOneDay;
	 * an empty trimmed name shows a toast and returns without saving.
	 */
	private void finishCreate() {
		if (isBirthday) {

			String vName = mContentEdit.getText().toString().trim();
			if ("".equals(vName) ) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Marks the record as a birthday (Birthday = 1) before storing the new name.
				vModiflyEvent.Birthday = 1;
				vModiflyEvent.Title = vName;
			}

			vModiflyEvent.Path = mPath;
			vModiflyEvent.Round = mRemind;
			// Birthday reminders are always stored at 10:00 on the chosen day; the anniversary
			// path below keeps whatever time mCalendar carries.
			mCalendar.set(Calendar.HOUR_OF_DAY, 10);
			mCalendar.set(Calendar.MINUTE, 0);
			String time = df.format(mCalendar.getTime());
			Date newD = new Date();
			String	cT = df.format(newD);
			vModiflyEvent.ModifyTime =cT;
			if(isLunar){
				// mLunarStr holds the saved lunar text until the date picker returns another.
				vModiflyEvent.LunarRemindTime = mLunarStr;
			}else{
				// Clearing the lunar text turns the record back into a solar one, since a non-null
				// LunarRemindTime is what marks it lunar on load.
				vModiflyEvent.LunarRemindTime = null;
			}
			vModiflyEvent.RemindTime = time;
			if (mIsOnlyMd) {
				vModiflyEvent.Isnoyear = 1;
			} else {
				vModiflyEvent.Isnoyear = 0;
			}
			// The preference "is_select" is set only on success, but the UI update broadcast,
			// RESULT_OK and finish happen whether or not the save worked.
			boolean isRet = mAp.modifyAgendaForOneDay(vModiflyEvent);
			if (isRet) {
				Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
				PreferencesWrapper vPW = new PreferencesWrapper(this);
				vPW.setBooleanValueAndCommit("is_select", true);
			} else {
				Toast.makeText(this, "修改失败！", Toast.LENGTH_SHORT).show();
			}
			Utils.senUpdateUi2();
			Intent vIn = new Intent();
			this.setResult(RESULT_OK, vIn);
			finish();
		} else {
			String vName = mContentEdit.getText().toString().trim();		
			if ("".equals(vName) ) {
				Toast.makeText(this, "请输入纪念日内容", Toast.LENGTH_SHORT).show();
				// Puts the delete button back, since editing had hidden it, and stays on the
				// screen so the user can type content.
				mDele.setVisibility(View.VISIBLE);
				return;
			} else {
					// Marks the record as an anniversary (Jnr = 1) before storing the new content.
					vModiflyEvent.Jnr = 1;
					vModiflyEvent.Title = vName;
			}
			vModiflyEvent.Path = mPath;
			vModiflyEvent.Round = mRemind;
			String time = df.format(mCalendar.getTime());
			Date newD = new Date();
			String	cT = df.format(newD);
			vModiflyEvent.ModifyTime = cT;
			if(isLunar){
				vModiflyEvent.LunarRemindTime = mLunarStr;
			}else{
				vModiflyEvent.LunarRemindTime = null;
			}
			vModiflyEvent.RemindTime = time;
			if (mIsOnlyMd) {
				vModiflyEvent.Isnoyear = 1;
			} else {
				vModiflyEvent.Isnoyear = 0;
			}
			boolean isRet = mAp.modifyAgendaForOneDay(vModiflyEvent);
			if (isRet) {
				Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
				PreferencesWrapper vPW = new PreferencesWrapper(this);
				vPW.setBooleanValueAndCommit("is_select", true);
			} else {
				Toast.makeText(this, "修改失败！", Toast.LENGTH_SHORT).show();
			}
			Utils.senUpdateUi2();
			Intent vIn = new Intent();
			this.setResult(RESULT_OK, vIn);
			finish();
			mDele.setVisibility(View.VISIBLE);
		}
	}

	// 选择拍照或从相册选取图片
	private void doPickPhotoAction() {
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");
		final CalendarBirthdayModiflyActivity activity = this;
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {
							// 内存卡检查
							if (!Environment
									.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED)) {
								Toast.makeText(
										activity,
										"没有内存卡，请检查内存卡是否正常！",
										Toast.LENGTH_LONG).show();
								return;
							}
							cameraMethod();
						}
							break;
						case 1:
							doPickPhotoFromGallery();
							break;
						default:
							break;
						}
					}
				});

		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Opens TakePhotoActivity for a result; the file path comes back under RESULT_CAPTURE_IMAGE.
	 */
	private void cameraMethod(){		
			Intent vIn = new Intent(this, TakePhotoActivity.class);
			startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);		
	}
	
	/**
	 * Asks the system for any content picker and shows a toast when no activity can handle the
	 * request.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent("android.intent.action.GET_CONTENT");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "未找到", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				// The camera screen returns a file path in the "data" extra; it becomes mPath,
				// which finishCreate saves, and is shown decoded at 110 by 110.
				mPath = data.getStringExtra("data");
				System.out.println(mPath+",,,,,,,,,'");
				if (isBirthday) {
					Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
					mBirHeadImage.setImageBitmap(vBitmap);
				} else {
					Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
					mBirHeadImage.setImageBitmap(vBitmap);
					
				}
			}
			break;
		case GET_TIME:
			if(resultCode == RESULT_OK){
				// Replaces the working date, lunar flag, no-year flag and lunar text all together
				// so that finishCreate saves a consistent set.
				mCalendar = (Calendar) data.getExtras().getSerializable("select_time");
				isLunar = data.getBooleanExtra("is_lunar",false);
				mIsOnlyMd = data.getExtras().getBoolean("no_year");
				mLunarStr = data.getExtras().getString("lunar");
				vLunar = new Lunar(mCalendar.getTime());
				int iYear = vLunar.getLunarYear();
				String vDay = new StringBuilder().append(Utils.CHINESE_NUM[iYear / 1000]).append(Utils.CHINESE_NUM[iYear % 1000 / 100]).append(Utils.CHINESE_NUM[iYear %100 / 10])
						.append(Utils.CHINESE_NUM[iYear % 10])
						.append("年").append(vLunar.getLunarMonthString())
						.append("月").append(vLunar.getLunarDayString())
						.toString();

				int vY = mCalendar.get(Calendar.YEAR);
				int vM = mCalendar.get(Calendar.MONTH) + 1;
				int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
				// A lunar choice shows the picker's lunar text as is; a solar choice rebuilds the
				// text from mCalendar with or without the year.
				if(isLunar){
					if(isBirthday){
						mTime.setText(mLunarStr);
					}else{
						mTime.setText(mLunarStr);
					}
				}else{					
					if(mIsOnlyMd){
						vTimeValue = new StringBuilder().append(vM).append("月").append(vD).append("日").append("           ").toString();
					}else{
						vTimeValue = new StringBuilder().append(vY).append("年").append(vM).append("月").append(vD).append("日").append("         ").toString();
					}
					if(isBirthday){
						mTime.setText(vTimeValue);
					}else{
						mTime.setText(vTimeValue);
					}
				}				
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}

}
