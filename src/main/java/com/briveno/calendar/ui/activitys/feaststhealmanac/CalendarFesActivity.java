/*
 * Shows the detail page for one festival or almanac day, choosing what to show from the launching
 * Intent. When the Intent carries a HolidayInfo under "fes", the page shows its name, its
 * description and a big image cached on storage, and downloads that image when it is missing.
 * Otherwise it reads a Calendar under "cal" and searches three string-array resources in turn:
 * lunar festivals, then date festivals, then solar terms. The share button puts a screenshot of
 * the content area into the share panel, and a skin listener recolors the top bar.
 */
package com.briveno.calendar.ui.activitys.feaststhealmanac;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.HolidayInfo;
import com.briveno.calendar.protocol.http.FinalHttp;
import com.briveno.calendar.protocol.http.ResponseCallBack;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.DownFileUtil;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.Utils;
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

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 节日黄历
 */
public class CalendarFesActivity extends BaseActivity implements View.OnClickListener, SimpleSkinInterface {

    /**
     * Top bar whose background color is replaced by onRefreshSkin on each skin change.
     */
    private RelativeLayout mTopLayout;

    private TextView mTopTxt;

    /**
     * mShare is bound to id_submit_btn and mBack to id_reset_btn, and onClick tells them apart by
     * these ids.
     */
    private Button mShare, mBack;

    private ImageView mImageFes;

    private TextView mDescption;

    /**
     * Content frame that onClick captures into the shared screenshot.
     */
    private FrameLayout mContent;

    /**
     * Holiday taken from the "fes" extra; while it is null, setData falls back to the date lookup.
     */
    private HolidayInfo mInfo = null;

    /**
     * Decoded big image shown as the picture's background and recycled in onDestroy.
     */
    Bitmap mBitmap = null;

    private Map<String, String> mfeslist = new HashMap<String, String>();

    private Map<String, String> mChinsesFes = new HashMap<String, String>();

    // 友盟分享添加
    UMSocialService controller;

    /**
     * Share text set only on the two microblog contents in onClick; the two WeChat contents carry
     * the image alone.
     */
    private final String TXT_CONTENT = "#\u5f69\u65e5\u5386# \u6700\u6709\u7231\u7684\u624b\u673a\u65e5\u5386\u5e94\u7528, \u4e3a\u60a8\u5e26\u6765\u6700\u65b0\u8282\u65e5\u548c\u8282\u6c14\u4fe1\u606f.";

    ActivityManager activityManager;

    Activity mActivity;

