/*
 * Shows the almanac page for one date: the Gregorian and lunar dates, the cyclical year, month and
 * day, the lists of suitable and unsuitable activities, the clash and evil entries, and twelve
 * two-hour slots marked lucky or unlucky. The date lives in mCalendar. It is set from the
 * launching intent, then changed in place by page-flip touches (one day back or forward), replaced
 * by the month/day picker result, or reset to today by a shake. Every change is followed by
 * setView, which reloads the almanac record and rewrites every text view. onCreate must bind views
 * before setView runs, onResume and onPause pair the accelerometer registration with the sound
 * player, and the share button captures the content view as an image for the share panel.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.Lunar;
import com.briveno.calendar.UI.CustomControl.PageWidget;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Calendar;
import java.util.List;

/**
 * Implements the skin callback to recolor the top bar and the sensor callback used for shake
 * detection.
 */
public class HuangLiActivity extends BaseActivity implements SimpleSkinInterface,SensorEventListener{
    private RelativeLayout mTopRel; //topbar布局
    /**
     * Date being shown; shifted in place by the page-flip listener and replaced by the picker
     * result and the shake handler, so setView always reads the latest value.
     */
    private Calendar mCalendar; //日历
    private Button mBackBtn; //返回按钮
    private Button mShareBtn; //分享按钮
    private TextView mHuangliTitle; //黄历日期标题
    private TextView mHuangliDayBig; //黄历日期大数字
    private TextView mHuangliDaySmall; //黄历日期小字
    private TextView mHuangliDayLeftTop; //黄历日期左上
    private TextView mHuangliDayLeftBot; //黄历日期左下
    private TextView mHuangliDayRightTop; //黄历日期右上
    private TextView mHuangliDayRightBot; //黄历日期右下
    private TextView mHuangliYiTxt; //黄历宜
    private TextView mHuangliJiTxt; //黄历忌
    private TextView mHuangliChong; //黄历冲
    private TextView mHuangliSha; //黄历煞
    private TextView mHuangliJishiZi; //子时
    private TextView mHuangliJishiChou; //丑时
    private TextView mHuangliJishiYin; //寅时
    private TextView mHuangliJishiMao; //卯时
    private TextView mHuangliJishiChen; //辰时
    private TextView mHuangliJishiSi; //巳时
    private TextView mHuangliJishiWu; //午时
    private TextView mHuangliJishiWei; //未时
    private TextView mHuangliJishiShen; //申时
    private TextView mHuangliJishiYou; //酉时
    private TextView mHuangliJishiXu; //戌时
    private TextView mHuangliJishihai; //亥时
    private PageWidget mContent; //内容
    /**
     * Reloaded by each setView call; null when no record exists for the date, which sends setView
     * into its placeholder branch.
     */
    private HuangLi mHuangli; //当前年月日的黄历信息对象
    /**
     * Created in onResume and released to null in onPause; the shake handler checks for null
     * before playing.
     */
    private MediaPlayer mPlayer;//播放器
    Activity mActivity;
    private SensorManager mSensorManager = null;
    /**
     * Counts accelerometer readings over the threshold; reset to zero only after a shake actually
     * triggers the jump to today, so readings from separate shakes add up.
     */
    private int shakeCount = 0;

    UMSocialService controller;
    UMWXHandler umwxHandler;

    /**
     * Request code for the picker opened from the title; matched again in onActivityResult.
     */
    private static final int MAG_CHANGE_YEAR_MONTH = 1031; //选择年月
    int mWidth = 0;
    int mHeight = 0;
    /**
     * Snapshots for the page curl, one of the current page and one of the page after the date
     * change; allocated on the first press at the content view's size and then reused.
     */
    Bitmap mCurPageBitmap;
    Bitmap mNextPageBitmap;
    Canvas mCurPageCanvas;
    Canvas mNextPageCanvas;

    ActivityManager am;

