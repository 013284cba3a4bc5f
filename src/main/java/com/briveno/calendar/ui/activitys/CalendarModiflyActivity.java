/*
 * Edits one stored calendar entry handed in through the intent extras: its text, date and time,
 * reminder lead, repeat period, place, invitees and one photo, audio or video attachment. The
 * entry is saved through AllAgendaOp. onCreate runs initView, initDate, setListener and
 * setViewData in that order, so views and mEvent exist before anything is filled in. Pickers and
 * child screens report back through onActivityResult, which updates shared fields such as mPath,
 * mPathType, mCalendar, mBeforeTime, mZhouqiValue, mAllDayValue and mContectList. finishCreate
 * copies those fields into the entry, stores it and may offer to text the invitees. Three
 * broadcast receivers registered in onCreate are unregistered in onDestroy.
 */
package com.briveno.calendar.UI.activitys;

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
import android.os.Handler;
import android.os.Message;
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
import com.briveno.calendar.UI.CustomControl.LinedEditText;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.service.SendMessageReceiver;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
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
 * PhotoLoader.IDownloadBitmap lets mPhotoLoader call back into download for bitmaps, and
 * SimpleSkinInterface delivers skin changes to onRefreshSkin. The class's own onClick is empty;
 * every click in the screen is routed through mListener instead.
 */
public class CalendarModiflyActivity extends BaseActivity implements View.OnClickListener ,PhotoLoader.IDownloadBitmap,SimpleSkinInterface{

	private LinearLayout mMediaRadioGroup;

	/**
	 * Tapping this starts the photo chooser. Its measured width and height are the size copied
	 * onto all six media views by mHandler, onActivityResult and the content editor's click
	 * handler.
	 */
	private ImageView mPhotoRadioButton;

	private ImageView mAudioRadioButton;

	private ImageView mVideoRadioButton;

	/**
	 * Shows the chosen photo's thumbnail only while mPathType is 1. The audio and video previews
	 * follow the same pattern for types 2 and 3, and at most one of the three is visible at a
	 * time.
	 */
	private ImageView mPhotoRadioButton1;

	private ImageView mAudioRadioButton1;

	private ImageView mVideoRadioButton1;

	/**
	 * Tapping this clears the attachment. mPath becomes empty and mPathType becomes 4, then this
	 * control and the photo preview are hidden. The audio and video delete controls behave the
	 * same way.
	 */
	private ImageView mPhotoRadioDele;

	private ImageView mAudioRadioDele;

	private ImageView mVideoRadioDele;

	/**
	 * Bound to zhouqi_btn. It opens the place and invitee popup, not a repeat chooser, and is
	 * hidden for suishouji entries.
	 */
	private Button mRemaindBtn;

	/**
	 * Holds the invitees as comma-terminated names, or numbers when a name is empty. The i-th
	 * piece matches mContectList.get(i), and mKeyListener relies on that order.
	 */
	private EditText mYaoqingEdit;

	/**
	 * Hidden in initView. setDeleShow reveals it after the first change, so a save is only
	 * possible once something has been edited.
	 */
	private Button mSureBtn;

	private Button mCanlseBtn;

	/**
	 * Visible when the screen opens. setDeleShow hides it as soon as any edit happens.
	 */
	private Button mDeleteCan;

	/**
	 * The entry being edited, read from the "event" extra. setViewData reads it without a null
	 * check, so the screen needs that extra to start.
	 */
	private EventEntity mEvent;

	private TextView mTopTxt;

	/**
	 * 拍照返回的路径
	 */
	private String mPath = "";

	/**
	 * 1、拍照 2、音频 3、视频 4、无
	 */
	private int mPathType;

	/**
	 * Request codes passed to startActivityForResult and matched case by case in onActivityResult
	 * to tell which child screen returned.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 0x1;

	private static final int REQUEST_CODE_TAKE_VIDEO = 0x2;

	private static final int RESULT_CAPTURE_RECORDER_SOUND = 0x3;

	private static final int RESULT_GET_CONTACT = 0x4;

	private static final int RECODE_GET_TIME = 722;

	private static final int RECODE_GET_ZHOUQI = 729;

	private static final int GET_ADDRESS = 1112;

	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	/**
	 * The agenda store, fetched once in initDate. It is used for the delete in mListener and the
	 * update in finishCreate.
	 */
	private AllAgendaOp mAop;

	/**
	 * Invitees in display order. It is filled from mEvent.Phone in setViewData, extended by the
	 * contact picker, and serialised back into mEvent.Phone by finishCreate.
	 */
	private List<MyContect> mContectList = new LinkedList<MyContect>();

	/**
	 * Number-to-name map rebuilt from mContectList on each save. When two entries share a number,
	 * the later name wins.
	 */
	private Map<String, String> mContectInfo = new HashMap<String, String>();

	/**
	 * Trimmed length of mYaoqingEdit after the last rewrite by code. A delete key pressed with the
	 * cursor at or before this length removes a whole contact instead of one character.
	 */
	private int mTextLength = 0;

	private Button mYaoqingBtn;

	/**
	 * Reminder lead in minutes. Only 0, 5, 10, 30, 60 and 1440 get a label in onActivityResult;
	 * other values leave the old label.
	 */
	private int mBeforeTime = 0;

	/**
	 * Repeat period. Only 0, 1, 7, 30 and 365 get a label; other values leave mChongfuTxt
	 * unchanged.
	 */
	private int mZhouqiValue = 0;

	/**
	 * 1 shows the time row as 全天; 0 shows the HH:mm time.
	 */
	private int mAllDayValue = 0;

	/**
	 * Set when the entry already has a lunar remind text, and replaced by the is_lunar flag each
	 * time the time chooser returns.
	 */
	private boolean isLunar = false;

	/**
	 * Date label built by the last time choice. It stays empty until RECODE_GET_TIME returns,
	 * which lets finishCreate keep the old LunarRemindTime.
	 */
	private String vDate = "";

	/**
	 * A new popup is created on every showPupoWindow call; this field keeps the latest one so the
	 * contact action can dismiss it.
	 */
	private PopupWindow mSetAddAndYao;

	/**
	 * Only one of these rows is visible, chosen by isSuiShouJi. Both open MyCalendarChoseActivity
	 * under RECODE_GET_TIME with different extras.
	 */
	private RelativeLayout mSetTimeAndMore, mSuiShouJisetLayout;

	private TextView mAllDayTxt, mTimeSelectBtn, mChongfuTxt, mTixingTxt;

	/**
	 * Tab-style pair whose highlight follows isSuiShouJi, set both in setViewData and in
	 * setNodeBg.
	 */
	private Button mSuiShouJiBtn, mEventBtn;

