/*
 * Shows a screen with a back button and a share button. On creation it configures a Umeng social
 * service for WeChat, WeChat Moments, Sina Weibo and Tencent Weibo, including SSO handlers for the
 * two weibo platforms. It also registers for skin changes. On the first share it decodes a
 * drawable, scales it to 35% and wraps the result in a UMImage, then hands that same image to one
 * share-content object per platform before opening the share panel. The bitmaps and image are kept
 * in fields across clicks, and the bitmaps are recycled in onDestroy.
 */
package com.briveno.calendar.ui.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.greetingcards.HekaInfoActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.List;

public class CalendarReViewrEventActivity extends Activity implements View.OnClickListener,SimpleSkinInterface {

    private Button mBack;
    private Button mShared;
    /**
     * This text goes only to the Sina and Tencent share contents. The WeChat and Moments contents
     * carry just the image.
     */
    private final String TXT_CONTENT = "#彩日历# 最有爱的手机日历应用, 带你回顾2013十大主要事件";

    /**
     * oBitmap holds the decoded drawable, nBitmap holds its scaled copy, and umImage wraps
     * nBitmap. All three are built on the first share click and reused on later clicks.
     */
    private Bitmap oBitmap = null;

    private Bitmap nBitmap = null;

    UMImage umImage = null;

    UMSocialService controller;

    ActivityManager am;
    Activity mActivity;

    private RelativeLayout mTopLl;

    UMWXHandler umwxHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is keyed by HekaInfoActivity's class name, not by this class's name.
        controller = UMServiceFactory.getUMSocialService(HekaInfoActivity.class.getName(), RequestType.SOCIAL);
        am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Reads the class name of the top activity of the most recent running task, then creates
        // an instance of that class by reflection. Any of the three reflection exceptions is only
        // printed, which leaves mActivity null.
        List<ActivityManager.RunningTaskInfo> cn = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = cn.get(0);
        ComponentName name = taskInfo.topActivity;

        try {
            mActivity = (Activity)Class.forName(name.getClassName()).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        SocializeConfig config = controller.getConfig();
        config.supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID", "http://www.sample-host.example/m/");
        config.supportWXPlatform(this, "YOUR_WEIXIN_APP_ID", "http://www.sample-host.example/m/");
        // setPlatforms lists Sina and Tencent. setPlatformOrder then gives the order Moments,
        // WeChat, Sina, Tencent.
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        // Two SSO handlers are registered, one for each weibo platform.
        controller.getConfig().setSsoHandler(new SinaSsoHandler());
        controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
        setContentView(R.layout.review_event_layout);
        mBack = (Button) findViewById(R.id.id_reset_btn);
        mBack.setOnClickListener(this);
        mShared = (Button) findViewById(R.id.id_submit_btn);
        mShared.setOnClickListener(this);

        mTopLl = (RelativeLayout) findViewById(R.id.id_top_bar);

        // This registration comes after mTopLl is assigned, because onRefreshSkin uses mTopLl.
        SimpleSkin.getInstance().addListenerEx("CalendarBirthdayCreateActivity",this);
    }

    /**
     * Scales both axes by the given factor through a Matrix, with filtering enabled. For example,
     * a 1000x600 bitmap at 0.35 becomes 350x210. The input bitmap is then recycled, so the caller
     * must not draw it afterwards.
     */
    Bitmap bitmapScale(Bitmap bmp, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        Bitmap vBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // Because of this line, oBitmap is already recycled after the first share. It stays
        // non-null, so it is not decoded again.
        bmp.recycle();
        return vBmp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_submit_btn:
                SinaShareContent mSinaContent = new SinaShareContent();
                // Decoding and scaling happen only when the fields are still null, which is on the
                // first click. Later clicks reuse umImage as it is.
                if (oBitmap == null) {
                    oBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.review_year_event);
                }
                if (nBitmap == null) {
                    nBitmap = bitmapScale(oBitmap, 0.35f);
                }
                if (umImage == null){
                    umImage = new UMImage(this, nBitmap);
                }
                mSinaContent.setShareImage(umImage);
                mSinaContent.setShareContent(TXT_CONTENT);
                // One content object is built for each platform and passed to setShareMedia in
                // turn. All four use the same umImage.
                controller.setShareMedia(mSinaContent);


                TencentWbShareContent mTencentContent = new TencentWbShareContent();
                mTencentContent.setShareImage(umImage);
                mTencentContent.setShareContent(TXT_CONTENT);
                controller.setShareMedia(mTencentContent);

                WeiXinShareContent mWeixinContent = new WeiXinShareContent();
                mWeixinContent.setShareImage(umImage);
                controller.setShareMedia(mWeixinContent);

                CircleShareContent mCirclContent = new CircleShareContent();
                mCirclContent.setShareImage(umImage);
                controller.setShareMedia(mCirclContent);
                // The share panel opens only after all four contents have been set.
                controller.openShare(this, false);

                break;

            case R.id.id_reset_btn:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled checks are needed because bitmapScale has already recycled oBitmap
        // whenever a share took place. Without them, the same bitmap would be recycled twice.
        if (oBitmap != null && !oBitmap.isRecycled()) {
            oBitmap.recycle();
        }
        if (nBitmap != null && !nBitmap.isRecycled()) {
            nBitmap.recycle();
        }

    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Applies the skin node's topColor to the top bar found in onCreate.
        mTopLl.setBackgroundColor(pNode.topColor);
    }
}
