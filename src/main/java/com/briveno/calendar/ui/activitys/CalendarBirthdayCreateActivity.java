/*
 * Lets the user create either a birthday or an anniversary entry from two swappable form layouts,
 * then stores it through AllAgendaOp and closes. The isBirthday flag, switched by the two tab
 * buttons, decides which layout's fields finishCreate reads and which view receives a picked date
 * or image in onActivityResult. Date picking runs through MonthDaySelect and returns a Calendar
 * plus lunar and no-year flags. These feed the shared mCalendar, isLunar, mIsOnlyMd and vTimeValue
 * fields that finishCreate later writes into the EventEntity. The reminder offset in mRemind and
 * the image path in mPath are likewise shared by both modes.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.briveno.calendar.Tools.Lunar;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.business.AllAgendaOp;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加新的生日纪念日
 */
public class CalendarBirthdayCreateActivity extends BaseActivity implements SimpleSkinInterface{
    /* 拍照返回 */
    private static final int RESULT_CAPTURE_IMAGE = 8090;
    /* 相册返回 */
    private static final int PHOTO_PICKED_WITH_DATA = 8091;

    /**
     * Both date buttons use this one request code, so the result is routed by the isBirthday value
     * at the time the result arrives.
     */
    private static final int GET_TIME = 8092;

    /* 切换到生日的按钮 */
    private Button mBBtn;
    /* 切换到纪念日的按钮 */
    private Button mJBtn;
    /* 是否是生日 */
    private boolean isBirthday = true;

    /* 生日新建布局 */
    private RelativeLayout mBirthdayLayout;
    /* 纪念日新建布局 */
    private RelativeLayout mJDayLayout;
    /* 生日布局里的题名 */
    private EditText mBirName;
    /* 生日布局里的提醒时间 */
    private Button mBirTime;
    /* 生日布局里的头像显示 */
    private ImageView mBirHeadImage;
    /* 生日布局里的提醒周期 */
    private Button mBirRemind;
    /* 纪念日布局里的题名 */
    private EditText mJContent;
    /* 纪念日布局里的提醒时间 */
    private Button mJTime;
    /* 纪念日布局里的头像显示 */
    private ImageView mJImage;
    /* 纪念日布局里的提醒周期 */
    private Button mJRemind;


    /* 提示题名 */
    private String mNameOrContent = "";

    /* 提醒周期 */
    private int mRemind = 0;

    /**
     * Image path stored on the event; it stays empty unless a camera or gallery result sets it.
     */
    private String mPath = "";

    /**
     * Obtained in initData and used only by finishCreate to insert the new event.
     */
    private AllAgendaOp mAp;

    private EventEntity mBirEvent;

    private EventEntity mJEvent;

    /**
     * Date of the event; it starts as the current time and is replaced by the Calendar returned
     * from MonthDaySelect. finishCreate changes its hour and minute before formatting it.
     */
    private Calendar mCalendar;

    /**
     * Shared background container; its drawable is swapped between the birthday and anniversary
     * bitmaps when the tabs change.
     */
    private RelativeLayout mBirJiBg;

    private TextView mBReTime;

    private TextView mJReTime;

    /**
     * True means the date is kept without a year: the label then shows only month and day, and
     * finishCreate sets Isnoyear to 1.
     */
    private boolean mIsOnlyMd = true;
    private Button mSure;
    private Button mCanlse;

    private boolean isLunar = false; // 农历

    /**
     * Rebuilt from mCalendar on every date result, to produce the lunar label text.
     */
    private Lunar vLunar;
    private LinearLayout mChoiceLl;
    private LinearLayout mTopRel;
    private Button mDelBtn;

    /**
     * Skin colours and resources; set only in onRefreshSkin and read again by the tab click
     * handlers.
     */
    private SimpleSkin.SkinNode mNode;
    private TextView mTopTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData writes the default date into the
        // time buttons, and setListener needs the views that initView looks up.
        setContentView(R.layout.calendar_birthday_create);

        Display disp = getWindow().getWindowManager().getDefaultDisplay();
        // The value stored here becomes the width argument passed to BitmapUtils.createRepeater
        // for both background bitmaps.
        screenWidth = disp.getHeight();

        initView();
        initData();
        setListener();