	/**
	 * Taken from mEvent.Suishouji == 1. finishCreate only ever writes 1 back, so saving never
	 * turns a suishouji entry into a normal event.
	 */
	private boolean isSuiShouJi = false;

	private TextView mSuishoujiTime;

	private LinearLayout mTopLayout;

	private LinearLayout mYaoqingLayout;

	private TextView mYaoqingTxt;

	private String mYaoqing;

	/**
	 * Place text, empty when there is none. finishCreate copies it into mEvent.Place unchanged.
	 */
	private String mAddressValue = "";

	private LinearLayout mAddressLayout;
	
	private TextView mAddressText;

	/**
	 * 联系人内容的改变事件
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		// 如果内容改变
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only a key-down of the delete key is handled, and only while contacts exist. The
			// cursor position picks the contact: for text "Ann,Bob," with the cursor at 5, the
			// prefix "Ann,B" splits into 2 pieces, so index 1 (Bob) is removed. With the cursor at
			// the end (8), "Ann,Bob," also splits into 2 pieces because the trailing empty piece
			// is dropped, so Bob is removed again.
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// 如果手机号码 有内容才进行处理
				if (mContectList.size() > 0) {
					// 获取当前要删除的光标位置
					int vIndex = mYaoqingEdit.getSelectionStart();

					// 获取到的光标index值如果小于之前的，则进行处理
					if (vIndex <= mTextLength) {
						// 获取真是的内容
						String vStrNumber = mYaoqingEdit.getText().toString()
								.substring(0, vIndex);
						// 将字符串以, 进行分割
						String[] vStrings = vStrNumber.split(",");
						mContectList.remove(vStrings.length - 1);
						String vContects = "";
						for (int i = 0; i < mContectList.size(); i++) {
							// Entries with an empty name show their number. Each entry ends with a
							// comma, which keeps the piece count in step with the split used
							// above.
							if ("".equals(mContectList.get(i).getName())
									|| mContectList.get(i).getName() == null) {
								vContects += mContectList.get(i).getNumber()
										.concat(",");
							} else {
								vContects += mContectList.get(i).getName()
										.concat(",");
							}
						}

						// The edit and the invitee label are rewritten together so both show the
						// same list. mTextLength and the cursor move to the new end so the next
						// delete again targets a whole contact.
						mYaoqingEdit.setText(vContects);
						mYaoqingTxt.setText("邀请人："+vContects);
						mTextLength = mYaoqingEdit.getText().toString().trim()
								.length();
						Selection.setSelection(mYaoqingEdit.getText(),
								vContects.length());
						// Consuming the key stops the EditText from also removing a single
						// character after the whole contact was removed.
						return true;
					}
				}

			}
			// Returning false leaves the keys not consumed above to the EditText's own key
			// handling.
			return false;
		}

	};

	/**
	 * The title editor. Tapping it counts as an edit and resizes the media views.
	 */
	private LinedEditText mContentEdit;

	private String mContentValue;

	/**
	 * The chosen date and time without the reminder lead. It starts from the "calendar" extra or
	 * the current time, setViewData resets it from RemindTime, and the time chooser replaces it.
	 */
	private Calendar mCalendar;

	/**
	 * Shared format for the CreateTime, ModifyTime and RemindTime strings that finishCreate
	 * writes.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Runs once, 500 ms after setViewData posts an empty message, so mPhotoRadioButton has been
	 * laid out and has a real size. All six media views then receive the same LayoutParams object,
	 * with that width and height, so they line up as equal cells.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int width = mPhotoRadioButton.getWidth();
			int heigth = mPhotoRadioButton.getHeight();
			lp = (LinearLayout.LayoutParams) mPhotoRadioButton1.getLayoutParams();
			lp.height = heigth;
			lp.width = width;
			System.out.println("chang:"+heigth+",kuan:"+width);
			mPhotoRadioButton1.setLayoutParams(lp);
			mPhotoRadioButton.setLayoutParams(lp);
			mVideoRadioButton1.setLayoutParams(lp);
			mAudioRadioButton1.setLayoutParams(lp);
			mAudioRadioButton.setLayoutParams(lp);
			mVideoRadioButton.setLayoutParams(lp);
		}
	};

	/**
	 * Insets read from integer resources in initDate. The out pair pads the picture layer and the
	 * in pair pads the overlay icon in every thumbnail LayerDrawable.
	 */
	private int out_left;

	private int out_right;

	private int in_left;

	private int in_right;
	
	/**
	 * Current skin, null until onRefreshSkin delivers one. setViewData uses the default
	 * checked-tab drawable while it is null.
	 */
	private SimpleSkin.SkinNode mNode;

	/**
	 * Written by mHandler, which shares this one params object among all six media views.
	 */
	LinearLayout.LayoutParams lp;

	/**
	 * Created with this activity as its bitmap source, so any load it runs goes through download.
	 */
	private PhotoLoader mPhotoLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The four setup calls must stay in this order. setListener needs the views from initView,
		// and setViewData needs mEvent, mCalendar and the insets from initDate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_new_modifly);
		initView();
		initDate();
		setListener();
		setViewData();
		
		// mSendMessage listens for the app's own sendMessage action. The other two receivers
		// report SMS sent and delivered results. Each registration is undone in onDestroy.
		mSendMessage = new SendMessageReceiver();
		mFilter = new IntentFilter();
		mFilter.addAction("com.briveno.calendar.sendMessage");
		registerReceiver(mSendMessage, mFilter);
		registerReceiver(sendMessage, new IntentFilter("SENT_SMS_ACTION"));
		registerReceiver(receiver, new IntentFilter("DELIVERED_SMS_ACTION"));
		
