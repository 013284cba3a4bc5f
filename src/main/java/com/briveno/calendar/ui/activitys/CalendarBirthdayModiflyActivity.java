/*
 * Shows and edits one saved birthday or anniversary event that arrives in the launching intent
 * under "birthday_event". onCreate binds the views, fills them from the event and computes the day
 * countdown, and only then attaches listeners, so the pre-filled text does not trigger the
 * edit-mode watchers. Typing in the name or content field, or tapping the date button, switches
 * the screen from detail mode to edit mode. Date picks, photos and remind choices come back
 * through onActivityResult and the dialog listener into shared fields: mCalendar, isLunar,
 * mIsOnlyMd, vTimeValue, mPath and mRemind. finishCreate copies those fields into the event and
 * saves it through AllAgendaOp, while the delete button removes the event; both broadcast a UI
 * update and return RESULT_OK.
 */
package com.briveno.calendar.UI.activitys;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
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
import com.briveno.calendar.Tools.Lunar;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.FileUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.BitmapUtils;
import com.briveno.calendar.util.BrivenoLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarBirthdayModiflyActivity extends BaseActivity
            implements SimpleSkinInterface
{
	/**
	 * Chooses which half of the form is shown and which save branch finishCreate runs; initData
	 * sets it from the event.
	 */
	private boolean isBirthday = true;						//是不是生日
	private String mNameOrContent = "";
	/**
	 * Lead time taken from the event's Round and replaced by mDialogListener: -1 means no
	 * reminder, 0 means the same day, and otherwise it is 1440 per day ahead, matching the labels.
	 * It is written back as Round on save.
	 */
	private int mRemind = 0;								//提醒周期
	/**
	 * Starts as the event's Path and is replaced by the camera result path or by the saved gallery
	 * copy; it is written back as Path on save.
	 */
	private String mPath = "";								//保存路径
	/**
	 * True when the event's Isnoyear is 1. It selects the display format without a year and is
	 * stored back as Isnoyear.
	 */
	private boolean mIsOnlyMd = true;						//是不是只精确到月份和日期
	/**
	 * True when the event has a LunarRemindTime or the picker reports a lunar date. It selects the
	 * lunar display text and decides whether LunarRemindTime is kept on save.
	 */
	private boolean isLunar = false;
	/**
	 * Display text of the chosen date, built in initData and on GET_TIME. When isLunar is set,
	 * finishCreate also stores this text as LunarRemindTime, and setDays reads it back on the next
	 * load.
	 */
	String vTimeValue = "";

	//------------------------------------------------------			新建生日界面		----------------------------------------------------------------
	private LinearLayout mChLayout;
	
	private Button mBBtn, mJBtn;						//生日纪念日按钮
	private RelativeLayout mBirthdayLayout;				//生日界面布局
	private RelativeLayout mJDayLayout;					//纪念日界面布局
	
	private EditText mBirName;							//姓名输入框
	private Button mBirTime;							//生日时间按钮
	private ImageView mBirHeadImage;					//头像
	private Button mBirRemind;							//提醒周期
	private TextView mBReTime;
	
	private EditText mJContent;							//纪念日内容输入框
	private Button mJTime;								//纪念日时间按钮
	private ImageView mJImage;							//纪念日上传图片
	private Button mJRemind;							//纪念日提醒周期
	private TextView mJReTime;
	
	private Button mSure, mCanlse, mDele;
	private RelativeLayout mMoreButLayout ,mBirJiBg ;
	private LinearLayout mTopRel;
	private LinearLayout mBtnLayout;
	private TextView  mTitle , mDaysValue, mDaysText, mDaysss;
	private Button mGiftBtn;
	private Button mHekaBtn;
	//------------------------------------------------------			新建生日界面		----------------------------------------------------------------
	private EventEntity vModiflyEvent;
	private AllAgendaOp mAp;
	/**
	 * Date chosen for the event. It is parsed from RemindTime at start, replaced wholesale by the
	 * picker result, and formatted into RemindTime on save.
	 */
	private Calendar mCalendar;
	private Lunar vLunar;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they only
	 * need to differ from each other.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 8090;		//拍照
	private static final int PHOTO_PICKED_WITH_DATA = 8091;		//选照片
	private static final int GET_TIME = 8092;					//设置时间
	
	private EventEntity mJEvent;
	
	/**
	 * df formats RemindTime and ModifyTime; sf keeps only the date, so setDays can compare days
	 * while ignoring the time.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Countdown text size in pixels. onCreate replaces it from resources, and it is converted with
	 * Utils.px2dip before each use.
	 */
	private int text_size = 60;

	/**
	 * Passed to BitmapUtils.createRepeater as the size of the tiled detail background; onCreate
	 * fills it from the default display.
	 */
	int screenWidth;

	
	/**
	 * The order matters. initView must find the views before initData fills them, and setDays
	 * needs the event that initData loaded. setListener comes last so the setText calls in
	 * initData run before the TextWatchers are attached and do not switch the screen into edit
	 * mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_birthday_create);
		
		text_size = getResources().getInteger(R.integer.bir_jnr_days_size);
		WindowManager wm = this.getWindow().getWindowManager(); 
		screenWidth = wm.getDefaultDisplay().getHeight(); 
		initView();
		initData();
		setDays();
		setListener();
		
		// Registers under the key birthmod so that skin changes call onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("birthmod", this);
	}
	
	/**
	 * Loads the event from the intent extras; a missing extras bundle fails here. It sets the
	 * lunar, no-year and path state from the event and shows the birthday or anniversary half with
	 * its title, countdown caption, colour and tiled background. Finally it writes the formatted
	 * date onto the matching time button.
	 */
	private void initData() 
	{
		vModiflyEvent = (EventEntity)getIntent().getExtras().getSerializable("birthday_event");
		// Shared agenda store, used later by finishCreate and by the delete dialog.
		mAp = AllAgendaOp.getInstance(null);
		
		if(vModiflyEvent.LunarRemindTime != null)
		{
			isLunar = true;
		}
		mCalendar = Calendar.getInstance();
		// RemindTime must parse with DateUtil.parseDefaultDateTime; the result seeds mCalendar for
		// both display and saving.
		Date vReDate = DateUtil.parseDefaultDateTime(vModiflyEvent.RemindTime);
		mCalendar.setTime(vReDate);
		mIsOnlyMd = (vModiflyEvent.Isnoyear == 1);
		mPath = vModiflyEvent.Path;
		if(vModiflyEvent.isBirthday())
		{
			mBirthdayLayout.setVisibility(View.VISIBLE);
			mJDayLayout.setVisibility(View.GONE);
			isBirthday = true;
			mTitle.setText("生日详情");
			mDaysText.setText("距离生日还有");
			
			mBBtn.setBackgroundResource(R.drawable.b_checked_bg);
			mJBtn.setBackgroundResource(R.drawable.b_unchecked_bg);
			
			mBirName.setText(vModiflyEvent.Title);
			mDaysValue.setTextColor(getResources().getColor(R.color.birth_days));
			
			
			// Tiles the birthday detail bitmap through BitmapUtils.createRepeater, sized by
			// screenWidth, and uses it as the header background.
			mBirJiBg.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.createRepeater(screenWidth, BitmapFactory.decodeResource(getResources(), R.drawable.birthday_detail_bg))));
		}
		else
		{
			mBirthdayLayout.setVisibility(View.GONE);
			mJDayLayout.setVisibility(View.VISIBLE);
			isBirthday = false;
			mTitle.setText("纪念日详情");
			mDaysText.setText("距离纪念日还有");
			
			mBBtn.setBackgroundResource(R.drawable.b_unchecked_bg);
			mJBtn.setBackgroundResource(R.drawable.b_checked_bg);
			
			mJContent.setText(vModiflyEvent.Title);
			mDaysValue.setTextColor(getResources().getColor(R.color.jin_days));
			
			mBirJiBg.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.createRepeater(screenWidth, BitmapFactory.decodeResource(getResources(), R.drawable.jinian_detail_bg))));
		}
		
		
		mRemind = vModiflyEvent.Round;
		// Lunar converts the chosen solar date so the lunar text can be shown when isLunar is set.
		vLunar = new Lunar(mCalendar.getTime());
		int iYear = vLunar.getLunarYear();
		// Builds the lunar year digit by digit from Utils.CHINESE_NUM. A year of 1234 yields
		// indices 1, 2, 3 and 4, followed by 年, the lunar month with 月, and the lunar day.
		String vDay = Utils.CHINESE_NUM[iYear/1000]+Utils.CHINESE_NUM[iYear%1000/100]+Utils.CHINESE_NUM[iYear%100/10]+Utils.CHINESE_NUM[iYear%10]+"年"
					+vLunar.getLunarMonthString()+"月"+vLunar.getLunarDayString();
		int vY = mCalendar.get(Calendar.YEAR);
		int vM = mCalendar.get(Calendar.MONTH) + 1;
		int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
		int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
		int vMi = mCalendar.get(Calendar.MINUTE);
		// Four display formats: lunar or solar, each with or without a year. The solar forms end
		// in trailing spaces.
		if(mIsOnlyMd)
		{
			if(isLunar)
			{
				// Drops the first five characters, which are the four year digits and 年 when each
				// CHINESE_NUM entry is one character, leaving the month and day.
				vTimeValue = vDay.substring(5, vDay.length());
			}
			else 
			{
				vTimeValue = vM+"月"+vD+"日           ";
			}
		}
		else 
		{
			if(isLunar)
			{
				vTimeValue = vDay;
			}
			else 
			{
				vTimeValue = vY+"年"+vM+"月"+vD+"日         ";
			}
		}
		
		if(isBirthday)
		{
			mBirTime.setText(vTimeValue);
		}
		else 
		{
			mJTime.setText(vTimeValue);
		}
	}

	/**
	 * Any edit to the name field switches to birthday edit mode. Save and cancel appear, delete
	 * and the gift and card layout hide, and the date button is enabled.
	 */
	TextWatcher  birTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mBirName.setVisibility(View.VISIBLE);
			mSure.setVisibility(View.VISIBLE);
			mCanlse.setVisibility(View.VISIBLE);
			mDele.setVisibility(View.GONE);
			mTitle.setText("生日编辑");
			mMoreButLayout.setVisibility(View.GONE);
			mBirTime.setEnabled(true);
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
	 * Any edit to the content field switches to anniversary edit mode in the same way, and enables
	 * the anniversary date button.
	 */
	TextWatcher  jiTextWathcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mJContent.setVisibility(View.VISIBLE);
				mSure.setVisibility(View.VISIBLE);
				mCanlse.setVisibility(View.VISIBLE);
				mTitle.setText("纪念日编辑");
				mDele.setVisibility(View.GONE);
				mMoreButLayout.setVisibility(View.GONE);
				mJTime.setEnabled(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	/**
	 * 计算还有多少天
	 */
	private void setDays()
	{
		// Shows how many days remain until the next occurrence of the event's month and day. The
		// stored date is moved into this year or next year, and the gap is shown as whole days
		// plus one, or as 0 when the date falls on today. When lunar text is present it is used,
		// passed through Utils.getChineseDateStr; otherwise RemindTime is used.
		Date vReDate = null;
		
		if(vModiflyEvent.LunarRemindTime != null) {
			String vLunarStr = vModiflyEvent.LunarRemindTime;
			String vRStr = Utils.getChineseDateStr(vLunarStr);
			vReDate = DateUtil.parseDefaultDate(vRStr);
		} else {
			vReDate = DateUtil.parseDefaultDate(vModiflyEvent.RemindTime);
		}
		
		Date vToday=new Date();
		boolean isDay = false;
		// Matches only when year, month and day all equal today's, so an event stored with today's
		// full date counts as today.
		if(sf.format(vReDate).equals(sf.format(vToday)))
		{
			isDay=true;
		}
		
		// Date.getMonth is zero-based. If the month and day have already passed this year, the
		// date moves to next year: with today in June (5), a March (2) date goes to March of next
		// year.
		if(vReDate.getMonth() < vToday.getMonth() || (vReDate.getMonth() ==vToday.getMonth() && vReDate.getDate()<vToday.getDate()))
		{
			Calendar vCaTo = Calendar.getInstance();
			vCaTo.setTime(vToday);
			Calendar vReDa = Calendar.getInstance();
			vReDa.setTime(vReDate);
			vReDa.set(Calendar.YEAR, vCaTo.get(Calendar.YEAR)+1);
			vReDate = vReDa.getTime();
		}
		
		// A later month is moved into the current year. For example, an August (7) date with today
		// in June (5) moves to this August; this also covers dates stored with a past year.
		if(vReDate.getMonth() > vToday.getMonth())
		{
			Calendar vCaTo = Calendar.getInstance();
			vCaTo.setTime(vToday);
			Calendar vReDa = Calendar.getInstance();
			vReDa.setTime(vReDate);
			vReDa.set(Calendar.YEAR, vCaTo.get(Calendar.YEAR));
			vReDate = vReDa.getTime();
			if(vReDate.getMonth() == vToday.getMonth() && vReDate.getDate() == vToday.getDate())
			{
				isDay = true;
			}
		}
		
		// A date in the same or a later month, on or after today's day number, is placed in the
		// current year. If it then lands on today's month and day, it is marked as today.
		if(vReDate.getMonth() >= vToday.getMonth() && vReDate.getDate() >= vToday.getDate())
		{
			Calendar vCaTo = Calendar.getInstance();
			vCaTo.setTime(vToday);
			Calendar vReDa = Calendar.getInstance();
			vReDa.setTime(vReDate);
			vReDa.set(Calendar.YEAR, vCaTo.get(Calendar.YEAR));
			vReDate = vReDa.getTime();
			if(vReDate.getMonth() == vToday.getMonth() && vReDate.getDate() == vToday.getDate())
			{
				isDay = true;
			}
		}
		
		String vTemStr = DateUtil.formatDate2(vReDate);
		// Integer division truncates the millisecond gap to whole days, and one is then added. A
		// target two days and ten hours away gives 2, which is shown as 3.
		long days=(vReDate.getTime()-vToday.getTime())/(1000*60*60*24);
		String vDayStr = ""+((int)days+1);
		if(vDayStr.length() == 1)
		{
			mDaysValue.setTextSize(Utils.px2dip(this, text_size));
		}
		else if(vDayStr.length() == 2)
		{
			mDaysValue.setTextSize(Utils.px2dip(this, text_size));
		}
		else if(vDayStr.length() == 3)
		{
			mDaysValue.setTextSize(Utils.px2dip(this, text_size));
		}
		
		// On the day itself the count is replaced by 0; only the other case makes the caption and
		// unit labels visible.
		if(isDay)
		{
			vDayStr = "0";
			mDaysValue.setTextSize(Utils.px2dip(this, text_size));
		}
		else {
			mDaysText.setVisibility(View.VISIBLE);
			mDaysss.setVisibility(View.VISIBLE);
		}
		mDaysValue.setText(vDayStr);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
			// Binds every view the activity uses and sets detail-mode defaults. The type switch
			// row, the remind buttons and texts, the save button and the bottom button bar start
			// hidden, while the gift, greeting-card and more-buttons layout show. initData then
			// hides whichever half of the form does not match the event.
			mChLayout = (LinearLayout)__findViewById(R.id.b_change_j);
			mChLayout.setVisibility(View.GONE);
			
			mBBtn = (Button)findViewById(R.id.b_btn);
			mJBtn = (Button)findViewById(R.id.j_btn);
			mBirthdayLayout = (RelativeLayout)findViewById(R.id.b_new_layout);
			mJDayLayout= (RelativeLayout)findViewById(R.id.j_new_layout);
			mJDayLayout.setVisibility(View.GONE);
			
			mBirName = (EditText)findViewById(R.id.b_name_value);
			mBirTime = (Button)findViewById(R.id.b_time_btn);
			mBirHeadImage = (ImageView)findViewById(R.id.b_image_btn);
			mBirHeadImage.setVisibility(View.VISIBLE);
			mBirRemind = (Button)findViewById(R.id.b_tix_btn);
			mBirRemind.setVisibility(View.GONE);
			
			mJContent = (EditText)findViewById(R.id.j_name_value);
			mJTime = (Button)findViewById(R.id.j_time_btn);
			mJImage = (ImageView)findViewById(R.id.j_image_btn);
			mJImage.setVisibility(View.VISIBLE);
			mJRemind = (Button)findViewById(R.id.j_tix_btn);
			mJRemind.setVisibility(View.GONE);
			
			mSure = (Button)findViewById(R.id.id_submit_btn);
			mCanlse = (Button)findViewById(R.id.id_reset_btn);
			mSure.setVisibility(View.GONE);
			
			mTitle = (TextView)findViewById(R.id.text_top);
			
			mBReTime = (TextView)__findViewById(R.id.b_tix_txt);
			mBReTime.setVisibility(View.GONE);
			mJReTime = (TextView)__findViewById(R.id.j_tix_txt);
			mJReTime.setVisibility(View.GONE);
			mMoreButLayout = (RelativeLayout)__findViewById(R.id.more_button_layout);
			mGiftBtn = (Button)__findViewById(R.id.for_gift_btn);
			mGiftBtn.setVisibility(View.VISIBLE);
			
			mDele = (Button)__findViewById(R.id.delete_bit);
			mDaysText = (TextView)__findViewById(R.id.text_bith_text);
			mDaysValue = (TextView)__findViewById(R.id.value_days);
			mDaysss = (TextView)__findViewById(R.id.dayssss);
			// Loads fonts/ARIALNB.TTF from assets for the countdown number; the file has to be
			// present in assets for createFromAsset to succeed.
			Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/ARIALNB.TTF"); 
			mDaysValue.setTypeface(typeFace);
			
			mMoreButLayout.setVisibility(View.VISIBLE);
			mBirName.setVisibility(View.VISIBLE);
			mJContent.setVisibility(View.VISIBLE);
			mBtnLayout = (LinearLayout)__findViewById(R.id.button_layout);
			mBtnLayout.setVisibility(View.GONE);
			mTopRel = (LinearLayout)__findViewById(R.id.id_top_bar);
			mBirJiBg = (RelativeLayout)__findViewById(R.id.bir_ji_bg);
			
			mHekaBtn = (Button)__findViewById(R.id.send_greet_card);
			mHekaBtn.setVisibility(View.VISIBLE);


	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// All clicks go to myListener, which switches on the view id; the two TextWatchers turn
		// typing into edit mode.
		mBirTime.setOnClickListener(myListener);
		mBirHeadImage.setOnClickListener(myListener);
		mBirRemind.setOnClickListener(myListener);
		mJTime.setOnClickListener(myListener);
		mJImage.setOnClickListener(myListener);
		mJRemind.setOnClickListener(myListener);
		mSure.setOnClickListener(myListener);
		mCanlse.setOnClickListener(myListener);
		mGiftBtn.setOnClickListener(myListener);
		mDele.setOnClickListener(myListener);
		
		mBirName.addTextChangedListener(birTextWatcher);
		mJContent.addTextChangedListener(jiTextWathcher);
		mHekaBtn.setOnClickListener(myListener);
		
	}
	

	/**
	 * 按钮监听事件
	 */
	private View.OnClickListener myListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatches on view id. b_btn and j_btn switch which half of the form is shown and
			// which branch finishCreate takes.
			switch (v.getId()) {
			case R.id.id_submit_btn://提交
				finishCreate();
				break;
			case R.id.id_reset_btn: //取消
				finish();
				break;

			case R.id.b_btn://生日
				mBirthdayLayout.setVisibility(View.VISIBLE);
				mJDayLayout.setVisibility(View.GONE);
				isBirthday = true;
				mBBtn.setBackgroundResource(R.drawable.b_checked_bg);
				mJBtn.setBackgroundResource(R.drawable.b_unchecked_bg);
				
				break;
			case R.id.j_btn://纪念日
				mBirthdayLayout.setVisibility(View.GONE);
				mJDayLayout.setVisibility(View.VISIBLE);
				isBirthday = false;
				mBBtn.setBackgroundResource(R.drawable.b_unchecked_bg);
				mJBtn.setBackgroundResource(R.drawable.b_checked_bg);
				break;
			case R.id.delete_bit:
				// Asks for confirmation. On yes, the event is deleted through AllAgendaOp, other
				// screens are told to refresh through Utils.senUpdateUi2, and RESULT_OK is
				// returned to the caller before finishing.
				AlertDialog.Builder vB2 = new AlertDialog.Builder(CalendarBirthdayModiflyActivity.this);
				vB2.setTitle("提示");
				if(isBirthday)
				{
					vB2.setMessage("确定要删除该生日提醒？");
				}
				else 
				{
					vB2.setMessage("确定要删除该纪念日提醒？");
				}
				vB2.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAp.deleteAgenda(vModiflyEvent, false);
						dialog.dismiss();
						Intent vI = new Intent();
						Utils.senUpdateUi2();
						setResult(RESULT_OK, vI);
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
				
			// Switches to edit mode and opens MonthDaySelect for GET_TIME. The picker is seeded
			// from the event's stored RemindTime together with the current lunar flag and the
			// event's no-year flag, and change=true is passed along.
			case R.id.b_time_btn://生日时间
				mBirName.setVisibility(View.VISIBLE);
				mSure.setVisibility(View.VISIBLE);
				mCanlse.setVisibility(View.VISIBLE);
				mTitle.setText("生日编辑");
				mDele.setVisibility(View.GONE);
				mMoreButLayout.setVisibility(View.GONE);
				Intent vIntent = new Intent(CalendarBirthdayModiflyActivity.this, MonthDaySelect.class);
				Bundle vB = new Bundle();
				
				Date vD = DateUtil.parseDefaultDateTime(vModiflyEvent.RemindTime);
				Calendar vC = Calendar.getInstance();
				vC.setTime(vD);
				
				vB.putSerializable("calendar", vC);
				vB.putBoolean("is_lunar", isLunar);
				vB.putBoolean("change", true);
				
				vB.putBoolean("is_no_year", (vModiflyEvent.Isnoyear == 1));
				vIntent.putExtras(vB);
				startActivityForResult(vIntent, GET_TIME);
				break;
				
			// Opens the remind-cycle list; the choice lands in mDialogListener.
			case R.id.b_tix_btn://生日提醒周期
				setTiXing();
				break;
			case R.id.j_time_btn://纪念日时间
				mJContent.setVisibility(View.VISIBLE);
				mSure.setVisibility(View.VISIBLE);
				mCanlse.setVisibility(View.VISIBLE);
				mTitle.setText("纪念日编辑");
				mDele.setVisibility(View.GONE);
				mMoreButLayout.setVisibility(View.GONE);
				Intent vIntent1 = new Intent(CalendarBirthdayModiflyActivity.this, MonthDaySelect.class);
				Bundle vB1 = new Bundle();
				
				Date vD1 = DateUtil.parseDefaultDateTime(vModiflyEvent.RemindTime);
				Calendar vC1 = Calendar.getInstance();
				vC1.setTime(vD1);
				
				vB1.putSerializable("calendar", vC1);
				vB1.putBoolean("is_lunar", isLunar);
				vB1.putBoolean("change", true);
				
				vB1.putBoolean("is_no_year", (vModiflyEvent.Isnoyear == 1));
				vIntent1.putExtras(vB1);
				startActivityForResult(vIntent1, GET_TIME);
				break;
			case R.id.j_tix_btn://纪念日提醒周期
				setTiXing();
				break;
			case R.id.send_greet_card:
				startActivity(new Intent(CalendarBirthdayModiflyActivity.this,HekaListActivity.class));
				break;
			case R.id.for_gift_btn:
				Intent vIn = new Intent(CalendarBirthdayModiflyActivity.this, CalendarLiPinActivity.class);
				startActivity(vIn);
				break;
			// Both image views share one chooser; onActivityResult uses isBirthday to decide which
			// view shows the result.
			case R.id.b_image_btn:
			case R.id.j_image_btn:
				doPickPhotoAction();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Validates the trimmed name or content, copies the edited state into vModiflyEvent and saves
	 * it with modifyAgendaForOneDay. An empty entry only shows a toast and keeps the screen open.
	 * Success and failure each show their own toast, but both still broadcast a refresh, return
	 * RESULT_OK and finish; only success sets the is_select preference.
	 */
	private void finishCreate() {
		if(isBirthday)
		{
			String vName = mBirName.getText().toString().trim();
			if("".equals(vName))
			{
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			}
			else {
				// Marks the event as a birthday; the Jnr flag is left as it was.
				vModiflyEvent.Birthday = 1;
				vModiflyEvent.Title = vName;
				vModiflyEvent.Path = mPath;
				vModiflyEvent.Round = mRemind;
				
				// Birthdays are saved at 10:00 on the chosen day, whereas the anniversary branch
				// keeps mCalendar's own time.
				mCalendar.set(Calendar.HOUR_OF_DAY, 10);
				mCalendar.set(Calendar.MINUTE, 0);
				String time = df.format(mCalendar.getTime());
		    	
				
				Date newD = new Date();
				String cT = df.format(newD);
				vModiflyEvent.ModifyTime = cT;
				if(isLunar)
				{
					// The lunar display text itself is stored, for setDays to read back. A solar
					// date clears the field, so isLunar starts false on the next load.
					vModiflyEvent.LunarRemindTime = vTimeValue;
				}
				else
				{
					vModiflyEvent.LunarRemindTime = null;
				}
				vModiflyEvent.RemindTime = time;
				if(mIsOnlyMd)
				{
					vModiflyEvent.Isnoyear = 1;
				}
				else 
				{
					vModiflyEvent.Isnoyear = 0;
				}
				
				
				// The return value only chooses between the success and failure toasts.
				boolean isRet = mAp.modifyAgendaForOneDay(vModiflyEvent);
				if (isRet)
			    {	
			      Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
			      PreferencesWrapper pw = new PreferencesWrapper(this);
			      pw.setBooleanValueAndCommit("is_select",true);
			    }
			    else {
			      Toast.makeText(this, "修改失败！", Toast.LENGTH_SHORT).show();
			    }	
				Utils.senUpdateUi2();
				Intent vIn = new Intent();
				setResult(RESULT_OK, vIn);
				CalendarBirthdayModiflyActivity.this.finish();
			}
		}
		else 
		{
			String vName = mJContent.getText().toString().trim();
			if("".equals(vName))
			{
				Toast.makeText(this, "请输入纪念日内容", Toast.LENGTH_SHORT).show();
			}
			else {
				vModiflyEvent.Jnr = 1;
				vModiflyEvent.Title = vName;
				vModiflyEvent.Path = mPath;
				vModiflyEvent.Round = mRemind;
				
				// Unlike the birthday branch, this saves mCalendar's hour and minute unchanged.
				String time = df.format(mCalendar.getTime());
		    	Date newD = new Date();
				String cT = df.format(newD);
				vModiflyEvent.ModifyTime = cT;
				if(isLunar)
				{
					vModiflyEvent.LunarRemindTime = vTimeValue;
				}
				else
				{
					vModiflyEvent.LunarRemindTime = null;
				}
				vModiflyEvent.RemindTime = time;
				if(mIsOnlyMd)
				{
					vModiflyEvent.Isnoyear = 1;
				}
				else 
				{
					vModiflyEvent.Isnoyear = 0;
				}
				boolean isRet = mAp.modifyAgendaForOneDay(vModiflyEvent);
				if (isRet)
			    {	
			      Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
			      PreferencesWrapper pw = new PreferencesWrapper(this);
			      pw.setBooleanValueAndCommit("is_select",true);
			    }
			    else {
			      Toast.makeText(this, "修改失败！", Toast.LENGTH_SHORT).show();
			    }	
				Utils.senUpdateUi2();
				Intent vIn = new Intent();
				setResult(RESULT_OK, vIn);
				CalendarBirthdayModiflyActivity.this.finish();
			}
			// Reached on both outcomes of the anniversary branch; after the empty-content toast it
			// brings the delete button back onto the still-open screen.
			mDele.setVisibility(View.VISIBLE);
		}
			
	}

	/**
	 * 弹出提醒周期框
	 */
	private void setTiXing() {
		// Lists the birthday or anniversary remind labels from resources. mDialogListener maps the
		// selected index to minutes, so the array order must match its indices 0 to 5.
		new AlertDialog.Builder(this).setTitle("请选择提醒周期")
		.setItems(isBirthday?getResources().getStringArray(R.array.b_remind_value):getResources().getStringArray(R.array.j_remind_value),  mDialogListener).show();

	}
	//弹出框的 监听
	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Maps the list index to mRemind and mirrors the label on both remind buttons, adding
			// 1440 for each day ahead: index 2 gives 1440, and index 4 gives 1440*5 = 7200. Any
			// index above 5 leaves mRemind unchanged.
			if (which == 0) {
				mRemind = -1;
				mBirRemind.setText("不提醒");
				mJRemind.setText("不提醒");
			}
			if (which == 1) {
				mRemind = 0;
				mBirRemind.setText("生日当天");
				mJRemind.setText("纪念日当天");
			}
			if (which == 2) {
				mRemind = 1440;
				mBirRemind.setText("提前一天");
				mJRemind.setText("提前一天");
			}
			if (which == 3) {
				mRemind = 1440*3;
				mBirRemind.setText("提前三天");
				mJRemind.setText("提前三天");
			}
			if (which == 4) {
				mRemind = 1440*5;
				mBirRemind.setText("提前五天");
				mJRemind.setText("提前五天");
			}
			if (which == 5) {
				mRemind = 1440*7;
				mBirRemind.setText("提前七天");
				mJRemind.setText("提前七天");
			}
		}
	};
	/**
	 * Offers a choice between taking a photo and picking one from the gallery, in a list dialog
	 * themed with Theme_Light. Choosing an item dismisses the dialog first and then starts the
	 * matching activity.
	 */
	private void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.take_photo); // 拍照
		choices[1] = getString(R.string.pick_photo); // 从相册中选择
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		final CalendarBirthdayModiflyActivity activity = this;
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0: {
					// 判断存储卡是否可以用，可用进行存储
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						cameraMethod();
					} else {
						Toast.makeText(activity, "没有内存卡，请检查内存卡是否正常！", Toast.LENGTH_LONG).show();
					}
					break;
				}
				case 1: {
					doPickPhotoFromGallery();
					break;
				}
				default:
					break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 拍照获取图片
	 */
	private void cameraMethod() {
		// TakePhotoActivity's file path comes back in the data extra, which onActivityResult
		// reads.
		Intent vIn = new Intent(CalendarBirthdayModiflyActivity.this, TakePhotoActivity.class);
		startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
	}
	
	/**
	 * 从相册选择图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			// If no app handles the intent, only a toast is shown.
			Toast.makeText(this, "未找到", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Handles the three request codes. A camera path becomes mPath and a 110 by 110 preview. A
	 * gallery pick is downsampled, saved as a JPEG and previewed the same way. A date pick
	 * replaces mCalendar, isLunar and mIsOnlyMd and redraws the date text. Non-OK results change
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case RESULT_CAPTURE_IMAGE:// 相机
			{
				if (resultCode == RESULT_OK) {
					// On RESULT_OK, data must be non-null and carry the path under the data extra.
					mPath = data.getStringExtra("data");
					System.out.println(mPath+",,,,,,,,,'");
					if(isBirthday)
					{
						// Utils.getBitmapFrom loads the file at a 110 by 110 target size for the
						// preview.
						Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
						mBirHeadImage.setImageBitmap(vBitmap);
					}
					else 
					{
						Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
						mJImage.setImageBitmap(vBitmap);
					}
				} else {
					if(isBirthday)
					{
					}
					else 
					{
					}
				}
			}
			break;
			
			case PHOTO_PICKED_WITH_DATA: {// 相册
			if (resultCode == RESULT_OK) {
				Uri vUri = data.getData();
				Bitmap photo = null;
				InputStream vIs = null;
				try {
					BrivenoLog.i("sch", String.valueOf(vUri == null));
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.outHeight = 200;
					// The first pass reads only the bounds; the decoder overwrites the outHeight
					// set above with the real height.
					options.inJustDecodeBounds = true;
					vIs = this.getContentResolver().openInputStream(vUri);
					BitmapFactory.decodeStream(vIs,new Rect(0, 0, 200, 200), options);
					vIs.close();
					options.inJustDecodeBounds = false;
					// Sample size is outHeight/20, rounded up to a multiple of ten and then
					// divided by ten, which is about outHeight/200 rounded up. 1000 gives 50, then
					// 5; 1030 gives 51, then 61, then 6; 100 gives 5, then 15, then 1. A result of
					// zero or below falls back to 1.
					int be = options.outHeight / 20;
					if ((be % 10) != 0)
						be = be + 10;
					be = be / 10;
					if (be <= 0)
						be = 1;
					options.inSampleSize = be;
					// The stream is reopened because the bounds pass consumed the first one.
					vIs = this.getContentResolver().openInputStream(vUri);
					photo = BitmapFactory.decodeStream(vIs,
							new Rect(0, 0, 200, 200), options);
				} catch (FileNotFoundException fnfEx) {
					fnfEx.printStackTrace();
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				} finally {
					if (vIs != null) {
						try {
							vIs.close();
						} catch (IOException ioEx) {
							ioEx.printStackTrace();
						}
					}
				}
				// A failed decode keeps the previous mPath and image.
				if(photo==null){
					if(isBirthday)
					{
					}
					else 
					{
					}
				} else {
					FileOutputStream vFos = null;
					// The copy is named after the current time, down to the second, inside
					// FileUtil.getSavedImageDir().
					SimpleDateFormat vSdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date();
					String vFileName = vSdf.format(date);
					String vFilePath = FileUtil.getSavedImageDir() + vFileName + ".jpg";
					BrivenoLog.i("sch","保存地址：" + vFilePath);
					try {
						BrivenoLog.i("sch",String.valueOf(photo == null));
						vFos = new FileOutputStream(vFilePath);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, vFos);
					} catch (FileNotFoundException fnfE) {
						fnfE.printStackTrace();
					} finally {
						// The finally block flushes and closes the stream whether or not compress
						// succeeded.
						try {
							if(vFos!=null){
								vFos.flush();
								vFos.close();
							}

						} catch (IOException ioEx) {
							ioEx.printStackTrace();
						}
					}
					// mPath now points to the saved copy, and finishCreate stores it as Path.
					mPath = vFilePath;
					if(isBirthday)
					{
						Bitmap vBitmap_ = Utils.getBitmapFrom(mPath, 110, 110);
						mBirHeadImage.setImageBitmap(vBitmap_);
					}
					else
					{
						Bitmap vBitmap_ = Utils.getBitmapFrom(mPath, 110, 110);
						mJImage.setImageBitmap(vBitmap_);
					}
				}
			} else {
				if(isBirthday)
				{
				}
				else 
				{
				}
			}
		}
			break;
			case GET_TIME:
			{
				if(resultCode == RESULT_OK)
				{
					// The picker returns select_time as a Calendar, along with is_lunar and
					// no_year. The same four-way formatting as in initData then rebuilds
					// vTimeValue and the button text.
					mCalendar = (Calendar)data.getExtras().getSerializable("select_time");
					isLunar = data.getBooleanExtra("is_lunar", false);
					mIsOnlyMd = data.getExtras().getBoolean("no_year");
					vLunar = new Lunar(mCalendar.getTime());
					int iYear = vLunar.getLunarYear();
					String vDay = Utils.CHINESE_NUM[iYear/1000]+Utils.CHINESE_NUM[iYear%1000/100]+Utils.CHINESE_NUM[iYear%100/10]+Utils.CHINESE_NUM[iYear%10]+"年"
								+vLunar.getLunarMonthString()+"月"+vLunar.getLunarDayString();
					int vY = mCalendar.get(Calendar.YEAR);
					int vM = mCalendar.get(Calendar.MONTH) + 1;
					int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
					int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
					int vMi = mCalendar.get(Calendar.MINUTE);
					if(mIsOnlyMd)
					{
						if(isLunar)
						{
							vTimeValue = vDay.substring(5, vDay.length());
						}
						else 
						{
							vTimeValue = vM+"月"+vD+"日           ";
						}
					}
					else 
					{
						if(isLunar)
						{
							vTimeValue = vDay;
						}
						else 
						{
							vTimeValue = vY+"年"+vM+"月"+vD+"日         ";
						}
					}
					
					if(isBirthday)
					{
						mBirTime.setText(vTimeValue);
					}
					else 
					{
						mJTime.setText(vTimeValue);
					}
				}
			}
			break;
			default:
			break;
		}
	}

	/**
	 * SimpleSkin calls this for the listener registered in onCreate; it applies the skin's
	 * topColor to the title bar.
	 */
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