    UMWXHandler umwxHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 友盟分享
        controller = UMServiceFactory.getUMSocialService(
                CalendarFesActivity.class.getName(), RequestType.SOCIAL);

        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        ComponentName componentInfo = runningTaskInfo.topActivity;
        try {
            // Reflection builds a new instance of the class named as the top task's activity; any
            // of the three reflective failures is only logged and leaves mActivity null.
            mActivity = (Activity) Class.forName(componentInfo.getClassName()).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Enables WeChat and WeChat Moments with an app id and a target page, adds the Sina and
        // Tencent platforms, and fixes the order in which the share panel lists all four.
        SocializeConfig ssoConfig = controller.getConfig();
        ssoConfig.supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID",
                "http://www.calendar-app.example/m/");
        ssoConfig.supportWXPlatform(this, "YOUR_WEIXIN_APP_ID",
                "http://www.calendar-app.example/m/");
        ssoConfig.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        ssoConfig.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        // Registering these SSO handlers lets onActivityResult look up a handler by request code
        // and pass the login result back to it.
        controller.getConfig().setSsoHandler(new SinaSsoHandler());
        controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // initView must run after setContentView so the views exist, and before setData, which
        // writes to mImageFes, mTopTxt and mDescption.
        setContentView(R.layout.festival_info_layout);
        initView();
        SimpleSkin.getInstance().addListenerEx("fesActivity", this);
        setData();
    }

    /**
     * 初始化控件
     *
     * @Description 初始化控件
     */
    private void initView() {
        mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
        mTopTxt = (TextView) __findViewById(R.id.text_top);
        mShare = (Button) __findViewById(R.id.id_submit_btn);
        mShare.setOnClickListener(this);
        mImageFes = (ImageView) __findViewById(R.id.id_festival_image);
        mDescption = (TextView) __findViewById(R.id.festival_descption);
        mContent = (FrameLayout) __findViewById(R.id.content_all);
        mBack = (Button) __findViewById(R.id.id_reset_btn);
        mBack.setOnClickListener(this);
    }

    /**
     * Reads the "fes" extra again and starts a background download of pic_big into the holiday_img
     * folder, named big_path plus ".fes"; any exception, such as a missing extra, is only logged.
     */
    private void getHolidayImage() {
        try {
            final String path = CommUtil.getStoragePath(this)
                    + "/briveno_calendar/holiday_img/";
            mInfo = (HolidayInfo) getIntent().getSerializableExtra("fes");
            final String downSmallUrl = mInfo.pic_small;
            final String downBigUrl = mInfo.pic_big;
            final String savePath = path;
            final String small_fileName = mInfo.small_path + ".fes";
            final String big_fileName = mInfo.big_path + ".fes";
            // The download runs on a new thread so file and network work stay off the UI thread;
            // no result is reported back to the activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownFileUtil
                            .getDownFile(downBigUrl, savePath, big_fileName);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 切换数据
     */
    private void setData() {
        Intent vIntent = getIntent();
        if (vIntent != null) {
            mInfo = (HolidayInfo) vIntent.getSerializableExtra("fes");
            if (mInfo != null) {
                // The cached image is looked for at big_path plus ".fes"; decodeFile gives null
                // when that file is absent or cannot be decoded, and that leads to the default
                // background and the downloads.
                mBitmap = BitmapFactory.decodeFile(mInfo.big_path
                        + ".fes");
                if (mBitmap != null) {
                    // A transparent image resource clears the foreground so the bitmap set as the
                    // background shows through.
                    mImageFes.setImageResource(R.color.transparent);
                    mImageFes.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                } else {
                    // Default picture shown until a downloaded image can be decoded.
                    mImageFes.setBackgroundResource(R.drawable.holiday_detalut_bg);
                    // 图片下载
                    String path = CommUtil.getStoragePath(this)
                            + "/briveno_calendar/holiday_img/";
                    File vFile = new File(path);
                    if (!vFile.exists()) {
                        vFile.mkdirs();
                    }
                    getHolidayImage();
                    // 检查是否存在，不存在则下载
                    File vFile2 = new File(mInfo.big_path + ".fes");
                    if (!vFile2.exists()) {
                        // 下载大图片，改名
                        new FinalHttp().download(mInfo.pic_big, mInfo.big_path,
                                resCallBack);
                    }
                }

                mTopTxt.setText(mInfo.name);

                mDescption.setText(mInfo.description);
            } else {
                // Flag records whether any table matched, so each later table is searched only
                // when every earlier one found nothing.
                boolean Flag = false;
                mImageFes
                        .setBackgroundResource(R.drawable.holiday_detalut_bg);
                // This branch needs a "cal" extra, because the lunar date and the date string are
                // both derived from it.
                Calendar vCalendar = (Calendar) vIntent.getSerializableExtra("cal");
                // 检查是否为农历节日
                Lunar vLunar = new Lunar(vCalendar.getTime());

                String vDate1, vDate2;
                int month = vLunar.getLunarMonth();
                int day = vLunar.getLunarDay();

                // 如果月份为1~9,前面家0
                if ( month < 10) {
                    vDate1 = "0" + month;
                } else {
                    vDate1 = month + "";
                }

                if (day < 10) {
                    vDate2 = "0" + day;
                } else {
                    vDate2 = day + "";
                }
                String[] mChineseData = getResources().getStringArray(
                        R.array.chinese_festivals);
                for (int i = 0; i < mChineseData.length; i++) {
                    String[] infos = mChineseData[i].split("\\|");
                    // The first field is the four-digit lunar month+day key. The second is the
                    // title and the third is the description. There is no break, so if several
                    // entries match, the last one wins. 除夕 is the last day of 腊月, which may be
                    // the 29th, so the title also matches the festival name Lunar gives the day.
                    if (infos[0].equals(vDate1 + vDate2) || infos[1].equals(vLunar.getLFestivalName())) {
                        mDescption.setText(infos[2]);
                        mTopTxt.setText(infos[1]);
                        Flag = true;
                    }
                }
                // 节日
                if (!Flag) {
                    // Only the text after the first four characters of DateToStr2's result is
                    // kept, and it must equal the first field of a festivals entry.
                    String publicDate = DateUtil.DateToStr2(vCalendar.getTime()).substring(4);
                    String[] mData = getResources().getStringArray(R.array.festivals);
                    for (int i = 0; i < mData.length; i++) {
                        String[] infos = mData[i].split("\\|");
                        // As with the lunar table there is no break, so the last matching entry
                        // sets the title and description.
                        if (infos[0].equals(publicDate)) {
                            mDescption.setText(infos[2]);
                            mTopTxt.setText(infos[1]);
                            Flag = true;
                        }
                    }
                }
                // Solar-term entries hold the term name in the first field and its description in
                // the second, so the title is the matched key itself; if no term matches, the
                // title and description stay as the layout left them.
                if (!Flag) {
                    String vTerm = vLunar.getTermString2();
                    String[] termData = getResources().getStringArray(R.array.solar_term_info);
                    for (int i = 0; i < termData.length; i++) {
                        String[] infos = termData[i].split("\\|");
                        if (infos[0].equals(vTerm)) {
                            mDescption.setText(infos[1]);
                            mTopTxt.setText(infos[0]);
                        }
                    }
                }
            }
        }
    }

     @Override
     protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
      // Passes the result to the SSO handler registered for this request code; a null handler
      // means the code belongs to none of them and nothing more is done.
      super.onActivityResult(requestCode, resultCode, data); UMSsoHandler
      ssoHandler = controller.getConfig().getSsoHandler(requestCode); if
      (ssoHandler != null) { ssoHandler.authorizeCallBack(requestCode,
      resultCode, data); }
      }

    // 下载完成后加上 .fes 后缀并刷新显示
    ResponseCallBack<File> resCallBack = new ResponseCallBack<File>() {

        @Override
        public void onSuccess(File t) {
            // Appending ".fes" gives the exact path setData decodes, and calling setData then
            // redraws the page with the new image.
            t.renameTo(new File(t.getPath() + ".fes"));
            setData();
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_reset_btn:
                finish();
                break;
            case R.id.id_submit_btn: {
                // A single screenshot of mContent, built with the huangli_share drawable, is
                // wrapped in a separate UMImage for each of the four share contents before the
                // share panel opens.
                Bitmap shareScreenShot = Utils.takeScreenShot(CalendarFesActivity.this,
                        R.drawable.huangli_share, mContent);
                SinaShareContent mSinaContent = new SinaShareContent();
                mSinaContent.setShareImage(new UMImage(this, shareScreenShot));
                mSinaContent.setShareContent(TXT_CONTENT);
                controller.setShareMedia(mSinaContent);
                TencentWbShareContent mTencentContent = new TencentWbShareContent();
                mTencentContent.setShareImage(new UMImage(this, shareScreenShot));
                mTencentContent.setShareContent(TXT_CONTENT);
                controller.setShareMedia(mTencentContent);
                WeiXinShareContent mWeixinContent = new WeiXinShareContent();
                mWeixinContent.setShareImage(new UMImage(this, shareScreenShot));
                controller.setShareMedia(mWeixinContent);
                CircleShareContent mCirclContent = new CircleShareContent();
                mCirclContent.setShareImage(new UMImage(this, shareScreenShot));
                controller.setShareMedia(mCirclContent);
                controller.openShare(this, false);
                break;
            }
        }
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Only the top bar follows the skin; the rest of the page keeps its layout colors.
        mTopLayout.setBackgroundColor(pNode.topColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips a bitmap that was never decoded or has already been recycled, so recycle
        // runs at most once; System.gc only asks the runtime to collect.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            System.gc();
        }
    }

}
