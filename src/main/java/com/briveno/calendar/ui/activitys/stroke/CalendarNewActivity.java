/*
 * Lets the user create one calendar entry, either as a quick Suishouji note that carries only a
 * date or as a timed event with an all-day flag, reminder lead time and repeat period, plus at
 * most one photo, audio or video attachment, a place and invitees. Pickers are launched with
 * startActivityForResult, and onActivityResult folds each result into shared fields: the two
 * calendars, mPath/mPathType, mContectList and the reminder values. finishCreate reads those
 * fields into an EventEntity, inserts it through AllAgendaOp and may offer to text the invitees
 * before finishing with RESULT_OK. onCreate must run initDate, initView, setListener and
 * setTimeSelect in that order, because each step uses what the one before it set up. Pressing back
 * with a title saves a draft, and initDate restores it on the next open.
 */
package com.briveno.calendar.ui.activitys.stroke;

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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.BackupEventAgenda;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.receiver.SendMessageReceiver;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.multimedia.AudioActivity;
import com.briveno.calendar.ui.activitys.settings.NewSetAddressActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.BitmapUtils;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.MyContect;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.PhotoLoader.IDownloadBitmap;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements IDownloadBitmap so the PhotoLoader built in initDate calls back into download, and
 * SimpleSkinInterface so skin changes arrive through onRefreshSkin.
 */
