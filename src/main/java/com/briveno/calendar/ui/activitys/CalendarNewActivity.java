/*
 * Runs the screen for creating a new agenda entry: the user types content, switches between the
 * quick-note layout and the event layout, attaches one photo, video or audio file, and may add
 * contacts and an address before saving. onCreate runs initDate, initView, setListener and
 * setTimeSelect in that order, because each step reads what the one before it set up. Sub-screens
 * are started with startActivityForResult, and onActivityResult writes what they return into
 * shared fields such as mPath, mPathType, mEvenCal, mSuiCal and mContectList. finishCreate later
 * reads those fields to build and insert an EventEntity, and can then offer to message the chosen
 * contacts. Pressing back saves a non-empty title as a draft through BackupEventAgenda, and
 * initDate restores that draft on the next start.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Selection;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.Lunar;
import com.briveno.calendar.Tools.MyContect;
import com.briveno.calendar.Tools.PhotoLoader;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.BackupEventAgenda;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.service.SendMessageReceiver;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.BitmapUtils;
import com.briveno.calendar.util.BrivenoLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Screen clicks are handled by mListener; the interface method onClick further down is empty.
 * download serves PhotoLoader's thumbnail callback, and onRefreshSkin receives skin changes from
 * SimpleSkin.
 */
public class CalendarNewActivity extends BaseActivity implements View.OnClickListener, PhotoLoader.IDownloadBitmap, SimpleSkinInterface
{
	private TextView mSuishoujiTime;
	private TextView mTimeSelectBtn;
	/**
	 * Working calendar. initDate sets it from the "calendar" extra, or to the current time when
	 * there are no extras. A RECODE_GET_TIME result replaces it, and finishCreate points it at
	 * mSuiCal or mEvenCal depending on the mode.
	 */
	private Calendar mCalendar;
	private TextView mChongfuTxt;
	private TextView mTixingTxt;
	private TextView mAllDayTxt;
	// 音频
	private ImageView mAudioRadioButton;
	// 照片
	private ImageView mPhotoRadioButton;
	// 视频
	private ImageView mVideoRadioButton;
	private ImageView mAudioRadioButton1;
	// 照片
	private ImageView mPhotoRadioButton1;
	// 视频
	private ImageView mVideoRadioButton1;
	// 音频删除按钮
	private ImageView mAudioRadioDele;
	private ImageView mPhotoRadioDele;
	private ImageView mVideoRadioDele;
	private LinearLayout mMediaRadioGroup;
	private EditText mContentEdit;
	private EventEntity mEvent;
	private Button mSureBtn;
	private Button mCanlseBtn;
	private String mContentValue;
	private RelativeLayout mSetTimeAndMore;
	private LinearLayout mTopLayout;
	private Button mRemaindBtn;
	/**
	 * Path of the single attachment. Photo, video and audio all share this one field, so a new
	 * pick replaces any earlier attachment.
	 */
	private String mPath = "";
	/**
	 * Attachment kind, as set in onActivityResult: 1 for photo, 2 for audio, 3 for video. Each
	 * delete button sets it to 4, and it is 0 until something is picked. finishCreate uses it to
	 * pick the MIME type of the shared message.
	 */
	private int mPathType;
	private Button mYaoqingBtn;
	/**
	 * Request codes are matched in onActivityResult; their values are all distinct. The contact
	 * pickers pass the literal 4, which equals RESULT_GET_CONTACT.
	 */
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;
	/**
	 * Action registered for mSendMessage in onCreate.
	 */
	public static final String SEND_MESSAGE_INTRT = "com.briveno.calendar.sendMessage";
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;
	private static final int RESULT_GET_CONTACT = 4;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int GET_ADDRESS = 1112;
	private static final int RECODE_GET_TIME = 722;
	private static final int RECODE_GET_ZHOUQI = 729;
	private LinearLayout mYaoqingLayout;
	private LinearLayout mAddressLayout;
	private TextView mAddressText;
	private String mYaoqing;
	private TextView mYaoqingTxt;
	private EditText mYaoqingEdit;
	/**
	 * Invited contacts, kept in the same order as the comma-separated text in mYaoqingEdit. The
	 * delete-key listener relies on that order when it removes an entry by its index.
	 */
	private List<MyContect> mContectList = new LinkedList<MyContect>();
	/**
	 * Map from number to name, rebuilt from mContectList each time finishCreate runs.
	 */
	private Map<String, String> mContectInfo = new HashMap<String, String>();
	/**
	 * Trimmed length of the contact text at its last rebuild. The delete key removes a whole
	 * contact only when the cursor is at or before this length.
	 */
	private int mTextLength = 0;
	/**
	 * Minutes subtracted from the event time to get the reminder time in finishCreate.
	 */
	private int mBeforeTime = 0;
	/**
	 * Value returned by the time screen as "zhouqi". The values 0, 1, 7, 30 and 365 each have a
	 * label in onActivityResult and refe.
	 */
	private int mZhouqiValue = 0;
	/**
	 * Zero shows the HH:mm time in mAllDayTxt; any other value shows the all-day label instead.
	 */
	private int mAllDayValue = 0;
	/**
	 * Draft store. onKeyDown saves into it and initDate restores from it.
	 */
	private BackupEventAgenda bea = BackupEventAgenda.getInstance();
	private boolean isLunar = false;
	// 农历提醒保存的时间
	private String vDate = "";
	private AllAgendaOp mAop;
	private PopupWindow mSetAddAndYao;
	private Button mSuiShouJiBtn;
	private Button mEventBtn;
	private RelativeLayout mSuiShouJisetLayout;
	/**
	 * Starts in quick-note mode. The suishouji_btn and event_btn clicks switch it, and it decides
	 * which calendar a time result and a save use.
	 */
	private boolean isSuiShouJi = true;
	/**
	 * mEvenCal and mSuiCal start as the same Calendar object as mCalendar. They only diverge when
	 * a RECODE_GET_TIME result replaces one of them.
	 */
	private Calendar mEvenCal;
	private Calendar mSuiCal;
	private PhotoLoader mPhotoLoader;
	private String mAddressValue = "";
	/**
	 * Shared format for CreateTime, ModifyTime, RemindTime and the draft's CreateTime.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Read from the "clickId" preference after a successful insert. The values 1 to 3 choose which
	 * widget action is broadcast.
	 */
	private int mNum = -1;
	private IntentFilter mFilter;
	private SendMessageReceiver mSendMessage;
	/**
	 * Null until onRefreshSkin runs. The tab-switch clicks fall back to the default checked
	 * drawable while it is null.
	 */
	private SimpleSkin.SkinNode mNode;