    /**
     * Sets up the share service, then inflates the layout and runs initView, initData, setView and
     * setListener in that order: views must exist before anything writes to them, and mCalendar
     * must be set before setView reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Service keyed by this class name; the same instance later receives the share image and
        // is opened from the share button.
        controller = UMServiceFactory.getUMSocialService(HuangLiActivity.class.getName(), RequestType.SOCIAL);// 新浪微博使用sso验证，需要设置web
        controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Reads the top activity of the first running task and builds a new instance of that class
        // reflectively; get(0) expects the list to be non-empty, and on any of the three
        // reflection exceptions the trace is printed and mActivity stays null.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
        ComponentName name = taskInfo.topActivity;
        try {
            mActivity =(Activity) Class.forName(name.getClassName()).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Share panel setup: the two chat platforms are registered with an app id and target page,
        // email and SMS are removed, and the order puts the circle option first.
        SocializeConfig config = controller.getConfig();
        config.supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID", "http://www.calendar-app.example/m/");
        config.supportWXPlatform(this, "YOUR_WEIXIN_APP_ID", "http://www.calendar-app.example/m/");
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        config.removePlatform( SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
        config.setPlatformOrder( SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

        setContentView(R.layout.huangli);
        initView(); //初始化控件
        initData(); //初始化数据
        setView(); //显示控件
        setListener(); //设置监听器

        // Registers under the key "huangli" for skin changes; onRefreshSkin then recolors mTopRel,
        // which initView has already assigned by this point.
        SimpleSkin.getInstance().addListenerEx("huangli", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undone in onPause; a new player is created on every resume because onPause releases the
        // previous one.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPlayer = MediaPlayer.create(this, R.raw.shake_sound);
        mSensorManager.registerListener(this, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults to the current moment; a Calendar passed as the "date" extra overrides it.
        mCalendar = Calendar.getInstance();
        Intent vIntent = getIntent();
        if(vIntent!=null){
            Calendar vDate = (Calendar) vIntent.getSerializableExtra("date");
            if(vDate!=null){
                mCalendar = vDate;
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mBackBtn = (Button) __findViewById(R.id.id_reset_btn);
        mShareBtn = (Button) __findViewById(R.id.id_submit_btn);
        mHuangliTitle = (TextView) __findViewById(R.id.text_top);
        mHuangliDayBig = (TextView) __findViewById(R.id.id_huangli_day_txt_big);
        mHuangliDaySmall = (TextView) __findViewById(R.id.id_huangli_date_txt_left_bottom);
        mHuangliDayLeftBot = (TextView) __findViewById(R.id.id_huangli_date_txt_small);
        mHuangliDayLeftTop = (TextView) __findViewById(R.id.id_huangli_date_txt_left_top);
        mHuangliDayRightBot = (TextView) __findViewById(R.id.id_huangli_date_txt_right_bottom);
        mHuangliDayRightTop = (TextView) __findViewById(R.id.id_huangli_date_txt_right_top);
        mHuangliYiTxt = (TextView) __findViewById(R.id.id_huangli_yi_txt);
        mHuangliJiTxt = (TextView) __findViewById(R.id.id_huangli_ji_txt);
        mHuangliChong = (TextView) __findViewById(R.id.id_huangli_chong_txt);
        mHuangliSha = (TextView) __findViewById(R.id.id_huangli_sha_txt);
        mHuangliJishiZi = (TextView) __findViewById(R.id.id_zi);
        mHuangliJishiChou = (TextView) __findViewById(R.id.id_chou);
        mHuangliJishiYin = (TextView) __findViewById(R.id.id_yin);
        mHuangliJishiMao = (TextView) __findViewById(R.id.id_mao);
        mHuangliJishiChen = (TextView) __findViewById(R.id.id_chen);
        mHuangliJishiSi = (TextView) __findViewById(R.id.id_si);
        mHuangliJishiWu = (TextView) __findViewById(R.id.id_wu);
        mHuangliJishiWei = (TextView) __findViewById(R.id.id_wei);
        mHuangliJishiShen = (TextView) __findViewById(R.id.id_shen);
        mHuangliJishiYou = (TextView) __findViewById(R.id.id_you);
        mHuangliJishiXu = (TextView) __findViewById(R.id.id_xu);
        mHuangliJishihai = (TextView) __findViewById(R.id.id_hai);
        mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
        mContent = (PageWidget) __findViewById(R.id.id_huangli_all_content);
    }

    /**
     * 显示控件
     */
    private void setView() {
        // The almanac lookup uses one date format and the title a second; the title keeps text up
        // to and including the first 月, and becomes empty if there is none, since indexOf returns
        // -1 and substring(0,0) is empty.
        String vDate1 = DateUtil.formatDate(mCalendar.getTime());
        mHuangli = Utils.getHuangli(vDate1, this);
        String vDate = DateUtil.formatDate2(mCalendar.getTime());
        mHuangliTitle.setText(vDate.substring(0,vDate.indexOf("月")+1));
        // The big number is the Gregorian day of month, not the lunar day.
        mHuangliDayBig.setText(""+mCalendar.get(Calendar.DAY_OF_MONTH));
        Lunar vLunar = new Lunar(mCalendar.getTime());
        String vLuStr = vLunar.getLunarDateString();
        // Keeps only the lunar month part: the text after 年 up to and including 月.
        mHuangliDayLeftTop.setText("农历"+vLuStr.substring(vLuStr.indexOf("年")+1,vLuStr.indexOf("月")+1));
        mHuangliDaySmall.setText(vLunar.getLunarDayString());
        mHuangliDayLeftBot.setText(DateUtil.getDateStr(mCalendar.getTime()));
        mHuangliDayRightBot.setText(vLunar.getCyclicaMonth()+"月"+vLunar.getCyclicaDay()+"日");
        mHuangliDayRightTop.setText(vLunar.getCyclicaYear()+vLunar.getAnimalString()+"年");
        SpannableString vYiss,vJiss,vChss,vShss;
        // No record for this date: every list shows 无 and all twelve slots show 吉 in the lucky
        // color.
        if(mHuangli==null){
            String yiStr = "宜"+"\n"+"无";
            // Range 0 to 2 covers the label and its newline, with factor 1.5 in the lucky color;
            // the clash and evil spans below cover only the label character at factor 1.0.
            vYiss = Utils.getRelativeSizeSpan(this,yiStr,0,2,1.5f,this.getResources().getColor(R.color.money_in_txt));
            mHuangliYiTxt.setText(vYiss);
            String jiStr = "忌"+"\n"+"无";
            vJiss = Utils.getRelativeSizeSpan(this,jiStr,0,2,1.5f,this.getResources().getColor(R.color.money_out_txt));
            mHuangliJiTxt.setText(vJiss);
            String chStr = "冲"+"\n"+"无";
            vChss = Utils.getRelativeSizeSpan(this,chStr,0,1,1.0f,this.getResources().getColor(R.color.red));
            mHuangliChong.setText(vChss);
            String shStr = "煞"+"\n"+"无";
            vShss = Utils.getRelativeSizeSpan(this,shStr,0,1,1.0f,this.getResources().getColor(R.color.red));
            mHuangliSha.setText(vShss);
            mHuangliJishiZi.setText("子"+"\n"+"吉");
            mHuangliJishiZi.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiChou.setText("丑"+"\n"+"吉");
            mHuangliJishiChou.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiYin.setText("寅"+"\n"+"吉");
            mHuangliJishiYin.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiMao.setText("卯"+"\n"+"吉");
            mHuangliJishiMao.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiChen.setText("辰"+"\n"+"吉");
            mHuangliJishiChen.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiSi.setText("巳"+"\n"+"吉");
            mHuangliJishiSi.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiWu.setText("午"+"\n"+"吉");
            mHuangliJishiWu.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiWei.setText("未"+"\n"+"吉");
            mHuangliJishiWei.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiShen.setText("申"+"\n"+"吉");
            mHuangliJishiShen.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiYou.setText("酉"+"\n"+"吉");
            mHuangliJishiYou.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishiXu.setText("戌"+"\n"+"吉");
            mHuangliJishiXu.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            mHuangliJishihai.setText("亥"+"\n"+"吉");
            mHuangliJishihai.setTextColor(this.getResources().getColor(R.color.money_in_txt));
        }else{
            // Keeps at most 16 space-separated items; for example 20 items become the first 16,
            // each followed by a space, so the result ends with a trailing space. Lists of 16 or
            // fewer stay as stored.
            String yiyi = mHuangli.getmYi();
            String[] yiss = yiyi.split(" ");
            if(yiss.length>16){
                yiyi = "";
                for(int i=0;i<16;i++){
                    yiyi+=yiss[i]+" ";
                }
            }
            String jiji = mHuangli.getmJi();
            String[] jiss = jiji.split(" ");
            if(jiss.length>16){
                jiji = "";
                for(int i=0;i<16;i++){
                    jiji+=jiss[i]+" ";
                }
            }
            String yiStr = "宜"+"\n"+yiyi;
            String jiStr = "忌"+"\n"+jiji;
            int yiLen = yiStr.length();
            int jiLen = jiStr.length();
            System.out.println("yi:"+yiLen+",ji:"+jiLen);
            // Pads the shorter block with spaces so both have the same character count; for
            // example a yi length of 30 and a ji length of 22 give the ji text eight trailing
            // spaces. Equal lengths are left as they are.
            if(yiLen>jiLen){
                for(int i=0;i<yiLen-jiLen;i++){
                    jiStr +=" ";
                }
            }else if(yiLen<jiLen){
                for(int i=0;i<jiLen-yiLen;i++){
                    yiStr +=" ";
                }
            }
            vYiss = Utils.getRelativeSizeSpan(this,yiStr,0,2,1.5f,this.getResources().getColor(R.color.money_in_txt));
            vJiss = Utils.getRelativeSizeSpan(this,jiStr,0,2,1.5f,this.getResources().getColor(R.color.money_out_txt));
            mHuangliYiTxt.setText(vYiss);
            mHuangliJiTxt.setText(vJiss);
            String vChongStr = mHuangli.getmChong();
            String vShaStr = mHuangli.getmSha();
            // Only the last character of the clash and evil strings is shown, so both must be
            // non-empty or substring throws.
            String chStr = "冲"+"\n"+vChongStr.substring(vChongStr.length()-1);
            vChss = Utils.getRelativeSizeSpan(this,chStr,0,1,1.0f,this.getResources().getColor(R.color.red));
            mHuangliChong.setText(vChss);
            String shStr = "煞"+"\n"+vShaStr.substring(vShaStr.length()-1);
            vShss = Utils.getRelativeSizeSpan(this,shStr,0,1,1.0f,this.getResources().getColor(R.color.red));
            mHuangliSha.setText(vShss);
            // Each slot is lucky when its branch character appears anywhere in this string,
            // otherwise it shows 凶 in the unlucky color; the test is a plain substring search, so
            // separators and order in the string do not matter.
            String vJishiStr = mHuangli.getmJishi();
            if(vJishiStr.contains("子")){
                mHuangliJishiZi.setText("子"+"\n"+"吉");
                mHuangliJishiZi.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiZi.setText("子"+"\n"+"凶");
                mHuangliJishiZi.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("丑")){
                mHuangliJishiChou.setText("丑"+"\n"+"吉");
                mHuangliJishiChou.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiChou.setText("丑"+"\n"+"凶");
                mHuangliJishiChou.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("寅")){
                mHuangliJishiYin.setText("寅"+"\n"+"吉");
                mHuangliJishiYin.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiYin.setText("寅"+"\n"+"凶");
                mHuangliJishiYin.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("卯")){
                mHuangliJishiMao.setText("卯"+"\n"+"吉");
                mHuangliJishiMao.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiMao.setText("卯"+"\n"+"凶");
                mHuangliJishiMao.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("辰")){
                mHuangliJishiChen.setText("辰"+"\n"+"吉");
                mHuangliJishiChen.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiChen.setText("辰"+"\n"+"凶");
                mHuangliJishiChen.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("巳")){
                mHuangliJishiSi.setText("巳"+"\n"+"吉");
                mHuangliJishiSi.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiSi.setText("巳"+"\n"+"凶");
                mHuangliJishiSi.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("午")){
                mHuangliJishiWu.setText("午"+"\n"+"吉");
                mHuangliJishiWu.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiWu.setText("午"+"\n"+"凶");
                mHuangliJishiWu.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("未")){
                mHuangliJishiWei.setText("未"+"\n"+"吉");
                mHuangliJishiWei.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiWei.setText("未"+"\n"+"凶");
                mHuangliJishiWei.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("申")){
                mHuangliJishiShen.setText("申"+"\n"+"吉");
                mHuangliJishiShen.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiShen.setText("申"+"\n"+"凶");
                mHuangliJishiShen.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("酉")){
                mHuangliJishiYou.setText("酉"+"\n"+"吉");
                mHuangliJishiYou.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiYou.setText("酉"+"\n"+"凶");
                mHuangliJishiYou.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("戌")){
                mHuangliJishiXu.setText("戌"+"\n"+"吉");
                mHuangliJishiXu.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishiXu.setText("戌"+"\n"+"凶");
                mHuangliJishiXu.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
            if(vJishiStr.contains("亥")){
                mHuangliJishihai.setText("亥"+"\n"+"吉");
                mHuangliJishihai.setTextColor(this.getResources().getColor(R.color.money_in_txt));
            }else{
                mHuangliJishihai.setText("亥"+"\n"+"凶");
                mHuangliJishihai.setTextColor(this.getResources().getColor(R.color.money_out_txt));
            }
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // The title and both buttons share one click listener that dispatches on view id; the
        // content view gets the page-flip touch listener.
        mBackBtn.setOnClickListener(mListener);
        mShareBtn.setOnClickListener(mListener);
        mHuangliTitle.setOnClickListener(mListener);
        mContent.setOnTouchListener(myTouch);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_reset_btn: //返回按钮
                    finish();
                    break;
                case R.id.text_top: //标题
                    // Opens the picker with the current calendar; the chosen date comes back
                    // through onActivityResult under MAG_CHANGE_YEAR_MONTH.
                    Intent vIntent = new Intent(HuangLiActivity.this,MonthDaySelect.class);
                    Bundle vB = new Bundle();
                    vB.putSerializable("calendar",mCalendar);
                    vB.putInt("flag_m",-1);
                    vB.putBoolean("change",false);
                    vIntent.putExtras(vB);
                    startActivityForResult(vIntent, MAG_CHANGE_YEAR_MONTH);
                    break;
                case R.id.id_submit_btn: //分享
                    // Captures mContent with a drawable resource into a bitmap before the panel
                    // opens, so the shared image is the page as currently shown.
                    Bitmap bitmap = Utils.takeScreenShot(HuangLiActivity.this, R.drawable.huangli_share,mContent);
                    controller.setShareImage(new UMImage(HuangLiActivity.this, bitmap));
                    controller.openShare(HuangLiActivity.this, false);
                    break;

            }
        }
    };