		// The fixed key "CalendarModiflyActivity" identifies this screen to SimpleSkin, so skin
		// changes reach onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx("CalendarModiflyActivity", this);
	}
	
	@Override
	protected void onDestroy() {
		// Each unregister matches one registerReceiver call made in onCreate.
		super.onDestroy();
		if (sendMessage != null) {
			unregisterReceiver(sendMessage);
		}
		
		if(mSendMessage != null){
			unregisterReceiver(mSendMessage);
		}
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Reads the entry and its calendar from the extras, and switches to lunar display when the
	 * entry has a lunar remind text. It also loads the four thumbnail insets used by every
	 * LayerDrawable built later in setViewData and onActivityResult.
	 */
	private void initDate() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mCalendar = (Calendar) bundle.getSerializable("calendar");
			mEvent = (EventEntity) bundle.getSerializable("event");
			if (mEvent.LunarRemindTime != null) {
				isLunar = true;
			}
			mAllDayValue = mEvent.AllDay;
		} else {
			mCalendar = Calendar.getInstance();
		}
		mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon);
		mAop = AllAgendaOp.getInstance(null);
		out_left = (int) getResources().getInteger(R.integer.out_left);
		out_right = (int) getResources().getInteger(R.integer.out_right);
		in_left = (int) getResources().getInteger(R.integer.in_left);
		in_right = (int) getResources().getInteger(R.integer.in_right);
	}

	
	
	/**
	 * Called after every kind of change. It swaps the delete button for the save button, and
	 * repeating it is harmless.
	 */
	private void setDeleShow() {
		mDeleteCan.setVisibility(View.GONE);
		mSureBtn.setVisibility(View.VISIBLE);
	}

	private void setViewData() {
		// Two newlines follow the title so the lined editor shows blank lines under it.
		// finishCreate trims them off before saving.
		mContentEdit.setText(mEvent.Title + "\n\n");
		// The shown date and time come from RemindTime, which finishCreate stores already moved
		// back by BeforTime minutes, so those minutes are added back here.
		Date vDate = DateUtil.parseDefaultDateTime(mEvent.RemindTime);
		mCalendar.setTime(vDate);
		mCalendar.add(Calendar.MINUTE, mEvent.BeforTime);

		// Month, day, hour and minute are padded to two digits. For example, month 3, day 5, 9:07
		// gives 03月05日 and 09:07; the same padding appears in the time-chooser result.
		int vY = mCalendar.get(Calendar.YEAR);
		int vM = mCalendar.get(Calendar.MONTH) + 1;
		int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
		int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
		int vN = mCalendar.get(Calendar.MINUTE);
		String vDateStr = vY + "年"
				+ (vM < 10 ? ("0" + vM) : vM) + "月"
				+ (vD < 10 ? ("0" + vD) : vD) + "日";
		String vTime = (vH < 10 ? ("0" + vH) : vH) + ":"
				+ (vN < 10 ? ("0" + vN) : vN);
		// For a lunar entry the stored lunar text replaces the Gregorian date label.
		if (isLunar) {
			mTimeSelectBtn.setText(mEvent.LunarRemindTime);
		} else {
			mTimeSelectBtn.setText(vDateStr);
		}

		if(mAllDayValue == 1){
			mAllDayTxt.setText("全天");
		}else{
			mAllDayTxt.setText(vTime);
		}
		
		// A suishouji entry shows only its own date row and hides the reminder button and the time
		// row. The active tab uses the skin background when a skin is present, otherwise the
		// default checked drawable.
		if(mEvent.Suishouji == 1){
			isSuiShouJi = true;
			mSuiShouJisetLayout.setVisibility(View.VISIBLE);
			if(!isLunar){
				mSuishoujiTime.setText(vDateStr);
			}else{
				mSuishoujiTime.setText(mEvent.LunarRemindTime);
			}

			mRemaindBtn.setVisibility(View.GONE);
			mSetTimeAndMore.setVisibility(View.GONE);
			if (mNode != null) {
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
		}else{
			isSuiShouJi = false;
			mSuiShouJisetLayout.setVisibility(View.GONE);
			mRemaindBtn.setVisibility(View.VISIBLE);
			mSetTimeAndMore.setVisibility(View.VISIBLE);
			if (mNode != null) {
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
		}

		// The repeat period is kept unless the time chooser returns a new one.
		mZhouqiValue = mEvent.Round;

		// The photo is decoded at 95x70 dp, and an overlay icon is stacked over it in a
		// LayerDrawable using the insets. Only this preview and its delete control are shown. A
		// PathType other than 1, 2 or 3 leaves mPathType at its default 0.
		if (mEvent.PathType == 1) {
			mPath = mEvent.Path;
			System.out.println("地址："+mPath);
			Bitmap bitmap =Utils.getBitmapFrom(mPath ,Utils.dip2px(this, 95), Utils.dip2px(this, 70));
			Bitmap pBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.image_icccccc)).getBitmap();
	        Drawable[] array = new Drawable[2];
	        array[0] = new BitmapDrawable(bitmap);
	        array[1] = new BitmapDrawable(pBitmap);
	        LayerDrawable la = new LayerDrawable(array);
	        la.setLayerInset(0, out_left, out_right, out_left, out_right);
	        la.setLayerInset(1, in_left,in_right, in_left, in_right);
	        mPhotoRadioButton1.setImageDrawable(la);
			mPathType = 1;
			mPhotoRadioButton1.setVisibility(View.VISIBLE);
			mVideoRadioButton1.setVisibility(View.INVISIBLE);
			mAudioRadioButton1.setVisibility(View.INVISIBLE);
			mPhotoRadioDele.setVisibility(View.VISIBLE);
		}

		// A video gets its thumbnail from Utils.getVideoThumbnail, with the play icon stacked over
		// it using the same two insets.
		if (mEvent.PathType == 3) {
			mPath = mEvent.Path;
			Bitmap bitmap = Utils.getVideoThumbnail(getContentResolver(),mPath);
			Bitmap pBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_video_play_n)).getBitmap();
	        Drawable[] array = new Drawable[2];
	        array[0] = new BitmapDrawable(bitmap);
	        array[1] = new BitmapDrawable(pBitmap);
	        LayerDrawable la = new LayerDrawable(array);
	        la.setLayerInset(0, out_left, out_right, out_left, out_right);
	        la.setLayerInset(1, in_left,in_right, in_left, in_right);
	        mVideoRadioButton1.setImageDrawable(la);
			mPhotoRadioButton1.setVisibility(View.INVISIBLE);
			mVideoRadioButton1.setVisibility(View.VISIBLE);
			mAudioRadioButton1.setVisibility(View.INVISIBLE);
			mVideoRadioDele.setVisibility(View.VISIBLE);
			mPathType = 3;
		}

		// Audio has no picture of its own, so a fixed default image sits under the play icon.
		if (mEvent.PathType == 2) {
			mPath = mEvent.Path;
			Bitmap bitmap = null;
				bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_audio_default)).getBitmap();
				Bitmap pBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_audio_play_n)).getBitmap();
		        Drawable[] array = new Drawable[2];
		        array[0] = new BitmapDrawable(bitmap);
		        array[1] = new BitmapDrawable(pBitmap);
		        LayerDrawable la = new LayerDrawable(array);
		        la.setLayerInset(0, out_left, out_right, out_left, out_right);
		        la.setLayerInset(1, in_left,in_right, in_left, in_right);
		        mAudioRadioButton1.setImageDrawable(la);
			mPhotoRadioButton1.setVisibility(View.INVISIBLE);
			mVideoRadioButton1.setVisibility(View.INVISIBLE);
			mAudioRadioButton1.setVisibility(View.VISIBLE);
			mAudioRadioDele.setVisibility(View.VISIBLE);

			mPathType = 2;
		}

		// The three choosers are always shown and rewired, whatever attachment exists.
		mPhotoRadioButton.setVisibility(View.VISIBLE);
		mVideoRadioButton.setVisibility(View.VISIBLE);
		mAudioRadioButton.setVisibility(View.VISIBLE);
		
		mPhotoRadioButton.setOnClickListener(mListener);
		mVideoRadioButton.setOnClickListener(mListener);
		mAudioRadioButton.setOnClickListener(mListener);

		// 发消息
		Message msg = new Message();
		// Delayed 500 ms so a layout pass has measured mPhotoRadioButton before mHandler copies
		// its size.
		mHandler.sendMessageDelayed(msg, 500);

		mBeforeTime = mEvent.BeforTime;
		// Phone holds comma-terminated number-name pairs. "111-Ann,222-Bob," yields contacts (111,
		// Ann) and (222, Bob), and the label shows "Ann,Bob,". The split limit of -1 keeps an
		// empty name for a piece like "222-".
		String mPhone = "";
		if(mEvent.Phone != null && !"".equals(mEvent.Phone)){
			String[] vP = mEvent.Phone.split(",");
			for (int i = 0; i < vP.length; i++) {
				String[] nums = vP[i].split("-", -1);
				MyContect vContect = new MyContect();
				vContect.setNumber(nums[0]);
				vContect.setName(nums[1]);
				mContectList.add(vContect);
				mPhone += nums[1]+",";
			}

			mYaoqingLayout.setVisibility(View.VISIBLE);
			mYaoqingTxt.setText("邀请人："+mPhone);
		}
		
		System.out.println("地点："+mEvent.Place);
		// A non-empty place fills mAddressValue and shows the place row, so saving without
		// touching it keeps the same place.
		if(mEvent.Place != null && !"".equals(mEvent.Place)){
			mAddressValue = mEvent.Place;
			mAddressLayout.setVisibility(View.VISIBLE);
			mAddressText.setText("地点："+mEvent.Place);
		}
	}

	/**
	 * Builds a new popup on each call, anchored below zhouqi_btn, with two actions. Picking a
	 * contact returns under RESULT_GET_CONTACT and dismisses the popup. Setting a place opens
	 * NewSetAddressActivity under GET_ADDRESS and leaves the popup open.
	 */
	private void showPupoWindow() {
		// 获取设置地点和邀请人的弹出布局
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.calendar_set_address_popu, null);
		// 获取设置地点这个按钮
		TextView vSetAdd = (TextView) v.findViewById(R.id.set_address);
		// 获取设置邀请短信这个按钮
		TextView vAddPerson = (TextView) v.findViewById(R.id.set_yaoqing);
		// 处理添加邀请人的点击事件
		vAddPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					// A missing contacts app raises ActivityNotFoundException, which is turned
					// into a toast.
					startActivityForResult(intent, RESULT_GET_CONTACT);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CalendarModiflyActivity.this, "没有联系人",
							Toast.LENGTH_LONG).show();
				}
				mSetAddAndYao.dismiss();
			}
		});
		// 处理添加地点的点击事件
		vSetAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 转向设置地点的界面
				Intent intent = new Intent(CalendarModiflyActivity.this,
						NewSetAddressActivity.class);
				startActivityForResult(intent, GET_ADDRESS);
			}
		});
		// 初始化这个窗口
		mSetAddAndYao = new PopupWindow(v, 250,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置点击窗口外边窗口消失
		mSetAddAndYao.setOutsideTouchable(true);
		// 设置一个空的背景，使返回键起作用
		mSetAddAndYao.setBackgroundDrawable(new BitmapDrawable());
		// 获取焦点
		mSetAddAndYao.setFocusable(true);
		// 限制窗口在屏幕范围内
		mSetAddAndYao.setClippingEnabled(true);
		// 在周期按钮下方弹出
		mSetAddAndYao.showAsDropDown(findViewById(R.id.zhouqi_btn));
	}

	/**
	 * Only finds views and sets their starting visibility: delete visible and save hidden, until
	 * setDeleShow swaps them.
	 */
	private void initView() {
		mContentEdit = (LinedEditText) findViewById(R.id.id_theme_edit);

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
		
		mTopTxt = (TextView) findViewById(R.id.text_top);
		mDeleteCan = (Button) __findViewById(R.id.id_delete_calendar);
		mDeleteCan.setVisibility(View.VISIBLE);
		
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
		mYaoqingLayout = (LinearLayout)__findViewById(R.id.yaoqing_layout);
		mYaoqingTxt = (TextView) __findViewById(R.id.yaoqingren_txt);

		mSureBtn.setVisibility(View.GONE);
		
		mAddressLayout = (LinearLayout)__findViewById(R.id.address_layout);
		mAddressText = (TextView) __findViewById(R.id.address_txt);
	}

	private IntentFilter mFilter;

	private SendMessageReceiver mSendMessage;

	/**
	 * Routes nearly every click to mListener, which dispatches on view id. The key listener on
	 * mYaoqingEdit handles whole-contact deletion.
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
		mDeleteCan.setOnClickListener(mListener);
		mPhotoRadioDele.setOnClickListener(mListener);
		mAudioRadioDele.setOnClickListener(mListener);
		mVideoRadioDele.setOnClickListener(mListener);
		mSetTimeAndMore.setOnClickListener(mListener);
		mSuiShouJisetLayout.setOnClickListener(mListener);
		
		mContentEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the content editor counts as an edit. It also reapplies the photo
				// button's measured size to all six media views, the same work mHandler does.
				setDeleShow();
				
				int width = mPhotoRadioButton.getWidth();
				int heigth = mPhotoRadioButton.getHeight();
				android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoRadioButton1.getLayoutParams();
				lp.height = heigth;
				lp.width = width;
				mPhotoRadioButton1.setLayoutParams(lp);
				mPhotoRadioButton.setLayoutParams(lp);
				mVideoRadioButton1.setLayoutParams(lp);
				mAudioRadioButton1.setLayoutParams(lp);
				mAudioRadioButton.setLayoutParams(lp);
				mVideoRadioButton.setLayoutParams(lp);
			}
		});
	}

	/**
	 * One shared listener that dispatches on the clicked view's id, so every id routed here needs
	 * a case below.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		// Read again on each click.
		String status = Environment.getExternalStorageState();

		@Override
		public void onClick(View v) {
			// Storage state is read again on each click and used by the three media choosers.
			status = Environment.getExternalStorageState();
			switch (v.getId()) {
			case R.id.id_submit_btn:
				finishCreate();
				break;
			case R.id.id_reset_btn:
				finish();
				break;
			// Asks for confirmation first. On yes, the entry is deleted through mAop with false as
			// the second argument, other screens are told to refresh, and the activity closes
			// without setting a result.
			case R.id.id_delete_calendar:
				if (mEvent != null) {
					AlertDialog.Builder vBuilder = new AlertDialog.Builder(
							CalendarModiflyActivity.this);
					vBuilder.setTitle("提示");
					vBuilder.setMessage("确定要删除日程吗？");
					vBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mAop.deleteAgenda(mEvent, false);
									dialog.dismiss();
									Utils.senUpdateUi2();
									finish();
								}
							});

					vBuilder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					vBuilder.create().show();
				}

				break;
			// Opens the time chooser with the current date, lunar flag, repeat, all-day value and
			// lead minutes. The answer returns under RECODE_GET_TIME.
			case R.id.calendar_event:
				Intent vIntent = new Intent(CalendarModiflyActivity.this,
						MyCalendarChoseActivity.class);
				Bundle vB = new Bundle();
				vB.putSerializable("calendar", mCalendar);
				vB.putBoolean("is_lunar_new", isLunar);
				vB.putInt("zhouqi_val", mZhouqiValue);
				vB.putInt("is_all_day", mAllDayValue);
				vB.putInt("before", mBeforeTime);
				vIntent.putExtras(vB);
				startActivityForResult(vIntent, RECODE_GET_TIME);
				break;
			// The suishouji variant sends only the calendar and flages = 1, under the same request
			// code. onActivityResult uses isSuiShouJi to decide which fields to update.
			case R.id.calendar_suishouji:
				Intent vIntent2 = new Intent(CalendarModiflyActivity.this,
						MyCalendarChoseActivity.class);
				Bundle vB2 = new Bundle();
				vB2.putSerializable("calendar", mCalendar);
				vB2.putInt("flages", 1);
				vIntent2.putExtras(vB2);
				startActivityForResult(vIntent2, RECODE_GET_TIME);
				break;
			case R.id.zhouqi_btn:
				// 弹出设置地点和邀请人的窗口
				showPupoWindow();
				break;
			case R.id.yaoqing_btn:
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, RESULT_GET_CONTACT);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(CalendarModiflyActivity.this, "没有联系人",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Each media chooser needs mounted external storage; otherwise it only shows a toast.
			case R.id.radio_photo_schedule:
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					doPickPhotoAction();
				} else {
					Toast.makeText(CalendarModiflyActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.radio_video_schedule:
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					videoMethod();
				} else {
					Toast.makeText(CalendarModiflyActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.radio_audio_schedule:
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					getAudio();
				} else {
					Toast.makeText(CalendarModiflyActivity.this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG).show();
				}
				break;
			// The three delete cases are alike. Each clears the path, sets type 4 for no
			// attachment, marks the entry edited, and hides its own preview and control.
			case R.id.radio_photo_schedule2:
				mPath = "";
				mPathType = 4;
				setDeleShow();
				mPhotoRadioDele.setVisibility(View.INVISIBLE);
				mPhotoRadioButton1.setVisibility(View.INVISIBLE);
				break;
			case R.id.radio_video_schedule2:
				mPath = "";
				mPathType = 4;
				setDeleShow();
				mVideoRadioDele.setVisibility(View.INVISIBLE);
				mVideoRadioButton1.setVisibility(View.INVISIBLE);
				break;
			case R.id.radio_audio_schedule2:
				mPath = "";
				mPathType = 4;
				setDeleShow();
				mAudioRadioDele.setVisibility(View.INVISIBLE);
				mAudioRadioButton1.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reports the SMS sent result through getResultCode. RESULT_OK shows success; any other code
	 * shows the failure toast.
	 */
	private BroadcastReceiver sendMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BrivenoLog.i("sch", "发送发送成功广播了。。。。。。。。。。");
			BrivenoLog.i("sch", getResultCode()+"");
			switch (getResultCode()) {
			case RESULT_OK:
				Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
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

	/**
	 * Any delivery broadcast shows the received toast; the intent itself is not inspected.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BrivenoLog.i("sch", "发送接收到广播了。。。。。。。。。。");
			Toast.makeText(context, "对方接收成功", Toast.LENGTH_LONG).show();
		}

	};

	/**
	 * 点确定保存修改的日程
	 */
	private void finishCreate() {
		// A title that is empty after trimming stops the save with a toast, and nothing is
		// written.
		mContentValue = mContentEdit.getText().toString().trim();
		if ("".equals(mContentValue)) {
			Toast.makeText(this, "请输入日程内容", Toast.LENGTH_LONG).show();
		} else {
			// Every edited field is copied back into mEvent before the store call, so the stored
			// entry matches the screen.
			mEvent.Title = mContentValue;
			mEvent.BeforTime = mBeforeTime;
			mEvent.Path = mPath;
			mEvent.PathType = mPathType;
			mEvent.Round = mZhouqiValue;
			mEvent.Place = mAddressValue;
			mEvent.AllDay = mAllDayValue;
			
			if(isSuiShouJi){
				mEvent.Suishouji = 1;
			}
			// CreateTime and ModifyTime both get the chosen event time, not the current clock.
			String vCtime = df.format(mCalendar.getTime());
			mEvent.CreateTime = vCtime;
			mEvent.ModifyTime = vCtime;
			System.out.println("创建时间："+df.format(mCalendar.getTime()));
			// RemindTime is the chosen time moved earlier by the lead. For example, 10:00 with
			// mBeforeTime 30 stores 09:30; setViewData reverses this step.
			Calendar vR = Calendar.getInstance();
			vR.setTime(mCalendar.getTime());
			vR.add(Calendar.MINUTE, -mBeforeTime);
			
			System.out.println("创建时间2："+df.format(mCalendar.getTime()));
			String vTime = df.format(vR.getTime());
			System.out.println("提醒时间："+vTime);
			
			if(isLunar && !"".equals(vDate)){
				// LunarRemindTime is only replaced when a lunar date was chosen. vDate holds the
				// text built in the time-chooser result.
				mEvent.LunarRemindTime = vDate;
			}
			mEvent.RemindTime = vTime;
			mEvent.IsSync = 1;
			
			// substring(4) drops the four-character 邀请人： prefix that every write to mYaoqingTxt
			// adds, leaving the comma-separated names.
			String vNumberStr = mYaoqingTxt.getText().toString().trim().substring(4);
			if(vNumberStr != null && !"".equals(vNumberStr)){
				// Any label piece that matches no contact name is added as a contact whose number
				// and name are both that text. isRet only reflects the final inner comparison, so
				// a match ends the search early.
				String[] vNum = vNumberStr.split(",");
				boolean isRet = false;
				for (int i = 0; i < vNum.length; i++) {
					for (int j = 0; j < mContectList.size(); j++) {
						if (vNum[i].equals(mContectList.get(j).getName())) {
							isRet = true;
							break;
						}else{
							isRet = false;
						}
					}
					if(!isRet){
						MyContect vMyContect = new MyContect();
						vMyContect.setName(vNum[i]);
						vMyContect.setNumber(vNum[i]);
						mContectList.add(vMyContect);
					}
				}
			}
			
			// Rebuilds Phone in the same comma-terminated number-name form that setViewData
			// parses. With no contacts, Phone becomes empty and the map is cleared.
			String vPhone = "";
			if(mContectList.size() > 0){
				mContectInfo.clear();
				for (int i = 0; i < mContectList.size(); i++) {
					mContectInfo.put(mContectList.get(i).getNumber(),mContectList.get(i).getName());
					vPhone += mContectList.get(i).getNumber()+"-"+mContectList.get(i).getName()+",";
				}
			}else{
				mContectInfo.clear();
			}

			mEvent.Phone = vPhone;
			
			// The store call comes before any dialog, so the edit is kept whichever answer the
			// user gives.
			mAop.modifyAgendaForOneDay(mEvent);
			// With invitees, the user is asked whether to text them. The wording says the time has
			// already passed when now is not before mCalendar.
			if(vNumberStr != null && !"".equals(vNumberStr)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				Date vDate = new Date();
				if (!vDate.before(mCalendar.getTime())) {
					builder.setMessage("日程发生时间已过，是否仍以短信发给联系人？");
				}else{
					builder.setMessage("是否以短信形式通知联系人？");
				}

				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The address list is every contact number joined by commas, with
								// the last comma cut by subSequence. An attachment of type 1, 2 or
								// 3 opens the platform MMS compose screen with the file as a
								// stream and a matching MIME type. Any other type sends plain text
								// through Utils.sendMessageResceiver.
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								String vNumbesStr = "";
								for (int j = 0; j < mContectList.size(); j++) {
									vNumbesStr += mContectList.get(j).getNumber()+",";
								}
								BrivenoLog.i("sch", "新建日程了。。。。。");
								String messageText = "您的好友分享日程：【彩历】下载：http://download.example/dianxin/Calendar_ZM001.apk";
								
								if(mPathType == 1){
									// 调用短信系统实现多媒体信息包括图片和文字发送送
									Intent vIntent = new Intent(android.content.Intent.ACTION_SEND);
									vIntent.setClassName("com.android.mms",
											"com.android.mms.ui.ComposeMessageActivity");
									vIntent.putExtra("subject", "日程分享");
									vIntent.putExtra("sms_body", messageText);
									vIntent.putExtra("address",vNumbesStr.subSequence(0,vNumbesStr.length()-1));
									vIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+ mEvent.Path));
									vIntent.setType("image/jpeg");
									try {
										startActivity(vIntent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(CalendarModiflyActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
									}
								}else if(mPathType == 2){
									// 调用短信系统实现多媒体信息包括音频和文字发送
									Intent vIntent = new Intent(android.content.Intent.ACTION_SEND);
									vIntent.setClassName("com.android.mms",
											"com.android.mms.ui.ComposeMessageActivity");
									vIntent.putExtra("subject", "日程分享");
									vIntent.putExtra("sms_body", messageText);
									vIntent.putExtra("address",vNumbesStr.subSequence(0,vNumbesStr.length()-1));
									vIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+ mEvent.Path));
									vIntent.setType("audio/amr");
									try {
										startActivity(vIntent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(CalendarModiflyActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
									}
								}else if(mPathType == 3){
									// 调用短信系统实现多媒体信息包括视频和文字发送
									Intent vIntent = new Intent(android.content.Intent.ACTION_SEND);
									vIntent.setClassName("com.android.mms",
											"com.android.mms.ui.ComposeMessageActivity");
									vIntent.putExtra("subject", "日程分享");
									vIntent.putExtra("sms_body", messageText);
									vIntent.putExtra("address",vNumbesStr.subSequence(0,vNumbesStr.length()-1));
									vIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+ mEvent.Path));
									vIntent.setType("video/3gp");
									try {
										startActivity(vIntent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(CalendarModiflyActivity.this, "分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
									}
								}else{
									Utils.sendMessageResceiver(vNumbesStr,mEvent);
								}
								// Success steps shared by every exit: a toast, the is_select
								// preference set to true, a UI refresh broadcast, RESULT_OK, and
								// finish.
								Toast.makeText(CalendarModiflyActivity.this, "编辑成功！", Toast.LENGTH_LONG).show();
								PreferencesWrapper pw = new PreferencesWrapper(CalendarModiflyActivity.this);
								pw.setBooleanValueAndCommit("is_select", true);
								Utils.senUpdateUi2();
								Intent vI = new Intent();
								setResult(RESULT_OK, vI);
								finish();
							}
						});

				// Declining skips the message but completes the same success steps.
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								Toast.makeText(CalendarModiflyActivity.this, "编辑成功！", Toast.LENGTH_LONG).show();
								PreferencesWrapper pw = new PreferencesWrapper(CalendarModiflyActivity.this);
								pw.setBooleanValueAndCommit("is_select", true);
								Utils.senUpdateUi2();
								Intent vI = new Intent();
								setResult(RESULT_OK, vI);
								finish();
							}
						});
				builder.create().show();
			}else{
				// Without invitees the save finishes at once, with no dialog.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				Toast.makeText(this, "编辑成功！", Toast.LENGTH_LONG).show();
				PreferencesWrapper pw = new PreferencesWrapper(this);
				pw.setBooleanValueAndCommit("is_select", true);
				Utils.senUpdateUi2();
				Intent vI = new Intent();
				setResult(RESULT_OK, vI);
				finish();
			}
			
		}
	}

	/**
	 * 选择拍照或从相册获取照片
	 */
	private void doPickPhotoAction() {
		Context dialogContext = null;
		CalendarModiflyActivity activity = CalendarModiflyActivity.this;
		String cancel = "返回";
		// The chooser dialog and its list use a light-themed context.
		ContextThemeWrapper cw = new ContextThemeWrapper(activity,
				android.R.style.Theme_Light);
		dialogContext = cw;
		// 拍照和相册两个选项
		String[] choices;
		choices = new String[2];
		choices[0] = activity.getString(R.string.take_photo);
		choices[1] = activity.getString(R.string.pick_photo);

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		// No item is pre-checked (-1). Choice 0 takes a picture and 1 opens the gallery. Storage
		// is checked again before the camera starts.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								cameraMethod();
							} else {
								Toast.makeText(
										activity,
										"没有内存卡，请检查内存卡是否正常！",
										Toast.LENGTH_LONG).show();
								// On failure the photo button's background is reset to its plain
								// image.
								mPhotoRadioButton.setBackgroundResource(R.drawable.new_image_btn);
							}
							break;
						case 1:
							doPickPhotoFromGallery();// 从相册中去获取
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
	 * 拍照
	 */
	private void cameraMethod() {
		// mPath is set before the camera starts, because onActivityResult decodes mPath for this
		// request without reading the returned intent. The camera writes the picture to that file
		// through EXTRA_OUTPUT.
		mPath = Utils.takePicPath(this);
		final Intent vIn = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		vIn.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
		vIn.putExtra("android.intent.extra.videoQuality", 1);
		this.startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
	}

	/**
	 * 录像
	 */
	private void videoMethod() {
		// The recorder returns a content Uri, which onActivityResult resolves to a file path
		// through its _data column.
		try {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(CalendarModiflyActivity.this, "未找到录像设备", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * 录音获取音频
	 */
	private void getAudio() {

		// onActivityResult reads the recording's file path from the audio_path extra of the
		// result.
		Intent vIn = new Intent(this, AudioActivity.class);
		this.startActivityForResult(vIn, RESULT_CAPTURE_RECORDER_SOUND);
	}

	protected void doPickPhotoFromGallery() {
		// Opens the gallery under PHOTO_PICKED_WITH_DATA. A missing gallery is caught and shown as
		// a toast.
		try {
			// 打开相册选择图片
			final Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(CalendarModiflyActivity.this, "未找到", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 构造选择图片的Intent
	 */
	public static Intent getPhotoPickIntent() {
		// A get-content intent limited to image MIME types, which differs from the ACTION_PICK
		// intent that doPickPhotoFromGallery sends.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on the request code, and each branch changes state only on RESULT_OK. The
		// photo button's current size is captured first and reapplied to the six media views in
		// most branches, including a cancelled camera.
		super.onActivityResult(requestCode, resultCode, data);

		int width = mPhotoRadioButton.getWidth();
		int heigth = mPhotoRadioButton.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoRadioButton1.getLayoutParams();
		lp.height = heigth;
		lp.width = width;
		
		switch (requestCode) {
		// The picked content Uri is turned into a file path. The preview is decoded at 95x70 dp,
		// as in setViewData, and only the photo preview and its delete control stay visible.
		case PHOTO_PICKED_WITH_DATA: {
			if (resultCode == RESULT_OK) {
				Uri vUri = data.getData();
				mPath = Utils.getAbsoluteImagePath(vUri, this);
				Utils.setImageViewListeners2(mPath, this, mPhotoRadioButton1);

				Bitmap bitmap = Utils.getBitmapFrom(mPath ,Utils.dip2px(this, 95), Utils.dip2px(this, 70));
				Bitmap pBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.image_icccccc)).getBitmap();
		        Drawable[] array = new Drawable[2];
		        array[0] = new BitmapDrawable(bitmap);
		        array[1] = new BitmapDrawable(pBitmap);
		        LayerDrawable la = new LayerDrawable(array);
		        la.setLayerInset(0, out_left, out_right, out_left, out_right);
		        la.setLayerInset(1, in_left,in_right, in_left, in_right);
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
				setDeleShow();
			}
			break;
		}
		// The camera already wrote to the mPath chosen in cameraMethod. Here that file is decoded
		// at 105x50 dp, a different size from the gallery branch.
		case RESULT_CAPTURE_IMAGE:// 当选择拍照时调用
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = Utils.getBitmapFrom(mPath ,Utils.dip2px(this, 105), Utils.dip2px(this, 50));
				Bitmap pBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.image_icccccc)).getBitmap();
		        Drawable[] array = new Drawable[2];
		        array[0] = new BitmapDrawable(bitmap);
		        array[1] = new BitmapDrawable(pBitmap);
		        LayerDrawable la = new LayerDrawable(array);
		        la.setLayerInset(0, out_left, out_right, out_left, out_right);
		        la.setLayerInset(1, in_left,in_right, in_left, in_right);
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
				setDeleShow();
			}else{
				mPhotoRadioButton1.setLayoutParams(lp);
				mPhotoRadioButton.setLayoutParams(lp);
				mVideoRadioButton1.setLayoutParams(lp);
				mAudioRadioButton1.setLayoutParams(lp);
				mAudioRadioButton.setLayoutParams(lp);
				mVideoRadioButton.setLayoutParams(lp);
			}
			break;
		case REQUEST_CODE_TAKE_VIDEO:// 当选择录像时调用
			if (resultCode == RESULT_OK) {
				// The returned Uri is queried and its first row gives the video's file path. An
				// empty cursor leaves every field unchanged.
				Uri uriVideo = data.getData();
				Cursor cursor = this.getContentResolver().query(uriVideo, null,
						null, null, null);
				if (cursor.moveToNext()) {
					/** _data：文件的绝对路径 ，_display_name：文件名 */
					mPath = cursor.getString(cursor.getColumnIndex("_data"));
					Bitmap bitmap  = Utils.getVideoThumbnail(getContentResolver(),mPath);
					Bitmap pBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_video_play_n)).getBitmap();
			        Drawable[] array = new Drawable[2];
			        array[0] = new BitmapDrawable(bitmap);
			        array[1] = new BitmapDrawable(pBitmap);
			        LayerDrawable la = new LayerDrawable(array);
			        la.setLayerInset(0, out_left, out_right, out_left, out_right);
			        la.setLayerInset(1, in_left,in_right, in_left, in_right);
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
					setDeleShow();
				}

				if (cursor != null) {
					cursor.close();
				}
			}
			break;
		case RESULT_CAPTURE_RECORDER_SOUND:// 当选择录音时调用
			if (resultCode == RESULT_OK) {
				// Audio uses the fixed default image under the play icon, and only the audio
				// preview and its delete control stay visible.
				mPath = data.getStringExtra("audio_path");

				Bitmap bitmap  = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_audio_default)).getBitmap();
				Bitmap pBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.sch_audio_play_n)).getBitmap();
		        Drawable[] array = new Drawable[2];
		        array[0] = new BitmapDrawable(bitmap);
		        array[1] = new BitmapDrawable(pBitmap);
		        LayerDrawable la = new LayerDrawable(array);
		        la.setLayerInset(0, out_left, out_right, out_left, out_right);
		        la.setLayerInset(1, in_left,in_right, in_left, in_right);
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
				
				setDeleShow();
			}
			break;
		case RESULT_GET_CONTACT:// 当选择联系人时调用
			if (resultCode == RESULT_OK && data != null) {

				Uri contactData = data.getData();
				Cursor c = this.getContentResolver().query(contactData, null,
						null, null, null);
				c.moveToFirst();
				// Utils.getContactPhone yields "number-name": index 0 is the number and index 1 is
				// the name. The cursor is closed before the string is split.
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

				// A contact already in the list with the same name and number is not added again
				// and a toast says so. The text below is still rebuilt.
				boolean isRet = false;
				for (int i = 0; i < mContectList.size(); i++) {
					if (vName.equals(mContectList.get(i).getName())
							&& vNumber.equals(mContectList.get(i).getNumber())) {
						isRet = true;
						break;
					}
				}

				if(!isRet){
					mContectList.add(vMyContect);
				}else{
					Toast.makeText(this, "该号码已经添加过了", Toast.LENGTH_LONG).show();
				}

				// Same rebuild as in mKeyListener: names, or numbers for blank names, each
				// followed by a comma. mTextLength is then reset so whole-contact deletion sees
				// the new text.
				String vContects = "";
				for (int i = 0; i < mContectList.size(); i++) {
					if ("".equals(mContectList.get(i).getName())
							|| mContectList.get(i).getName() == null) {
						vContects += mContectList.get(i).getNumber()
								.concat(",");
					} else {
						vContects += mContectList.get(i).getName().concat(",");
					}
				}

				mYaoqingLayout.setVisibility(View.VISIBLE);
				mYaoqingTxt.setText("邀请人："+vContects);
				
				mYaoqingEdit.setText(vContects);
				mTextLength = mYaoqingEdit.getText().toString().trim()
						.length();
				Selection.setSelection(mYaoqingEdit.getText(),
						vContects.length());
				setDeleShow();
				
				mPhotoRadioButton1.setLayoutParams(lp);
				mPhotoRadioButton.setLayoutParams(lp);
				mVideoRadioButton1.setLayoutParams(lp);
				mAudioRadioButton1.setLayoutParams(lp);
				mAudioRadioButton.setLayoutParams(lp);
				mVideoRadioButton.setLayoutParams(lp);
			}
			break;
		case RECODE_GET_TIME:
			if (resultCode == RESULT_OK) {
				// mCalendar is replaced by the chosen time. vDate becomes a lunar label built from
				// Lunar, or a Gregorian label padded as in setViewData.
				mCalendar = (Calendar) data.getSerializableExtra("select_time");
				isLunar = data.getBooleanExtra("is_lunar", false);
				int vY = mCalendar.get(Calendar.YEAR);
				int vM = mCalendar.get(Calendar.MONTH) + 1;
				int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
				int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
				int vN = mCalendar.get(Calendar.MINUTE);
				if(isLunar){
					Lunar vLunStr = new Lunar(mCalendar.getTime());
					vDate = Utils.getLunarYear(vLunStr.getLunarYear())+vLunStr.getLunarMonthString()+"月"+vLunStr.getLunarDayString();
				}else{
					vDate = vY + "年"
							+ (vM < 10 ? ("0" + vM) : vM) + "月"
							+ (vD < 10 ? ("0" + vD) : vD) + "日";
				}
				// For a normal event the lead, repeat and all-day values also come back and update
				// their labels. For suishouji only the date label changes, and those fields keep
				// their old values.
				if(!isSuiShouJi){
					String time = (vH < 10 ? ("0" + vH) : vH) + ":"
							+ (vN < 10 ? ("0" + vN) : vN);
					mBeforeTime = data.getIntExtra("before_time", 0);
					mZhouqiValue = data.getIntExtra("zhouqi", 0);
					mAllDayValue = data.getIntExtra("all_day", 0);
					if(mAllDayValue == 0){
						mAllDayTxt.setText(time);
					}else{
						mAllDayTxt.setText("全天");
					}
					
					// Leads other than the listed minutes keep the previous label text.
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

					default:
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
					default:
						break;
					}
					
					mTimeSelectBtn.setText(vDate);
				}else{
					mSuishoujiTime.setText(vDate);
				}
				setDeleShow();
			}
			break;
		case GET_ADDRESS:
			// The returned place replaces mAddressValue and is shown with the 地点: prefix.
			if (resultCode == RESULT_OK) {
				mAddressValue = data.getStringExtra("address");
				mAddressLayout.setVisibility(View.VISIBLE);
				mAddressText.setText("地点:"+mAddressValue);
				setDeleShow();
				mPhotoRadioButton1.setLayoutParams(lp);
				mPhotoRadioButton.setLayoutParams(lp);
				mVideoRadioButton1.setLayoutParams(lp);
				mAudioRadioButton1.setLayoutParams(lp);
				mAudioRadioButton.setLayoutParams(lp);
				mVideoRadioButton.setLayoutParams(lp);
			}
			break;
		case RECODE_GET_ZHOUQI: // 设置重复
			// Only the repeat value is taken from the extras; no label is updated here.
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				mZhouqiValue = bundle.getInt("check_values");
			}
			break;
		}
	}

	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		// Called by mPhotoLoader. A key starting with "0" is an image path after that first
		// character, decoded at 75x55 dp. Any other key is treated as a video path and turned into
		// a thumbnail.
		if(pUrl.startsWith("0")){
			return Utils.getBitmapFrom(pUrl.substring(1), Utils.dip2px(getApplicationContext(), 75), Utils.dip2px(getApplicationContext(), 55));
		}else{
			return Utils.getVideoThumbnail(getContentResolver(),pUrl);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * A null skin is ignored. Otherwise the top bar takes the skin color and the active tab,
	 * chosen by isSuiShouJi, gets the skin's switch background. It reads mNode, which
	 * onRefreshSkin sets to the same node just before calling.
	 */
	private void setNodeBg(SimpleSkin.SkinNode pNode){
		if (pNode == null) {
			return;
		}

		mTopLayout.setBackgroundColor(pNode.topColor);
		if (isSuiShouJi) {
			mSuiShouJiBtn.setBackgroundResource(mNode.switchBottomBg);
			mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
			mEventBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
		}else{
			mEventBtn.setBackgroundResource(mNode.switchBottomBg);
			mEventBtn.setTextColor(getResources().getColor(R.color.white));
			mSuiShouJiBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.main_gray));
		}
	}
	
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Stored first, because setViewData and setNodeBg read the skin from mNode.
		mNode = pNode;
		setNodeBg(mNode);
	}
}