public class CalendarNewActivity extends BaseActivity implements
		OnClickListener, IDownloadBitmap, SimpleSkinInterface {
	private RelativeLayout mSetTimeAndMore, mSuiShouJisetLayout, mPhotoRadioButton2, mVideoRadioButton2, mAudioRadioButton2;
	private TextView mAllDayTxt, mChongfuTxt, mTixingTxt, mSuishoujiTime, mYaoqingTxt, mAddressText;
	private EditText mContentEdit, mYaoqingEdit;
	private LinearLayout mMediaRadioGroup, mAddressLayout, mTopLayout, mYaoqingLayout;
	/**
	 * Each media kind has three views: the plain button starts capture, the "1" view shows the
	 * thumbnail and the "Dele" view clears it; the result handlers keep at most one thumbnail and
	 * delete pair visible.
	 */
	private ImageView mPhotoRadioButton, mAudioRadioButton, mVideoRadioButton;
	private ImageView mPhotoRadioButton1, mAudioRadioButton1, mVideoRadioButton1;
	private ImageView mPhotoRadioDele, mAudioRadioDele, mVideoRadioDele;
	private Button mRemaindBtn, mYaoqingBtn, mSureBtn, mCanlseBtn, mSuiShouJiBtn,
			mEventBtn;
	/**
	 * Starts as the "calendar" extra, or the current time when there are no extras; a time-picker
	 * result replaces it and finishCreate points it at the calendar of the active mode.
	 */
	private Calendar mCalendar;
	private PopupWindow mSetAddAndYao;
	private IntentFilter mFilter;
	private SendMessageReceiver mSendMessage;
	/**
	 * Path of the single attachment, or "" when there is none; finishCreate accepts an empty title
	 * only when this is non-empty.
	 */
	private String mPath = "";
	/**
	 * Camera target file, chosen before launch and copied into mPath only when the capture returns
	 * RESULT_OK.
	 */
	private String mCameraPath = "";
	/**
	 * mAddressValue starts as "" and is changed only by the address picker result.
	 */
	private String mYaoqing, mAddressValue = "", mContentValue;
	/**
	 * Invitees in the order they appear in the comma-separated invite box; the delete-key handler
	 * relies on that order to map the cursor position to a list index.
	 */
	private List<MyContect> mContectList = new LinkedList<MyContect>();
	/**
	 * Number-to-name map, cleared and rebuilt from mContectList every time finishCreate runs.
	 */
	private Map<String, String> mContectInfo = new HashMap<String, String>();
	private InputMethodManager imm;// 输入法管理器
	/**
	 * mTextLength is the trimmed length of the contact-generated invite text, mBeforeTime is the
	 * reminder lead in minutes, and mZhouqiValue is the repeat period; mAllDayValue 0 means a
	 * timed event.
	 */
	private int mTextLength = 0, mBeforeTime = 0, mZhouqiValue = 0, mAllDayValue = 0;
	private TextView mTimeSelectBtn;
	private EventEntity mEvent;
	/**
	 * Draft store: onKeyDown saves into it and initDate restores from it.
	 */
	private BackupEventAgenda bea = BackupEventAgenda.getInstance();
	private AllAgendaOp mAop;
	/**
	 * Both start as the same Calendar object as mCalendar; a time-picker result replaces only the
	 * one for the mode that is active.
	 */
	private Calendar mEvenCal, mSuiCal;
	/** 照片路径的类型，1：照片；2：音频；3：视频；4：无 */
	private int mPathType;
	/**
	 * Set from the time picker; when true, finishCreate also stores vDate as LunarRemindTime.
	 */
	private boolean isLunar = false;
	/**
	 * Date label from the last time-picker result, lunar or Gregorian; stays empty until such a
	 * result arrives, because setTimeSelect writes a local of the same name.
	 */
	private String vDate = "";
	/**
	 * True selects the Suishouji layout, which is the default; the tab clicks switch it, and it
	 * decides which calendar, Suishouji code and picker-result branch are used.
	 */
	private boolean isSuiShouJi = true;
	private PhotoLoader mPhotoLoader;
	/**
	 * Draft restored for the initial date; when non-null its title pre-fills the content box.
	 */
	EventEntity mTempEvent;
	private SimpleSkin.SkinNode mNode;  //皮肤数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_new_modifly);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initDate must come first because initView reads mTempEvent, and setTimeSelect needs both
		// mCalendar and the views.
		initDate();
		initView();
		setListener();
		setTimeSelect();
		// Three receivers: the app's own send-message action and the two SMS status actions; each
		// is unregistered in onDestroy.
		mSendMessage = new SendMessageReceiver();
		mFilter = new IntentFilter();
		mFilter.addAction(SEND_MESSAGE_INTRT);
		registerReceiver(mSendMessage, mFilter);
		registerReceiver(sendMessage, new IntentFilter("SENT_SMS_ACTION"));
		registerReceiver(receiver, new IntentFilter("DELIVERED_SMS_ACTION"));
		// Registered under the key "CalendarNewActivity"; onRefreshSkin then stores the node that
		// later tab clicks use for styling.
		SimpleSkin.getInstance().addListenerEx("CalendarNewActivity", this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters each receiver that onCreate registered; the null checks only guard fields
		// that are always assigned before this runs.
		super.onDestroy();
		if (sendMessage != null) {
			unregisterReceiver(sendMessage);
		}
		if (mSendMessage != null) {
			unregisterReceiver(mSendMessage);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void initDate() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The extra is cast straight to Calendar, so a bundle without "calendar" leaves
			// mCalendar null and later calls on it fail.
			mCalendar = (Calendar) bundle.getSerializable("calendar");
		} else {
			mCalendar = Calendar.getInstance();
		}
		// Plain reference assignment, so all three fields share one object until a picker result
		// swaps one of them.
		mSuiCal = mCalendar;
		mEvenCal = mCalendar;

		// Passes this as the download callback and default_icon as the placeholder.
		mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon);
		mAop = AllAgendaOp.getInstance(null, this);
		Date date = mCalendar.getTime();
		// Looks up a saved draft by the initial date; initView shows its title if one is found.
		mTempEvent = bea.restoreAgendaObject(date);
		// Inset sizes from integer resources, used by setLayerInset on every thumbnail
		// LayerDrawable built in onActivityResult.
		out_left = getResources().getInteger(R.integer.out_left);
		out_right = getResources().getInteger(R.integer.out_right);
		in_left = getResources().getInteger(R.integer.in_left);
		in_right = getResources().getInteger(R.integer.in_right);
	}

	/**
	 * Fills the date label, the time label and the Suishouji date from mCalendar, padding to two
	 * digits: month index 2 becomes 3 and then "03", and hour 9 minute 5 becomes "09:05".
	 */
	private void setTimeSelect() {
		int vY = mCalendar.get(Calendar.YEAR);
		int vM = mCalendar.get(Calendar.MONTH) + 1;
		int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
		int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
		int vN = mCalendar.get(Calendar.MINUTE);
		String vDate = vY + "年"
				+ (vM < 10 ? "0" + vM : vM) + "月"
				+ (vD < 10 ? "0" + vD : vD) + "日      ";
		mTimeSelectBtn.setText(vDate);
		String time = (vH < 10 ? "0" + vH : vH) + ":" + (vN < 10 ? "0" + vN : vN);
		mAllDayTxt.setText(time);
		mSuishoujiTime.setText(vDate);
	}

	/** 给图片设计显示样式 **/
	/* 外层图片的左右边距 */
	private int out_left;
	/* 外层图片的上下边距 */
	private int out_right;
	/* 内层图片的左右边距 */
	private int in_left;
	/* 内层图片的上下边距 */
	private int in_right;
	/** 给图片设计显示样式 **/

	private void showPupoWindow() {
		// Drop-down menu under the repeat button with two choices, invite a contact or set a
		// place.
		LayoutInflater pLI = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = pLI.inflate(R.layout.calendar_set_address_popu, null);
		TextView vSetAdd = (TextView) v.findViewById(R.id.set_address);
		TextView vAddPerson = (TextView) v.findViewById(R.id.set_yaoqing);
		// The contact choice closes the popup at once, whether or not the picker could be
		// launched.
		vAddPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, RESULT_GET_CONTACT);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(CalendarNewActivity.this, "没有联系人", Toast.LENGTH_LONG).show();
				}
				mSetAddAndYao.dismiss();
			}
		});
		// The place choice leaves the popup open; the GET_ADDRESS result branch dismisses it.
		vSetAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pIntent = new Intent(CalendarNewActivity.this,
						NewSetAddressActivity.class);
				startActivityForResult(pIntent, GET_ADDRESS);
			}
		});
		// Fixed width of 250 pixels with wrap-content height; a background drawable is set so
		// touches outside can close the focusable popup.
		mSetAddAndYao = new PopupWindow(v, 250, LinearLayout.LayoutParams.WRAP_CONTENT);
		mSetAddAndYao.setOutsideTouchable(true);
		mSetAddAndYao.setBackgroundDrawable(new BitmapDrawable());
		mSetAddAndYao.setFocusable(true);
		mSetAddAndYao.setClippingEnabled(true);
		mSetAddAndYao.showAsDropDown(findViewById(R.id.zhouqi_btn));
	}

	private void initView() {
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

		// The two trailing newlines leave room below the restored title for more text.
		if (mTempEvent != null) {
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
		mPhotoRadioButton2 = (RelativeLayout) __findViewById(R.id.radio_photo_schedule3);
		mVideoRadioButton2 = (RelativeLayout) __findViewById(R.id.radio_video_schedule3);
		mAudioRadioButton2 = (RelativeLayout) __findViewById(R.id.radio_audio_schedule3);
	}

	/**
	 * Every control shares mListener, which switches on view id; the content box instead resizes
	 * the thumbnails with setLp.
	 */
	private void setListener() {
		mYaoqingBtn.setOnClickListener(mListener);
		mTimeSelectBtn.setOnClickListener(mListener);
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
		mContentEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setLp();
			}
		});
	}

	/**
	 * The activity's own click callback is empty; clicks are routed through mListener.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 事件监听器
	 */
	private OnClickListener mListener = new OnClickListener() {
		// Storage state is read again on every click, so the media checks below see the state at
		// click time.
		String status = Environment.getExternalStorageState();

		@Override
		public void onClick(View v) {
			status = Environment.getExternalStorageState();
			switch (v.getId()) {
				// Submit builds and saves the entry; reset hides the keyboard if it is showing and
				// leaves without saving.
				case R.id.id_submit_btn:
					finishCreate();
					break;
				case R.id.id_reset_btn:
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
					}
					finish();
					break;
				// Suishouji mode hides the event time row and the repeat button; the tab style
				// comes from the skin node when there is one, otherwise from the default checked
				// drawable.
				case R.id.suishouji_btn:
					isSuiShouJi = true;
					mSuiShouJisetLayout.setVisibility(View.VISIBLE);
					mRemaindBtn.setVisibility(View.GONE);
					mSetTimeAndMore.setVisibility(View.GONE);
					if (mNode != null) {
						mSuiShouJiBtn.setBackgroundResource(mNode.switchBottomBg);
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
						mEventBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
					} else {
						mSuiShouJiBtn.setBackgroundResource(R.drawable.new_cal_tab_item_checked);
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
						mEventBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
					}
					break;
				// Event mode shows the time row and the repeat button and styles the tabs the
				// other way round.
				case R.id.event_btn:
					isSuiShouJi = false;
					mSuiShouJisetLayout.setVisibility(View.GONE);
					mRemaindBtn.setVisibility(View.VISIBLE);
					mSetTimeAndMore.setVisibility(View.VISIBLE);
					if (mNode != null) {
						mEventBtn.setBackgroundResource(mNode.switchBottomBg);
						mEventBtn.setTextColor(getResources().getColor(R.color.white));
						mSuiShouJiBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.main_gray));
					} else {
						mEventBtn.setBackgroundResource(R.drawable.new_cal_tab_item_checked);
						mEventBtn.setTextColor(getResources().getColor(R.color.white));
						mSuiShouJiBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
						mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.main_gray));
					}
					break;
				// Opens the picker with the event calendar and the current all-day, repeat, lunar
				// and lead values, so they show as preselected.
				case R.id.calendar_event:
					Intent vIntent = new Intent(CalendarNewActivity.this, MyCalendarChoseActivity.class);
					Bundle vB = new Bundle();
					vB.putSerializable("calendar", mEvenCal);
					vB.putInt("is_all_day", mAllDayValue);
					vB.putInt("zhouqi_val", mZhouqiValue);
					vB.putBoolean("is_lunar_new", isLunar);
					vB.putInt("before", mBeforeTime);
					vIntent.putExtras(vB);
					CalendarNewActivity.this.startActivityForResult(vIntent, RECODE_GET_TIME);
					break;
				// Same picker with only the Suishouji calendar and "flages" set to 1; both rows
				// share RECODE_GET_TIME, and isSuiShouJi sorts out the result.
				case R.id.calendar_suishouji:
					Intent vIntent2 = new Intent(CalendarNewActivity.this, MyCalendarChoseActivity.class);
					Bundle vB1 = new Bundle();
					vB1.putSerializable("calendar", mSuiCal);
					vB1.putInt("flages", 1);
					vIntent2.putExtras(vB1);
					CalendarNewActivity.this.startActivityForResult(vIntent2, RECODE_GET_TIME);
					break;
				case R.id.zhouqi_btn:
					showPupoWindow();
					break;
				case R.id.yaoqing_btn:
					try {
						Intent intent = new Intent(
								Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						CalendarNewActivity.this.startActivityForResult(intent, RESULT_GET_CONTACT);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(CalendarNewActivity.this, "没有联系人", Toast.LENGTH_LONG).show();
					}
					break;
				// Each capture needs mounted external storage; otherwise a toast asks for a card
				// and nothing is launched.
				case R.id.radio_photo_schedule:
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						doPickPhotoAction();
					} else {
						Toast.makeText(
								CalendarNewActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.radio_video_schedule:
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						videoMethod();
					} else {
						Toast.makeText(
								CalendarNewActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.radio_audio_schedule:
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						getAudio();
					} else {
						Toast.makeText(
								CalendarNewActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
					}
					break;
				// The delete buttons clear mPath and set mPathType to 4, the "none" value named in
				// the field doc, then hide that kind's thumbnail and delete button.
				case R.id.radio_photo_schedule2:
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

	/**
	 * Gives the thumbnails and the capture buttons the photo button's current width and height;
	 * all of them receive the same params object taken from mPhotoRadioButton1.
	 */
	private void setLp() {
		int width = mPhotoRadioButton.getWidth();
		int heigth = mPhotoRadioButton.getHeight();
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

	/**
	 * 键盘按键监听器
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Handles delete-key presses in the invite box while contacts exist, so a whole
			// contact is removed instead of one character.
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN &&
					mContectList.size() > 0) {
				int vIndex = mYaoqingEdit.getSelectionStart();
				// Past mTextLength the cursor is in hand-typed text, so the normal delete runs.
				if (vIndex > mTextLength) {
					return false;
				} else {
					// Counts comma tokens before the cursor to find the contact: "Ann,Bob," with
					// the cursor at 5 gives "Ann,B", two tokens, so index 1 (Bob) is removed; at
					// 8, split drops the trailing empty token and still gives index 1.
					String[] vStrings = mYaoqingEdit.getText().toString().substring(0, vIndex).split(",");
					mContectList.remove(vStrings.length - 1);
					String vContects = "";
					for (int i = 0; i < mContectList.size(); i++) {
						if ("".equals(mContectList.get(i).getName())
								||
								mContectList.get(i).getName() == null) {
							vContects += mContectList.get(i).getNumber().concat(",");
						} else {
							vContects += mContectList.get(i).getName().concat(",");
						}
					}
					// Rebuilds the text from the remaining contacts, using the number when the
					// name is empty, then resets mTextLength and moves the cursor to the end.
					mYaoqingEdit.setText(vContects);
					mTextLength = mYaoqingEdit.getText().toString().trim().length();
					Selection.setSelection(mYaoqingEdit.getText(), vContects.length());
					return true;
				}
			}
			// Keys not consumed above are left to the EditText's own handling.
			return false;
		}
	};

	/** 广播接收器 */
	private BroadcastReceiver sendMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code set by the sender decides the message: RESULT_OK shows success, and
			// any other code shows the failure text.
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, "发送失败,请检测您的手机是否欠费，或者被拦截。", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/** 广播接收器 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the delivery toast for every broadcast on the delivered action, without
			// checking the result code.
			Toast.makeText(context, "对方接收成功", Toast.LENGTH_LONG).show();
		}
	};

	/** 录制视频的requesqt code */
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;
	/** 拍照的requesqt code */
	private static final int RESULT_CAPTURE_IMAGE = 1;
	/**
	 * Request code for AudioActivity; the result carries "audio_path".
	 */
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;
	/**
	 * Request code for the system contact picker, used by both the invite button and the popup.
	 */
	private static final int RESULT_GET_CONTACT = 4;
	/** 设置时间的requesqt code */
	private static final int RECODE_GET_TIME = 722;
	/** 设置周期的requesqt code */
	private static final int RECODE_GET_ZHOUQI = 729;
	/** 为了传递地点的requesqt code */
	private static final int GET_ADDRESS = 1112;
	/** 调用相册的 code */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/** 发送信息的时候广播的filter */
	public static final String SEND_MESSAGE_INTRT = "com.briveno.calendar.sendMessage";

	/**
	 * Maps a repeat period to the button label: 0 none, 1 daily, 7 weekly, 30 monthly, 365 yearly;
	 * any other value leaves the label as it was.
	 */
	private void refe() {
		if (mZhouqiValue == 0) {
			mRemaindBtn.setText("周期：无");
		}
		if (mZhouqiValue == 1) {
			mRemaindBtn.setText("周期：每天");
		}
		if (mZhouqiValue == 7) {
			mRemaindBtn.setText("周期：每周");
		}
		if (mZhouqiValue == 30) {
			mRemaindBtn.setText("周期：每月");
		}
		if (mZhouqiValue == 365) {
			mRemaindBtn.setText("周期：每年");
		}
		System.out.println("周期：" + mZhouqiValue);
	}

	/**
	 * Validates input, fills an EventEntity from the shared fields, inserts it, notifies widgets
	 * and, when there are invitees, asks whether to text them before finishing.
	 */
	private void finishCreate() {
		mEvent = new EventEntity();
		mContentValue = mContentEdit.getText().toString().trim();
		// Requires a title or an attachment; with only an attachment the title becomes the
		// placeholder text that points to the media.
		if (!"".equals(mContentValue) || !"".equals(mPath)) {
			if ("".equals(mContentValue)) {
				mContentValue = "内容请查看多媒体";
			}
		} else {
			Toast.makeText(this, "请输入内容！", Toast.LENGTH_LONG).show();
			return;
		}
		mEvent.Title = mContentValue;
		mEvent.BeforTime = mBeforeTime;
		mEvent.Path = mPath;
		mEvent.PathType = mPathType;
		mEvent.Round = mZhouqiValue;
		mEvent.AllDay = mAllDayValue;
		mEvent.Place = mAddressValue;
		// Suishouji entries store 1 and use mSuiCal, and events store 10 and use mEvenCal;
		// mCalendar is reassigned so the remind time and the past-time check below use the chosen
		// one.
		if (isSuiShouJi) {
			mCalendar = mSuiCal;
			mEvent.Suishouji = 1;
		} else {
			mCalendar = mEvenCal;
			mEvent.Suishouji = 10;
		}
		// Creation and modification times are both the same current time, formatted with df.
		Calendar vC = Calendar.getInstance();
		String vCtime = df.format(vC.getTime());
		mEvent.CreateTime = vCtime;
		mEvent.ModifyTime = vCtime;
		LoggUtils.info("创建时间：" + df.format(mCalendar.getTime()));
		// The remind time is the entry time minus the lead in minutes: an entry at 10:00 with
		// mBeforeTime 30 gives 09:30, and mBeforeTime 1440 moves it back one day.
		Calendar vR = Calendar.getInstance();
		vR.setTime(mCalendar.getTime());
		vR.add(Calendar.MINUTE, -mBeforeTime);
		LoggUtils.info("创建时间2：" + df.format(mCalendar.getTime()));
		String vTime = df.format(vR.getTime());
		LoggUtils.info("提醒时间：" + vTime);
		// The lunar label is stored only when the picker chose lunar; RemindTime is always the
		// Gregorian value.
		if (isLunar) {
			mEvent.LunarRemindTime = vDate;
		}
		mEvent.RemindTime = vTime;
		mEvent.BackId = -1;
		mEvent.IsSync = 1;
		// Reads the invitee box, which holds the comma-joined display names, or numbers where a
		// contact has no name, plus any entries typed by hand.
		String vNumberStr = mYaoqingEdit.getText().toString().trim();
		if (vNumberStr != null && !"".equals(vNumberStr)) {
			// Each token that matches no contact name is added as a contact whose name and number
			// are both the token: "Ann,555" with only Ann known adds 555/555.
			String[] vNum = vNumberStr.split(",");
			boolean isRet = false;
			for (int i = 0; i < vNum.length; i++) {
				for (int j = 0; j < mContectList.size(); j++) {
					if (vNum[i].equals(mContectList.get(j).getName())) {
						isRet = true;
						break;
					} else {
						isRet = false;
					}
				}
				if (!isRet) {
					MyContect vMyContect = new MyContect();
					vMyContect.setName(vNum[i]);
					vMyContect.setNumber(vNum[i]);
					mContectList.add(vMyContect);
				}
			}
		}
		String vPhone = "";
		// Serialises invitees as "number-name," per contact, so Ann at 123 plus the typed 555
		// gives "123-Ann,555-555,".
		if (mContectList.size() > 0) {
			mContectInfo.clear();
			for (int i = 0; i < mContectList.size(); i++) {
				mContectInfo.put(mContectList.get(i).getNumber(), mContectList.get(i).getName());
				vPhone += mContectList.get(i).getNumber() + "-" + mContectList.get(i).getName() + ",";
			}
		} else {
			mContectInfo.clear();
		}
		mEvent.Phone = vPhone;
		// -1 from InsertAgenda means the insert failed, and the error toast is shown with the
		// activity left open.
		int isRet = mAop.InsertAgenda(mEvent);
		if (isRet != -1) {
			Utils.senUpdateUi2();
			Intent vIntent = new Intent();
			// The stored "clickId" picks a widget action for 1, 2 or 3; any other value except -1
			// sends a broadcast with no action set.
			mNum = new PreferencesWrapper(this).getIntValue("clickId", -1);
			if (mNum != -1) {
				switch (mNum) {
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
			// Invitees come from the box text rather than from mContectList, so contacts removed
			// by editing are not prompted for.
			if (vNumberStr != null && !"".equals(vNumberStr)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				Date vDate = new Date();
				// Time not after now counts as past: an entry at exactly the current instant gets
				// the "already passed" prompt.
				if (!vDate.before(mCalendar.getTime())) {
					builder.setMessage("日程发生时间已过，是否仍以短信发给联系人？");
				} else {
					builder.setMessage("是否以短信形式通知联系人？");
				}
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Joins every contact number with a trailing comma; subSequence
								// below trims the last character, so "123,555," becomes "123,555".
								String vNumbesStr = "";
								for (int j = 0; j < mContectList.size(); j++) {
									vNumbesStr += mContectList.get(j).getNumber() + ",";
								}
								String messageText = "您的好友分享日程：【彩历】下载：http://calendar-download.example/dianxin/Calendar_ZM001.apk";
								// Type 1 attaches the file as image/jpeg, 2 as audio/amr and 3 as
								// video/3gp, each to the platform MMS composer; other types are
								// passed to Utils.sendMessageResceiver together with the event.
								if (mPathType == 1) {
									Intent vIntent = new Intent(Intent.ACTION_SEND);
									vIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
									// 邮件主题
									vIntent.putExtra("subject", "日程分享");
									// 短信内容
									vIntent.putExtra("sms_body", messageText);
									vIntent.putExtra("address", vNumbesStr.subSequence(0, vNumbesStr.length() - 1));
									vIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mEvent.Path));
									vIntent.setType("image/jpeg");
									try {
										startActivity(vIntent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(
												CalendarNewActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
									}
								} else if (mPathType == 2) {
									Intent vIntent = new Intent(Intent.ACTION_SEND);
									vIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
									// 邮件主题
									vIntent.putExtra("subject", "日程分享");
									// 短信内容
									vIntent.putExtra("sms_body", messageText);
									vIntent.putExtra("address", vNumbesStr.subSequence(0, vNumbesStr.length() - 1));
									vIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mEvent.Path));
									vIntent.setType("audio/amr");
									try {
										startActivity(vIntent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(
												CalendarNewActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
									}
								} else if (mPathType == 3) {
									Intent vIntent = new Intent(Intent.ACTION_SEND);
									vIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
									// 邮件主题
									vIntent.putExtra("subject", "日程分享");
									// 短信内容
									vIntent.putExtra("sms_body", messageText);
									vIntent.putExtra("address", vNumbesStr.subSequence(0, vNumbesStr.length() - 1));
									vIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mEvent.Path));
									vIntent.setType("video/3gp");
									try {
										startActivity(vIntent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(CalendarNewActivity.this,
												"分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
									}
								} else {
									Utils.sendMessageResceiver(vNumbesStr, mEvent);
								}
								Toast.makeText(CalendarNewActivity.this, "新建成功！", Toast.LENGTH_LONG).show();
								// Both dialog buttons and the no-invitee path set "is_select",
								// return RESULT_OK and finish, so the caller gets the same result
								// whichever way the entry is saved.
								new PreferencesWrapper(CalendarNewActivity.this).setBooleanValueAndCommit("is_select", true);
								Intent vI = new Intent();
								CalendarNewActivity.this.setResult(Activity.RESULT_OK, vI);
								CalendarNewActivity.this.finish();
							}
						});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(
								CalendarNewActivity.this, "新建成功！", Toast.LENGTH_LONG)
								.show();
						new PreferencesWrapper(CalendarNewActivity.this).setBooleanValueAndCommit("is_select", true);
						Intent vI = new Intent();
						CalendarNewActivity.this.setResult(Activity.RESULT_OK, vI);
						CalendarNewActivity.this.finish();
					}
				});
				builder.create().show();
			} else {
				Toast.makeText(this, "新建成功！", Toast.LENGTH_LONG).show();
				PreferencesWrapper pw = new PreferencesWrapper(this);
				pw.setBooleanValueAndCommit("is_select", true);
				Intent vI = new Intent();
				this.setResult(Activity.RESULT_OK, vI);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
				}
				finish();
			}
		} else {
			Toast.makeText(this, "新建程错！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Last value read from the "clickId" preference in finishCreate; -1 means no widget broadcast
	 * is sent.
	 */
	private int mNum = -1;

	/**
	 * 选择照片的对话框
	 */
	private void doPickPhotoAction() {
		// Two-item chooser, take a photo or pick one from the gallery; a light-themed context is
		// used for the dialog.
		final Context dialogContext = new ContextThemeWrapper(
				CalendarNewActivity.this, android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices = new String[] { getString(R.string.take_photo),
				getString(R.string.pick_photo) };
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		final CalendarNewActivity activity = CalendarNewActivity.this;
		builder.setSingleChoiceItems(adapter, -1, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
					case 0: {
						// Storage is checked again here, since it may change while the chooser is
						// open.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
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
		builder.setNegativeButton(cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 调用摄像头拍照
	 */
	private void cameraMethod() {
		// The camera writes to EXTRA_OUTPUT and returns no path, so mCameraPath is chosen before
		// launch. It becomes mPath only when capture succeeds, so a cancel keeps the current media.
		mCameraPath = Utils.takePicPath(this);
		Intent vIn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		vIn.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
		vIn.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
	}

	/**
	 * Video capture returns a content URI, which the REQUEST_CODE_TAKE_VIDEO branch resolves to a
	 * file path.
	 */
	private void videoMethod() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "未找到录像设备", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Recording happens in AudioActivity, which returns the file path in the "audio_path" extra.
	 */
	private void getAudio() {
		Intent vIn = new Intent(this, AudioActivity.class);
		startActivityForResult(vIn, RESULT_CAPTURE_RECORDER_SOUND);
	}

	/**
	 * Gallery picks come back with a content URI that the PHOTO_PICKED_WITH_DATA branch turns into
	 * a file path.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "未找到", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取一个图片选择Intent.
	 * 
	 * @return Photo Pick Intent
	 */
	public static Intent getPhotoPickIntent() {
		// Returns a GET_CONTENT intent for any image type; it is static and needs no activity
		// state.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shared size params taken from the photo button; most branches apply them to every
		// thumbnail so a returning picker leaves the media row the same size, whatever the result.
		int width = mPhotoRadioButton.getWidth();
		int heigth = mPhotoRadioButton.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoRadioButton1.getLayoutParams();
		lp.height = heigth;
		lp.width = width;
		switch (requestCode) {
			// Reads the "check_values" extra into mZhouqiValue and refreshes the repeat label.
			case RECODE_GET_ZHOUQI: {
				if (resultCode == RESULT_OK && data != null) {
					Bundle bunle = data.getExtras();
					mZhouqiValue = bunle.getInt("check_values");
					refe();
				}
				break;
			}
			case RESULT_GET_CONTACT: {
				mPhotoRadioButton1.setLayoutParams(lp);
				mPhotoRadioButton.setLayoutParams(lp);
				mVideoRadioButton1.setLayoutParams(lp);
				mAudioRadioButton1.setLayoutParams(lp);
				mAudioRadioButton.setLayoutParams(lp);
				mVideoRadioButton.setLayoutParams(lp);
				mPhotoRadioButton2.setLayoutParams(lp);
				mVideoRadioButton2.setLayoutParams(lp);
				mAudioRadioButton2.setLayoutParams(lp);
				if (resultCode == RESULT_OK && data != null) {
					Uri contactData = data.getData();
					// Utils.getContactPhone gives "number-name", so infos[0] is the number and
					// infos[1] is the name.
					Cursor c = getContentResolver().query(contactData, null, null, null, null);
					c.moveToFirst();
					String phoneNum = Utils.getContactPhone(c, this);
					if (c != null) {
						c.close();
					}
					String[] infos = phoneNum.split("-");
					String vName = infos[1];
					String vNumber = infos[0];
					MyContect vMyContect = new MyContect();
					vMyContect.setName(vName);
					vMyContect.setNumber(vNumber);
					boolean isRet = false;
					// A contact counts as a duplicate only when both name and number match;
					// duplicates are not added and a toast reports it.
					for (int i = 0; i < mContectList.size(); i++) {
						if (vName.equals(mContectList.get(i).getName())
								&&
								vNumber.equals(mContectList.get(i).getNumber())) {
							isRet = true;
							break;
						}
					}
					if (!isRet) {
						mContectList.add(vMyContect);
					} else {
						Toast.makeText(CalendarNewActivity.this, "该号码已经添加过了", Toast.LENGTH_LONG).show();
					}
					// Rebuilds both the invite label and the edit text from the full list, then
					// sets mTextLength so later deletes can tell contact text from typed text.
					String vContects = "";
					for (int i = 0; i < mContectList.size(); i++) {
						if ("".equals(mContectList.get(i).getName()) ||
								mContectList.get(i).getName() == null) {
							vContects += mContectList.get(i).getNumber().concat(",");
						} else {
							vContects += mContectList.get(i).getName().concat(",");
						}
					}
					mYaoqingLayout.setVisibility(View.VISIBLE);
					mYaoqingTxt.setText("邀请人：" + vContects);
					mYaoqingEdit.setText(vContects);
					mTextLength = mYaoqingEdit.getText().toString().trim().length();
					Selection.setSelection(mYaoqingEdit.getText(), vContects.length());
				}
				break;
			}
			case PHOTO_PICKED_WITH_DATA: {
				if (resultCode == RESULT_OK) {
					// A new attachment replaces any earlier one, because mPath and mPathType are
					// overwritten and the other kinds' thumbnails and delete buttons are hidden.
					Uri vUri = data.getData();
					mPath = Utils.getAbsoluteImagePath(vUri, this);
					// The image is decoded at 105 by 50 dp and overlaid with a frame drawable; the
					// two layers get the outer and inner insets.
					Bitmap bitmap = Utils.getBitmapFrom(mPath, Utils.dip2px(this, 105),
							Utils.dip2px(this, 50));
					Bitmap bitmap2 = ((BitmapDrawable) getResources()
							.getDrawable(R.drawable.image_icccccc)).getBitmap();
					Drawable[] array = { new BitmapDrawable(bitmap),
							new BitmapDrawable(bitmap2) };
					LayerDrawable la = new LayerDrawable(array);
					la.setLayerInset(0, out_left, out_right, out_left, out_right);
					la.setLayerInset(1, in_left, in_right, in_left, in_right);
					mPhotoRadioButton1.setImageDrawable(la);
					mPathType = 1;
					/* 子菜单 */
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
					mPhotoRadioButton2.setLayoutParams(lp);
					mVideoRadioButton2.setLayoutParams(lp);
					mAudioRadioButton2.setLayoutParams(lp);
					mPhotoRadioDele.setVisibility(View.VISIBLE);
					mVideoRadioDele.setVisibility(View.INVISIBLE);
					mAudioRadioDele.setVisibility(View.INVISIBLE);
				} else {
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
					mPhotoRadioButton2.setLayoutParams(lp);
					mVideoRadioButton2.setLayoutParams(lp);
					mAudioRadioButton2.setLayoutParams(lp);
				}
				break;
			}
			// The photo is used only on RESULT_OK, when mCameraPath is copied into mPath; a cancel
			// keeps the existing attachment.
			case RESULT_CAPTURE_IMAGE: {
				if (resultCode == RESULT_OK) {
					mPath = mCameraPath;
					Bitmap bitmap = Utils.getBitmapFrom(mPath, Utils.dip2px(this, 105),
							Utils.dip2px(this, 50));
					Bitmap bitmap2 = ((BitmapDrawable) getResources()
							.getDrawable(R.drawable.image_icccccc))
							.getBitmap();
					Drawable[] array = { new BitmapDrawable(bitmap), new BitmapDrawable(bitmap2) };
					LayerDrawable la = new LayerDrawable(array);
					la.setLayerInset(0, out_left, out_right, out_left, out_right);
					la.setLayerInset(1, in_left, in_right, in_left, in_right);
					mPhotoRadioButton1.setImageDrawable(la);
					mPathType = 1;
					/* 子菜单 */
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
					mPhotoRadioButton2.setLayoutParams(lp);
					mVideoRadioButton2.setLayoutParams(lp);
					mAudioRadioButton2.setLayoutParams(lp);
					mPhotoRadioDele.setVisibility(View.VISIBLE);
					mVideoRadioDele.setVisibility(View.INVISIBLE);
					mAudioRadioDele.setVisibility(View.INVISIBLE);
				} else {
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
					mPhotoRadioButton2.setLayoutParams(lp);
					mVideoRadioButton2.setLayoutParams(lp);
					mAudioRadioButton2.setLayoutParams(lp);
				}
				break;
			}
			case RESULT_CAPTURE_RECORDER_SOUND: {
				if (resultCode == RESULT_OK) {
					// An empty or missing "audio_path" changes nothing on screen, although mPath
					// has already been set to that value.
					mPath = data.getStringExtra("audio_path");
					if (mPath != null && !mPath.equals("")) {
						Bitmap bitmap = ((BitmapDrawable) getResources()
								.getDrawable(R.drawable.sch_audio_default))
								.getBitmap();
						Bitmap bitmap2 = ((BitmapDrawable) getResources()
								.getDrawable(R.drawable.sch_audio_play_n))
								.getBitmap();
						Drawable[] array = { new BitmapDrawable(bitmap),
								new BitmapDrawable(bitmap2) };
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
						mPhotoRadioButton2.setLayoutParams(lp);
						mVideoRadioButton2.setLayoutParams(lp);
						mAudioRadioButton2.setLayoutParams(lp);
						mPhotoRadioDele.setVisibility(View.INVISIBLE);
						mVideoRadioDele.setVisibility(View.INVISIBLE);
						mAudioRadioDele.setVisibility(View.VISIBLE);
					}
				} else {
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
					mPhotoRadioButton2.setLayoutParams(lp);
					mVideoRadioButton2.setLayoutParams(lp);
					mAudioRadioButton2.setLayoutParams(lp);
				}
				break;
			}
			case REQUEST_CODE_TAKE_VIDEO: {
				if (resultCode == RESULT_OK) {
					Uri uriVideo = data.getData();
					// The path is read from the DATA column of the returned row, and the thumbnail
					// comes from Utils.getVideoThumbnail for that path.
					Cursor cursor = getContentResolver().query(uriVideo, null, null, null, null);
					if (cursor.moveToNext()) {
						/** 视频文件路径 */
						mPath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.DATA));
						/** 获取第一帧图片的*/
						Bitmap bitmap = Utils.getVideoThumbnail(getContentResolver(), mPath);
						Bitmap bitmap2 = ((BitmapDrawable) getResources()
								.getDrawable(R.drawable.sch_video_play_n))
								.getBitmap();
						Drawable[] array = { new BitmapDrawable(bitmap),
								new BitmapDrawable(bitmap2) };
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
						mPhotoRadioButton2.setLayoutParams(lp);
						mVideoRadioButton2.setLayoutParams(lp);
						mAudioRadioButton2.setLayoutParams(lp);
						mPhotoRadioDele.setVisibility(View.INVISIBLE);
						mVideoRadioDele.setVisibility(View.VISIBLE);
						mAudioRadioDele.setVisibility(View.INVISIBLE);
					}
					if (cursor != null) {
						cursor.close();
					}
				} else {
					mPhotoRadioButton1.setLayoutParams(lp);
					mPhotoRadioButton.setLayoutParams(lp);
					mVideoRadioButton1.setLayoutParams(lp);
					mAudioRadioButton1.setLayoutParams(lp);
					mAudioRadioButton.setLayoutParams(lp);
					mVideoRadioButton.setLayoutParams(lp);
					mPhotoRadioButton2.setLayoutParams(lp);
					mVideoRadioButton2.setLayoutParams(lp);
					mAudioRadioButton2.setLayoutParams(lp);
				}
				break;
			}
			case RECODE_GET_TIME: {
				if (resultCode == RESULT_OK) {
					// The picker returns a new Calendar in "select_time", which becomes mCalendar
					// and, below, the calendar of the active mode only.
					mCalendar = (Calendar) data.getSerializableExtra("select_time");
					isLunar = data.getBooleanExtra("is_lunar", false);
					int vY = mCalendar.get(Calendar.YEAR);
					int vM = mCalendar.get(Calendar.MONTH) + 1;
					int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
					int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
					int vN = mCalendar.get(Calendar.MINUTE);
					// Lunar mode builds the label from the Lunar year, month and day; otherwise it
					// uses a padded Gregorian label such as "03月07日".
					if (isLunar) {
						Lunar vLunStr = new Lunar(mCalendar.getTime());
						vDate = Utils.getLunarYear(vLunStr.getLunarYear()) + vLunStr.getLunarMonthString() +
								"月" + vLunStr.getLunarDayString();
					} else {
						vDate = vY + "年"
								+ (vM < 10 ? "0" + vM : vM) + "月"
								+ (vD < 10 ? "0" + vD : vD) + "日";
					}
					// Suishouji mode takes only the date; event mode also reads lead time, repeat
					// period and the all-day flag, with 0 as the default for each when the extra
					// is missing.
					if (isSuiShouJi) {
						mSuiCal = mCalendar;
						mSuishoujiTime.setText(vDate);
					} else {
						mEvenCal = mCalendar;
						String time = (vH < 10 ? "0" + vH : vH) +
								":" + (vN < 10 ? "0" + vN : vN);
						mBeforeTime = data.getIntExtra("before_time", 0);
						mZhouqiValue = data.getIntExtra("zhouqi", 0);
						mAllDayValue = data.getIntExtra("all_day", 0);
						if (mAllDayValue == 0) {
							mAllDayTxt.setText(time);
						} else {
							mAllDayTxt.setText("全天");
						}
						// Only the listed lead times and repeat periods get a label; any other
						// value leaves the previous label on screen.
						switch (mBeforeTime) {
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
							case 1440:
								mTixingTxt.setText("提前1天提醒");
								break;
						}
						switch (mZhouqiValue) {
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
				}
				break;
			}
			// Closes the popup left open by the place choice; the place is updated only on
			// RESULT_OK.
			case (GET_ADDRESS):
				mPhotoRadioButton1.setLayoutParams(lp);
				mPhotoRadioButton.setLayoutParams(lp);
				mVideoRadioButton1.setLayoutParams(lp);
				mAudioRadioButton1.setLayoutParams(lp);
				mAudioRadioButton.setLayoutParams(lp);
				mVideoRadioButton.setLayoutParams(lp);
				mPhotoRadioButton2.setLayoutParams(lp);
				mVideoRadioButton2.setLayoutParams(lp);
				mAudioRadioButton2.setLayoutParams(lp);
				mSetAddAndYao.dismiss();
				if (resultCode == RESULT_OK) {
					mAddressValue = data.getStringExtra("address");
					mAddressLayout.setVisibility(View.VISIBLE);
					mAddressText.setText("地点:" + mAddressValue);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a first back press with a non-blank title, saves a draft with that title and
		// mCalendar's time before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			String title = mContentEdit.getText().toString().trim();
			if ("".equals(title)) {
				return super.onKeyDown(keyCode, event);
			}
			String vTime = df.format(mCalendar.getTime());
			EventEntity vEvent = new EventEntity();
			vEvent.Title = title;
			vEvent.CreateTime = vTime;
			bea.saveAgendaObject(vEvent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared format for creation, modification, remind and draft times.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * PhotoLoader callback: a key starting with "0" is an image path after that first character,
	 * and any other key is treated as a video path; both are scaled to 75 by 55 dp.
	 */
	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		if (pUrl.startsWith("0")) {
			return Utils.getBitmapFrom(pUrl.substring(1), Utils.dip2px(
					getApplicationContext(), 75), Utils.dip2px(
					getApplicationContext(), 55));
		} else {
			return BitmapUtils.extractThumbnail(Utils.getVideoThumbnail(getContentResolver(), pUrl), Utils.dip2px(
					getApplicationContext(), 75), Utils.dip2px(
					getApplicationContext(), 55));
		}


	}

	/**
	 * Styles the top bar and marks the Suishouji tab as selected; it reads mNode, so the caller
	 * must set mNode to pNode first, as onRefreshSkin does.
	 */
	private void setNodeBg(SimpleSkin.SkinNode pNode) {
		if (pNode != null) {
			mTopLayout.setBackgroundColor(pNode.topColor);
			mSuiShouJiBtn.setBackgroundResource(mNode.switchBottomBg);
			mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
			mEventBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
		}
	}

	/**
	 * Keeps the node so later tab clicks use the skin background instead of the default one.
	 */
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mNode = pNode ;
		setNodeBg(mNode);
	}
}