    /**
     * Drives the page curl. On each press it snapshots the current page, moves mCalendar one day
     * in the direction PageWidget reports, redraws into the second bitmap and hands both bitmaps
     * to the widget. Every event on mContent is then forwarded to doTouchEvent, whose result is
     * returned.
     */
    View.OnTouchListener myTouch = new View.OnTouchListener() {
        // State kept across events by this single listener instance.
        long lasttime = 0;
        boolean isRet = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            long curtime = System.currentTimeMillis();

            if (v == mContent) {
                // A press within 800 ms of lasttime toggles isRet; when it was already set, the
                // event is dropped and false is returned without flipping.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (curtime - lasttime) < 800) {
                    lasttime = curtime;
                    if (isRet) {
                        isRet = false;
                        return ret;
                    }
                    isRet = true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Bitmaps are sized from mContent on the first press only, and later presses
                    // reuse that size.
                    if (mCurPageBitmap == null) {

                        mWidth = mContent.getWidth();
                        mHeight = mContent.getHeight();

                        mCurPageBitmap = Bitmap.createBitmap(mWidth, mHeight,
                                Bitmap.Config.ARGB_8888);
                        mNextPageBitmap = Bitmap.createBitmap(mWidth, mHeight,
                                Bitmap.Config.ARGB_8888);

                        mCurPageCanvas = new Canvas(mCurPageBitmap);
                        mNextPageCanvas = new Canvas(mNextPageBitmap);
                    }

                    /**
                     *    翻页动画
                     */
                    mContent.abortAnimation(); //取消上次动画效果
                    // Child drawing is on only for the two snapshot draws and turned off
                    // afterwards, leaving the widget to paint from the bitmaps.
                    mContent.setEnableDrawChild(true); //设置子View绘制
                    mContent.draw(mCurPageCanvas); //会回调onDraw方法绘制整个View

                    mContent.calcCornerXY(event.getX(), event.getY());

                    // Dragging right goes back a day, otherwise forward; Calendar.add rolls months
                    // and years, so 1 March minus one day gives the last day of February.
                    if (mContent.DragToRight()) {
                        mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                        System.out.println("canlendar:" + mCalendar.get(Calendar.DAY_OF_MONTH));
                        setView();
                    } else {
                        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        System.out.println("canlendar1:" + mCalendar.get(Calendar.DAY_OF_MONTH));
                        setView();
                    }

                    // Must come after setView so the second snapshot shows the new date's data.
                    mContent.draw(mNextPageCanvas); //第二次绘制的View
                    mContent.setEnableDrawChild(false); //设置子View不可绘制
                    mContent.setBitmaps(mCurPageBitmap, mNextPageBitmap);

                }

                //将手势处理交给PageWidget
                ret = mContent.doTouchEvent(event);

            }

