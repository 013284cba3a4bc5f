/*
 * Runs the calendar home screen: a two-view month switcher, a pull-up sliding box with the chosen
 * day's agenda and cards, a left slide-out menu and shortcut buttons. Day taps, the today button,
 * refresh broadcasts and REFE_SIDBOX all go through startLoaderData, which posts a delayed
 * MSG_LOAD_DATA. The handler then runs a LoaderData task off the main thread, and its
 * MSG_LOAD_DATA_DONE fills SlidingBoxAdapter. Month paging keeps mMonthViewCurrentYear,
 * mMonthViewCurrentMonth and mCalSelected in step within the years 1902 to 2037. onCreate must
 * build the views before skin, handler and broadcast callbacks touch them, and broadcasts that
 * arrive while stopped wait for onResume.
 */
package com.briveno.calendar.ui.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.jpush.android.api.JPushInterface;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.ConstellationBiz;
import com.briveno.calendar.business.FoodballinfoBiz;
import com.briveno.calendar.business.HolidayUtil;
import com.briveno.calendar.business.ShoppingInfoBiz;
import com.briveno.calendar.business.SplashUtil;
import com.briveno.calendar.business.SyncLocalCalendar;
import com.briveno.calendar.business.synccloud.ICloudService;
import com.briveno.calendar.dao.HLDBHelper;
import com.briveno.calendar.entity.AllInfo;
import com.briveno.calendar.entity.CLEntityInfo;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.HolidayInfo;
import com.briveno.calendar.plugin.CMPluginManager;
import com.briveno.calendar.protocol.http.FinalHttp;
import com.briveno.calendar.protocol.http.ResponseCallBack;
import com.briveno.calendar.ui.ViewUtil;
import com.briveno.calendar.ui.activitys.curriculum.CalendarCloudActivity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayActivity;
import com.briveno.calendar.ui.activitys.feaststhealmanac.CalendarFesActivity;
import com.briveno.calendar.ui.activitys.search.CalendarSearchActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSkinActivity;
import com.briveno.calendar.ui.activitys.shopping.GroupBuyInfoActivity;
import com.briveno.calendar.ui.activitys.stroke.CalendarNewActivity;
import com.briveno.calendar.ui.activitys.trainticketsremind.CalendarTrainTicketActivity;
import com.briveno.calendar.ui.adapters.SlidingBoxAdapter;
import com.briveno.calendar.ui.customControl.FlowerView;
import com.briveno.calendar.ui.customControl.LeftSliderLayout;
import com.briveno.calendar.ui.customControl.MonthView;
import com.briveno.calendar.ui.customControl.SlidingBox;
import com.briveno.calendar.ui.customControl.TicketView;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.DownFileUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.NumberHelper;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.TwoValues;
import com.briveno.calendar.utils.Utils;
import com.briveno.calendar.widget.ChinesePage;
import com.briveno.calendar.widget.MDateWiUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 日历主界面
 */
@SuppressLint("ClickableViewAccessibility") public class HomeCalendarActivity extends BaseActivity implements LeftSliderLayout.OnLeftSliderLayoutStateListener, AbsListView.OnScrollListener, ViewSwitcher.ViewFactory, SimpleSkinInterface {

    /**
     * 节日飘雪效果
     **/
    private static final int SNOW_DEL = 103;
    /**
     * 飘雪刷新
     **/
    private static final int SNOW_BLOCK = 1230;
    /**
     * Indication
     **/
    public final static int MSG_IMPORT = 3;
    public final static int MSG_SKIP = 4;
    /**
     * load data prompt
     **/
    public final static int MSG_LOAD_PB_CLOSE = 2;
    /**
     * 去掉定义引导界面时间
     **/
    public static final int MSG_CLOSE_SPLASH = 8;
    /**
     * loading data
     **/
    public static final int MSG_LOAD_DATA = 11;
    /**
     * load data done
     **/
    public static final int MSG_LOAD_DATA_DONE = 12;
    /**
     * 摇动速度阈值
     **/
    private static final int SPEED_SHRESHOLD = 2000;
    /**
     * interval time
     **/
    private static final int UPTATE_INTERVAL_TIME = 100;
    /**
     * change date
     **/
    public static final int MSG_SWITCH_YEAR_MONTH = 1;
    /**
     * 手动添加
     **/
    public static final int MSG_NEW = 5;
    /**
     * 无网络连接
     **/
    public static final int MSG_NOT_NETWORK = 9;
    public static final int MSG_REFRESH_RECOMMEND_LIST_DATA = 6;
    /**
     * 用语言输入
     **/
    public static final int MAG_VOICE = 10;
    public final static int MSG_UPDATE_ONESELF = 7;
    /**
     * change year before calendar
     **/
    public final static int MAG_CHANGE_YEAR_MONTH = 11;
    /**
     * action
     **/
    public static final String REFRESH_HOME_UI2 = "refresh_home_ui2";
    public static final String HOME_REFRESH_EXTRAS = "home_refresh_extras";
    /**
     * 重新加载滑动框数据
     **/
    private static final int REFE_SIDBOX = 731;
    /**
     * 当前加载的数据
     **/
    public Map<String, AllInfo> mCurMonthData = null;
    /**
     * Minimum heap capacity
     */
    private static final int MIN_HEAP_SIZE = 4 * 1048576;
    private final String TXT_CONTENT = "我正在使用 #彩日历# 最有爱的手机日历应用, 你也来试用一下吧.";
    /**
     * Shared static formatter; SimpleDateFormat is not thread-safe, so it is only used inside the
     * synchronized getKey.
     */
    private final static SimpleDateFormat mSDF2 = new SimpleDateFormat("yyyy-MM-dd");
    private static final String CLOUD_SERVICE = "com.briveno.calendar.service.CloudService";
    /** 微信分享相关参数 **/
    public static final String WX_API_ID = "YOUR_WX_APP_ID";
    public static final String WX_API_CONTENT_URL = "http://www.calendar-home.example/m/";
    public static int mCalendarChildW = 0;
    public static int mCalendarChildH = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isLockImport = false;
    public static boolean ISOPENCL;
    public static TextView mPorText;
    public static ProgressBar mPor;
    public static View mProBarBg;
    public static boolean SHAKE;
    /**
     * Written by the background thread in requstOpenState and read on the main thread in myChick;
     * volatile makes the answer visible across those threads. It stays false until the check
     * answers.
     */
    private static volatile boolean isOpens = false;
    private static final int CODE_REQUEST_NEW = 903;
    ActivityManager am;
    int count;
    PreferencesWrapper mPW;
    private Context mContext = this;
    boolean isSelection = false;
    List<EventEntity> mBir;
    String[] mMenuToolbarNames;
    Timer myTimer = null;
    TimerTask mTask = null;
    private Calendar mCalStartDate = Calendar.getInstance();
    /**
     * After a month page this holds the first day of the shown month; setToCalendarViewItem can
     * make it the same object as mCalStartDate.
     */
    private Calendar mCalSelected = Calendar.getInstance();
    private Calendar mCalToday = Calendar.getInstance();
    /**
     * The selected day that is handed to CalendarNewActivity and MenuActivity as the calendar
     * extra.
     */
    private Calendar mSelect = Calendar.getInstance();
    private int mMonthViewCurrentMonth = 0;
    private int mMonthViewCurrentYear = 0;
    private int mFirstDayOfWeek = Calendar.MONDAY;
    private boolean isStop = false;
    /**
     * Follows window focus through onWindowFocusChanged and gates the snow redraw ticks.
     */
    private boolean isFloat = true;
    /**
     * -1 means no holiday list entry matched the shown day; otherwise it is the index into mInfos
     * that mFesListener passes on.
     */
    private int mSelectNum = -1;
    private ProgressDialog myDialog;
    private ViewSwitcher mCalendarContextVP;
    private Button mMonthYearBtn;
    private ImageButton mMoneyBtn;
    private ImageButton mReViewBtn;
    private LeftSliderLayout mLayoutContent;
    private View mMenuSelf;
    private View mMSView;
    private ListView mMoreList;
    private View mMoreBtn;
    private ListView mBoxListView;
    private TextView mBoxListTitle;
    private LinearLayout mSlidingLayout, mSlidingTitleLayout, mMore_ll, mGroupBuy_ll, mApp_ll, mBirthdat_ll, mJiZhang_ll;
    private LinearLayout mChunYun, mFestivel;
    private Button mGroupBuyBtn, mJiZhangBtn, mBirthdatBtn, mAppBtn;
    private RelativeLayout mTopRel;
    private TextView mNetDayStr, mLocationDayStr, mFestivalName, versionName;
    private ImageView mSlidingTitleIcon;
    private int mSlidingUp, mSlidingDown;
    private SlidingBoxOp mBox;
    private ProgressBar mLoadPB;
    /**
     * Day keys whose data has been reported loaded through MSG_LOAD_PB_CLOSE.
     */
    private Map<String, Boolean> mLoadDate;
    private SlidingBoxAdapter mSchAdapter;
    private FlowerView mFlower;
    private View mBoxLoading;
    private View mNewBtn;
    private LinearLayout mWeek_TitleUI;
    private View mWeek_SunDayUI;
    private AllAgendaOp vAap;
    private RefreshUIReceiver mRefreshUI;
    private IntentFilter mFilter;
    /**
     * Set by RefreshUIReceiver when a refresh arrives while stopped; onResume applies the redraw
     * once and clears it.
     */
    private boolean isUpdateUI = false;
    private MediaPlayer mPlayer;
    private SensorManager mSensorManager = null;
    private Sensor sensor;
    private OnShakeListener onShakeListener;
    private int shakeCount = 0;
    private ShakeListener mShakeListener = null;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    /* 判断当前的item 是否是今天 */
    private boolean isToday = true;
    /**
     * All UI work that other methods request by message lands here on the main thread.
     * mvLoaderData holds the one loader currently running, so a newer range can cancel it.
     */
    private Handler mHandler = new Handler() {
        LoaderData mvLoaderData = null;

        @SuppressLint("SimpleDateFormat") public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_YEAR_MONTH:
                    if (msg.obj != null) {
                        Calendar vCalendar = (Calendar) msg.obj;
                        int vYear = vCalendar.get(Calendar.YEAR);
                        // Switches only when the year lies in the same 1902 to 2037 span the
                        // paging methods enforce and the target differs from the shown month;
                        // picking the month already on screen does nothing and avoids a needless
                        // fade.
                        if (vYear >= 1902 && vYear <= 2037 && (mMonthViewCurrentYear != vYear || mMonthViewCurrentMonth != vCalendar.get(Calendar.MONTH))) {

                            // setToCalendarViewItem moves the passed Calendar to day 1 and stores
                            // it as both mCalStartDate and mCalSelected, so updateUIAll then draws
                            // that month.
                            setToCalendarViewItem(vCalendar);
                            updateUIAll();
                        }
                    }
                    break;
                case MSG_LOAD_PB_CLOSE:
                    // The day key is recorded once, since containsKey is checked first; the
                    // spinner is hidden either way.
                    String vKey = msg.obj.toString();
                    if (!mLoadDate.containsKey(vKey)) {
                        mLoadDate.put(vKey, true);
                    }
                    if (mLoadPB.getVisibility() == View.VISIBLE) {
                        mLoadPB.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_LOAD_DATA:
                    // cancel(true) keeps the old task's onPostExecute from running, so a slow
                    // query for an earlier day cannot overwrite the list for the newer one.
                    if (mvLoaderData != null) {
                        mvLoaderData.cancel(true);
                        mvLoaderData = null;
                    }
                    mvLoaderData = new LoaderData();
                    TwoValues<Date, Date> time = (TwoValues<Date, Date>) msg.obj;
                    // A null range leaves the new task created but not executed.
                    if (time != null) {
                        mvLoaderData.execute(time.mFirst, time.mSecond);
                    }
                    break;
                case MSG_NEW:
                    Intent vIntent = new Intent(mContext, CalendarNewActivity.class);
                    Bundle vBs = new Bundle();
                    vBs.putSerializable("calendar", mSelect);
                    vIntent.putExtras(vBs);
                    startActivityForResult(vIntent, CODE_REQUEST_NEW);
                    break;
                // Rebuilds the sliding box list from a loader result; the adapter is created on
                // the first result and afterwards cleared and reused.
                case MSG_LOAD_DATA_DONE: {
                    TwoValues<Map<String, AllInfo>, Date> values = (TwoValues<Map<String, AllInfo>, Date>) msg.obj;
                    Map<String, AllInfo> mInfo = values.mFirst;
                    Calendar vC = Calendar.getInstance();
                    vC.setTime(values.mSecond);
                    if (mSchAdapter == null) {
                        mSchAdapter = new SlidingBoxAdapter(mContext);
                        mSchAdapter.setScreenSize(HomeCalendarActivity.screenWidth);
                        mBoxListView.setAdapter(mSchAdapter);
                    } else {
                        mSchAdapter.clearData();
                        mSchAdapter.notifyDataSetChanged();
                    }
                    // The loop leaves data holding the last key the iterator returns. With several
                    // days in the map, which day is shown depends on the map's iteration order,
                    // and an empty map leaves data null.
                    Set<String> set = mInfo.keySet();
                    String data = null;
                    for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
                        data = iter.next();
                    }
                    AllInfo vInfo = mInfo.get(data);
                    mSchAdapter.addAllInfo(vInfo);
                    mSchAdapter.sortTime();
                    mSchAdapter.addMedioInfo(mInfo.get(data));
                    try {
                        // The almanac lookup is keyed by the formatted date; a failure is only
                        // printed and the rest of the list still shows.
                        mSchAdapter.addHuangLi(Utils.getHuangli(DateUtil.formatDate(vC.getTime())), vC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Date mdate = new Date();
                    // Adds 86,400,000 ms (1000 * 60 * 60 * 24), one day, so the football card
                    // comes from the day after the loaded one; a selected midnight becomes the
                    // next midnight.
                    mdate.setTime(vC.getTime().getTime() + (1000 *60 * 60 * 24));
                    mSchAdapter.addFoodball(Utils.getFoodballInfo(DateUtil.formatDate(mdate)), vC);
                    // The constellation card is added only when the loaded day is today;
                    // getIsToday also records the answer in isToday, which onResume reads.
                    if (getIsToday(values.mSecond)) {
                        mSchAdapter.addConstellation(entityInfo);
                    }
                    mSchAdapter.notifyDataSetChanged();
                    mBoxLoading.setVisibility(View.GONE);
                    mBoxListView.setVisibility(View.VISIBLE);
                    mBoxListTitle.setVisibility(View.VISIBLE);
                }
                    break;
                case SNOW_DEL: {
                    String todayStr = (String) msg.obj;
                    // The snow effect starts only when the carried day string is in this fixed
                    // list; on any other day mFlower stays hidden.
                    if ("2014-01-01".equals(todayStr) || "2014-01-05".equals(todayStr) || "2014-01-08".equals(todayStr) || "2014-01-20".equals(todayStr) || "2014-01-30".equals(todayStr) || "2014-01-31".equals(todayStr) || "2014-02-01".equals(todayStr) || "2014-02-02".equals(todayStr) || "2014-02-03".equals(todayStr) || "2014-02-04".equals(todayStr) || "2014-02-05".equals(todayStr) || "2014-02-06".equals(todayStr) || "2014-02-14".equals(todayStr)) {
                        DisplayMetrics dis = new DisplayMetrics();
                        HomeCalendarActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dis);
                        float de = dis.density;
                        // FlowerView gets the screen size and density before loading, so it can
                        // lay out flakes for this display.
                        mFlower.setWH(screenWidth, screenHeight, de);
                        mFlower.loadFlower();
                        mFlower.addRect();
                        myTimer = new Timer();
                        mTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = SNOW_BLOCK;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // After a 3000 ms delay the timer fires every 10 ms, and each tick posts
                        // SNOW_BLOCK back here because the view must be invalidated on the main
                        // thread.
                        myTimer.schedule(mTask, 3000, 10);
                        mFlower.setVisibility(View.VISIBLE);
                    }
                }
                    break;
                case REFE_SIDBOX:
                    // Reloads the day panel for the current dayBeforeDate to dayAfterDate range.
                    startLoaderData(dayBeforeDate, dayAfterDate);
                    break;
                case SNOW_BLOCK: {
                    // Ticks keep arriving while the window lacks focus but are dropped, so mFlower
                    // is not invalidated then.
                    if (isFloat) {
                        mFlower.inva();
                    }
                }
                    break;
            }
        }