	/**
	 * Draft restored for the starting date. initView puts its title into the content box.
	 */
	EventEntity mTempEvent;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initDate must run before initView, because initView reads mTempEvent. initView must run
		// before setListener and setTimeSelect, which use the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_new_modifly);
		initDate();
		initView();
		setListener();
		setTimeSelect();
		mSendMessage = new SendMessageReceiver();
		mFilter = new IntentFilter();
		mFilter.addAction(SEND_MESSAGE_INTRT);
		// Three receivers are registered here and unregistered in onDestroy: mSendMessage for
		// SEND_MESSAGE_INTRT, sendMessage for "SENT_SMS_ACTION" and receiver for
		// "DELIVERED_SMS_ACTION".
		registerReceiver(mSendMessage, mFilter);

		registerReceiver(sendMessage, new IntentFilter("SENT_SMS_ACTION"));
		registerReceiver(receiver, new IntentFilter("DELIVERED_SMS_ACTION"));
		// Registers for skin changes under this class's name; SimpleSkin then calls onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("CalendarNewActivity", this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each receiver registered in onCreate is released here so none of them outlives the
		// activity.
		if (sendMessage != null)
		{
			unregisterReceiver(sendMessage);
		}
		if (mSendMessage != null)
		{
			unregisterReceiver(mSendMessage);
		}
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}

	private void initDate()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With extras present, the starting time comes from the "calendar" entry; with no extras
		// at all, it is the current moment.
		if (bundle != null)
		{
			mCalendar = (Calendar) bundle.getSerializable("calendar");
		}
		else
		{
			mCalendar = Calendar.getInstance();
		}
		// Both mode calendars alias mCalendar here, so changing that object's fields in place
		// would change all three.
		mSuiCal = mCalendar;
		mEvenCal = mCalendar;
		// Passing this as the IDownloadBitmap makes PhotoLoader call download() to produce its
		// bitmaps.
		mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon);
		mAop = AllAgendaOp.getInstance(null);
		Date date = mCalendar.getTime();
		// Looks up a draft saved under the starting date, so an entry left with back on that date
		// reappears.
		mTempEvent = bea.restoreAgendaObject(date);
		// Insets read from integer resources. onActivityResult uses them to place the two layers
		// of each attachment preview.
		out_left = getResources().getInteger(R.integer.out_left);
		out_right = getResources().getInteger(R.integer.out_right);
		in_left = getResources().getInteger(R.integer.in_left);
		in_right = getResources().getInteger(R.integer.in_right);
	}

	private void setTimeSelect()
	{
		// MONTH is zero-based, hence the +1. Values under 10 get a leading zero; for example month
		// 3, day 7, 9:05 gives "03月07日" and "09:05".
		int vY = mCalendar.get(Calendar.YEAR);
		int vM = mCalendar.get(Calendar.MONTH) + 1;
		int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
		int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
		int vN = mCalendar.get(Calendar.MINUTE);
		// The same date text goes to both the event date label and the quick-note time label. The
		// time goes to mAllDayTxt, which shows the time until an all-day choice replaces it.
		String vDate = vY + "年" + (vM < 10 ? "0" + vM : vM) + "月" + (vD < 10 ? "0" + vD : vD) + "日      ";
		mTimeSelectBtn.setText(vDate);
		String time = (vH < 10 ? "0" + vH : vH) + ":" + (vN < 10 ? "0" + vN : vN);
		mAllDayTxt.setText(time);
		mSuishoujiTime.setText(vDate);
	}

	private void showPupoWindow()
	{
		// Builds a small popup, anchored below the repeat button, that offers picking a contact or
		// setting an address.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.calendar_set_address_popu, null);
		TextView vSetAdd = (TextView) v.findViewById(R.id.set_address);
		TextView vAddPerson = (TextView) v.findViewById(R.id.set_yaoqing);
		vAddPerson.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					// Request code 4 is RESULT_GET_CONTACT, so the pick is handled by the contact
					// branch of onActivityResult.
					startActivityForResult(intent, 4);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(CalendarNewActivity.this, "没有联系人", Toast.LENGTH_LONG).show();
				}
				// Dismisses the popup whether or not a contacts app was found. The address option
				// below leaves the popup open.
				mSetAddAndYao.dismiss();
			}
		});
		vSetAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CalendarNewActivity.this, NewSetAddressActivity.class);
				// The address screen's result comes back as GET_ADDRESS and fills mAddressValue.
				startActivityForResult(intent, GET_ADDRESS);
			}
		});

		// Fixed width of 250 pixels, with height fitting the content.
		mSetAddAndYao = new PopupWindow(v, 250, LinearLayout.LayoutParams.WRAP_CONTENT);
		mSetAddAndYao.setOutsideTouchable(true);
		// Gives the popup a background, which PopupWindow needs for outside touches to dismiss it.
		mSetAddAndYao.setBackgroundDrawable(new BitmapDrawable());
		mSetAddAndYao.setFocusable(true);
		mSetAddAndYao.setClippingEnabled(true);
		// Anchored to zhouqi_btn, the same view that mRemaindBtn refers to.
		mSetAddAndYao.showAsDropDown(findViewById(R.id.zhouqi_btn));
	}

	private void initView()
	{
		// Three groups of image views: the buttons that start a pick (no suffix), the preview
		// views (suffix 1) and the delete buttons (suffix 2). onActivityResult shows one preview
		// and one delete button at a time.
		mContentEdit = (EditText) findViewById(R.id.id_theme_edit);
		mMediaRadioGroup = (LinearLayout) findViewById(R.id.main_radio);
		mPhotoRadioButton = (ImageView) findViewById(R.id.radio_photo_schedule);
		mAudioRadioButton = (ImageView) findViewById(R.id.radio_audio_schedule);
		mVideoRadioButton = (ImageView) findViewById(R.id.radio_video_schedule);
		mPhotoRadioButton1 = (ImageView) findViewById(R.id.radio_photo_schedule1);
		mAudioRadioButton1 = (ImageView) findViewById(R.id.radio_audio_schedule1);
		mVideoRadioButton1 = (ImageView) findViewById(R.id.radio_video_schedule1);
		mPhotoRadioDele = (ImageView) findViewById(R.id.radio_photo_schedule2);
		mAudioRadioDele = (ImageView) findViewById(R.id.radio_audio_schedule2);
		mVideoRadioDele = (ImageView) findViewById(R.id.radio_video_schedule2);
		mRemaindBtn = (Button) findViewById(R.id.zhouqi_btn);
		mYaoqingEdit = (EditText) findViewById(R.id.yaoqing_txt);
		mYaoqingBtn = (Button) findViewById(R.id.yaoqing_btn);
		mSureBtn = (Button) findViewById(R.id.id_submit_btn);
		mCanlseBtn = (Button) findViewById(R.id.id_reset_btn);
		// A restored draft only fills the content box, followed by two blank lines; its other
		// fields are not used here.
		if(mTempEvent != null){
			mContentEdit.setText(mTempEvent.Title + "\n\n");
		}
		mSetTimeAndMore = (RelativeLayout) __findViewById(R.id.calendar_event);
		mAllDayTxt = (TextView) __findViewById(R.id.time_txt);
		mChongfuTxt = (TextView) __findViewById(R.id.chongfu_txt);
		mTimeSelectBtn = (TextView) findViewById(R.id.time_select_btn);
		mTixingTxt = (TextView) __findViewById(R.id.tixing_txt);
		mSuiShouJiBtn = (Button) __findViewById(R.id.suishouji_btn);
		mEventBtn = (Button) __findViewById(R.id.event_btn);
		mSuiShouJisetLayout = (RelativeLayout) __findViewById(R.id.calendar_suishouji);
		mSuishoujiTime = (TextView) __findViewById(R.id.suishouji_time);
		mTopLayout = (LinearLayout) __findViewById(R.id.id_top_bar);
		mYaoqingLayout = (LinearLayout) __findViewById(R.id.yaoqing_layout);
		mYaoqingTxt = (TextView) __findViewById(R.id.yaoqingren_txt);
		mAddressLayout = (LinearLayout) __findViewById(R.id.address_layout);
		mAddressText = (TextView) __findViewById(R.id.address_txt);
	}

	private void setListener()
	{
		// Every button, layout and delete icon goes through mListener, which switches on the view
		// id.
		mYaoqingBtn.setOnClickListener(mListener);
		mTimeSelectBtn.setOnClickListener(mListener);
		// The key listener turns a delete press inside the contact text into removing a whole
		// contact.
		mYaoqingEdit.setOnKeyListener(mKeyListener);
		mRemaindBtn.setOnClickListener(mListener);
		mSureBtn.setOnClickListener(mListener);
		mCanlseBtn.setOnClickListener(mListener);
		mPhotoRadioButton.setOnClickListener(mListener);
		mVideoRadioButton.setOnClickListener(mListener);
		mAudioRadioButton.setOnClickListener(mListener);
		mSuiShouJiBtn.setOnClickListener(mListener);
		mEventBtn.setOnClickListener(mListener);
		mSetTimeAndMore.setOnClickListener(mListener);
		mSuiShouJisetLayout.setOnClickListener(mListener);
		mPhotoRadioDele.setOnClickListener(mListener);
		mAudioRadioDele.setOnClickListener(mListener);
		mVideoRadioDele.setOnClickListener(mListener);
		// Tapping the content box resizes the media views through setLp.
		mContentEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setLp();
			}
		});
	}

	private void setLp()
	{
		// Reads the size of mPhotoRadioButton as measured now; before the first layout pass both
		// values are 0.
		int width = mPhotoRadioButton.getWidth();
		int heigth = mPhotoRadioButton.getHeight();
		// One LayoutParams object, taken from the photo preview, is resized and set on all six
		// media views, so they end up with the same width and height.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoRadioButton1.getLayoutParams();
		lp.height = heigth;
		lp.width = width;
		mPhotoRadioButton1.setLayoutParams(lp);
		mPhotoRadioButton.setLayoutParams(lp);
		mVideoRadioButton1.setLayoutParams(lp);
		mAudioRadioButton1.setLayoutParams(lp);
		mAudioRadioButton.setLayoutParams(lp);
		mVideoRadioButton.setLayoutParams(lp);
	}

	private View.OnClickListener mListener = new View.OnClickListener()
	{
		// The storage state is read again on each click. The camera path in doPickPhotoAction
		// checks again at choice time.
		String status = Environment.getExternalStorageState();
		@Override
		public void onClick(View v)
		{
			// The mounted state is read fresh on every click, so a card inserted or removed since
			// the last click is seen.
			status = Environment.getExternalStorageState();
			switch (v.getId())
			{
				case R.id.id_submit_btn:
					finishCreate();
					break;
				case R.id.id_reset_btn:
					finish();
					break;
				case R.id.suishouji_btn:
					// Quick-note mode shows only the quick-note time row and hides the event
					// settings and the repeat button. The selected tab uses the skin's background
					// when a skin node is set, and the default drawable otherwise.
					isSuiShouJi = true;
					mSuiShouJisetLayout.setVisibility(View.VISIBLE);
					mRemaindBtn.setVisibility(View.GONE);
					mSetTimeAndMore.setVisibility(View.GONE);
					if(mNode != null){
						mSuiShouJiBtn.setBackgroundResource(mNode.switchBottomBg);
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
						mEventBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
					}else{
						mSuiShouJiBtn.setBackgroundResource(R.drawable.new_cal_tab_item_checked);
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
						mEventBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
					}
					break;
				case R.id.event_btn:
					// Event mode reverses the quick-note layout: the time, reminder and repeat row
					// and the repeat button are shown, and the quick-note row is hidden.
					isSuiShouJi = false;
					mSuiShouJisetLayout.setVisibility(View.GONE);
					mRemaindBtn.setVisibility(View.VISIBLE);
					mSetTimeAndMore.setVisibility(View.VISIBLE);
					if(mNode != null){
						mEventBtn.setBackgroundResource(mNode.switchBottomBg);
						mEventBtn.setTextColor(getResources().getColor(R.color.white));
						mSuiShouJiBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.main_gray));
					}else{
						mEventBtn.setBackgroundResource(R.drawable.new_cal_tab_item_checked);
						mEventBtn.setTextColor(getResources().getColor(R.color.white));
						mSuiShouJiBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.main_gray));
					}
					break;
				case R.id.calendar_event:
					// Sends the current event settings to the time screen so it opens with them.
					// The answer returns as RECODE_GET_TIME.
					Intent vIntent = new Intent(CalendarNewActivity.this, MyCalendarChoseActivity.class);
					Bundle vB = new Bundle();
					vB.putSerializable("calendar", mEvenCal);
					vB.putInt("is_all_day", mAllDayValue);
					vB.putInt("zhouqi_val", mZhouqiValue);
					vB.putBoolean("is_lunar_new", isLunar);
					vB.putInt("before", mBeforeTime);
					vIntent.putExtras(vB);
					startActivityForResult(vIntent, RECODE_GET_TIME);
					break;
				case R.id.calendar_suishouji:
					// Uses the same request code as the event row and adds "flages" = 1.
					// onActivityResult uses isSuiShouJi, not the request code, to decide which
					// calendar receives the result.
					vIntent = new Intent(CalendarNewActivity.this, MyCalendarChoseActivity.class);
					vB = new Bundle();
					vB.putSerializable("calendar", mSuiCal);
					vB.putInt("flages", 1);
					vIntent.putExtras(vB);
					startActivityForResult(vIntent, RECODE_GET_TIME);
					break;
				case R.id.zhouqi_btn:
					showPupoWindow();
					break;
				case R.id.yaoqing_btn:
					try
					{
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 4);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(CalendarNewActivity.this, "没有联系人", Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.radio_photo_schedule:
					// All three media pickers require external storage to be mounted and show a
					// toast otherwise.
					if (status.equals(Environment.MEDIA_MOUNTED))
					{
						doPickPhotoAction();
					}
					else
					{
						Toast.makeText(CalendarNewActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
					}

					break;
				case R.id.radio_video_schedule:
					if (status.equals(Environment.MEDIA_MOUNTED))
					{
						videoMethod();
					}
					else
					{
						Toast.makeText(CalendarNewActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
					}

					break;
				case R.id.radio_audio_schedule:
					if (status.equals(Environment.MEDIA_MOUNTED))
					{
						getAudio();
					}
					else
					{
						Toast.makeText(CalendarNewActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.radio_photo_schedule2:
					// Each delete clears the shared path and sets kind 4, then hides only its own
					// preview and delete icon. finishCreate then saves an empty Path.
					mPath = "";
					mPathType = 4;
					mPhotoRadioDele.setVisibility(View.INVISIBLE);
					mPhotoRadioButton1.setVisibility(View.INVISIBLE);

					break;
				case R.id.radio_video_schedule2:
					mPath = "";
					mPathType = 4;
					mVideoRadioDele.setVisibility(View.INVISIBLE);
					mVideoRadioButton1.setVisibility(View.INVISIBLE);

					break;
				case R.id.radio_audio_schedule2:
					mPath = "";
					mPathType = 4;
					mAudioRadioDele.setVisibility(View.INVISIBLE);
					mAudioRadioButton1.setVisibility(View.INVISIBLE);

					break;
				default:
					break;
			}
		}
	};
	private int in_left;
	private int in_right;
	private int out_left;
	private int out_right;
	private View.OnKeyListener mKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Acts only on the key-down of delete, and only while at least one contact exists.
			// Otherwise the edit handles the key itself.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && mContectList.size() > 0)
			{
				int vIndex = mYaoqingEdit.getSelectionStart();
				// Past mTextLength the cursor is in freshly typed text, so the key is left to
				// normal deletion.
				if (vIndex <= mTextLength)
				{
					// The number of comma pieces before the cursor gives the index of the contact
					// being deleted. With "A,B,C," and the cursor at 3, the text before it is
					// "A,B", which gives 2 pieces, so entry 1 (B) is removed. At cursor 0 the
					// empty string gives one piece, so entry 0 is removed.
					String[] vStrings = mYaoqingEdit.getText().toString().substring(0, vIndex).split(",");
					mContectList.remove(vStrings.length - 1);
					String vContects = "";
					for (int i = 0; i < mContectList.size(); i++)
					{
						// The rebuild shows the name, or the number when the name is empty or
						// null, each followed by a comma. This is the same format the contact
						// branch of onActivityResult uses.
						if ("".equals(mContectList.get(i).getName()) || mContectList.get(i).getName() == null)
						{
							vContects = vContects + mContectList.get(i).getNumber().concat(",");
						}
						else
						{
							vContects = vContects + mContectList.get(i).getName().concat(",");
						}
					}
					mYaoqingEdit.setText(vContects);
					mYaoqingTxt.setText("邀请人：" + vContects);
					// Stores the new text length for the next check and moves the cursor to the
					// end.
					mTextLength = mYaoqingEdit.getText().toString().trim().length();
					Selection.setSelection(mYaoqingEdit.getText(), vContects.length());
					// Returning true consumes the key, so the edit does not also delete a single
					// character.
					return true;
				}
			}
			// Returning false lets the EditText run its own key handling for keys not consumed
			// above.
			return false;
		}
	};

	private BroadcastReceiver sendMessage = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			BrivenoLog.i("sch", "发送发送成功广播了。。。。。。。。。。");
			BrivenoLog.i("sch", getResultCode() + "");
			// RESULT_OK from the sender means the message was sent; any other code shows the
			// failure toast.
			switch (getResultCode())
			{
				case Activity.RESULT_OK:
					Toast.makeText(context, "短信发送成功",Toast.LENGTH_SHORT).show();
					BrivenoLog.i("sch", "成功了呢。。。。。。。。。。");
					break;
				default:
					Toast.makeText(context, "发送失败,请检测您的手机是否欠费，或者被拦截。",
							Toast.LENGTH_LONG).show();
					BrivenoLog.i("sch", "失败了呢。。。。。。。。。。");
					break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			BrivenoLog.i("sch", "发送接收到广播了。。。。。。。。。。");
			// Any broadcast with the delivery action shows the received toast; the intent is not
			// inspected.
			Toast.makeText(context, "对方接收成功", Toast.LENGTH_LONG).show();
		}
	};
	private void refe()
	{
		// Sets the repeat button text for 0, 1, 7, 30 or 365. Any other value leaves the button
		// unchanged. It is called only from the RECODE_GET_ZHOUQI result.
		if (mZhouqiValue == 0)
		{
			mRemaindBtn.setText("周期：无");
		}
		if (mZhouqiValue == 1)
		{
			mRemaindBtn.setText("周期：每天");
		}
		if (mZhouqiValue == 7)
		{
			mRemaindBtn.setText("周期：每周");
		}
		if (mZhouqiValue == 30)
		{
			mRemaindBtn.setText("周期：每月");
		}
		if (mZhouqiValue == 365)
		{
			mRemaindBtn.setText("周期：每年");
		}
		System.out.println("周期：" + mZhouqiValue);
	}

	private void finishCreate()
	{
		// A fresh entity is built on every press, so a failed or blocked attempt leaves nothing
		// behind.
		mEvent = new EventEntity();
		mContentValue = mContentEdit.getText().toString().trim();
		// Trimmed content that is empty stops the save before anything is inserted.
		if ("".equals(mContentValue))
		{
			Toast.makeText(CalendarNewActivity.this, "请输入日程内容", Toast.LENGTH_LONG).show();
			return;
		}
		else
		{
			mEvent.Title = mContentValue;
		}
		mEvent.BeforTime = mBeforeTime;
		mEvent.Path = mPath;
		mEvent.PathType = mPathType;
		mEvent.Round = mZhouqiValue;
		mEvent.AllDay = mAllDayValue;
		mEvent.Place = mAddressValue;
		// Only quick-note entries set Suishouji to 1, and each mode uses its own calendar for the
		// event time.
		if (isSuiShouJi)
		{
			mCalendar = mSuiCal;
			mEvent.Suishouji = 1;
		}
		else
		{
			mCalendar = mEvenCal;
		}
		// Creation and modification time are both the current moment, not the event time.
		Calendar vC = Calendar.getInstance();
		String vCtime = df.format(vC.getTime());
		mEvent.CreateTime = vCtime;
		mEvent.ModifyTime = vCtime;
		System.out.println("创建时间：" + df.format(mCalendar.getTime()));
		// The reminder time is the event time minus mBeforeTime minutes, worked on a copy so
		// mCalendar keeps the event time. For example, 10:30 with 30 gives 10:00, and 1440 gives
		// the same clock time on the day before.
		Calendar vR = Calendar.getInstance();
		vR.setTime(mCalendar.getTime());
		vR.add(Calendar.MINUTE, -mBeforeTime);
		System.out.println("创建时间2：" + df.format(mCalendar.getTime()));
		String vTime =  df.format(vR.getTime());
		System.out.println("提醒时间：" + vTime);
		// vDate holds the lunar text only after a lunar time pick. Otherwise it holds the plain
		// date text, which is not stored here.
		if(isLunar){
			mEvent.LunarRemindTime = vDate;
		}
		mEvent.RemindTime = vTime;
		mEvent.BackId = -1;
		mEvent.IsSync = 1;
		// Drops the first four characters, the length of the label prefix that the contact-pick
		// and delete paths put before the list.
		String vNumberStr = mYaoqingTxt.getText().toString().trim().substring(4);
		if (vNumberStr != null && !"".equals(vNumberStr))
		{
			String[] vNum = vNumberStr.split(",");
			boolean isRet = false;
			// Each comma piece that matches no contact name is added as a new contact, with the
			// piece as both name and number. With the text "Ann,Bob" and the list [Ann], Bob is
			// added with name and number "Bob".
			for (int i = 0; i < vNum.length; i++)
			{
				for (int j = 0; j < mContectList.size(); j++)
				{
					if (vNum[i].equals(mContectList.get(j).getName()))
					{
						isRet = true;
						break;
					}
					else
					{
						isRet = false;
					}
				}
				if (!isRet)
				{
					MyContect vMyContect = new MyContect();
					vMyContect.setName(vNum[i]);
					vMyContect.setNumber(vNum[i]);
					mContectList.add(vMyContect);
				}
			}
		}
		String vPhone = "";
		if (mContectList.size() > 0)
		{
			// mContectInfo is rebuilt keyed by number, so two entries with the same number leave
			// one mapping.
			mContectInfo.clear();
			for (int i = 0; i < mContectList.size(); i++)
			{
				mContectInfo.put(mContectList.get(i).getNumber(), mContectList.get(i).getName());
				// Phone is built as "number-name," for each contact, in list order.
				vPhone =vPhone+mContectList.get(i).getNumber()+"-"+mContectList.get(i).getName()+",";
			}
		}
		else
		{
			mContectInfo.clear();
		}
		mEvent.Phone = vPhone;
		// An insert result of -1 counts as failure and keeps the screen open with an error toast.
		int isRet = mAop.InsertAgenda(mEvent);
		if (isRet != -1)
		{
			Intent vIntent = new Intent();
			// The stored widget choice selects the broadcast action; after a successful insert the
			// broadcast is sent whenever the value is not -1.
			mNum = new PreferencesWrapper(this).getIntValue("clickId", -1);
			if(mNum != -1){
				switch (mNum)
				{
					case 1:
						vIntent.setAction("CN.ETOUCH.ECALENDAR.NEWMONTHWIDGET.TODAY");
						break;
					case 2:
						vIntent.setAction("CN.ETOUCH.ECALENDAR.NEWMONTHWIDGET.NEXTDAY");
						break;
					case 3:
						vIntent.setAction("CN.ETOUCH.ECALENDAR.NEWMONTHWIDGET.WEEK");
						break;
					default:
						break;
				}
				sendBroadcast(vIntent);
			}
			// With any invited contact text, the activity finishes only after the dialog is
			// answered; without it, it finishes at once.
			if (vNumberStr != null && !"".equals(vNumberStr))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				Date vDate = new Date();
				// The message changes when the event time is not after now, asking whether to
				// message contacts about a past entry.
				if(!vDate.before(mCalendar.getTime())){
					builder.setMessage("日程发生时间已过，是否仍以短信发给联系人？");
				}else{
					builder.setMessage("是否以短信形式通知联系人？");
				}
				builder.setPositiveButton("是", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						// Numbers are joined with a trailing comma. The attachment paths drop that
						// last comma with subSequence before passing the address list.
						String vNumbesStr = "";
						for (int j = 0; j < mContectList.size(); j++)
						{
							vNumbesStr = vNumbesStr + mContectList.get(j).getNumber() + ",";
						}
						String messageText = "您的好友分享日程：【彩历】下载：http://downloads.example/calendar.apk";
						// Kinds 1, 2 and 3 open the platform MMS compose screen with the
						// attachment as a file URI and MIME type image/jpeg, audio/amr or
						// video/3gp. Any other kind, including 4 after a delete, goes through
						// Utils.sendMessageResceiver.
						if (mPathType == 1)
						{
							Intent vIntent = new Intent(Intent.ACTION_SEND);
							vIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
							vIntent.putExtra("subject", "日程分享");
							vIntent.putExtra("sms_body", messageText);
							vIntent.putExtra("address", vNumbesStr.subSequence(0, vNumbesStr.length() - 1));
							vIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mEvent.Path));
							vIntent.setType("image/jpeg");
							try
							{
								startActivity(vIntent);
							}
							catch (ActivityNotFoundException e)
							{
								Toast.makeText(CalendarNewActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
							}
						}
						else if (mPathType == 2)
						{
							Intent vIntent = new Intent(Intent.ACTION_SEND);
							vIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
							vIntent.putExtra("subject", "日程分享");
							vIntent.putExtra("sms_body", messageText);
							vIntent.putExtra("address", vNumbesStr.subSequence(0, vNumbesStr.length() - 1));
							vIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mEvent.Path));
							vIntent.setType("audio/amr");
							try
							{
								startActivity(vIntent);
							}
							catch (ActivityNotFoundException e)
							{
								Toast.makeText(CalendarNewActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
							}
						}
						else if (mPathType == 3)
						{
							Intent vIntent = new Intent(Intent.ACTION_SEND);
							vIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
							vIntent.putExtra("subject", "日程分享");
							vIntent.putExtra("sms_body", messageText);
							vIntent.putExtra("address", vNumbesStr.subSequence(0, vNumbesStr.length() - 1));
							vIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mEvent.Path));
							vIntent.setType("video/3gp");
							try
							{
								startActivity(vIntent);
							}
							catch (ActivityNotFoundException e)
							{
								Toast.makeText(CalendarNewActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Utils.sendMessageResceiver(vNumbesStr, mEvent);
						}

						// Both dialog buttons, and the no-contact path, set "is_select" and return
						// result -1, which equals Activity.RESULT_OK.
						Toast.makeText(CalendarNewActivity.this, "新建成功！", Toast.LENGTH_LONG).show();
						PreferencesWrapper pw = new PreferencesWrapper(CalendarNewActivity.this);
						pw.setBooleanValueAndCommit("is_select", true);
						Intent vI = new Intent();
						CalendarNewActivity.this.setResult(-1, vI);
						CalendarNewActivity.this.finish();
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Toast.makeText(CalendarNewActivity.this, "新建成功！", Toast.LENGTH_LONG).show();
						PreferencesWrapper pw = new PreferencesWrapper(CalendarNewActivity.this);
						pw.setBooleanValueAndCommit("is_select", true);
						Intent vI = new Intent();
						CalendarNewActivity.this.setResult(-1, vI);
						CalendarNewActivity.this.finish();
					}
				});
				builder.create().show();
			}
			else
			{
				Toast.makeText(this, "新建成功！", Toast.LENGTH_LONG).show();
				PreferencesWrapper pw = new PreferencesWrapper(this);
				pw.setBooleanValueAndCommit("is_select", true);
				Intent vI = new Intent();
				setResult(-1, vI);
				finish();
			}
		}
		else
		{
			Toast.makeText(this, "新建程错！", Toast.LENGTH_LONG).show();
		}
	}

	private void doPickPhotoAction()
	{
		// The light theme wrapper styles the choice dialog independently of the activity's theme.
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
			choices = new String[2];
			choices[0] = getString(R.string.take_photo); // 拍照
			choices[1] = getString(R.string.pick_photo); // 从相册中选择
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		final CalendarNewActivity activity = this;
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Dismissing first closes the chooser before the camera or gallery screen opens.
				dialog.dismiss();
				switch (which)
				{
					case 0:
						// The camera path checks storage again because the state can change while
						// the dialog is open.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							cameraMethod();
						}
						else
						{
							Toast.makeText(activity, "没有内存卡，请检查内存卡是否正常！", Toast.LENGTH_LONG).show();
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
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 拍照
	 */
	private void cameraMethod()
	{
		// mPath is set before the camera starts, because the result only reports success. The
		// RESULT_CAPTURE_IMAGE branch then decodes the file written at this path.
		mPath = Utils.takePicPath(this);
		Intent vIn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		vIn.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
		vIn.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
	}

	private void videoMethod()
	{
		try
		{
			// No output path is given. The REQUEST_CODE_TAKE_VIDEO branch reads the file path from
			// the URI the recorder returns.
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(CalendarNewActivity.this, "未找到录像设备", Toast.LENGTH_LONG).show();
		}

	}

	private void getAudio()
	{
		// AudioActivity returns its file through the "audio_path" extra.
		Intent vIn = new Intent(this, AudioActivity.class);
		startActivityForResult(vIn, RESULT_CAPTURE_RECORDER_SOUND);
	}

	/**
	 * 从相册选择照片
	 */
	protected void doPickPhotoFromGallery()
	{
		try
		{
			// The chosen image's URI is turned into a file path in the PHOTO_PICKED_WITH_DATA
			// branch.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(CalendarNewActivity.this, "未找到", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getPhotoPickIntent()
	{
		// Builds a generic image picker intent for any app that answers ACTION_GET_CONTENT with
		// image content.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The shared size is computed first and reapplied in most branches, so the six media views
		// match mPhotoRadioButton after returning.
		int width = mPhotoRadioButton.getWidth();
		int heigth = mPhotoRadioButton.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoRadioButton1.getLayoutParams();
		lp.height = heigth;
		lp.width = width;
		switch (requestCode)
		{
			case RESULT_CAPTURE_IMAGE:
				if (resultCode == Activity.RESULT_OK)
				{
					// The photo is decoded at 105 by 50 dp for the preview. Layer 0 is the picture
					// and layer 1 an icon on top of it.
					Bitmap bitmap = Utils.getBitmapFrom(mPath, Utils.dip2px(this, 105), Utils.dip2px(this, 50));
					Bitmap bitmap2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.image_icccccc)).getBitmap();
					Drawable[] array = new Drawable[2];
					array[0]=new BitmapDrawable(bitmap);
					array[1]=new BitmapDrawable(bitmap2);
					LayerDrawable la = new LayerDrawable(array);
					// setLayerInset takes left, top, right, bottom, so out_left pads both sides
					// and out_right pads top and bottom. The in_ values do the same for the icon.
					la.setLayerInset(0, out_left, out_right, out_left, out_right);
					la.setLayerInset(1, in_left, in_right, in_left, in_right);
					mPhotoRadioButton1.setImageDrawable(la);
					// Only the photo preview and its delete icon stay visible, which keeps a
					// single attachment on screen to match the single mPath.
					mPathType = 1;
					mPhotoRadioButton1.setVisibility(View.VISIBLE);
					mVideoRadioButton1.setVisibility(View.INVISIBLE);
					mAudioRadioButton1.setVisibility(View.INVISIBLE);
					mAudioRadioButton.setOnClickListener(mListener);
					mVideoRadioButton.setOnClickListener(mListener);
					mPhotoRadioButton.setOnClickListener(mListener);
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
					mPhotoRadioDele.setVisibility(View.VISIBLE);
					mVideoRadioDele.setVisibility(View.INVISIBLE);
					mAudioRadioDele.setVisibility(View.INVISIBLE);
				}
				else
				{
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
				}
				break;
			case REQUEST_CODE_TAKE_VIDEO:
				if (resultCode == RESULT_OK)
				{
					// The video's file path comes from the "_data" column of the returned media
					// row, and a thumbnail is made from it.
					Uri uriVideo = data.getData();
					Cursor cursor = this.getContentResolver().query(uriVideo, null, null, null, null);
					if (cursor.moveToNext())
					{
						/** _data：文件的绝对路径 ，_display_name：文件名 **/
						mPath = cursor.getString(cursor.getColumnIndex("_data"));
						Bitmap bitmap = Utils.getVideoThumbnail(getContentResolver(), mPath);
						Bitmap bitmap2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_video_play_n)).getBitmap();
						Drawable[] array = new Drawable[2];
						array[0]=new BitmapDrawable(bitmap);
						array[1]=new BitmapDrawable(bitmap2);
						LayerDrawable la = new LayerDrawable(array);
						la.setLayerInset(0, out_left, out_right, out_left, out_right);
						la.setLayerInset(1, in_left, in_right, in_left, in_right);
						mVideoRadioButton1.setImageDrawable(la);
						mPhotoRadioButton1.setVisibility(View.INVISIBLE);
						mVideoRadioButton1.setVisibility(View.VISIBLE);
						mAudioRadioButton1.setVisibility(View.INVISIBLE);
						mPathType = 3;
						mPhotoRadioButton.setOnClickListener(mListener);
						mAudioRadioButton.setOnClickListener(mListener);
						mVideoRadioButton.setOnClickListener(mListener);
						mPhotoRadioButton1.setLayoutParams(lp);
						mPhotoRadioButton.setLayoutParams(lp);
						mVideoRadioButton1.setLayoutParams(lp);
						mAudioRadioButton1.setLayoutParams(lp);
						mAudioRadioButton.setLayoutParams(lp);
						mVideoRadioButton.setLayoutParams(lp);
						mPhotoRadioDele.setVisibility(View.INVISIBLE);
						mVideoRadioDele.setVisibility(View.VISIBLE);
						mAudioRadioDele.setVisibility(View.INVISIBLE);
					}
					if (cursor != null)
					{
						cursor.close();
					}
				}
				else
				{
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
				}
				break;
			case RESULT_CAPTURE_RECORDER_SOUND:
				if (resultCode == RESULT_OK)
				{
					// The audio preview uses fixed icons instead of file content, and is updated
					// only when a non-empty path came back.
					mPath = data.getStringExtra("audio_path");
					if (mPath != null && !mPath.equals(""))
					{
						Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_audio_default)).getBitmap();
						Bitmap bitmap2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_audio_play_n)).getBitmap();
						Drawable[] array = new Drawable[2];
						array[0]=new BitmapDrawable(bitmap);
						array[1]=new BitmapDrawable(bitmap2);
						LayerDrawable la = new LayerDrawable(array);
						la.setLayerInset(0, out_left, out_right, out_left, out_right);
						la.setLayerInset(1, in_left, in_right, in_left, in_right);
						mAudioRadioButton1.setImageDrawable(la);
						mPhotoRadioButton1.setVisibility(View.INVISIBLE);
						mVideoRadioButton1.setVisibility(View.INVISIBLE);
						mAudioRadioButton1.setVisibility(View.VISIBLE);
						mPathType = 2;
						mPhotoRadioButton.setOnClickListener(mListener);
						mVideoRadioButton.setOnClickListener(mListener);
						mAudioRadioButton.setOnClickListener(mListener);
						mPhotoRadioButton1.setLayoutParams(lp);
						mPhotoRadioButton.setLayoutParams(lp);
						mVideoRadioButton1.setLayoutParams(lp);
						mAudioRadioButton1.setLayoutParams(lp);
						mAudioRadioButton.setLayoutParams(lp);
						mVideoRadioButton.setLayoutParams(lp);
						mPhotoRadioDele.setVisibility(View.INVISIBLE);
						mVideoRadioDele.setVisibility(View.INVISIBLE);
						mAudioRadioDele.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
				}
				break;
			case RESULT_GET_CONTACT:
				if (resultCode == Activity.RESULT_OK)
				{
					if (data != null)
					{
						Uri contactData = data.getData();
						Cursor c = getContentResolver().query(contactData, null, null, null, null);
						c.moveToFirst();
						String phoneNum = Utils.getContactPhone(c, this);
						if (c != null)
						{
							c.close();
						}
						// The returned contact string is split on "-": piece 0 is the number and
						// piece 1 the name.
						String[] infos = phoneNum.split("-");
						String vName = infos[1];
						String vNumber = infos[0];
						MyContect vMyContect = new MyContect();
						vMyContect.setName(vName);
						vMyContect.setNumber(vNumber);
						boolean isRet = false;
						for (int i = 0; i < mContectList.size(); i++)
						{
							// A contact counts as a duplicate only when both name and number
							// match. A duplicate is not added and only shows a toast.
							if (vName.equals(mContectList.get(i).getName()) && vNumber.equals(mContectList.get(i).getNumber()))
							{
								isRet = true;
								break;
							}
						}
						if (!isRet)
						{
							mContectList.add(vMyContect);
						}
						else
						{
							Toast.makeText(this, "该号码已经添加过了", Toast.LENGTH_LONG).show();
						}
						String vContects = "";
						for (int i = 0; i < mContectList.size(); i++)
						{
							if ("".equals(mContectList.get(i).getName()) || mContectList.get(i).getName() == null)
							{
								vContects = vContects + mContectList.get(i).getNumber().concat(",");
							}
							else
							{
								vContects = vContects + mContectList.get(i).getName().concat(",");
							}
						}
						// Reveals the invitee row and writes the list both into the label (with
						// its prefix) and into the edit. mTextLength then matches the new text for
						// the delete-key check.
						mYaoqingLayout.setVisibility(View.VISIBLE);
						mYaoqingTxt.setText("邀请人：" + vContects);
						mYaoqingEdit.setText(vContects);
						mTextLength = mYaoqingEdit.getText().toString().trim().length();
						Selection.setSelection(mYaoqingEdit.getText(), vContects.length());
						mPhotoRadioButton1.setLayoutParams(lp);
						mPhotoRadioButton.setLayoutParams(lp);
						mVideoRadioButton1.setLayoutParams(lp);
						mAudioRadioButton1.setLayoutParams(lp);
						mAudioRadioButton.setLayoutParams(lp);
						mVideoRadioButton.setLayoutParams(lp);
					}
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (resultCode == Activity.RESULT_OK)
				{
					Uri vUri = data.getData();
					// Converts the gallery URI into a file path, so photos from both sources are
					// stored as plain paths.
					mPath = Utils.getAbsoluteImagePath(vUri, this);
					Bitmap bitmap = Utils.getBitmapFrom(mPath, Utils.dip2px(this, 105), Utils.dip2px(this, 50));
					Bitmap bitmap2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.image_icccccc)).getBitmap();
					Drawable[] array = new Drawable[2];
					array[0]=new BitmapDrawable(bitmap);
					array[1]=new BitmapDrawable(bitmap2);
					LayerDrawable la = new LayerDrawable(array);
					la.setLayerInset(0, out_left, out_right, out_left, out_right);
					la.setLayerInset(1, in_left, in_right, in_left, in_right);
					mPhotoRadioButton1.setImageDrawable(la);
					mPathType = 1;
					mPhotoRadioButton1.setVisibility(View.VISIBLE);
					mVideoRadioButton1.setVisibility(View.INVISIBLE);
					mAudioRadioButton1.setVisibility(View.INVISIBLE);
					mAudioRadioButton.setOnClickListener(mListener);
					mVideoRadioButton.setOnClickListener(mListener);
					mPhotoRadioButton.setOnClickListener(mListener);
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
					mPhotoRadioDele.setVisibility(View.VISIBLE);
					mVideoRadioDele.setVisibility(View.INVISIBLE);
					mAudioRadioDele.setVisibility(View.INVISIBLE);
				}
				else
				{
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
				}
				break;
			case RECODE_GET_TIME:
				if (resultCode == RESULT_OK)
				{
					// The chosen time replaces mCalendar. isLunar and the vDate field are kept so
					// finishCreate can store the lunar text.
					mCalendar = (Calendar) data.getSerializableExtra("select_time");
					isLunar = data.getBooleanExtra("is_lunar", false);
					int vY = mCalendar.get(Calendar.YEAR);
					int vM = mCalendar.get(Calendar.MONTH) + 1;
					int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
					int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
					int vN = mCalendar.get(Calendar.MINUTE);
					if (isLunar)
					{
						// For a lunar pick, vDate is lunar year, month and day text. Otherwise it
						// is the plain date with zero padding, without the trailing spaces used by
						// setTimeSelect.
						Lunar vLunStr = new Lunar(mCalendar.getTime());
						vDate = Utils.getLunarYear(vLunStr.getLunarYear()) + vLunStr.getLunarMonthString() + "月" + vLunStr.getLunarDayString();
					}
					else
					{
						vDate = vY + "年" + (vM < 10 ? "0" + vM : vM) + "月" + (vD < 10 ? "0" + vD : vD) + "日";
					}
					// In event mode the result updates mEvenCal and the reminder, repeat and
					// all-day settings. In quick-note mode only mSuiCal and its label change.
					if (!isSuiShouJi)
					{
						mEvenCal = mCalendar;
						// Zero-padded HH:mm; for example hour 9 and minute 5 give "09:05".
						String time = (vH < 10 ? "0" + vH : vH) + ":" + (vN < 10 ? "0" + vN : vN);

						mBeforeTime = data.getIntExtra("before_time", 0);
						mZhouqiValue = data.getIntExtra("zhouqi", 0);
						mAllDayValue = data.getIntExtra("all_day", 0);
						if (mAllDayValue == 0)
						{
							mAllDayTxt.setText(time);
						}
						else
						{
							mAllDayTxt.setText("全天");
						}

						// Labels exist for 0, 5, 10, 30, 60 and 1440 minutes; any other value
						// leaves the previous label.
						switch (mBeforeTime)
						{
							case 0:
								mTixingTxt.setText("准时提醒");
								break;
							case 5:
								mTixingTxt.setText("提前5分钟提醒");
								break;
							case 10:
								mTixingTxt.setText("提前10分钟提醒");
								break;
							case 30:
								mTixingTxt.setText("提前半小时提醒");
								break;
							case 60:
								mTixingTxt.setText("提前1小时提醒");
								break;
							// 24 * 60 is 1440 minutes.
							case 24 * 60:
								mTixingTxt.setText("提前1天提醒");
								break;
						}

						// The repeat values 0, 1, 7, 30 and 365 each set a label; any other value
						// leaves the label as it was.
						switch (mZhouqiValue)
						{
							case 0:
								mChongfuTxt.setText("不重复");
								break;
							case 1:
								mChongfuTxt.setText("每天重复");
								break;
							case 7:
								mChongfuTxt.setText("每周重复");
								break;
							case 30:
								mChongfuTxt.setText("每月重复");
								break;
							case 365:
								mChongfuTxt.setText("每年重复");
								break;
						}
						mTimeSelectBtn.setText(vDate);
					}
					else
					{
						mSuiCal = mCalendar;
						mSuishoujiTime.setText(vDate);
					}
				}
				break;
			case RECODE_GET_ZHOUQI:
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						// Reads the chosen value and updates the repeat button text through refe.
						mZhouqiValue = data.getExtras().getInt("check_values");
						refe();
					}
				}
				break;
			case GET_ADDRESS:
				if (resultCode == RESULT_OK)
				{
					// The returned address is shown and is stored as Place on the next save.
					mAddressValue = data.getStringExtra("address");
					mAddressLayout.setVisibility(View.VISIBLE);
					mAddressText.setText("地点:" + mAddressValue);
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Repeats are ignored, so holding back saves the draft only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			String title = mContentEdit.getText().toString().trim();
			// With no title there is nothing to keep, so back behaves normally.
			if("".equals(title)){
				return super.onKeyDown(keyCode, event);
			}
			// The draft is stamped with the current working time, which is the key initDate later
			// uses to restore it.
			String vTime = df.format(mCalendar.getTime());
			EventEntity vEvent = new EventEntity();
			vEvent.Title = title;
			vEvent.CreateTime = vTime;
			bea.saveAgendaObject(vEvent);
		}
		// Back is always passed on, so the screen still closes after the draft is saved.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError
	{
		Bitmap vBitmap = null;
		// A leading "0" marks an image path after that character. Anything else is treated as a
		// video path and thumbnailed. Both are scaled to 75 by 55 dp.
		if (pUrl.startsWith("0"))
		{
			vBitmap = Utils.getBitmapFrom(pUrl.substring(1),Utils.dip2px(getApplicationContext(), 75), Utils.dip2px(getApplicationContext(), 55));
		}
		else
		{
			vBitmap = Utils.getVideoThumbnail(getContentResolver(), pUrl);
			vBitmap = BitmapUtils.extractThumbnail(vBitmap, Utils.dip2px(getApplicationContext(), 75), Utils.dip2px(getApplicationContext(), 55));
		}
		return vBitmap;
	}

	@Override
	public void onClick(View v)
	{

	}

	private void setNodeBg(SimpleSkin.SkinNode pNode){
		// Applies the skin's top bar color and gives the quick-note tab the selected style. The
		// background comes from mNode, which onRefreshSkin assigns just before this call.
		if(pNode != null){
			mTopLayout.setBackgroundColor(pNode.topColor);
			mSuiShouJiBtn.setBackgroundResource(mNode.switchBottomBg);
			mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
			mEventBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
		}
	}
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode)
	{
		// Stored so later tab switches in mListener use the skin's selected background.
		mNode = pNode;
		setNodeBg(mNode);
	}
}