        // Registers under a fixed key so that skin changes reach onRefreshSkin.
        SimpleSkin.getInstance().addListenerEx("CalendarBirthdayCreateActivity",this);
    }

    private void initData() {
        mAp = AllAgendaOp.getInstance(null);

        mCalendar = Calendar.getInstance();
        int vY = mCalendar.get(Calendar.YEAR);
        int vM = mCalendar.get(Calendar.MONTH) + 1;
        int vD = mCalendar.get(Calendar.DATE);
        int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
        int vMin = mCalendar.get(Calendar.MINUTE);
        String vTimeValue;
        // mIsOnlyMd starts as true, so the first label normally shows month and day only, such as
        // 3月5日. The trailing spaces are part of the button text.
        if (mIsOnlyMd) {
            vTimeValue = vM + "月" + vD + "日              ";
        } else {
            vTimeValue = vY + "年" + vM + "月" + vD + "日              ";
        }

        // Both layouts show the same default date, so switching tabs before picking a date still
        // shows a value.
        mBirTime.setText(vTimeValue);
        mJTime.setText(vTimeValue);
    }

    private void initView() {
        mBBtn = (Button)__findViewById(R.id.b_btn);
        mJBtn = (Button)__findViewById(R.id.j_btn);
        mBirthdayLayout = (RelativeLayout)__findViewById(R.id.b_new_layout);
        mJDayLayout = (RelativeLayout)__findViewById(R.id.j_new_layout);
        // The form opens in birthday mode, matching the initial isBirthday value, so the
        // anniversary layout starts hidden.
        mJDayLayout.setVisibility(View.GONE);
        mBirName = (EditText)__findViewById(R.id.b_name_value);
        mBirTime = (Button)__findViewById(R.id.b_time_btn);
        mBirHeadImage = (ImageView)__findViewById(R.id.b_image_btn);
        mBirRemind = (Button)__findViewById(R.id.b_tix_btn);
        // The reminder-period buttons and texts are hidden, so mRemind keeps its default of 0
        // unless setTiXing is reached.
        mBirRemind.setVisibility(View.GONE);

        mJContent = (EditText)__findViewById(R.id.j_name_value);
        mJTime = (Button)__findViewById(R.id.j_time_btn);
        mJImage = (ImageView)__findViewById(R.id.j_image_btn);
        mJRemind = (Button)__findViewById(R.id.j_tix_btn);
        mJRemind.setVisibility(View.GONE);
        mSure = (Button)__findViewById(R.id.id_submit_btn);
        mCanlse = (Button)__findViewById(R.id.id_reset_btn);

        mBReTime = (TextView)__findViewById(R.id.b_tix_txt);
        mBReTime.setVisibility(View.GONE);
        mJReTime = (TextView)__findViewById(R.id.j_tix_txt);
        mJReTime.setVisibility(View.GONE);

        mTopRel = (LinearLayout)__findViewById(R.id.id_top_bar);
        mDelBtn = (Button)__findViewById(R.id.delete_bit);
        mDelBtn.setVisibility(View.GONE);
        mSure.setVisibility(View.VISIBLE);

        mChoiceLl = (LinearLayout)__findViewById(R.id.b_change_j);
        mChoiceLl.setVisibility(View.VISIBLE);

        mTopTxt = (TextView)__findViewById(R.id.text_top);
        mTopTxt.setVisibility(View.GONE);

        mBirJiBg = (RelativeLayout)__findViewById(R.id.bir_ji_bg);
        // The repeated background is built lazily and cached in birBitmap, so the birthday tab
        // handler can reuse it without decoding the resource again.
        if (birBitmap == null) {
            birBitmap = BitmapUtils.createRepeater(screenWidth,
                    BitmapFactory.decodeResource(getResources(), R.drawable.birthday_detail_bg));
        }
        mBirJiBg.setBackgroundDrawable(new BitmapDrawable(birBitmap));
    }

    private void setListener() {
        mBBtn.setOnClickListener(myListener);
        mJBtn.setOnClickListener(myListener);
        mBirTime.setOnClickListener(myListener);
        mBirHeadImage.setOnClickListener(myListener);
        mBirRemind.setOnClickListener(myListener);
        mJTime.setOnClickListener(myListener);
        mJImage.setOnClickListener(myListener);
        mJRemind.setOnClickListener(myListener);
        mSure.setOnClickListener(myListener);
        mCanlse.setOnClickListener(myListener);
    }

    /**
     * Cached tiled backgrounds for the two modes; each is created on first use and recycled in
     * onDestroy.
     */
    private Bitmap birBitmap;
    private Bitmap jiBitmap;
    int screenWidth;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps a bitmap from being recycled twice; a cached bitmap that was
        // never created stays null and is skipped.
        if(birBitmap != null && !birBitmap.isRecycled()){
            birBitmap.recycle();
            System.gc();
        }
        if(jiBitmap != null && !jiBitmap.isRecycled()){
            jiBitmap.recycle();
            System.gc();
        }
    }

    /**
     * One listener serves every button registered in setListener and dispatches on the view id;
     * ids with no case fall through to default and do nothing.
     */
    private View.OnClickListener myListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.id_submit_btn:// 完成
                    finishCreate();

                    break;

                case R.id.id_reset_btn:// 取消
                    CalendarBirthdayCreateActivity.this.finish();
                    break;
                /**
                 * 点击生日按钮切换布局
                 */
                case R.id.b_btn:
                    mBirthdayLayout.setVisibility(View.VISIBLE);
                    mJDayLayout.setVisibility(View.GONE);
                    isBirthday = true;
                    // The selected tab takes the skin's background and white text, and the other
                    // tab turns transparent with gray text. The anniversary case mirrors this.
                    mBBtn.setBackgroundResource(mNode.switchBottomBg);
                    mBBtn.setTextColor(getResources().getColor(R.color.white));
                    mJBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mJBtn.setTextColor(getResources().getColor(R.color.main_gray));
                    if (birBitmap == null) {
                        birBitmap = BitmapUtils.createRepeater(screenWidth,
                                BitmapFactory.decodeResource(getResources(), R.drawable.birthday_detail_bg));
                    }
                    mBirJiBg.setBackgroundDrawable(new BitmapDrawable(birBitmap));
                    break;
                case R.id.j_btn:

                    mBirthdayLayout.setVisibility(View.GONE);
                    mJDayLayout.setVisibility(View.VISIBLE);
                    isBirthday = false;
                    mJBtn.setBackgroundResource(mNode.switchBottomBg);
                    mJBtn.setTextColor(getResources().getColor(R.color.white));
                    mBBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mBBtn.setTextColor(getResources().getColor(R.color.main_gray));
                    if (jiBitmap == null) {
                        jiBitmap = BitmapUtils.createRepeater(screenWidth,
                                BitmapFactory.decodeResource(getResources(), R.drawable.jinian_detail_bg));
                    }
                    mBirJiBg.setBackgroundDrawable(new BitmapDrawable(jiBitmap));
                    break;
                /**
                 * 点击日期按钮弹出月日选择
                 */
                case R.id.b_time_btn:
                    // MonthDaySelect replies through onActivityResult under GET_TIME with the
                    // selected Calendar and the lunar and no-year flags.
                    Intent vIntent = new Intent(CalendarBirthdayCreateActivity.this,
                            MonthDaySelect.class);
                    startActivityForResult(vIntent, GET_TIME);
                    break;

                case R.id.b_tix_btn:
                    setTiXing();
                    break;
                /**
                 * 点击日期按钮弹出月日选择
                 */
                case R.id.j_time_btn:
                    Intent vIntent1 = new Intent(CalendarBirthdayCreateActivity.this,
                            MonthDaySelect.class);
                    startActivityForResult(vIntent1, GET_TIME);
                    break;

                case R.id.j_tix_btn:
                    setTiXing();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Display text of the last picked date; it is set only by the GET_TIME result. finishCreate
     * copies it into LunarRemindTime, but only when isLunar is true, and isLunar also becomes true
     * only in that result, so an empty value is never stored as a lunar time.
     */
    String vTimeValue = "";
    /**
     * Shared formatter for RemindTime, CreateTime and ModifyTime, producing strings such as
     * year-month-day 10:00:ss.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void finishCreate() {

        // The two branches differ only in the source field, the flag set (Birthday or Jnr) and the
        // warning text; each builds a fresh EventEntity on every submit.
        if (isBirthday) {
            String vName = mBirName.getText().toString().trim();
            // A name that is blank after trimming shows a warning and returns without saving, so
            // the activity stays open for correction.
            if ("".equals(vName) || vName.trim().length() < 1) {
                Toast.makeText(CalendarBirthdayCreateActivity.this, "请输入姓名",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mBirEvent = new EventEntity();
            mBirEvent.Birthday = 1;
            mBirEvent.Title = vName;
            mBirEvent.Path = mPath;
            // mRemind is a reminder offset in minutes, where -1 means no reminder; the default 0
            // means the day itself.
            mBirEvent.Round = mRemind;
            // The reminder is fixed at 10:00 on the chosen day. Seconds are not cleared, so they
            // keep whatever value mCalendar already had.
            mCalendar.set(Calendar.HOUR_OF_DAY, 10);
            mCalendar.set(Calendar.MINUTE, 0);
            String time = df.format(mCalendar.getTime());
            Date newD = new Date();
            // Creation and modification times are both set to the same moment for a new event.
            String cT = df.format(newD);
            mBirEvent.CreateTime = cT;
            mBirEvent.ModifyTime = cT;
            if (isLunar) {
                mBirEvent.LunarRemindTime = vTimeValue;
            }
            mBirEvent.RemindTime = time;
            if (mIsOnlyMd) {
                mBirEvent.Isnoyear = 1;
            } else {
                mBirEvent.Isnoyear = 0;
            }
            // InsertAgenda's return value decides success: a positive value shows the success
            // toast and sets the is_select preference to true, while anything else only shows the
            // failure toast.
            int isRet = mAp.InsertAgenda(mBirEvent);
            if (isRet > 0) {
                Toast.makeText(CalendarBirthdayCreateActivity.this, "新建成功！",
                        Toast.LENGTH_SHORT).show();
                PreferencesWrapper vWrapper = new PreferencesWrapper(this);
                vWrapper.setBooleanValueAndCommit("is_select", true);
            } else {
                Toast.makeText(CalendarBirthdayCreateActivity.this, "新建失败！",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            String vName = mJContent.getText().toString().trim();
            if ("".equals(vName) || vName.trim().length() < 1) {
                Toast.makeText(CalendarBirthdayCreateActivity.this, "请输入纪念日内容",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mJEvent = new EventEntity();
            mJEvent.Jnr = 1;
            mJEvent.Title = vName;
            mJEvent.Path = mPath;
            mJEvent.Round = mRemind;
            mCalendar.set(Calendar.HOUR_OF_DAY, 10);
            mCalendar.set(Calendar.MINUTE, 0);
            String time = df.format(mCalendar.getTime());
            Date newD = new Date();
            String cT = df.format(newD);
            mJEvent.CreateTime = cT;
            mJEvent.ModifyTime = cT;
            if (isLunar) {
                mJEvent.LunarRemindTime = vTimeValue;
            }
            mJEvent.RemindTime = time;
            if (mIsOnlyMd) {
                mJEvent.Isnoyear = 1;
            } else {
                mJEvent.Isnoyear = 0;
            }
            int isRet = mAp.InsertAgenda(mJEvent);
            if (isRet > 0) {
                Toast.makeText(CalendarBirthdayCreateActivity.this, "新建成功！",
                        Toast.LENGTH_SHORT).show();
                PreferencesWrapper vWrapper = new PreferencesWrapper(this);
                vWrapper.setBooleanValueAndCommit("is_select", true);
            } else {
                Toast.makeText(CalendarBirthdayCreateActivity.this, "新建失败！",
                        Toast.LENGTH_SHORT).show();
            }

        }

        // Runs after either branch has attempted an insert, whatever the outcome, and the activity
        // then finishes with RESULT_OK and an empty intent.
        Utils.senUpdateUi2();

        Intent vIn = new Intent();
        setResult(Activity.RESULT_OK, vIn);
        CalendarBirthdayCreateActivity.this.finish();
    }

    /**
     * The list shown depends on the current mode, but both arrays go to mDialogListener, which
     * maps each position to a fixed offset.
     */
    private void setTiXing() {
        new AlertDialog.Builder(CalendarBirthdayCreateActivity.this)
                .setTitle("请选择提醒周期")
                .setItems(
                        isBirthday ? getResources().getStringArray(
                                R.array.b_remind_value) : getResources()
                                .getStringArray(R.array.j_remind_value), mDialogListener)
                .show();
    }

    /**
     * Converts the chosen position to minutes: 0 gives -1 (no reminder), 1 gives 0 (the day
     * itself), 2 gives 1440, 3 gives 4320, 4 gives 7200 and 5 gives 10080, which are one, three,
     * five and seven days of 1440 minutes. Both modes' labels are updated so they agree whichever
     * tab is shown. Any other position leaves mRemind unchanged.
     */
    private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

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
                mRemind = 24 * 60;
                mBirRemind.setText("提前一天");
                mJRemind.setText("提前一天");
            }
            if (which == 3) {
                mRemind = 3 * 24 * 60;
                mBirRemind.setText("提前三天");
                mJRemind.setText("提前三天");
            }
            if (which == 4) {
                mRemind = 5 * 24 * 60;
                mBirRemind.setText("提前五天");
                mJRemind.setText("提前五天");
            }
            if (which == 5) {
                mRemind = 7 * 24 * 60;
                mBirRemind.setText("提前七天");
                mJRemind.setText("提前七天");
            }
        }

    };

    private void doPickPhotoAction() {

        // The light-theme wrapper styles both the list adapter and the dialog built from it.
        Context context = new ContextThemeWrapper(
                CalendarBirthdayCreateActivity.this, android.R.style.Theme_Light);
        String cancel = "返回";
        String[] choices;

        choices = new String[2];
        choices[0] = getString(R.string.take_photo);
        choices[1] = getString(R.string.pick_photo);
        final ListAdapter adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择");
        final Activity activity = CalendarBirthdayCreateActivity.this;
        // No item is preselected (-1); tapping an item closes the dialog and starts the matching
        // action.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0: {

                                // Taking a photo needs external storage in the MEDIA_MOUNTED
                                // state; otherwise only a toast is shown.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    // 拍照
                                    cameraMethod();
                                } else {
                                    Toast.makeText(activity, "没有内存卡，请检查内存卡是否正常！",
                                            Toast.LENGTH_LONG).show();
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
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void cameraMethod() {
        // TakePhotoActivity returns the saved file path as a string extra named data, which
        // onActivityResult reads under RESULT_CAPTURE_IMAGE.
        Intent vIn = new Intent(CalendarBirthdayCreateActivity.this,
                TakePhotoActivity.class);
        startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
    }

    /**
     * 相册选择图片调用方法
     */
    protected void doPickPhotoFromGallery() {
        // If no app can handle ACTION_GET_CONTENT for images, startActivityForResult throws
        // ActivityNotFoundException and a toast is shown instead.
        try {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(CalendarBirthdayCreateActivity.this, "未找到", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                // 拍照后的结果
                if (resultCode == Activity.RESULT_OK) {
                    // The path goes into mPath, which finishCreate stores, and a 110 by 110
                    // thumbnail is loaded into the current mode's image view.
                    mPath = data.getStringExtra("data");

                    if (isBirthday) {
                        Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
                        mBirHeadImage.setImageBitmap(vBitmap);
                    } else {
                        Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
                        mJImage.setImageBitmap(vBitmap);
                    }

                }

                break;
            case PHOTO_PICKED_WITH_DATA:
                // 相册选择结果
                if (resultCode == Activity.RESULT_OK) {
                    Uri vUri = data.getData();
                    Bitmap photo = null;
                    try {
                        BrivenoLog.i("sch", String.valueOf(vUri == null));
                        BitmapFactory.Options vOptions = new BitmapFactory.Options();
                        vOptions.outHeight = 200;
                        // The first pass reads only the image size into vOptions. The stream is
                        // opened again for the second pass because this pass has consumed the
                        // first one. The Rect is the decoder's outPadding argument, so it receives
                        // padding and does not crop the image.
                        vOptions.inJustDecodeBounds = true;
                        BitmapFactory
                                .decodeStream(
                                        getContentResolver()
                                                .openInputStream(vUri),
                                        new Rect(0, 0, 200, 200), vOptions);
                        vOptions.inJustDecodeBounds = false;
                        // The sample size is about the height divided by 200, rounded up.
                        // Examples: height 1000 gives 50 and then 5; height 1234 gives 61 and then
                        // 7; height 150 gives 7 and then 1; height 0 gives 0, which is raised to
                        // 1. Android's decoder may further round inSampleSize down to a power of
                        // two.
                        int vScale = vOptions.outHeight / 20;
                        vScale = vScale % 10 == 0 ? vScale / 10 : vScale / 10 + 1;
                        if (vScale <= 0)
                            vScale = 1;
                        vOptions.inSampleSize = vScale;
                        photo = BitmapFactory.decodeStream(getContentResolver()
                                .openInputStream(vUri), new Rect(0, 0, 200, 200),
                                vOptions);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If opening the stream failed, or neither pass decoded a bitmap, nothing is
                    // saved and mPath keeps its previous value.
                    if (photo == null) {
                        return;
                    }
                    FileOutputStream out = null;
                    // The file name is the current time to the second, so two picks within the
                    // same second write to the same file.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date curDate = new Date();
                    String str = sdf.format(curDate);
                    String sDir = FileUtil.getSavedImageDir() + str + ".jpg";
                    BrivenoLog.i("sch", "保存地址：" + sDir);
                    try {
                        BrivenoLog.i("sch", String.valueOf(photo == null));
                        out = new FileOutputStream(sDir);
                        // The scaled bitmap is written as JPEG at quality 100; the finally block
                        // flushes and closes the stream only if it was opened.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // From here on the saved copy, not the gallery URI, is the event's image,
                    // shown as a 110 by 110 thumbnail in the current mode's view.
                    mPath = sDir;
                    if (isBirthday) {
                        Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
                        mBirHeadImage.setImageBitmap(vBitmap);
                    } else {
                        Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
                        mJImage.setImageBitmap(vBitmap);
                    }
                }
                break;

            case GET_TIME:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned Calendar replaces mCalendar, so finishCreate formats this date.
                    // The lunar and no-year flags also replace the defaults and decide the label
                    // format below.
                    mCalendar = (Calendar)data.getExtras().getSerializable("select_time");
                    isLunar = data.getBooleanExtra("is_lunar", false);
                    mIsOnlyMd = data.getExtras().getBoolean("no_year");
                    vLunar = new Lunar(mCalendar.getTime());
                    int y = vLunar.getLunarYear();
                    // Each digit of the lunar year indexes Utils.CHINESE_NUM in turn; for year
                    // 1987 the indices are 1, 9, 8 and 7. Month and day strings from Lunar follow
                    // with their 年 and 月 markers.
                    String vDay = Utils.CHINESE_NUM[y / 1000]
                            + Utils.CHINESE_NUM[y % 1000 / 100] + Utils.CHINESE_NUM[y % 100 / 10]
                            + Utils.CHINESE_NUM[y % 10] + "年" + vLunar.getLunarMonthString()
                            + "月" + vLunar.getLunarDayString();
                    int vY = mCalendar.get(Calendar.YEAR);
                    int vM = mCalendar.get(Calendar.MONTH) + 1;
                    int vD = mCalendar.get(Calendar.DATE);
                    int vH = mCalendar.get(Calendar.HOUR_OF_DAY);
                    int vMin = mCalendar.get(Calendar.MINUTE);
                    // Four label forms follow. For a year-less lunar date, substring(5) drops the
                    // first five characters, which are the four year digits and 年 when each digit
                    // entry is one character. A year-less solar date gives month and day only, a
                    // lunar date with year keeps the full lunar text, and a solar date with year
                    // adds the Gregorian year.
                    if (mIsOnlyMd) {
                        if (isLunar) {
                            vTimeValue = vDay.substring(5, vDay.length());
                        } else {
                            vTimeValue = vM + "月" + vD + "日           ";
                        }
                    } else {
                        if (isLunar) {
                            vTimeValue = vDay;
                        } else {
                            vTimeValue = vY + "年" + vM + "月" + vD + "日         ";
                        }
                    }
                    // Only the visible mode's button is updated, although the date fields and
                    // vTimeValue are shared by both modes.
                    if (isBirthday) {
                        mBirTime.setText(vTimeValue);
                    } else {
                        mJTime.setText(vTimeValue);
                    }
                }

                break;

        }

    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Applies the skin to the top bar and restyles the tabs as if birthday were selected;
        // mNode is kept for the tab click handlers, which read switchBottomBg from it.
        mNode = pNode;
        mTopRel.setBackgroundColor(pNode.topColor);
        mBBtn.setBackgroundResource(mNode.switchBottomBg);
        mBBtn.setTextColor(getResources().getColor(R.color.white));
        mJBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
        mJBtn.setTextColor(getResources().getColor(R.color.main_gray));
    }
}