        ;

    };

    /**
     * Feeds isFloat, which gates the snow redraws handled by SNOW_BLOCK.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            isFloat = true;
        } else {
            isFloat = false;
        }
    }

    /**
     * Constellation card data built by initValue from preferences; MSG_LOAD_DATA_DONE and onResume
     * add it to the adapter when the day is today.
     */
    private CLEntityInfo entityInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPW = new PreferencesWrapper(this);
        // The skin index defaults to 13 when none is saved; a shake later overwrites the saved
        // value with a random 0 to 14.
        int mIndex = mPW.getIntValue("skin", 13);
        SimpleSkin.getInstance().switchSkin(mIndex);
        // Display options are copied into MonthView statics before generateContentView, so the
        // month views that makeView creates already use them.
        MonthView.mDisplayGridEnable = mPW.getBooleanValue("gridValue", false);
        MonthView.mMondayFirstWeekEnable = mPW.getBooleanValue("weekValue", true);
        MonthView.mDisplayJieJiaEnable = mPW.getBooleanValue("jiaValue", true);
        SHAKE = mPW.getBooleanValue("shakeValue", true);
        ISOPENCL = mPW.getBooleanValue("isOpenCL", true);
        setContentView(R.layout.main);
        mCurMonthData = null;
        // REFRESH_HOME_UI2 broadcasts reach RefreshUIReceiver from here until onDestroy
        // unregisters it.
        mLoadDate = new HashMap<String, Boolean>();
        mRefreshUI = new RefreshUIReceiver();
        mFilter = new IntentFilter();
        mFilter.addAction(REFRESH_HOME_UI2);
        registerReceiver(mRefreshUI, mFilter);
        Intent vIntent = getIntent();
        if (vIntent != null) {
            isSplash = vIntent.getBooleanExtra("isSplash", false);
        }
        // generateContentView has to run before updateStartDateForMonth, which calls
        // setCalendarTitleMonth and needs mNewBtn and mMonthYearBtn.
        generateContentView();
        updateStartDateForMonth();
        Utils.addActivity(this);
        // Screen size is kept in statics that the adapter and the snow view read.
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SPLASH, 2000);
        mFlower = (FlowerView) __findViewById(R.id.snow_layout);
        Date today = new Date();
        String todayStr = DateUtil.formatDate(today);
        Message msg = new Message();
        msg.what = SNOW_DEL;
        msg.obj = todayStr;
        // The snow check runs 7000 ms later, after the layout is up.
        mHandler.sendMessageDelayed(msg, 7000);

        // The left menu width is one third of the screen, passed through a px-to-dp-to-px round
        // trip; MoreAdapter indents its header row by a quarter of this.
        mMenuWidth = Utils.dip2px(this, Utils.px2dip(this, (screenWidth / 3)));
        Intent intent1 =
                new Intent(
                        "com.briveno.calendar.service.CloudService");
        // Starts the cloud sync service by action; connection later binds to the same action.
        startService(intent1);
        // Both range ends are reset to now, replacing the seven-day range that initData set while
        // SlidingBoxOp was built.
        dayBeforeDate = new Date();
        dayAfterDate = new Date();
        Utils.senUpdateUi2();
        // Registered after generateContentView because onRefreshSkin writes into views and into
        // mBox, which that method creates.
        SimpleSkin.getInstance().addListenerEx("homw", this);
        invokingUmengForOnCreate();
        this.initRequestNetData();
    }

    /**********
     * 动态请求网络数据
     **********/
    private void initRequestNetData() {
        // The local calendar import runs on every start until the __isimportdone__ preference is
        // true.
        if (!mPW.getBooleanValue("__isimportdone__", false)) {
            new SyncLocalCalendar(this).start();
        }

        long vWelcomeImageGetTime = mPW.getLongValue("nextgettime", -1);
        // -1 means no next fetch time was saved; otherwise the splash image is requested only once
        // that time has passed.
        if (vWelcomeImageGetTime == -1 || vWelcomeImageGetTime < System.currentTimeMillis()) {
            SplashUtil.requestSplash(this);
        }
        String savePath = Environment.getExternalStorageDirectory() + "/briveno_calendar/image/";
        File mV = new File(savePath);
        if (!mV.exists()) {
            mV.mkdirs();
        }

        long vHolidayTime = mPW.getLongValue("holiday_time", 0);
        boolean vAgain = mPW.getBooleanValue("holiday_agin", true);
        // Holiday data is refreshed when more than one day (86,400,000 ms) has passed since
        // holiday_time, or when holiday_agin is true, which is the default.
        if (System.currentTimeMillis() - vHolidayTime > (1000 * 60 * 60 * 24) || vAgain) {
            AlarmManager localAlarmManager = (AlarmManager) getSystemService("alarm");
            // The same request code and flags give back the same PendingIntent each time, so a
            // repeated setRepeating replaces the existing alarm instead of adding another.
            PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 10023, new Intent("android.briveno.calendar.HolidayAlarm"), 0);
            Calendar nowdate = Calendar.getInstance();
            // Hour 24 on a lenient Calendar rolls over to 00:00:05 of the next day, so the
            // RTC_WAKEUP alarm first fires just after the coming midnight and then every 24 hours.
            nowdate.set(nowdate.get(Calendar.YEAR), nowdate.get(Calendar.MONTH), nowdate.get(Calendar.DATE), 24, 0, 5);
            long interval = 1000 * 60 * 60 * 24;
            localAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nowdate.getTimeInMillis(), interval, localPendingIntent);
            HolidayUtil.rquestHoliday(this);
        }
        ShoppingInfoBiz.requestShoppingInfo(this);
        FoodballinfoBiz.requestWordcupInfo();
        Date today = new Date();
        // 获取当前时间
        String todayStr = DateUtil.formatDate(today);
        // On the listed days a second delayed SNOW_DEL message is posted.
        if ("2014-01-01".equals(todayStr) || "2014-01-05".equals(todayStr) || "2014-01-08".equals(todayStr) || "2014-01-20".equals(todayStr) || "2014-01-30".equals(todayStr) || "2014-01-31".equals(todayStr) || "2014-02-01".equals(todayStr) || "2014-02-02".equals(todayStr) || "2014-02-03".equals(todayStr) || "2014-02-04".equals(todayStr) || "2014-02-05".equals(todayStr) || "2014-02-06".equals(todayStr) || "2014-02-14".equals(todayStr)) {
            Message msg = new Message();
            msg.what = SNOW_DEL;
            mHandler.sendMessageDelayed(msg, 7000);
        }
        Utils.senUpdateUi2();
    }

    /*********** 将所有的友盟初始化相关操作封装 **********/
    public void invokingUmengForOnCreate() {
        // initUmengSocialApp configures sharing and also applies the same analytics and update
        // settings as the lines below.
        initUmengSocialApp();
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setAutoLocation(true);

        MobclickAgent.openActivityDurationTrack(true);

        // Update checks pop up a prompt on their own and run only on Wi-Fi.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(this);
    }

    /* 友盟需要 */
    UMSocialService controller;
    UMWXHandler umwxHandler;
    Activity mActivity;

    /*************** 友盟分享初始化 **************/
    private void initUmengSocialApp() {

        // One share controller keyed by this class name; position 2 of mMoreListener opens its
        // share panel.
        controller = UMServiceFactory.getUMSocialService(HomeCalendarActivity.class.getName(), RequestType.SOCIAL);
        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the first running task and instantiates its class by
        // reflection; each of the three reflection failures is only printed and leaves mActivity
        // null.
        ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
        ComponentName name = taskInfo.topActivity;
        try {
            mActivity = (Activity) Class.forName(name.getClassName()).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        SocializeConfig config = controller.getConfig();
        // 微信环境配置设置
        config.supportWXCirclePlatform(this, WX_API_ID, WX_API_CONTENT_URL);
        config.supportWXPlatform(this, WX_API_ID, WX_API_CONTENT_URL);

        // Share platforms are added, removed and ordered on the same config object.
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        // 删除邮件、短信、QQ、空间、人人和豆瓣图标
        config.removePlatform(SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
        // 设置分享视图图标顺序
        config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

        // SSO handlers registered here are looked up again in onActivityResult to finish
        // authorization.
        controller.getConfig().setSsoHandler(new SinaSsoHandler());
        controller.getConfig().setSsoHandler(new TencentWBSsoHandler());

        // All four share contents reuse one image, and only the first two carry TXT_CONTENT as
        // text.
        UMImage vUmImage = new UMImage(this, R.drawable.share_image);
        // 新浪微博
        SinaShareContent mSinaContent = new SinaShareContent();
        mSinaContent.setShareImage(vUmImage);
        mSinaContent.setShareContent(TXT_CONTENT);
        controller.setShareMedia(mSinaContent);

        // 腾讯微薄
        TencentWbShareContent mTencentContent = new TencentWbShareContent();
        mTencentContent.setShareImage(vUmImage);
        mTencentContent.setShareContent(TXT_CONTENT);
        controller.setShareMedia(mTencentContent);

        // 微信
        WeiXinShareContent mWeixinContent = new WeiXinShareContent();
        mWeixinContent.setShareImage(vUmImage);
        controller.setShareMedia(mWeixinContent);

        // 微信朋友圈
        CircleShareContent mCirclContent = new CircleShareContent();
        mCirclContent.setShareImage(vUmImage);
        controller.setShareMedia(mCirclContent);

        MobclickAgent.setDebugMode(false);
        MobclickAgent.setAutoLocation(true);

        MobclickAgent.openActivityDurationTrack(true);

        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        isStop = true;
        unregisterReceiver(mRefreshUI);
        // mFlower.recly is called for the snow view, and the shake sound player is released when
        // one exists.
        mFlower.recly();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        if (mSchAdapter != null) {
            mSchAdapter.resume();
        }

        isStop = false;
        // A refresh broadcast that arrived while stopped set isUpdateUI; it is applied once here
        // and then cleared.
        if (isUpdateUI) {
            updateUIAll();
            isUpdateUI = false;
        }
        // Plugin config is reread on each resume, so the bookkeeping button follows
        // CMPluginManager.JiZhangEnabled.
        CMPluginManager.loadPluginConfig(this);
        if (CMPluginManager.JiZhangEnabled) {
            mJiZhangBtn.setVisibility(View.VISIBLE);
        } else {
            mJiZhangBtn.setVisibility(View.GONE);
        }

        if (mWeek_TitleUI != null) {
            // The seventh child of the week header is captured once as the Sunday label. It is
            // then moved to the end for Monday-first weeks or to the front otherwise, matching
            // MonthView.mMondayFirstWeekEnable.
            if (mWeek_SunDayUI == null) {
                mWeek_SunDayUI = (View) mWeek_TitleUI.getChildAt(6);
            }
            if (MonthView.mMondayFirstWeekEnable) {
                mWeek_TitleUI.removeView(mWeek_SunDayUI);
                mWeek_TitleUI.addView(mWeek_SunDayUI);
            } else {
                mWeek_TitleUI.removeView(mWeek_SunDayUI);
                mWeek_TitleUI.addView(mWeek_SunDayUI, 0);
            }
        }

        // With shaking enabled, a new MediaPlayer and ShakeListener are made on every resume after
        // releasing the old player; the ShakeListener constructor registers the accelerometer at
        // once.
        if (SHAKE) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = MediaPlayer.create(HomeCalendarActivity.this, R.raw.shake_sound);
            mShakeListener = new ShakeListener(mContext);
            // Each shake unregisters the listener and re-registers it 2000 ms later, so one shake
            // does not switch skins several times.
            mShakeListener.setOnShakeListener(new OnShakeListener() {
                @Override public void onShake() {
                    mShakeListener.stop();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mShakeListener.start();
                        }
                    }, 2000);
                }
            });
        }

        // Redraws the visible month so it picks up display options and skin changes.
        if (mCalendarContextVP != null) {
            ((MonthView) mCalendarContextVP.getCurrentView()).reDrawScene();
        }

        mMoreBtn.setBackgroundResource(R.drawable.box1);
        // close2 shuts the box without animation, unlike close.
        if (mBox != null) {
            mBox.close2();
        }

        ConstellationBiz.isRequestCL(mContext);
        // If the last day checked was today, the constellation card is rebuilt from current
        // preferences and replaces the old one.
        if (isToday) {
            if (mSchAdapter != null) {
                mSchAdapter.removeCLObject();
                initValue();
                mSchAdapter.addConstellation(entityInfo);
                mSchAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override public void onPause() {
        if (mSchAdapter != null) {
            mSchAdapter.pause();
        }
        mBox.close();
        // Accelerometer updates stop while paused; onResume registers a new listener.
        if (SHAKE) {
            if (mSensorManager != null) {
                mShakeListener.stop();
            }
        }
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override protected void onStop() {
        super.onStop();
        isStop = true;
        if (mSensorManager != null) {
            mSensorManager = null;
        }
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result closes the sliding box; CODE_REQUEST_NEW is used both for the new-event
        // screen and for MenuActivity.
        if (mBox != null) {
            mBox.close();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_REQUEST_NEW) {
                if (mBox != null) {
                    if (mBox.isOpen()) {
                        mBox.close();
                    }
                }
            }
            // A month picked in YearMonthSelect comes back as the calendar extra and is routed
            // through MSG_SWITCH_YEAR_MONTH, so the range and same-month checks there apply.
            if (requestCode == MAG_CHANGE_YEAR_MONTH) {
                if (data != null) {
                    Calendar vCalendar = (Calendar) data.getSerializableExtra("calendar");
                    Message vMsg = new Message();
                    vMsg.what = MSG_SWITCH_YEAR_MONTH;
                    vMsg.obj = vCalendar;
                    if (mHandler != null) {
                        mHandler.sendMessage(vMsg);
                    }
                }
            }
        }
        // The Sina SSO handler receives the result only for request code 64132; any handler
        // registered for the returned request code receives it as well.
        UMSsoHandler sinaSsoHandler = controller.getConfig().getSinaSsoHandler();
        if (sinaSsoHandler != null) {
            if (requestCode == 64132) {
                sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

        UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // The menu key toggles the left menu on the first ACTION_DOWN only (repeat count 0), and
        // every menu key event is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getRepeatCount() == 0) {
                moreMenuOp();
            }
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back closes the left menu first, then the sliding box; otherwise exiting needs two
        // presses within 2000 ms. The first press shows a toast and, when online, logged in and
        // the isWifi preference (default true) is set, binds the cloud service so it syncs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mLayoutContent != null && mLayoutContent.isOpen()) {
                moreMenuOp();
            } else if (mBox != null && mBox.isOpen()) {
                mBox.close();
            } else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {

                    Toast.makeText(getApplicationContext(), "再按就退出了哦~~", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                    // 获取当前网络状态
                    if (CommUtil.isNetworkStateConnected(HomeCalendarActivity.this)) {
                        // 获取用户选中的同步方式
                        boolean isWifi = mPW.getBooleanValue("isWifi", true);
                        if (GlobalConfig.Is_Login && isWifi) {
                            connection();
                        }
                    }

                } else {
                    // A second press inside the 2000 ms window clears the cache and exits through
                    // Utils.
                    Utils.clearCache(this, false);
                    Utils.exit();
                }
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private ICloudService mService;

    /**
     * BIND_AUTO_CREATE starts the service if needed; the sync call itself happens in
     * onServiceConnected.
     */
    private void connection() {
        Intent intent =
                new Intent(
                        "com.briveno.calendar.service.CloudService");
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection conn = new ServiceConnection() {
        // Sync uses the account fields held in GlobalConfig; a RemoteException is only printed.
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ICloudService.Stub.asInterface(service);
            try {
                mService.syncAllInfo(GlobalConfig.System_uid, GlobalConfig.User_Account, GlobalConfig.User_Pwd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Wraps the millis in android.text.format.Time for MonthView.setSelectedTime.
     */
    private void setMonthViewTime(MonthView pMonthView, long pTime) {
        Time t = new Time();
        t.set(pTime);
        pMonthView.setSelectedTime(t);

    }

    private int mMenuWidth = 0;

    /**
     * Finds and wires every view of the home layout, sets up the month switcher and builds the ad
     * URLs; the order of lookups matters because SlidingBoxOp starts loading as soon as it is
     * built.
     */
    private void generateContentView() {
        mLayoutContent = (LeftSliderLayout) __findViewById(R.id.layout_content);
        mMenuSelf = findViewById(R.id.id_menu_self);
        mMSView = findViewById(R.id.id_left_slider_content);
        mLayoutContent.setOnLeftSliderLayoutListener(this);

        mWeek_TitleUI = (LinearLayout) __findViewById(R.id.id_main_week_title);
        mMoreList = (ListView) __findViewById(R.id.more_list);
        String[] mMenuData = getResources().getStringArray(R.array.menu_item);
        mMoreList.setAdapter(new MoreAdapter(this, mMenuData));
        mMoreList.setOnItemClickListener(mMoreListener);
        ViewUtil.setListViewHeightBasedOnChildren(mMoreList, true);
        mMoreBtn = (View) findViewById(R.id.money_txt_icon_id);

        mNewBtn = (View) findViewById(R.id.id_more_btn);

        mBoxLoading = (View) findViewById(R.id.id_box_loading);

        mSlidingLayout = (LinearLayout) findViewById(R.id.id_handler);
        mSlidingTitleLayout = (LinearLayout) findViewById(R.id.sliding_title_ll);

        mSlidingTitleIcon = (ImageView) findViewById(R.id.sliding_box_title_icon);

        mFestivel = (LinearLayout) findViewById(R.id.id_festival_img);

        mFestivel.setOnClickListener(mFesListener);
        mFestivalName = (TextView) findViewById(R.id.festival_name);

        mChunYun = (LinearLayout) findViewById(R.id.id_chunyun_layout);

        mChunYun.setOnClickListener(mChunyunOnClick);
        mNetDayStr = (TextView) findViewById(R.id.net_dingpiao);
        mLocationDayStr = (TextView) findViewById(R.id.location_dingpiao);

        // SlidingBoxOp's constructor calls startLoaderData, loadHolidayImage and loadChunyunInfo,
        // so mBoxLoading, mFestivel, mFestivalName, mChunYun and both ticket text views must be
        // found above; mLoadPB is only needed once the 300 ms delayed load runs.
        mBox = new SlidingBoxOp();

        mNewBtn.setOnClickListener(mOnClick);
        mReViewBtn = (ImageButton) findViewById(R.id.id_review_btn);
        mReViewBtn.setOnClickListener(mOnClick);
        mMoreBtn.setOnClickListener(mOnClick);

        mLoadPB = (ProgressBar) findViewById(R.id.id_load_progress);
        mCalendarContextVP = (ViewSwitcher) __findViewById(R.id.id_calendar_content_vp);
        mCalendarContextVP.setFactory(this);
        mCalendarContextVP.setInAnimation(this, android.R.anim.fade_in);
        mCalendarContextVP.setOutAnimation(this, android.R.anim.fade_out);
        mMonthYearBtn = (Button) __findViewById(R.id.id_month_year_btn);
        mMoneyBtn = (ImageButton) __findViewById(R.id.id_money_btn);

        // The first child is set to the previous month and the second to the selected month, then
        // showNext brings the selected month forward.
        Calendar vCalendar = Calendar.getInstance();
        vCalendar.setTime(mCalSelected.getTime());
        vCalendar.add(Calendar.MONTH, -1);
        setMonthViewTime((MonthView) mCalendarContextVP.getCurrentView(), vCalendar.getTimeInMillis());
        vCalendar.add(Calendar.MONTH, 1);
        setMonthViewTime(((MonthView) mCalendarContextVP.getNextView()), vCalendar.getTimeInMillis());
        mCalendarContextVP.showNext();
        mLoadPB.setVisibility(View.VISIBLE);
        mMoneyBtn.setOnClickListener(mOnClick);
        mMonthYearBtn.setOnClickListener(mOnClick);
        mCalStartDate = getCalendarStartDate();

        mGroupBuyBtn = (Button) __findViewById(R.id.group_buy_icon_id);
        mAppBtn = (Button) __findViewById(R.id.app_list_icon_id);
        mJiZhangBtn = (Button) __findViewById(R.id.mdl_buy_icon_id);
        mBirthdatBtn = (Button) __findViewById(R.id.birth_icon_id);

        mGroupBuyBtn.setOnClickListener(myChick);
        mAppBtn.setOnClickListener(myChick);
        mJiZhangBtn.setOnClickListener(myChick);
        mBirthdatBtn.setOnClickListener(myChick);

        mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
        // 活动
        __findViewById(R.id.ll_mdl_app_icon_id).setOnClickListener(myChick);
        __findViewById(R.id.mdl_app_icon_id).setOnClickListener(myChick);

        mMore_ll = (LinearLayout) findViewById(R.id.ll_money_txt_icon_id);
        mGroupBuy_ll = (LinearLayout) findViewById(R.id.ll_group_buy_icon_id);
        mApp_ll = (LinearLayout) findViewById(R.id.ll_app_list_icon_id);
        mBirthdat_ll = (LinearLayout) findViewById(R.id.ll_birth_icon_id);
        mJiZhang_ll = (LinearLayout) findViewById(R.id.ll_mdl_buy_icon_id);

        mMore_ll.setOnClickListener(mOnClick);
        mGroupBuy_ll.setOnClickListener(myChick);
        mApp_ll.setOnClickListener(myChick);
        mBirthdat_ll.setOnClickListener(myChick);
        mJiZhang_ll.setOnClickListener(myChick);

        vAap = AllAgendaOp.getInstance(null, this);
        versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText("V " +
                getVersion());

        // initValue runs here so entityInfo exists before the first load result asks for the
        // constellation card.
        initValue();
        // The recommend and push URLs differ only in mode (5 and 6); url_isOpen leaves out the
        // device fields and adds isadnow=1.
        url_recommend = getURL(this.mode_recommend);
        url_push = getURL(this.mode_push);
        url_isOpen =
                url_base + "cooid=" +
                        cooid + "&isadnow=1" + "&ver=" + version;

        // The open-state check runs on a background thread, and isOpens stays false until it
        // answers.
        requstOpenState();

    }

    private String cooid = "YOUR_COOID";
    private String version = "1";
    private String url_base = com.briveno.calendar.protocol.ApiHelper.server("http://jezserver.kuguopush.com/pureadserver/pure.action?");
    private String url_recommend = "";
    private String url_push = "";
    private int mode_detail = 1, mode_cp = 3, mode_full = 4, mode_recommend = 5, mode_push = 6;
    private String url_isOpen = "";

    private void setSlideBoxTitle(Date pDt) {
        // The title is the formatted date string without its first five characters, then the lunar
        // day and the weekday, each led by spaces.
        String vDateStr = DateUtil.formatDate(pDt);
        String vDateStr2 = DateUtil.formartToString(vDateStr);
        Date vDate = DateUtil.parseDefaultDate(vDateStr);
        String vWeek = DateUtil.formatDateWeek(vDate);
        Lunar mL = new Lunar(vDate);
        String vN = "  " + mL.getLunarDayString();
        mBoxListTitle.setText("  " + vDateStr2.substring(5, vDateStr2.length()) + vN + vWeek);

    }

    /**
     * dayBeforeDate and dayAfterDate are the range the day panel loads; day taps and the today
     * button set both to the same day, and REFE_SIDBOX and refresh broadcasts reload that range.
     */
    private Date date, dayBeforeDate, dayAfterDate;
    private String dayBeforeStr, dayAfterStr;

    protected void initData() {
        // Sets the range from now to seven days later, keeping both ends as formatted strings too.
        date = new Date(System.currentTimeMillis());
        dayBeforeDate = date;
        dayBeforeStr = DateUtil.formatDate(dayBeforeDate);

        Calendar vCalendar = Calendar.getInstance();
        vCalendar.setTime(date);
        vCalendar.add(Calendar.DAY_OF_MONTH, +7);
        dayAfterDate = vCalendar.getTime();
        dayAfterStr = DateUtil.formatDate(dayAfterDate);
    }

    View.OnClickListener mChunyunOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            startActivity(new Intent(getApplicationContext(), CalendarTrainTicketActivity.class));
        }
    };

    View.OnClickListener mFesListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent vIntent = new Intent(HomeCalendarActivity.this, CalendarFesActivity.class);

            // The festival screen gets the matched HolidayInfo when loadHolidayImage found one,
            // otherwise the selected day's Calendar vC.
            if (mSelectNum != -1) {
                if (mInfos != null) {
                    vIntent.putExtra("fes", mInfos.get(mSelectNum));
                }
            } else {
                vIntent.putExtra("cal", vC);
            }
            startActivity(vIntent);
        }
    };

    /* 节日图片下载完成后改名并重新加载 */
    ResponseCallBack<File> resCallBack = new ResponseCallBack<File>() {
        // Appending .fes marks the finished download with the suffix loadHolidayImage reads, then
        // the image for the selected day is reloaded.
        @Override public void onSuccess(File t) {
            t.renameTo(new File(t.getPath() + ".fes"));
            loadHolidayImage(vC.getTime());
        }
    };

    /**
     * 是否是公历假日
     */
    public boolean publicFestival() {
        // Compares the selected day, as DateToStr2 output without its first four characters, with
        // the first |-separated field of each festivals resource entry, stopping at the first
        // match.
        boolean result = false;
        String publicDate = DateUtil.DateToStr2(vC.getTime()).substring(4);
        String[] mData = getResources().getStringArray(R.array.festivals);
        for (int i = 0; i < mData.length; i++) {
            String[] infos = mData[i].split("\\|");
            if (infos[0].equals(publicDate)) {
                result = true;
                break;
            }
        }
        return result;

    }

    @SuppressLint("Recycle") private void loadChunyunInfo(Date pDate) {
        String vDateStr = DateUtil.formatDate(pDate);
        // Utils.getChunYun may return null; the test below still works then because && binds
        // tighter than ||, so the TicketView list alone can show the panel.
        List<String> vDays = Utils.getChunYun(this);
        // A saved reminder day, or a day that TicketView's booking grid offers
        if (vDays != null && vDays.contains(vDateStr) || Arrays.asList(TicketView.mDate).contains(vDateStr)) {
            mChunYun.setVisibility(View.VISIBLE);
            Calendar vC = Calendar.getInstance();
            vC.setTime(pDate);
            // Two booking days follow the shown day: station sales for 17 days later and online or
            // phone sales for 19 days later (17 + 2). The 1st of a 31-day month gives the 18th and
            // the 20th. The red span runs from just after 订 through 日.
            vC.add(Calendar.DAY_OF_MONTH, 17);
            String mLocationStr = "车站窗口/代售点预订" + (vC.get(Calendar.MONTH) + 1) + "月" + vC.get(Calendar.DAY_OF_MONTH) + "日票";

            SpannableString mLocationSpan = Utils.getBackGroundColorSpan(this, mLocationStr, mLocationStr.indexOf("订") + 1, mLocationStr.indexOf("日") + 1, getResources().getColor(R.color.red));
            mLocationDayStr.setText(mLocationSpan);
            vC.add(Calendar.DAY_OF_MONTH, 2);
            String mNetStr = "互联网/电话预订" + (vC.get(Calendar.MONTH) + 1) + "月" + vC.get(Calendar.DAY_OF_MONTH) + "日票";
            SpannableString mNetSpan = Utils.getBackGroundColorSpan(this, mNetStr, mNetStr.indexOf("订") + 1, mNetStr.indexOf("日") + 1, getResources().getColor(R.color.red));
            mNetDayStr.setText(mNetSpan);
        } else {
            mChunYun.setVisibility(View.GONE);
        }
    }

    List<HolidayInfo> mInfos = null;

    /**
     * Picks the festival tile in two passes: first a text label from the lunar festival, the solar
     * festival or the solar term, hiding the tile when none applies. Then the stored holiday list
     * is scanned, and a matching entry whose cached .fes image decodes replaces the label with
     * that picture and returns.
     */
    private void loadHolidayImage(Date pDate) {
        mSelectNum = -1;
        boolean isRequestImg = false;
        Lunar mL = new Lunar(pDate);
        if (mL.getTermString2().equals("") && !mL.isLFestival() && !publicFestival()) {
            mFestivel.setVisibility(View.GONE);
        } else {
            mFestivel.setVisibility(View.VISIBLE);
            mFestivalName.setVisibility(View.VISIBLE);
            if (mL.isLFestival()) {
                mFestivalName.setText(mL.getLFestivalName());
            } else if (mL.isSFestival()) {
                mFestivalName.setText(mL.getSFestivalName());
            } else if (!mL.getTermString2().equals("")) {
                mFestivalName.setText(mL.getTermString2());
            }
        }

        if (mInfos != null) {
            mInfos.clear();
        }
        // The list is reloaded from local storage on each call; mSelectNum ends as the index of
        // the last matching entry.
        mInfos = HolidayUtil.loadLocalData(this);

        if (mInfos != null) {
            for (int i = 0; i < mInfos.size(); i++) {
                HolidayInfo vInfo = mInfos.get(i);
                // date holds year, month and day in characters 0 to 4, 4 to 6 and 6 to 8, with a
                // 1-based month, hence the -1 for Calendar below; a shorter or non-numeric string
                // throws here.
                int serYear = Integer.parseInt(vInfo.date.substring(0, 4));
                int serMonth = Integer.parseInt(vInfo.date.substring(4, 6));
                int serDay = Integer.parseInt(vInfo.date.substring(6, 8));
                // Type 0 entries are solar dates compared by day; type 1 entries are lunar dates
                // compared with Lunar's year, month and day fields.
                if (vInfo.type == 0) {
                    Calendar holiayDate = Calendar.getInstance();
                    holiayDate.set(Calendar.YEAR, serYear);
                    holiayDate.set(Calendar.MONTH, serMonth - 1);
                    holiayDate.set(Calendar.DAY_OF_MONTH, serDay);
                    if (DateUtil.isSameDay(pDate, holiayDate.getTime())) {
                        mSelectNum = i;
                        Bitmap vBitmap = BitmapFactory.decodeFile(vInfo.small_path + ".fes");
                        if (vBitmap != null) {
                            mFestivel.setBackgroundDrawable(new BitmapDrawable(vBitmap));
                            mFestivel.setVisibility(View.VISIBLE);
                            mFestivalName.setVisibility(View.GONE);
                            return;
                        } else {
                            isRequestImg = true;
                        }
                    } else {
                        // Each non-matching entry sets the default background, so the tile keeps a
                        // picture only when a match returns early.
                        mFestivel.setBackgroundResource(R.drawable.slingbox_test_img);
                    }
                } else if (vInfo.type == 1) {
                    int vYear = mL.getLunarYear();
                    int vMonth = mL.getLunarMonth();
                    int vDay = mL.getLunarDay();
                    if (vYear == serYear && vMonth == serMonth && vDay == serDay) {
                        mSelectNum = i;
                        Bitmap vBitmap = BitmapFactory.decodeFile(vInfo.small_path + ".fes");
                        if (vBitmap != null) {
                            mFestivel.setBackgroundDrawable(new BitmapDrawable(vBitmap));
                            mFestivel.setVisibility(View.VISIBLE);
                            mFestivalName.setVisibility(View.GONE);
                            return;
                        } else {
                            isRequestImg = true;
                        }
                    } else {
                        mFestivel.setBackgroundResource(R.drawable.slingbox_test_img);
                    }
                }

                // When a matching entry has no usable image, the holiday image folder is created
                // and the small picture is fetched with FinalHttp, whose callback renames the file
                // and reloads; a separate thread also fetches the small and big pictures with
                // DownFileUtil.
                if (isRequestImg) {
                    isRequestImg = false;
                    String path = CommUtil.getStoragePath(mContext) + "/briveno_calendar/holiday_img/";
                    File vFile = new File(path);
                    if (!vFile.exists()) {
                        vFile.mkdirs();
                    }

                    File mFile = new File(vInfo.small_path + ".fes");
                    if (!mFile.exists()) {
                        FinalHttp vHttp = new FinalHttp();
                        vHttp.download(vInfo.pic_small, vInfo.small_path, resCallBack);
                    }

                    final String downUrl = vInfo.pic_small;
                    final String downBigUrl = vInfo.pic_big;
                    final String savePath = path;
                    final String small_fileName = vInfo.small_path + ".fes";
                    final String big_fileName = vInfo.big_path + ".fes";
                    new Thread(new Runnable() {
                        @Override public void run() {

                            DownFileUtil.getDownFile(downUrl, savePath, small_fileName);
                            DownFileUtil.getDownFile(downBigUrl, savePath, big_fileName);

                        }
                    }).start();

                }
            }
        } else {
            mFestivel.setBackgroundResource(R.drawable.slingbox_test_img);
        }
    }

    private SlidingBox mSlidingBox = null;

    /**
     * Owns the pull-up day panel: its constructor finds the list views, loads the first day and
     * sizes the box. isOpenAll lets the first touch on the list open the box fully and is set back
     * whenever the box closes.
     */
    class SlidingBoxOp implements SlidingBox.OnDrawerOpenListener, SlidingBox.OnDrawerCloseListener {
        private ImageView mSlidingArrows = null;

        private boolean isOpenAll = true;

        public SlidingBoxOp() {
            initData();
            mSlidingBox = (SlidingBox) __findViewById(R.id.id_sliding_box);
            mSlidingArrows = (ImageView) __findViewById(R.id.id_sliding_arrows);
            mSlidingArrows.setOnClickListener(mOnClick);
            mBoxListView = (ListView) __findViewById(R.id.id_day_schedule_lv);
            mBoxListTitle = (TextView) __findViewById(R.id.id_day_schedule_title);
            mBoxListView.setOnScrollListener(HomeCalendarActivity.this);
            mBoxListView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {

                    // The first touch on the list expands the box; returning false still lets the
                    // list scroll.
                    if (isOpenAll) {
                        open();
                        isOpenAll = false;
                    }

                    return false;
                }
            });

            setSlideBoxTitle(dayBeforeDate);
            startLoaderData(dayBeforeDate, dayAfterDate);

            loadHolidayImage(dayBeforeDate);
            loadChunyunInfo(dayBeforeDate);
            mSlidingBox.setOnDrawerOpenListener(this);
            mSlidingBox.setOnDrawerCloseListener(this);

            int vScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            ViewGroup.LayoutParams lp = mSlidingBox.getLayoutParams();
            // The box takes four fifths of the display height; an 800 px tall display gives 640
            // px.
            lp.height = vScreenHeight * 4 / 5;
            mSlidingBox.setLayoutParams(lp);
        }

        public void open() {

            mSlidingBox.animateOpen();
        }

        public void openMiddle() {
            mSlidingBox.animateMiddle();
        }

        public void close() {
            mSlidingBox.animateClose();
            isOpenAll = true;
        }

        public void close2() {
            mSlidingBox.close();
            isOpenAll = true;
        }

        public boolean isOpen() {
            return mSlidingBox.isOpened();
        }

        @Override public void onDrawerOpened() {
            // The arrow icons come from the current skin through onRefreshSkin.
            mSlidingArrows.setImageResource(mSlidingDown);
        }

        @Override public void onDrawerClosed() {
            mSlidingArrows.setImageResource(mSlidingUp);
            isOpenAll = true;
        }
    }

    private View.OnClickListener myChick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Each shortcut has a layout id and a button id mapped to the same action; group buy
            // and the activity entry check for a network connection first.
            switch (v.getId()) {
                case R.id.ll_group_buy_icon_id:
                case R.id.group_buy_icon_id:
                    if (!Utils.isNetworkStateConnected(HomeCalendarActivity.this)) {
                        Toast.makeText(HomeCalendarActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    startActivity(new Intent(HomeCalendarActivity.this, GroupBuyInfoActivity.class));
                    break;
                case R.id.ll_app_list_icon_id:
                case R.id.app_list_icon_id:
                    // Posts MSG_NEW, which opens CalendarNewActivity for the selected day mSelect.
                    mHandler.sendEmptyMessage(MSG_NEW);
                    break;
                case R.id.ll_birth_icon_id:
                case R.id.birth_icon_id:
                    Intent vBir = new Intent(mContext, CalendarBirthdayActivity.class);
                    mContext.startActivity(vBir);
                    break;
                case R.id.ll_mdl_buy_icon_id:
                case R.id.mdl_buy_icon_id:
                    startActivity(new Intent(HomeCalendarActivity.this, FoodballActivity.class));
                    break;
                case R.id.ll_mdl_app_icon_id:
                case R.id.mdl_app_icon_id:
                    if (!Utils.isNetworkStateConnected(HomeCalendarActivity.this)) {
                        Toast.makeText(HomeCalendarActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The activity entry opens the recommend page when the open-state check said
                    // yes, otherwise AppListActivity.
                    if (isOpens) {
                        startActivity(ChinesePage.creatIntent(HomeCalendarActivity.this, url_recommend));
                        break;
                    }
                    startActivity(new Intent(HomeCalendarActivity.this, AppListActivity.class));
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mMoreListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the left menu and then opens the entry for the tapped row; position 0 is the
            // header and has no action, and positions 1 to 5 match the icons MoreAdapter draws.
            moreMenuOp();
            switch (position) {
                case 1:
                    startActivity(new Intent(HomeCalendarActivity.this, CalendarSkinActivity.class));
                    break;
                case 2:
                    controller.openShare(HomeCalendarActivity.this, false);
                    break;
                case 3:
                    mContext.startActivity(new Intent(mContext, CalendarSetActivity.class));
                    break;
                case 4:
                    mContext.startActivity(new Intent(mContext, CalendarSearchActivity.class));
                    break;
                case 5:
                    mContext.startActivity(new Intent(mContext, CalendarCloudActivity.class));
                    break;
            }
        }
    };

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_money_btn:
                    moreMenuOp();
                    break;
                case R.id.id_month_year_btn:
                    Intent vIn = new Intent(HomeCalendarActivity.this, YearMonthSelect.class);
                    Bundle vB = new Bundle();
                    Calendar vCalendar1 = Calendar.getInstance();
                    // The button text comes from setCalendarTitleMonth as a year, a dash and a
                    // two-digit month. The first four characters give the year, and text ending in
                    // 03 gives month 3, stored as Calendar month 2.
                    String date = mMonthYearBtn.getText().toString();
                    vCalendar1.set(Calendar.YEAR, Integer.valueOf(date.substring(0, 4)));
                    vCalendar1.set(Calendar.MONTH, Integer.valueOf(date.substring(5)) - 1);
                    vB.putSerializable("calendar", vCalendar1);
                    vIn.putExtras(vB);
                    startActivityForResult(vIn, MAG_CHANGE_YEAR_MONTH);
                    break;
                case R.id.id_more_btn:
                    // The today button sets every selection field to now, reloads the day panel
                    // for that single day, shows today's month and refreshes the ticket and
                    // holiday info.
                    Date dates = new Date(System.currentTimeMillis());
                    Calendar vCalendar = Calendar.getInstance();
                    vCalendar.setTime(dates);
                    vC.setTime(dates);
                    MonthView.syncTime = vCalendar.getTimeInMillis();
                    mSelect.setTimeInMillis(vCalendar.getTimeInMillis());
                    mCalSelected.setTimeInMillis(vCalendar.getTimeInMillis());
                    setSlideBoxTitle(vCalendar.getTime());
                    dayBeforeDate = vCalendar.getTime();
                    dayAfterDate = vCalendar.getTime();
                    startLoaderData(dayBeforeDate, dayAfterDate);
                    setToCalendarViewItem(vCalendar);
                    loadChunyunInfo(dates);
                    loadHolidayImage(dates);
                    updateUIAll();

                    break;
                case R.id.id_review_btn:

                    startActivity(new Intent(HomeCalendarActivity.this, CalendarReViewrEventActivity.class));
                    break;
                case R.id.ll_money_txt_icon_id:
                case R.id.money_txt_icon_id:
                    if (mBox != null) {
                        mBox.close();
                    }
                    // Starts the button's frame animation before opening MenuActivity for mSelect;
                    // onResume resets the button's background.
                    mMoreBtn.setBackgroundResource(R.drawable.home_main_btn_anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mMoreBtn.getBackground();
                    animationDrawable.start();

                    Intent vIntent = new Intent(mContext, MenuActivity.class);
                    Bundle vBs = new Bundle();
                    vBs.putSerializable("calendar", mSelect);
                    vIntent.putExtras(vBs);
                    startActivityForResult(vIntent, CODE_REQUEST_NEW);
                    break;
            }
        }
    };

    private long exitTime = 0;

    private AllAgendaOp mAap = AllAgendaOp.getInstance(null, this);

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mSchAdapter != null) {
            mSchAdapter.onScrollStateChanged(view, scrollState);
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * The ViewSwitcher calls this for each of its two children, and both share
     * mOnItemEventListener.
     */
    @Override public View makeView() {
        MonthView vM1 = new MonthView(this);
        vM1.setOnEventListener(mOnItemEventListener);
        return vM1;
    }

    /**
     * Rows of the left menu built from the menu_item string array; the row's TextView is cached in
     * its tag.
     */
    class MoreAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private String[] mResultData = new String[0];

        public MoreAdapter(Context pContext, String[] pMenuData) {
            mInflater = LayoutInflater.from(pContext);
            mResultData = pMenuData;

        }

        @Override public int getCount() {
            return mResultData.length;
        }

        @Override public Object getItem(int position) {
            return mResultData[position];
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView mTV = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.more_item, null);
                mTV = (TextView) convertView.findViewById(R.id.title_content);
                convertView.setTag(mTV);

            } else {
                mTV = (TextView) convertView.getTag();
            }

            ImageView mLine = (ImageView) convertView.findViewById(R.id.line);
            mLine.setVisibility(View.VISIBLE);
            mTV.setText(mResultData[position]);
            // Row 0 is a header with larger text, indented by a quarter of the menu width, and
            // made clickable so the row consumes the tap and onItemClick does not fire. The other
            // rows stay non-clickable so taps reach mMoreListener.
            if (position == 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTV.getLayoutParams();
                lp.leftMargin = mMenuWidth / 4;

                mTV.setLayoutParams(lp);
                mTV.setTextSize(22.0f);
                convertView.setClickable(true);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTV.getLayoutParams();
                lp.leftMargin = 20;
                mTV.setLayoutParams(lp);
                mTV.setTextSize(18.0f);
                convertView.setClickable(false);
            }
            Drawable drawable = null;
            // Rows 1 to 5 get an icon and row 0 none; setBounds is needed because
            // setCompoundDrawables draws using the drawable's bounds.
            switch (position) {
                case 1:
                    drawable = mContext.getResources().getDrawable(R.drawable.more_change_color_p);
                    break;
                case 2:
                    drawable = mContext.getResources().getDrawable(R.drawable.more_share_p);
                    break;
                case 3:
                    drawable = mContext.getResources().getDrawable(R.drawable.more_set_p);
                    break;
                case 4:
                    drawable = mContext.getResources().getDrawable(R.drawable.more_search_p);
                    break;
                case 5:
                    drawable = mContext.getResources().getDrawable(R.drawable.more_cloud_p);
                    break;
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            mTV.setCompoundDrawables(drawable, null, null, null);
            return convertView;
        }
    }

    /**
     * The day last tapped or jumped to; the festival click, publicFestival and the download
     * callback read it.
     */
    Calendar vC = Calendar.getInstance();
    private boolean isSplash = false;

    private MonthView.IMonthViewOnEventListener mOnItemEventListener = new MonthView.IMonthViewOnEventListener() {

        // A tap makes the day the single-day load range, refreshes the holiday tile, the ticket
        // info and the agenda, shows the box half open, and hides the today button when the tap is
        // today.
        @Override public void onItemClick_MonthView(long millis) {
            LoggUtils.info("日历中的日期点击");
            vC.setTimeInMillis(millis);
            setSlideBoxTitle(vC.getTime());
            MonthView.syncTime = millis;
            mSelect.setTimeInMillis(millis);
            dayBeforeDate = vC.getTime();
            dayAfterDate = vC.getTime();

            // 刷新过后需要重新抓取全部数据
            loadHolidayImage(vC.getTime());
            loadChunyunInfo(vC.getTime());
            startLoaderData(dayBeforeDate, dayAfterDate);

            // getIsToday also records the result in isToday for onResume.
            if (getIsToday(vC.getTime())) {
                initValue();
                ConstellationBiz.isRequestCL(mContext);
            }

            ConstellationBiz.isRequestCL(mContext);
            mBox.openMiddle();
            Calendar vCalendar = Calendar.getInstance();
            if (vCalendar.get(Calendar.YEAR) == vC.get(Calendar.YEAR) && vCalendar.get(Calendar.MONTH) == vC.get(Calendar.MONTH) && vCalendar.get(Calendar.DAY_OF_MONTH) == vC.get(Calendar.DAY_OF_MONTH)) {
                mNewBtn.setVisibility(View.GONE);
            } else {
                mNewBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override public void onViewFling(float startX, float endX, float startY, float endY) {
            // Only mostly vertical flings page months: a downward fling goes back and an upward
            // one goes forward, and a move refused at the 1902 or 2037 edge returns before
            // anything changes.
            if (Math.abs(endY - startY) > Math.abs(endX - startX)) {
                MonthView.syncTime = 0;
                if ((endY - startY) > 0) {
                    if (!setPrevViewItem()) {
                        return;
                    }

                    mCalendarContextVP.setInAnimation(HomeCalendarActivity.this, R.anim.push_last_in);
                    mCalendarContextVP.setOutAnimation(HomeCalendarActivity.this, R.anim.push_last_out);
                    mCalendarContextVP.showPrevious();
                    MonthView mv = (MonthView) mCalendarContextVP.getCurrentView();
                    // Switching brings the other child of the two-view switcher forward, so that
                    // child is set to mCalSelected, the first day of the new month.
                    setMonthViewTime(mv, mCalSelected.getTimeInMillis());
                } else if ((endY - startY) < 0) {
                    if (!setNextViewItem()) {
                        return;
                    }
                    mCalendarContextVP.setOutAnimation(HomeCalendarActivity.this, R.anim.push_next_out);
                    mCalendarContextVP.setInAnimation(HomeCalendarActivity.this, R.anim.push_next_in);
                    MonthView mv = ((MonthView) mCalendarContextVP.getNextView());
                    mCalendarContextVP.showNext();
                    setMonthViewTime(mv, mCalSelected.getTimeInMillis());
                }
            }

            // These lines run after any fling, including a horizontal one that paged nothing.
            setCalendarTitleMonth();
            mSelect.setTimeInMillis(mCalSelected.getTimeInMillis());

            if (mBox != null) {
                if (mBox.isOpen()) {
                    mBox.close();
                }
            }
        }
    };

    public void setCalendarTitleMonth() {
        // The title is the year, a dash and the two-digit month; the today button is hidden only
        // while the current month is shown.
        String vStr = mCalSelected.get(Calendar.YEAR) + "-" + NumberHelper.leftPadTowZero(mCalSelected.get(Calendar.MONTH) + 1);
        Calendar vCC = Calendar.getInstance();
        if (vCC.get(Calendar.YEAR) == mCalSelected.get(Calendar.YEAR) && vCC.get(Calendar.MONTH) == mCalSelected.get(Calendar.MONTH)) {
            mNewBtn.setVisibility(View.GONE);
        } else {
            mNewBtn.setVisibility(View.VISIBLE);
        }
        mMonthYearBtn.setText(vStr);
    }

    private boolean setPrevViewItem() {
        // Refuses to go before January 1902, since month 0 of 1902 gives -1 and 1901 < 1902.
        // Otherwise month 0 of 2000 becomes month 11 of 1999. Day 1 is set first so that a
        // selected 31st does not overflow into the following month.
        boolean result = true;
        if ((mMonthViewCurrentMonth - 1) == -1 && (mMonthViewCurrentYear - 1) < 1902) {
            result = false;
        } else {
            mMonthViewCurrentMonth--;
            if (mMonthViewCurrentMonth == -1) {
                mMonthViewCurrentMonth = 11;
                mMonthViewCurrentYear--;
            }
            mCalSelected.set(Calendar.DAY_OF_MONTH, 1);
            mCalSelected.set(Calendar.MONTH, mMonthViewCurrentMonth);
            mCalSelected.set(Calendar.YEAR, mMonthViewCurrentYear);
        }
        return result;
    }

    private boolean setNextViewItem() {
        // Mirror of setPrevViewItem: it refuses to pass December 2037 (12 and 2038 > 2037), and
        // December of any earlier year wraps to January of the next.
        boolean result = false;
        if (!((mMonthViewCurrentMonth + 1) == 12 && (mMonthViewCurrentYear + 1) > 2037)) {
            mMonthViewCurrentMonth++;
            if (mMonthViewCurrentMonth == 12) {
                mMonthViewCurrentMonth = 0;
                mMonthViewCurrentYear++;
            }
            mCalSelected.set(Calendar.DAY_OF_MONTH, 1);
            mCalSelected.set(Calendar.MONTH, mMonthViewCurrentMonth);
            mCalSelected.set(Calendar.YEAR, mMonthViewCurrentYear);
            result = true;
        }
        return result;
    }

    @SuppressWarnings("unused") private void setToDayViewItem() {
        mCalSelected.setTimeInMillis(mCalToday.getTimeInMillis());
        mCalSelected.setFirstDayOfWeek(mFirstDayOfWeek);
        mCalStartDate.setTimeInMillis(mCalToday.getTimeInMillis());
        mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
    }

    private void setToCalendarViewItem(Calendar pCalendar) {
        // Mutates the passed Calendar to day 1 and stores that same object in both fields, so
        // later changes to mCalSelected also move mCalStartDate.
        pCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mMonthViewCurrentMonth = pCalendar.get(Calendar.MONTH);
        mMonthViewCurrentYear = pCalendar.get(Calendar.YEAR);
        mCalStartDate = pCalendar;
        mCalSelected = pCalendar;
    }

    private void updateStartDateForMonth() {
        // Moves mCalStartDate back from the 1st to the Monday on or before it. vStartDay is fixed
        // to Monday, so DAY_OF_WEEK minus MONDAY (2) is the offset: a 1st on a Wednesday (4) backs
        // up 2 days, and a Sunday (1) gives -1, replaced by 6.
        mCalStartDate.set(Calendar.DATE, 1);
        mMonthViewCurrentMonth = mCalStartDate.get(Calendar.MONTH);
        mMonthViewCurrentYear = mCalStartDate.get(Calendar.YEAR);
        setCalendarTitleMonth();
        int vDay = 0;
        int vFirstDayOfWeek = Calendar.MONDAY;
        int vStartDay = vFirstDayOfWeek;
        if (vStartDay == Calendar.MONDAY) {
            vDay = mCalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (vDay < 0) {
                vDay = 6;
            }
        }
        if (vStartDay == Calendar.SUNDAY) {
            vDay = mCalStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (vDay < 0) {
                vDay = 6;
            }
        }
        mCalStartDate.add(Calendar.DATE, -vDay);
    }

    private Calendar getCalendarStartDate() {
        // A selected time of zero falls back to now, otherwise the start copies the selected time;
        // both paths reuse and return the mCalStartDate object.
        mCalToday.setTimeInMillis(System.currentTimeMillis());
        mCalToday.setFirstDayOfWeek(mFirstDayOfWeek);

        if (mCalSelected.getTimeInMillis() == 0) {
            mCalStartDate.setTimeInMillis(System.currentTimeMillis());
            mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);

        } else {
            mCalStartDate.setTimeInMillis(mCalSelected.getTimeInMillis());
            mCalStartDate.setFirstDayOfWeek(mFirstDayOfWeek);
        }

        return mCalStartDate;
    }

    public synchronized static String getKey(Calendar pCalendar) {
        // Keys look like yyyy-MM-dd.
        return mSDF2.format(pCalendar.getTime());
    }

    boolean moreMenuOp() {
        // Toggles the left menu and returns whether it was open before the toggle.
        boolean isOpen = false;
        if (mLayoutContent != null) {

            isOpen = mLayoutContent.isOpen();
            if (isOpen) {
                mLayoutContent.close();
            } else {
                mLayoutContent.open();
            }
        }
        return isOpen;
    }

    @Override public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
        if (bIsOpen) {

            mMenuSelf.setVisibility(View.VISIBLE);
        }
    }

    @Override public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
        // While the menu is closed, a touch inside the sliding box returns true; other touches,
        // and any touch with the menu open, return false and show the menu view.
        boolean result = false;
        if (mLayoutContent.isOpen()) {
            mMenuSelf.setVisibility(View.VISIBLE);
        } else {
            if (isViewTouched(mSlidingBox, ev.getRawX(), ev.getRawY())) {
                result = true;
            } else {
                mMenuSelf.setVisibility(View.VISIBLE);
            }
        }

        return result;
    }

    private boolean isViewTouched(View view, float fX, float fY) {
        // Tests raw screen coordinates against the view's on-screen rectangle; the top edge counts
        // as inside, but neither side edge does.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int nStartY = location[1];
        int nEndY = location[1] + view.getHeight();
        int nStartX = location[0];
        int nEndX = location[0] + view.getWidth();
        return (fY >= nStartY && fY < nEndY && fX > nStartX && fX < nEndX);
    }

    /**
     * update UI
     */
    private void updateUIAll() {
        // The hidden child is set to mCalSelected and then faded in with showNext.
        if (mCalendarContextVP != null) {
            MonthView mv = ((MonthView) mCalendarContextVP.getNextView());
            setMonthViewTime(mv, mCalSelected.getTimeInMillis());
            mCalendarContextVP.setInAnimation(this, android.R.anim.fade_in);
            mCalendarContextVP.setOutAnimation(this, android.R.anim.fade_out);
            mCalendarContextVP.showNext();
        }

        setCalendarTitleMonth();
    }

    /**
     * load new data
     * 
     * @param begin
     * @param end
     */
    private void startLoaderData(Date begin, Date end) {
        // Calls within 300 ms of each other collapse into one load, because the pending
        // MSG_LOAD_DATA is removed before the new one is sent. The list stays hidden behind the
        // loading view until MSG_LOAD_DATA_DONE shows it, and a null end leaves the panel
        // unchanged.
        if (begin != null && end != null) {
            mHandler.removeMessages(MSG_LOAD_DATA);
            Message vMsg = new Message();
            vMsg.what = MSG_LOAD_DATA;
            vMsg.obj = new TwoValues<Date, Date>(begin, end);
            mHandler.sendMessageDelayed(vMsg, 300);
            mBoxLoading.setVisibility(View.VISIBLE);
            mBoxListView.setVisibility(View.GONE);
            mBoxListTitle.setVisibility(View.GONE);
            if (mSchAdapter != null) {
                mSchAdapter.clearData();
            }
        }
    }

    /**
     * Queries AllAgendaOp for the range on a worker thread. onPostExecute runs on the main thread,
     * stores the map in mCurMonthData and posts it together with the begin date.
     */
    class LoaderData extends AsyncTask<Date, Void, Map<String, AllInfo>> {
        private Date mBegin;
        private Date mEnd;

        @Override protected Map<String, AllInfo> doInBackground(Date... params) {
            // params must hold the begin date and then the end date.
            mBegin = params[0];
            mEnd = params[1];
            Map<String, AllInfo> m = vAap.getAgendaForDayToDay(mBegin, mEnd);
            return m;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            mLoadPB.setVisibility(View.VISIBLE);
        }

        @Override protected void onPostExecute(Map<String, AllInfo> result) {
            super.onPostExecute(result);
            mLoadPB.setVisibility(View.INVISIBLE);
            mCurMonthData = result;
            TwoValues<Map<String, AllInfo>, Date> values = new TwoValues<Map<String, AllInfo>, Date>(result, mBegin);
            Message msg = new Message();
            msg.what = MSG_LOAD_DATA_DONE;
            msg.obj = values;
            mHandler.sendMessage(msg);

        }

    }

    class RefreshUIReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {

            // A broadcast while stopped defers the month redraw to onResume; the day panel reload
            // is requested either way.
            if (intent.getAction().equals(REFRESH_HOME_UI2)) {
                if (isStop) {
                    isUpdateUI = true;
                } else {

                    updateUIAll();
                    isUpdateUI = false;
                }
                startLoaderData(dayBeforeDate, dayAfterDate);
            }
        }

    }

    /****************************
     * 请求推送内容并显示通知.
     ****************************/
    public void requstPush(final Context context, final String url, final int view) {

        // The fetch runs off the main thread and the notification is built on the main looper.
        // view 1 opens cons[1] in ChinesePage, view 0 in a browser intent, and any other value
        // passes a null intent; count is raised before each notification and passed to toNotiFy.
        new Thread() {
            @Override public void run() {
                final String[] cons = MDateWiUtil.getP(url.replaceAll(" ", "%20"));
                if (cons != null) {
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override public void run() {
                            count++;
                            Intent intent = null;
                            if (view == 1) {
                                intent = ChinesePage.creatIntent(context, cons[1]);
                            } else if (view == 0) {
                                intent = MDateWiUtil.getBrowserIntent(context, cons[1]);
                            }
                            MDateWiUtil.toNotiFy(HomeCalendarActivity.this, R.drawable.icon, cons[0], count, intent, "");
                        }
                    });
                }
            }
        }.start();

    }

    public String getURL(int mode) {
        // Appends IMSI, cooid, device model, network type, mode and version to url_base as query
        // parameters.
        return url_base + "imsi=" + MDateWiUtil.getIMSI(this) +
                "&cooid=" + cooid + "&phone=" + Build.MODEL +
                "&net=" + MDateWiUtil.getNetworkType(this) + "&mode=" + mode +

                "&ver=" + version;
    }

    public void requstOpenState() {
        // isOpen blocks on HTTP, so it runs on its own thread.
        new Thread() {
            @Override public void run() {
                HomeCalendarActivity.isOpens = HomeCalendarActivity.this.isOpen();
                // The push is asked for once the check has answered.
                if (isOpens) {
                    requstPush(HomeCalendarActivity.this, url_push, 1);
                }
            }
        }.start();
    }

    public boolean isOpen() {
        // Returns false only for an HTTP 500 response; any other status, and any
        // ClientProtocolException or IOException, leaves the result true.
        boolean result = true;

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url_isOpen);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 500) {
                result = false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean getIsToday(Date date) {
        // Compares formatted day strings, so any time of day on today's date counts; the result is
        // also saved in isToday.
        boolean status = false;
        Calendar calendar = Calendar.getInstance();
        String today = DateUtil.formatDate(calendar.getTime());
        calendar.setTimeInMillis(date.getTime());
        String selectDay = DateUtil.formatDate(calendar.getTime());
        if (today.equals(selectDay)) {
            status = true;
        }
        isToday = status;
        return status;
    }

    private void initValue() {
        // Opens the almanac database helper, then builds entityInfo from the cl_name and cl_imgid
        // preferences, with defaults for a user who has set no constellation.
        HLDBHelper mHelper = new HLDBHelper(this);
        mHelper.openDatabase();

        entityInfo = new CLEntityInfo();
        String cl_name = mPW.getStringValue("cl_name", "未设置星座属性");
        int cl_imgId = mPW.getIntValue("cl_imgid", R.drawable.undefine_star_2x);
        entityInfo.setCl_name(cl_name);
        entityInfo.setCl_imgId(cl_imgId);

    }

    private String getVersion() {

        // An exception from the package lookup yields an empty string, so the label shows only V.
        String versionName;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    public interface OnShakeListener {
        public void onShake();
    }

    /********************
     * 摇一摇随机换肤
     ********************/
    private class ShakeListener implements SensorEventListener {

        /**
         * Constructing the listener registers it at once through start, and onResume builds a new
         * one on every resume.
         */
        public ShakeListener(Context context) {
            start();
        }

        public void start() {
            // The sensor manager is stored in the activity field, which onPause checks and onStop
            // clears.
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                // 获得加速传感器
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (sensor != null) {
                // 注册传感器
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        public void stop() {
            // 注销传感器
            mSensorManager.unregisterListener(this);
        }

        public void setOnShakeListener(OnShakeListener listener) {
            onShakeListener = listener;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings less than UPTATE_INTERVAL_TIME (100 ms) after the last accepted one are
            // skipped.
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            /* 两次检测的时间间隔 */
            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;
            lastUpdateTime = currentUpdateTime;
            float x = event.values[0];
            /* x轴方向的重力加速度，向右为正 */
            float y = event.values[1];
            /* y轴方向的重力加速度，向前为正 */
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            /* 与上次检测的加速度值求出偏移量 */
            lastX = x;
            lastY = y;
            // speed is the x/y change divided by the elapsed ms, times 10000. Changes of 3 and 4
            // give 5, and over 100 ms that is 5 / 100 * 10000 = 500, below SPEED_SHRESHOLD 2000;
            // at 100 ms the change must reach 20 to trigger.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY) / timeInterval * 10000;
            if (speed >= SPEED_SHRESHOLD) {
                /* 当偏移量超过某个值，就触发摇动的监听器 */
                mPlayer.start();
                // nextInt(15) picks skin 0 to 14, which is saved to the skin preference that
                // onCreate reads and applied at once.
                int num = new Random().nextInt(15);
                mPW.setIntValueAndCommit("skin", num);
                SimpleSkin.getInstance().switchSkin(num);
                onShakeListener.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Takes the top, bottom and box colours, the two arrow icons and the title icon from the skin
     * node. The closed-state arrow is shown now, and onDrawerOpened and onDrawerClosed switch
     * between the two arrows later.
     */
    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mTopRel.setBackgroundColor(pNode.topColor);
        mSlidingLayout.setBackgroundColor(pNode.bottonColor);
        mSlidingDown = pNode.arrowsIcon;
        mSlidingUp = pNode.lineIcon;
        mBox.mSlidingArrows.setImageResource(mSlidingUp);
        mSlidingTitleLayout.setBackgroundColor(pNode.sliderBoxColor);

        mSlidingTitleIcon.setImageResource(pNode.calendarIcon);

    }
}