            return ret;
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker result replaces mCalendar with its "select_time" value and redraws; a cancelled
        // result or missing extras keep the current date.
        switch (requestCode) {
            case MAG_CHANGE_YEAR_MONTH: //选择年月
                if (resultCode == RESULT_OK) {
                    Bundle vB = data.getExtras();
                    if(vB!=null) {
                        mCalendar = (Calendar) vB.getSerializable("select_time");
                        setView();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Only the top bar follows the skin; the rest of the page keeps its layout colors.
        mTopRel.setBackgroundColor(pNode.topColor);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counterpart of onResume: stops sensor readings while paused and frees the player, and
        // setting it to null tells the shake handler that no player is available.
        mSensorManager.unregisterListener(this);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        // Shakes are ignored while today's page is already shown. A reading counts when any axis
        // exceeds 14 in magnitude. The fourth counted reading, with the player present and idle,
        // plays the sound, resets mCalendar to now, redraws and clears the count. While the player
        // is busy the count keeps rising, and the jump happens on the first counted reading after
        // playback ends.
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            Calendar vC = Calendar.getInstance();
            boolean isOneDay = DateUtil.isSameDay(mCalendar.getTime(),vC.getTime());
            if(!isOneDay){
                if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
                        .abs(values[2]) > 14)) {
                    shakeCount++;
                    if (mPlayer != null && !mPlayer.isPlaying() && shakeCount>=4) {
                        mPlayer.start();
                        mCalendar = Calendar.getInstance();
                        setView();
                        shakeCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Accuracy changes do not affect shake detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
