/*
 * Edits one existing calendar event and saves it back. onCreate runs initView, initDate,
 * setListener and setViewData in that order: views are looked up first, then the EventEntity and
 * Calendar are read from the Intent extras, and setViewData copies the event into the views and
 * into working fields such as mPath, mPathType, mBeforeTime, mZhouqiValue and mContectList.
 * Pickers started for a result (time, camera, video, audio, gallery, contacts, address) update
 * those fields in onActivityResult. finishCreate writes them back into mEvent, saves through
 * AllAgendaOp and can offer to text the invitees. Any edit calls setDeleShow, which swaps the
 * delete button for the submit button.
 */
package com.briveno.calendar.ui.activitys.stroke;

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
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.receiver.SendMessageReceiver;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.multimedia.AudioActivity;
import com.briveno.calendar.ui.activitys.settings.NewSetAddressActivity;
import com.briveno.calendar.ui.customControl.LinedEditText;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.MyContect;
import com.briveno.calendar.utils.PhotoLoader;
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
 * Clicks are routed through mListener rather than the empty onClick below. PhotoLoader calls back
 * into download() through IDownloadBitmap, and SimpleSkin pushes theme changes through
 * onRefreshSkin.
 */
public class CalendarModiflyActivity extends BaseActivity implements
        View.OnClickListener, PhotoLoader.IDownloadBitmap, SimpleSkinInterface {

    /**
     * Request codes for startActivityForResult, each matched by a case in onActivityResult. The
     * event picker and the suishouji picker both use RECODE_GET_TIME, and the result handler tells
     * them apart by isSuiShouJi.
     */
    private static final int GET_ADDRESS = 1112;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int RECODE_GET_TIME = 722;
    private static final int RECODE_GET_ZHOUQI = 729;
    /**
     * Obtained in initDate. It saves the edited event in finishCreate and deletes it from the
     * delete dialog.
     */
    private AllAgendaOp mAop;

    /**
     * Despite the RESULT_ prefix, these are request codes like the ones above, not result codes.
     */
    private static final int REQUEST_CODE_TAKE_VIDEO = 2;
    private static final int RESULT_CAPTURE_IMAGE = 1;
    private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;
    private static final int RESULT_GET_CONTACT = 4;

    /**
     * Registered in onCreate for the app's own sendMessage action and unregistered in onDestroy.
     */
    private SendMessageReceiver mSendMessage;

    private IntentFilter mFilter;

    private Button mSureBtn;

    private Button mCanlseBtn;

    private Button mYaoqingBtn;

    private Button mRemaindBtn;

    /**
     * Trimmed text of the content editor, captured when the user submits.
     */
    private String mContentValue;

    private String mYaoqing;

    /**
     * File path of the single attached medium. It is "" when the event has none or the user
     * removed it, and it is copied into mEvent.Path on submit.
     */
    private String mPath = "";
    /**
     * Target file handed to the camera. It becomes mPath only after the camera returns RESULT_OK.
     */
    private String mCameraPath = "";
    private LinedEditText mContentEdit;

    private LinearLayout mMediaRadioGroup;

    /**
     * The three picker buttons that start photo, audio or video capture.
     */
    private ImageView mPhotoRadioButton;

    private ImageView mAudioRadioButton;

    private ImageView mVideoRadioButton;

    /**
     * Thumbnail views for the attached medium. Only the one matching mPathType is made visible.
     */
    private ImageView mPhotoRadioButton1;

    private ImageView mAudioRadioButton1;

    private ImageView mVideoRadioButton1;

    /**
     * Remove buttons. Each one clears mPath and sets mPathType to 4.
     */
    private ImageView mPhotoRadioDele;

    private ImageView mAudioRadioDele;

    private ImageView mVideoRadioDele;

    /**
     * Holds the invitee names, comma separated, in the same order as mContectList. The delete-key
     * handler depends on that order.
     */
    private EditText mYaoqingEdit;
    /**
     * Invitees in display order. The i-th comma segment of mYaoqingEdit belongs to element i.
     */
    private List<MyContect> mContectList = new LinkedList<MyContect>();
    /**
     * Number to name, rebuilt from mContectList on every submit. Two contacts with the same number
     * leave one entry.
     */
    private Map<String, String> mContectInfo = new HashMap<String, String>();
    /**
     * Trimmed length of mYaoqingEdit after its last rebuild. The delete key removes a whole
     * contact only while the cursor is at or before this position.
     */
    private int mTextLength = 0;
    private InputMethodManager imm;

    private TextView mTopTxt;

    /**
     * Event time as shown to the user. It is not the reminder time: setViewData adds the lead
     * back, and finishCreate subtracts it again.
     */
    private Calendar mCalendar;

    private Button mDeleteCan;

    private EventEntity mEvent;

    /**
     * Reminder lead in minutes. setTixingAndChongfu labels only 0, 5, 10, 30, 60 and 1440.
     */
    private int mBeforeTime = 0;

    /**
     * Repeat period. setTixingAndChongfu labels only 0, 1, 7, 30 and 365.
     */
    private int mZhouqiValue = 0;

    private RelativeLayout mSetTimeAndMore;

    private TextView mAllDayTxt;

    private TextView mChongfuTxt;

    private TextView mTimeSelectBtn;

    /**
     * 1 shows the all-day label instead of a clock time. The value is saved into mEvent.AllDay.
     */
    private int mAllDayValue = 0;
    /**
     * True when the event already has a lunar reminder string, or when the time picker last
     * returned is_lunar.
     */
    private boolean isLunar = false;
    private TextView mTixingTxt;

    private Button mSuiShouJiBtn;

    private Button mEventBtn;

    /**
     * Date label built from the last time pick, in lunar or solar form. It stays "" until a pick
     * returns, and finishCreate stores it as the lunar time only when it is non-empty.
     */
    private String vDate = "";

    private RelativeLayout mSuiShouJisetLayout;

    private LinearLayout mTopLayout;

    private TextView mSuishoujiTime;

    /**
     * True for an event whose Suishouji flag is 1. It picks which time layout is shown and which
     * picker mode the result handler assumes.
     */
    private boolean isSuiShouJi = false;

    /**
     * 1 photo, 2 audio, 3 video, 4 removed. It stays 0 when the loaded event has no media type
     * from 1 to 3.
     */
    private int mPathType;

    private LinearLayout mYaoqingLayout;

    private TextView mYaoqingTxt;

    /**
     * Insets read from integer resources. The out_ pair frames layer 0 (the picture) and the in_
     * pair frames layer 1 (the overlay icon) in each LayerDrawable thumbnail.
     */
    private int out_left;

    private int out_right;

    private int in_left;

    private int in_right;

    /**
     * Popup offering the address and invitee actions. It is rebuilt on each showPupoWindow call.
     */
    private PopupWindow mSetAddAndYao;

    private LinearLayout mAddressLayout;

    private TextView mAddressText;

    /**
     * Set by mHandler and shared by all six image views after it runs.
     */
    LinearLayout.LayoutParams lp;

    /**
     * Created with this activity as its IDownloadBitmap, so its loads go through download().
     */
    private PhotoLoader mPhotoLoader;

    /**
     * Once anything is edited, the delete action gives way to submit. initView starts the screen
     * the other way round.
     */
    private void setDeleShow() {
        mDeleteCan.setVisibility(View.GONE);
        mSureBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Formats CreateTime, ModifyTime and RemindTime in finishCreate, for example "yyyy-MM-dd
     * HH:mm:ss" with two-digit fields.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * "" means no place. The value is written into mEvent.Place on submit either way.
     */
    private String mAddressValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setViewData needs both the views from initView and mEvent and
        // mCalendar from initDate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_new_modifly);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initView();
        initDate();
        setListener();
        setViewData();

        // All three receivers registered here are unregistered in onDestroy. Leaving one out would
        // leak the registration when the activity closes.
        mSendMessage = new SendMessageReceiver();
        mFilter = new IntentFilter();
        mFilter.addAction("com.briveno.calendar.sendMessage");
        registerReceiver(mSendMessage, mFilter);
        // sendMessage reports the send result and receiver reports delivery. These are the action
        // strings given to the SMS send path.
        registerReceiver(sendMessage, new IntentFilter("SENT_SMS_ACTION"));
        registerReceiver(receiver, new IntentFilter("DELIVERED_SMS_ACTION"));

        // Skin changes arrive through onRefreshSkin. Whether mNode is already set when setViewData
        // runs depends on when SimpleSkin calls back, so setViewData falls back to the default tab
        // drawable.
        SimpleSkin.getInstance().addListenerEx("CalendarModiflyActivity", this);
    }

    @Override
    protected void onDestroy() {

        // Each receiver is unregistered if its field is non-null. All three are assigned before
        // onCreate registers them.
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
        // Expects extras "calendar" (Calendar) and "event" (EventEntity). Without extras,
        // mCalendar is the current time.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mCalendar = (Calendar) bundle.getSerializable("calendar");
            mEvent = (EventEntity) bundle.getSerializable("event");
            LoggUtils.info("mEvent" + mEvent.toString());
            // The presence of a stored lunar string alone decides that the time is shown and saved
            // in lunar form.
            if (mEvent.LunarRemindTime != null)
                isLunar = true;
            mAllDayValue = mEvent.AllDay;
        } else {
            mCalendar = Calendar.getInstance();
        }

        mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon);
        mAop = AllAgendaOp.getInstance(null, this);

        // The ints cast from getInteger are used directly as pixel insets in setLayerInset.
        out_left = (int) getResources().getInteger(R.integer.out_left);
        out_right = (int) getResources().getInteger(R.integer.out_right);
        in_left = (int) getResources().getInteger(R.integer.in_left);
        in_right = (int) getResources().getInteger(R.integer.in_right);
    }

    private SimpleSkin.SkinNode mNode;

    private void setViewData() {

        String value = mEvent.Title;
        // This placeholder title is shown as an empty editor, so a media-only event does not start
        // with that text.
        if ("内容请查看多媒体".equals(value)) {
            value = "";
        }

        // The two trailing newlines are removed by the trim in finishCreate, so they never reach
        // the saved title.
        mContentEdit.setText(value + "\n\n");
        // The local vDate here is a Date and hides the String field of the same name inside this
        // method.
        Date vDate = DateUtil.parseDefaultDateTime(mEvent.RemindTime);
        mCalendar.setTime(vDate);
        // RemindTime is the event time minus the lead; the lead is added back to show the event time.
        mCalendar.add(Calendar.MINUTE, mEvent.BeforTime);
        // Calendar.MONTH is 0-based, so index 2 gives vM 3, padded to "03". Hour 9 and minute 5
        // produce "09:05".
        int vY = mCalendar.get(Calendar.YEAR);
        int vM = mCalendar.get(Calendar.MONTH) + 1;
        int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
        int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
        int vN = mCalendar.get(Calendar.MINUTE);
        String vDateStr = vY + "年" + (vM < 10 ? "0" + vM : vM) + "月"
                + (vD < 10 ? "0" + vD : vD) + "日";
        String vTime = (vH < 10 ? "0" + vH : vH) + ":"
                + (vN < 10 ? "0" + vN : vN);

        // The stored lunar string is shown as it is; it is not recomputed from mCalendar.
        if (isLunar) {
            mTimeSelectBtn.setText(mEvent.LunarRemindTime);
        } else {
            mTimeSelectBtn.setText(vDateStr);
        }

        if (mAllDayValue == 1)
            mAllDayTxt.setText("全天");
        else
            mAllDayTxt.setText(vTime);

        // A suishouji event gets the suishouji time row and hides the reminder button and the
        // event time row. Its tab is highlighted and the event tab hidden, so the type cannot be
        // switched here.
        if (mEvent.Suishouji == 1) {
            isSuiShouJi = true;

            mSuiShouJisetLayout.setVisibility(View.VISIBLE);
            if (!isLunar) {
                mSuishoujiTime.setText(vDateStr);
            } else {
                mSuishoujiTime.setText(mEvent.LunarRemindTime);
            }
            mRemaindBtn.setVisibility(View.GONE);
            mSetTimeAndMore.setVisibility(View.GONE);

            // Uses the skin's tab background when a skin node has arrived, otherwise the default
            // checked drawable. The text colours are the same in both branches.
            if (mNode != null) {
                mSuiShouJiBtn.setBackgroundResource(mNode.switchBottomBg);
                mSuiShouJiBtn.setTextColor(getResources().getColor(
                        R.color.white));
                mEventBtn.setBackgroundColor(
                        getResources().getColor(R.color.transparent));
                mEventBtn.setTextColor(getResources().getColor(
                        R.color.main_gray));
            } else {
                mSuiShouJiBtn
                        .setBackgroundResource(R.drawable.new_cal_tab_item_checked);
                mSuiShouJiBtn.setTextColor(getResources().getColor(
                        R.color.white));
                mEventBtn.setBackgroundColor(
                        getResources().getColor(R.color.transparent));
                mEventBtn.setTextColor(getResources().getColor(
                        R.color.main_gray));
            }

            mEventBtn.setVisibility(View.GONE);
        } else {
            isSuiShouJi = false;
            mSuiShouJisetLayout.setVisibility(View.GONE);
            mRemaindBtn.setVisibility(View.VISIBLE);
            mSetTimeAndMore.setVisibility(View.VISIBLE);

            // Mirror of the suishouji branch: the event tab is highlighted and the suishouji tab
            // is hidden.
            if (mNode != null) {
                mEventBtn.setBackgroundResource(mNode.switchBottomBg);
                mEventBtn.setTextColor(getResources().getColor(R.color.white));
                mSuiShouJiBtn.setBackgroundColor(
                        getResources().getColor(R.color.transparent));
                mSuiShouJiBtn.setTextColor(getResources().getColor(
                        R.color.main_gray));
            } else {
                mEventBtn
                        .setBackgroundResource(R.drawable.new_cal_tab_item_checked);
                mEventBtn.setTextColor(getResources().getColor(R.color.white));
                mSuiShouJiBtn.setBackgroundColor(
                        getResources().getColor(R.color.transparent));
                mSuiShouJiBtn.setTextColor(getResources().getColor(
                        R.color.main_gray));
            }

            mSuiShouJiBtn.setVisibility(View.GONE);
        }

        mZhouqiValue = mEvent.Round;

        // Photo: the image is decoded at about 95×70 dp, then a frame icon is layered on top using
        // the inset pairs read in initDate.
        if (mEvent.PathType == 1) {
            mPath = mEvent.Path;
            LoggUtils.info("地址==：" + mPath);
            Bitmap bitmap = Utils.getBitmapFrom(mPath,
                    Utils.dip2px(this, 95), Utils.dip2px(this, 70));

            Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.image_icccccc)).getBitmap();
            Drawable[] array = { new BitmapDrawable(bitmap),
                    new BitmapDrawable(bitmap2) };
            LayerDrawable la = new LayerDrawable(array);
            la.setLayerInset(0, out_left, out_right, out_left, out_right);
            la.setLayerInset(1, in_left, in_right, in_left, in_right);

            mPhotoRadioButton1.setImageDrawable(la);
            mPathType = 1;
            mPhotoRadioButton1.setVisibility(View.VISIBLE);
            mVideoRadioButton1.setVisibility(View.INVISIBLE);
            mAudioRadioButton1.setVisibility(View.INVISIBLE);

            mPhotoRadioDele.setVisibility(View.VISIBLE);
        }
        // Video: the thumbnail comes from Utils.getVideoThumbnail, with a play icon layered on
        // top.
        if (mEvent.PathType == 3) {
            mPath = mEvent.Path;
            Bitmap bitmap = Utils.getVideoThumbnail(getContentResolver(),
                    mPath);

            Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.sch_video_play_n)).getBitmap();
            Drawable[] array = { new BitmapDrawable(bitmap),
                    new BitmapDrawable(bitmap2) };
            LayerDrawable la = new LayerDrawable(array);
            la.setLayerInset(0, out_left, out_right, out_left, out_right);
            la.setLayerInset(1, in_left, in_right, in_left, in_right);

            mVideoRadioButton1.setImageDrawable(la);

            mPhotoRadioButton1.setVisibility(View.INVISIBLE);
            mVideoRadioButton1.setVisibility(View.VISIBLE);
            mAudioRadioButton1.setVisibility(View.INVISIBLE);

            mVideoRadioDele.setVisibility(View.VISIBLE);
            mPathType = 3;
        }
        // Audio has no picture of its own, so a fixed default image and a play icon form the two
        // layers.
        if (mEvent.PathType == 2) {
            mPath = mEvent.Path;

            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.sch_audio_default)).getBitmap();
            Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.sch_audio_play_n)).getBitmap();
            Drawable[] array = { new BitmapDrawable(bitmap),
                    new BitmapDrawable(bitmap2) };
            LayerDrawable la = new LayerDrawable(array);
            la.setLayerInset(0, out_left, out_right, out_left, out_right);
            la.setLayerInset(1, in_left, in_right, in_left, in_right);

            mAudioRadioButton1.setImageDrawable(la);

            mPhotoRadioButton1.setVisibility(View.INVISIBLE);
            mVideoRadioButton1.setVisibility(View.INVISIBLE);
            mAudioRadioButton1.setVisibility(View.VISIBLE);

            mAudioRadioDele.setVisibility(View.VISIBLE);
            mPathType = 2;
        }

        // The picker buttons stay visible whatever is attached. A new pick replaces mPath and
        // mPathType.
        mPhotoRadioButton.setVisibility(View.VISIBLE);
        mVideoRadioButton.setVisibility(View.VISIBLE);
        mAudioRadioButton.setVisibility(View.VISIBLE);

        mPhotoRadioButton.setOnClickListener(mListener);
        mVideoRadioButton.setOnClickListener(mListener);
        mAudioRadioButton.setOnClickListener(mListener);

        // Measured sizes are 0 before the first layout pass. The 500 ms delay lets mHandler read
        // the photo button's real size before copying it to the thumbnails.
        Message msg = new Message();
        mHandler.sendMessageDelayed(msg, 500);

        mBeforeTime = mEvent.BeforTime;
        setTixingAndChongfu();

        // Phone is stored as "number-name" entries joined by commas. For example "111-A,222-B"
        // yields two contacts, and the label reads "A,B,".
        String mPhone = "";
        if (mEvent.Phone != null && !"".equals(mEvent.Phone)) {
            String[] vP = mEvent.Phone.split(",");
            for (int i = 0; i < vP.length; i++) {
                String[] nums = vP[i].split("-");
                MyContect vContect = new MyContect();
                vContect.setNumber(nums[0]);
                vContect.setName(nums[1]);
                mContectList.add(vContect);
                mPhone += nums[1] + ",";
            }

            mYaoqingLayout.setVisibility(View.VISIBLE);
            // The label prefix is four characters. finishCreate strips it with substring(4) to
            // recover the names.
            mYaoqingTxt.setText("邀请人：" + mPhone);
        }

        LoggUtils.info("地点：" + mEvent.Place);
        // A null or empty Place leaves the address row hidden and mAddressValue at "".
        if (mEvent.Place != null && !"".equals(mEvent.Place)) {
            mAddressValue = mEvent.Place;
            mAddressLayout.setVisibility(View.VISIBLE);
            mAddressText.setText("地点：" + mEvent.Place);
        }
    }

    /**
     * <p>
     * 显示弹出窗口
     * </p>
     *
     */
    private void showPupoWindow() {

        // The popup is inflated without a parent, so its size comes from the PopupWindow
        // constructor below.
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.calendar_set_address_popu, null);

        TextView vSetAdd = (TextView) v.findViewById(R.id.set_address);
        TextView vAddPerson = (TextView) v.findViewById(R.id.set_yaoqing);

        // Picking an invitee closes the popup. The chosen contact returns under
        // RESULT_GET_CONTACT.
        vAddPerson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, RESULT_GET_CONTACT);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CalendarModiflyActivity.this, "没有联系人", Toast.LENGTH_LONG).show();
                }
                mSetAddAndYao.dismiss();
            }
        });

        // The address screen returns under GET_ADDRESS. This handler does not dismiss the popup.
        vSetAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarModiflyActivity.this,
                        NewSetAddressActivity.class);
                CalendarModiflyActivity.this.startActivityForResult(intent,
                        GET_ADDRESS);
            }
        });

        // Width of 250 pixels; height follows the content.
        mSetAddAndYao = new PopupWindow(v, 250,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 设置popuwindow外窄处可点击
        mSetAddAndYao.setOutsideTouchable(true);

        // On older platform versions, PopupWindow dismisses on outside touches and the back key
        // only when it has a background drawable.
        mSetAddAndYao.setBackgroundDrawable(new BitmapDrawable());
        mSetAddAndYao.setFocusable(true);
        mSetAddAndYao.setClippingEnabled(true);
        // Anchored below the reminder button (zhouqi_btn), which is the button that opens it.
        mSetAddAndYao.showAsDropDown(findViewById(R.id.zhouqi_btn));
    }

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
        // The screen opens in delete mode: delete is visible and submit is hidden further down,
        // until setDeleShow swaps them.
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

        mYaoqingLayout = (LinearLayout) __findViewById(R.id.yaoqing_layout);
        mYaoqingTxt = (TextView) __findViewById(R.id.yaoqingren_txt);

        // Hidden until the first edit calls setDeleShow.
        mSureBtn.setVisibility(View.GONE);

        mAddressLayout = (LinearLayout) __findViewById(R.id.address_layout);
        mAddressText = (TextView) __findViewById(R.id.address_txt);
    }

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

        // Tapping the text counts as an edit. It also copies the photo button's current size to
        // the thumbnail views, the same way mHandler does.
        mContentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDeleShow();
                int width = mPhotoRadioButton.getWidth();
                int heigth = mPhotoRadioButton.getHeight();
                // One LayoutParams object is given to all six views, so they share one instance
                // after this.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoRadioButton1
                        .getLayoutParams();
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

    private View.OnClickListener mListener = new View.OnClickListener() {
        // Storage state is read again on every click, so the media buttons compare against the
        // state at click time.
        String status = Environment.getExternalStorageState();

        @Override
        public void onClick(View v) {
            // Read again on every click, so the storage checks below use the state at click time.
            status = Environment.getExternalStorageState();
            switch (v.getId()) {

                case R.id.id_submit_btn:
                    // Validation, saving and closing all happen in finishCreate. An empty title
                    // leaves the activity open.
                    finishCreate();
                    break;

                case R.id.id_reset_btn:
                    // Hides the keyboard and closes without saving anything.
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                    break;

                case R.id.id_delete_calendar:

                    // Asks for confirmation first. Only the positive button deletes the event.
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
                                        // The false argument is passed through to AllAgendaOp as
                                        // it is.
                                        mAop.deleteAgenda(mEvent, false);
                                        // The reminder engine reloads its events, as after a save.
                                        new PreferencesWrapper(CalendarModiflyActivity.this).setBooleanValueAndCommit("is_select", true);
                                        dialog.dismiss();
                                        // Asks the rest of the app to refresh its views, as the
                                        // save paths also do before finishing.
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

                case R.id.calendar_event:
                    // Sends the full event state so the picker opens on the current values. The
                    // result returns under RECODE_GET_TIME with the time, lunar flag, lead, repeat
                    // and all-day values.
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

                case R.id.calendar_suishouji:
                    // The suishouji picker gets only the time and flages=1. Its result updates
                    // just the date label.
                    Intent vIntent2 = new Intent(CalendarModiflyActivity.this,
                            MyCalendarChoseActivity.class);
                    Bundle vB2 = new Bundle();
                    vB2.putSerializable("calendar", mCalendar);
                    vB2.putInt("flages", 1);
                    vIntent2.putExtras(vB2);
                    startActivityForResult(vIntent2, RECODE_GET_TIME);
                    break;

                case R.id.zhouqi_btn:
                    // This button opens the address and invitee popup; the reminder settings
                    // themselves come from the calendar_event row.
                    showPupoWindow();
                    break;

                case R.id.yaoqing_btn:
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, RESULT_GET_CONTACT);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(CalendarModiflyActivity.this, "没有联系人", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;

                case R.id.radio_photo_schedule:
                    // Each media picker runs only when external storage reports MEDIA_MOUNTED,
                    // because the captures are written there.
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        doPickPhotoAction();
                    } else {
                        Toast.makeText(CalendarModiflyActivity.this, "没有内存卡，请插入内存卡后重试！",
                                Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.radio_video_schedule:
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        videoMethod();

                    } else {
                        Toast.makeText(CalendarModiflyActivity.this, "没有内存卡，请插入内存卡后重试！",
                                Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.radio_audio_schedule:
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        getAudio();

                    } else {
                        Toast.makeText(CalendarModiflyActivity.this, "没有内存卡，请插入内存卡后重试！",
                                Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.radio_photo_schedule2:
                    // Removing media clears the path and sets type 4. finishCreate then writes
                    // both into mEvent, replacing the stored attachment.
                    mPath = "";
                    mPathType = 4;
                    mPhotoRadioDele.setVisibility(View.INVISIBLE);
                    mPhotoRadioButton1.setVisibility(View.INVISIBLE);

                    setDeleShow();
                    break;

                case R.id.radio_video_schedule2:
                    mPath = "";
                    mPathType = 4;
                    mVideoRadioDele.setVisibility(View.INVISIBLE);

                    mVideoRadioButton1.setVisibility(View.INVISIBLE);
                    setDeleShow();
                    break;

                case R.id.radio_audio_schedule2:
                    mPath = "";
                    mPathType = 4;
                    mAudioRadioDele.setVisibility(View.INVISIBLE);

                    mAudioRadioButton1.setVisibility(View.INVISIBLE);
                    setDeleShow();
                    break;
                default:
                    break;

            }

        }
    };

    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The delete key on ACTION_DOWN, as the inline comment marks. With no invitees, or
            // with the cursor past the names, the key is left to the normal editor handling.
            if (keyCode == 67 && event.getAction() == KeyEvent.ACTION_DOWN) {// 删除
                if (mContectList.size() > 0) {
                    int vIndex = mYaoqingEdit.getSelectionStart();
                    if (vIndex <= mTextLength) {
                        // Counts the comma segments before the cursor to find which contact to
                        // drop. With "A,B," and the cursor at 3, the text "A,B" splits into two
                        // parts and index 1 (B) is removed. At 2, "A," splits into one part,
                        // because String.split drops trailing empty strings, and index 0 is
                        // removed.
                        String[] vStrings = mYaoqingEdit.getText().toString()
                                .substring(0, vIndex).split(",");
                        mContectList.remove(vStrings.length - 1);
                        String vContects = "";
                        for (int i = 0; i < mContectList.size(); i++) {
                            // A contact with an empty name is shown by its number, so every
                            // element has a segment.
                            if ("".equals(mContectList.get(i).getName())
                                    || mContectList.get(i).getName() == null) {
                                vContects += mContectList.get(i).getNumber()
                                        .concat(",");
                            } else {
                                vContects += mContectList.get(i).getName()
                                        .concat(",");
                            }

                        }
                        mYaoqingTxt.setText("邀请人：" + vContects);
                        mYaoqingEdit.setText(vContects);
                        mTextLength = mYaoqingEdit.getText().toString().trim()
                                .length();
                        // Moves the cursor to the end of the rebuilt text. Returning true stops
                        // the editor from also deleting a single character.
                        Selection.setSelection(mYaoqingEdit.getText(),
                                vContects.length());
                        return true;
                    }
                }
            }
            return false;
        }
    };

    private void finishCreate() {
        mContentValue = mContentEdit.getText().toString().trim();
        // Only the trimmed text is checked. An all-whitespace title shows the toast and saves
        // nothing.
        if ("".equals(mContentValue)) {
            Toast.makeText(this, "请输入日程内容", Toast.LENGTH_LONG).show();
        } else {
            mEvent.Title = mContentValue;
            mEvent.BeforTime = mBeforeTime;
            mEvent.Path = mPath;
            mEvent.PathType = mPathType;
            mEvent.Round = mZhouqiValue;
            mEvent.Place = mAddressValue;
            mEvent.AllDay = mAllDayValue;
            // Only sets the flag to 1; a stored 1 is never reset here.
            if (isSuiShouJi) {
                mEvent.Suishouji = 1;
            }

            // CreateTime and ModifyTime both take the event time from mCalendar, not the current
            // clock.
            String vCtime = df.format(mCalendar.getTime());
            mEvent.CreateTime = vCtime;
            mEvent.ModifyTime = vCtime;

            System.out.println("创建时间：" + df.format(mCalendar.getTime()));
            // A copy is shifted so mCalendar keeps the event time. For example, an event at 10:00
            // with a 30-minute lead gets RemindTime 09:30, which is the inverse of the addition in
            // setViewData.
            Calendar vR = Calendar.getInstance();
            vR.setTime(mCalendar.getTime());
            vR.add(Calendar.MINUTE, -mBeforeTime);
            System.out.println("创建时间2：" + df.format(mCalendar.getTime()));
            String vTime = df.format(vR.getTime());
            System.out.println("提醒时间：" + vTime);

            // The lunar string is replaced only when a time pick in this session produced one.
            // Otherwise the loaded LunarRemindTime is kept.
            if (isLunar && !"".equals(vDate)) {
                mEvent.LunarRemindTime = vDate;
            }
            mEvent.RemindTime = vTime;

            mEvent.IsSync = 1;

            // Drops the four-character prefix "邀请人：". A label of "邀请人：A,B," gives "A,B,", and a
            // label still at "" would leave nothing to strip.
            String vNumberStr = mYaoqingTxt.getText().toString().trim()
                    .substring(4);

            if (vNumberStr != null && !"".equals(vNumberStr)) {
                String[] vNum = vNumberStr.split(",");
                boolean isRet = false;
                // A label segment that equals no contact's name, such as a number shown for a
                // contact without a name, is added as a contact whose name and number are both
                // that segment.
                for (int i = 0; i < vNum.length; i++) {
                    for (int j = 0; j < mContectList.size(); j++) {
                        if (vNum[i].equals(mContectList.get(j).getName())) {
                            isRet = true;
                            break;
                        } else
                            isRet = false;
                    }
                    if (!isRet) {
                        MyContect vMyContect = new MyContect();
                        vMyContect.setName(vNum[i]);
                        vMyContect.setNumber(vNum[i]);
                        mContectList.add(vMyContect);
                    }
                }

            }

            // Serialises the invitees back into the "number-name," form that setViewData parses.
            // For example, two contacts give "111-A,222-B,".
            String vPhone = "";
            if (mContectList.size() > 0) {
                mContectInfo.clear();
                for (int i = 0; i < mContectList.size(); i++) {
                    mContectInfo.put(mContectList.get(i).getNumber(),
                            mContectList.get(i).getName());
                    vPhone += mContectList.get(i).getNumber() + "-"
                            + mContectList.get(i).getName() + ",";
                }
            } else {
                mContectInfo.clear();
            }
            mEvent.Phone = vPhone;

            // The event is saved before any SMS question, so choosing either answer leaves the
            // edit stored.
            mAop.modifyAgendaForOneDay(mEvent);
            if (vNumberStr != null && !"".equals(vNumberStr)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                Date vDate = new Date();
                // "Not before" means the current time is at or after the event time. That case
                // gets the wording that the event time has already passed.
                if (!vDate.before(mCalendar.getTime())) {
                    builder.setMessage("日程发生时间已过，是否仍以短信发给联系人？");
                } else {
                    builder.setMessage("是否以短信形式通知联系人？");
                }
                builder.setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                String vNumbesStr = "";
                                // Joins the numbers with a trailing comma, which the MMS branches
                                // cut off with subSequence(0, length - 1).
                                for (int j = 0; j < mContectList.size(); j++) {
                                    vNumbesStr += mContectList.get(j)
                                            .getNumber() + ",";
                                }
                                String messageText = "您的好友分享日程：【彩历】下载：http://downloads.example/app/calendar.apk";
                                // Types 1, 2 and 3 open the platform MMS composer with the saved
                                // file attached and a MIME type matching the medium. Any other
                                // type, including 4 after removal, goes through
                                // Utils.sendMessageResceiver with the comma-ended number list.
                                if (mPathType == 1) {
                                    Intent vIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    vIntent.setClassName("com.android.mms",
                                            "com.android.mms.ui.ComposeMessageActivity");
                                    vIntent.putExtra("subject", "日程分享");
                                    vIntent.putExtra("sms_body", messageText);
                                    vIntent.putExtra(
                                            "address",
                                            vNumbesStr.subSequence(0,
                                                    vNumbesStr.length() - 1));
                                    vIntent.putExtra(
                                            Intent.EXTRA_STREAM,
                                            Uri.parse("file://" + mEvent.Path));
                                    vIntent.setType("image/jpeg");
                                    try {
                                        startActivity(vIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(
                                                CalendarModiflyActivity.this,
                                                "分享失败，请稍后再试。", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                } else if (mPathType == 2) {
                                    Intent vIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    vIntent.setClassName("com.android.mms",
                                            "com.android.mms.ui.ComposeMessageActivity");
                                    vIntent.putExtra("subject", "日程分享");
                                    vIntent.putExtra("sms_body", messageText);
                                    vIntent.putExtra(
                                            "address",
                                            vNumbesStr.subSequence(0,
                                                    vNumbesStr.length() - 1));
                                    vIntent.putExtra(
                                            Intent.EXTRA_STREAM,
                                            Uri.parse("file://" + mEvent.Path));
                                    vIntent.setType("audio/amr");
                                    try {
                                        startActivity(vIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(
                                                CalendarModiflyActivity.this,
                                                "分享失败，请稍后再试。", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else if (mPathType == 3) {

                                    Intent vIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    vIntent.setClassName("com.android.mms",
                                            "com.android.mms.ui.ComposeMessageActivity");
                                    vIntent.putExtra("subject", "日程分享");
                                    vIntent.putExtra("sms_body", messageText);
                                    vIntent.putExtra(
                                            "address",
                                            vNumbesStr.subSequence(0,
                                                    vNumbesStr.length() - 1));
                                    vIntent.putExtra(
                                            Intent.EXTRA_STREAM,
                                            Uri.parse("file://" + mEvent.Path));
                                    vIntent.setType("video/3gp");

                                    try {
                                        startActivity(vIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(
                                                CalendarModiflyActivity.this,
                                                "分享失败，请稍后再试。", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {

                                    Utils.sendMessageResceiver(vNumbesStr,
                                            mEvent);
                                }

                                // The same closing steps as the other exits: toast, set is_select,
                                // broadcast the UI update, set RESULT_OK and finish.
                                Toast.makeText(CalendarModiflyActivity.this,
                                        "编辑成功！", Toast.LENGTH_LONG).show();
                                PreferencesWrapper pw = new PreferencesWrapper(
                                        CalendarModiflyActivity.this);
                                pw.setBooleanValueAndCommit("is_select", true);
                                Utils.senUpdateUi2();
                                Intent vI = new Intent();
                                setResult(RESULT_OK, vI);
                                finish();
                            }
                        });
                builder.setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            // Declining to text still counts as a successful edit, since the save
                            // already happened.
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                Toast.makeText(CalendarModiflyActivity.this,
                                        "编辑成功！", Toast.LENGTH_LONG).show();
                                PreferencesWrapper pw = new PreferencesWrapper(
                                        CalendarModiflyActivity.this);
                                pw.setBooleanValueAndCommit("is_select", true);
                                Utils.senUpdateUi2();
                                Intent vI = new Intent();
                                setResult(RESULT_OK, vI);
                                finish();
                            }
                        });
                builder.create().show();
            } else {
                // With no invitees there is no dialog. The keyboard is hidden here before
                // finishing, as in the cancel path.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                Toast.makeText(this, "编辑成功！", Toast.LENGTH_LONG).show();
                PreferencesWrapper pw = new PreferencesWrapper(this);
                pw.setBooleanValueAndCommit("is_select", true);
                Utils.senUpdateUi2();
                Intent vI = new Intent();
                setResult(RESULT_OK, vI);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        }

    }

    private void doPickPhotoAction() {
        // The light theme wrapper styles both the chooser dialog and its list rows.
        Context dialogContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Light);
        String cancel = "返回";
        String[] choices;
        choices = new String[2];
        choices[0] = getString(R.string.take_photo);
        choices[1] = getString(R.string.pick_photo);

        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                dialogContext);
        builder.setTitle("请选择");

        final CalendarModiflyActivity activity = this;
        // -1 means no row starts checked. Picking a row dismisses the dialog before acting on it.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        switch (which) {
                            case 0: {
                                // Storage is checked again here because it can change while the
                                // dialog is open. On failure the photo button's background is
                                // reset.
                                if (Environment.getExternalStorageState()
                                        .equals(Environment.MEDIA_MOUNTED)) {
                                    cameraMethod();
                                    return;
                                } else {
                                    Toast.makeText(activity,
                                            "没有内存卡，请检查内存卡是否正常！", Toast.LENGTH_LONG)
                                            .show();
                                    mPhotoRadioButton
                                            .setBackgroundResource(R.drawable.new_image_btn);
                                }
                                break;
                            }
                            case 1: {
                                doPickPhotoFromGallery();
                                break;
                            }
                        }

                    }
                });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * mCameraPath is set before the camera starts, because the RESULT_CAPTURE_IMAGE handler loads
     * the picture from this same path. It becomes mPath only when capture succeeds, so a cancel
     * keeps the current media.
     */
    private void cameraMethod() {
        mCameraPath = Utils.takePicPath(this);
        Intent vIn = new Intent("android.media.action.IMAGE_CAPTURE");
        // With EXTRA_OUTPUT the camera writes the full image to this file, which is why the result
        // handler reads mCameraPath rather than the returned Intent.
        vIn.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
        vIn.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 设置最高画质
        startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
    }

    private void videoMethod() {
        try {
            // The captured video's content Uri comes back in the result data, and the
            // REQUEST_CODE_TAKE_VIDEO case resolves it to a file path.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到录像设备", Toast.LENGTH_LONG).show();
        }
    }

    private void getAudio() {
        // AudioActivity returns the recording's path in the "audio_path" extra.
        Intent vIn = new Intent(this, AudioActivity.class);
        startActivityForResult(vIn, RESULT_CAPTURE_RECORDER_SOUND);
    }

    protected void doPickPhotoFromGallery() {
        try {
            // The chosen image's content Uri is resolved to a file path in the
            // PHOTO_PICKED_WITH_DATA case.
            final Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到", Toast.LENGTH_LONG).show();
        }
    }

    public static Intent getPhotoPickIntent() {
        // An alternative picker Intent that accepts any image MIME type through
        // ACTION_GET_CONTENT.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs once, 500 ms after setViewData, when the photo button has a measured size. The
            // thumbnails and picker buttons all take that size.
            int width = mPhotoRadioButton.getWidth();
            int heigth = mPhotoRadioButton.getHeight();
            lp = (LinearLayout.LayoutParams) mPhotoRadioButton1.getLayoutParams();
            lp.height = heigth;
            lp.width = width;

            LoggUtils.info("heigth:" + heigth + ",width:" + width);
            mPhotoRadioButton1.setLayoutParams(lp);
            mPhotoRadioButton.setLayoutParams(lp);
            mVideoRadioButton1.setLayoutParams(lp);
            mAudioRadioButton1.setLayoutParams(lp);
            mAudioRadioButton.setLayoutParams(lp);
            mVideoRadioButton.setLayoutParams(lp);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo button's current size is read once here. Each branch that touches the image
        // views reapplies it, so the six views stay the same size after returning from another
        // screen.
        int width = mPhotoRadioButton.getWidth();
        int heigth = mPhotoRadioButton.getHeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPhotoRadioButton1
                .getLayoutParams();
        lp.height = heigth;
        lp.width = width;

        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Only a successful capture replaces mPath. A cancel leaves the previous media
                    // and falls to the else branch, which only reapplies the sizes.
                    mPath = mCameraPath;
                    // The camera wrote to mCameraPath, set in cameraMethod. The thumbnail is decoded
                    // at about 105×50 dp.
                    Bitmap bitmap = Utils.getBitmapFrom(mPath,
                            Utils.dip2px(this, 105), Utils.dip2px(this, 50));

                    Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.image_icccccc)).getBitmap();
                    Drawable[] array = { new BitmapDrawable(bitmap),
                            new BitmapDrawable(bitmap2) };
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

                    // Only the remove button for the photo is shown. The other two are hidden
                    // because the photo replaces any earlier medium.
                    mPhotoRadioDele.setVisibility(View.VISIBLE);
                    mVideoRadioDele.setVisibility(View.INVISIBLE);
                    mAudioRadioDele.setVisibility(View.INVISIBLE);
                    setDeleShow();
                } else {
                    mPhotoRadioButton1.setLayoutParams(lp);
                    mPhotoRadioButton.setLayoutParams(lp);
                    mVideoRadioButton1.setLayoutParams(lp);
                    mAudioRadioButton1.setLayoutParams(lp);
                    mAudioRadioButton.setLayoutParams(lp);
                    mVideoRadioButton.setLayoutParams(lp);
                }
                break;

            case REQUEST_CODE_TAKE_VIDEO:
                if (resultCode == RESULT_OK) {
                    // The content Uri is queried for its DATA column to get a file path that
                    // Utils.getVideoThumbnail and the MMS attachment can use.
                    Uri uriVideo = data.getData();
                    Cursor cursor = this.getContentResolver().query(uriVideo,
                            null, null, null, null);
                    // Only the first row is read. If the cursor is empty, the attachment state
                    // does not change.
                    if (cursor.moveToNext()) {
                        /** 视频文件路径 */
                        mPath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Video.Media.DATA));
                        Bitmap bitmap = Utils.getVideoThumbnail(
                                getContentResolver(), mPath);

                        Bitmap bitmap2 = ((BitmapDrawable) getResources()
                                .getDrawable(R.drawable.sch_video_play_n))
                                .getBitmap();
                        Drawable[] array = { new BitmapDrawable(bitmap),
                                new BitmapDrawable(bitmap2) };
                        LayerDrawable la = new LayerDrawable(array);
                        la.setLayerInset(0, out_left, out_right, out_left,
                                out_right);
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
                        setDeleShow();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;

            case RESULT_CAPTURE_RECORDER_SOUND:
                if (resultCode == RESULT_OK) {
                    // The recording path is the only data needed. The audio thumbnail uses fixed
                    // images.
                    mPath = data.getStringExtra("audio_path");
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.sch_audio_default)).getBitmap();
                    Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.sch_audio_play_n)).getBitmap();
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

                    mPhotoRadioDele.setVisibility(View.INVISIBLE);
                    mVideoRadioDele.setVisibility(View.INVISIBLE);
                    mAudioRadioDele.setVisibility(View.VISIBLE);

                    setDeleShow();
                }
                break;

            case RESULT_GET_CONTACT:
                mPhotoRadioButton1.setLayoutParams(lp);
                mPhotoRadioButton.setLayoutParams(lp);
                mVideoRadioButton1.setLayoutParams(lp);
                mAudioRadioButton1.setLayoutParams(lp);
                mAudioRadioButton.setLayoutParams(lp);
                mVideoRadioButton.setLayoutParams(lp);
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri contactData = data.getData();
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        c.moveToFirst();
                        // Utils.getContactPhone yields "number-name", so index 0 is the number and
                        // index 1 the name.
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
                        // A contact counts as a duplicate only if both name and number match. The
                        // same number under another name is added.
                        for (int i = 0; i < mContectList.size(); i++) {
                            if (vName.equals(mContectList.get(i).getName())
                                    && vNumber.equals(mContectList.get(i)
                                    .getNumber())) {
                                isRet = true;
                                break;
                            }
                        }
                        if (!isRet) {
                            mContectList.add(vMyContect);
                        } else {
                            Toast.makeText(this, "该号码已经添加过了",
                                    Toast.LENGTH_LONG).show();
                        }

                        // The label and the editor are rebuilt from the whole list even for a
                        // duplicate. An empty name shows the number, so "A" plus a nameless "222"
                        // gives "A,222,".
                        String vContects = "";
                        for (int i = 0; i < mContectList.size(); i++) {
                            if ("".equals(mContectList.get(i).getName())
                                    || mContectList.get(i).getName() == null) {
                                vContects += mContectList.get(i).getNumber()
                                        .concat(",");
                            } else {
                                vContects += mContectList.get(i).getName()
                                        .concat(",");
                            }
                        }

                        mYaoqingLayout.setVisibility(View.VISIBLE);
                        mYaoqingTxt.setText("邀请人：" + vContects);
                        mYaoqingEdit.setText(vContects);
                        mTextLength = mYaoqingEdit.getText().toString().trim()
                                .length();
                        Selection.setSelection(mYaoqingEdit.getText(),
                                vContects.length());
                        setDeleShow();
                    }
                }
                break;

            case RECODE_GET_TIME:
                if (resultCode == RESULT_OK) {
                    // Replaces mCalendar with the picked time, which finishCreate later saves.
                    mCalendar = (Calendar) data.getSerializableExtra("select_time");
                    isLunar = data.getBooleanExtra("is_lunar", false);
                    int vY = mCalendar.get(Calendar.YEAR);
                    int vM = mCalendar.get(Calendar.MONTH) + 1;
                    int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
                    int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
                    int vN = mCalendar.get(Calendar.MINUTE);
                    // A lunar pick builds the stored lunar text from the year, month and day
                    // strings. A solar pick pads month and day, so month index 0 and day 7 give
                    // "01月07日" after the year.
                    if (isLunar) {// 农历
                        Lunar vLunStr = new Lunar(mCalendar.getTime());
                        vDate = Utils.getLunarYear(vLunStr.getLunarYear())
                                + vLunStr.getLunarMonthString()
                                + "月"
                                + vLunStr.getLunarDayString();
                    } else {
                        vDate = vY + "年"
                                + (vM < 10 ? "0" + vM : vM) + "月"
                                + (vD < 10 ? "0" + vD : vD) + "日";
                    }

                    // For a normal event the picker also returns lead, repeat and all-day. Missing
                    // extras default to 0, which means on-time, no repeat and a timed event. A
                    // suishouji event updates only its date label.
                    if (!isSuiShouJi) {
                        String time = (vH < 10 ? "0" + vH : vH) + ":"
                                + (vN < 10 ? "0" + vN : vN);
                        mBeforeTime = data.getIntExtra("before_time", 0);
                        mZhouqiValue = data.getIntExtra("zhouqi", 0);
                        mAllDayValue = data.getIntExtra("all_day", 0);
                        if (mAllDayValue == 0) {
                            mAllDayTxt.setText(time);
                        } else {
                            mAllDayTxt.setText("全天");
                        }
                        setTixingAndChongfu();
                        mTimeSelectBtn.setText(vDate);

                    } else {
                        mSuishoujiTime.setText(vDate);
                    }

                    setDeleShow();
                }
                break;

            case GET_ADDRESS:

                mPhotoRadioButton1.setLayoutParams(lp);
                mPhotoRadioButton.setLayoutParams(lp);
                mVideoRadioButton1.setLayoutParams(lp);
                mAudioRadioButton1.setLayoutParams(lp);
                mAudioRadioButton.setLayoutParams(lp);
                mVideoRadioButton.setLayoutParams(lp);

                if (resultCode == RESULT_OK) {
                    // The row label uses an ASCII colon after "地点", unlike the full-width colon in
                    // setViewData.
                    mAddressValue = data.getStringExtra("address");
                    mAddressLayout.setVisibility(View.VISIBLE);
                    mAddressText.setText("地点:" + mAddressValue);
                    setDeleShow();
                }
                break;

            case RECODE_GET_ZHOUQI:
                if (resultCode == RESULT_OK && data != null) {
                    // Reads check_values from the result extras into the repeat period.
                    mZhouqiValue = data.getExtras().getInt("check_values");
                }
                break;

            case PHOTO_PICKED_WITH_DATA:
                if (resultCode == RESULT_OK) {
                    Uri vUri = data.getData();
                    // The gallery returns a content Uri, and Utils.getAbsoluteImagePath turns it
                    // into a file path. Utils.setImageViewListeners2 gets that path and the photo
                    // thumbnail before the thumbnail drawable is replaced below.
                    mPath = Utils.getAbsoluteImagePath(vUri, this);
                    Utils.setImageViewListeners2(mPath, this, mPhotoRadioButton1);

                    Bitmap bitmap = Utils.getBitmapFrom(mPath,
                            Utils.dip2px(this, 95), Utils.dip2px(this, 70));

                    Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.image_icccccc)).getBitmap();
                    Drawable[] array = { new BitmapDrawable(bitmap),
                            new BitmapDrawable(bitmap2) };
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
                    setDeleShow();
                }
                break;
        }
    }

    /**
     * Shows the lead and repeat labels for mBeforeTime and mZhouqiValue, on open and after the
     * time picker.
     */
    private void setTixingAndChongfu() {
        // A lead outside the listed values leaves the label as it was.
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

        // A repeat period outside the listed values leaves the label unchanged.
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
    }

    @Override
    public Bitmap download(String pUrl) throws OutOfMemoryError {
        // A leading "0" marks an image path: "0" plus the path is decoded at about 75×55 dp after
        // the first character is dropped. Any other string is treated as a video path.
        if (pUrl.startsWith("0")) {
            return Utils.getBitmapFrom(pUrl.substring(1),
                    Utils.dip2px(getApplicationContext(), 75),
                    Utils.dip2px(getApplicationContext(), 55));
        }
        return Utils.getVideoThumbnail(getContentResolver(), pUrl);
    }

    private BroadcastReceiver sendMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code is the one the SMS send reports with SENT_SMS_ACTION. Anything but
            // RESULT_OK is shown as a failure.
            switch (getResultCode()) {
                case RESULT_OK:
                    Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context,
                            "发送失败,请检测您的手机是否欠费，或者被拦截。", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any DELIVERED_SMS_ACTION broadcast is shown as a delivery. The result code is not
            // checked.
            Toast.makeText(context, "对方接收成功", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Present for the View.OnClickListener interface. All buttons here use mListener.
     */
    @Override
    public void onClick(View v) {

    }

    private void setNodeBg(SimpleSkin.SkinNode pNode) {
        // Returns at once when no skin is available, leaving the layout's own colours.
        if (pNode == null) {
            return;
        }

        mTopLayout.setBackgroundColor(pNode.topColor);

        // Reads mNode, not pNode. onRefreshSkin assigns mNode just before calling, so both refer
        // to the same node.
        if (isSuiShouJi) {
            mSuiShouJiBtn.setBackgroundResource(mNode.switchBottomBg);
            mSuiShouJiBtn.setTextColor(getResources().getColor(R.color.white));
            mEventBtn.setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            mEventBtn.setTextColor(getResources().getColor(R.color.main_gray));
        } else {
            mEventBtn.setBackgroundResource(mNode.switchBottomBg);
            mEventBtn.setTextColor(getResources().getColor(R.color.white));
            mSuiShouJiBtn.setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            mSuiShouJiBtn.setTextColor(getResources().getColor(
                    R.color.main_gray));
        }
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Keeps the node so later tab styling in setViewData can use it, then applies it to the
        // top bar and the tabs now.
        mNode = pNode;
        setNodeBg(mNode);
    }
}
