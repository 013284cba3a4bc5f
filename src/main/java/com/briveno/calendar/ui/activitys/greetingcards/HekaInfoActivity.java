/*
 * Shows one birthday greeting card, a picture and its matching text chosen by the "index" extra,
 * and shares a screenshot of it. onCreate first configures the social share controller for WeChat,
 * WeChat Moments, Sina Weibo and Tencent Weibo. It then inflates the layout, binds views, reads
 * the index and fills the card. One click listener handles back and send, and onActivityResult
 * passes login results to the matching sign-on handler. onDestroy unregisters the activity and
 * recycles the decoded card bitmap.
 */
package com.briveno.calendar.ui.activitys.greetingcards;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HekaInfoActivity extends BaseActivity implements SimpleSkinInterface{
	private RelativeLayout mTopLayout;
	private TextView mTopTxt;
	private TextView mHeci;
	private Button mShare;
	private Button mBack;
	private FrameLayout mContent;
	/**
	 * Caption attached to the Sina and Tencent Weibo contents only; the two WeChat contents carry
	 * just the image.
	 */
	private final String TXT_CONTENT = "#彩日历# 最有爱的手机日历应用, 为你带来生日的祝福.";
	private ImageView mImageHeka;
	/**
	 * Has sixteen entries, parallel to hecis, so one mIndex pairs picture i with text i. Any index
	 * outside 0–15 throws in setData.
	 */
	int[] images = new int[]{ R.drawable.heka_1, R.drawable.heka_2, R.drawable.heka_3, R.drawable.heka_4,
			R.drawable.heka_5, R.drawable.heka_6, R.drawable.heka_7,
			R.drawable.heka_8, R.drawable.heka_9, R.drawable.heka_10,
			R.drawable.heka_11, R.drawable.heka_12, R.drawable.heka_13,
			R.drawable.heka_14, R.drawable.heka_15, R.drawable.heka_16 };
	int[] HECI = {
			R.string.heka_1,R.string.heka_2,R.string.heka_3,R.string.heka_4,
			R.string.heka_5,R.string.heka_6,R.string.heka_7,R.string.heka_8,
			R.string.heka_9,R.string.heka_10,R.string.heka_11,R.string.heka_12,
			R.string.heka_13,R.string.heka_14
	};
	/**
	 * Card texts shown under the picture. Entry i belongs to images[i]; for example, index 3 pairs
	 * heka_4 with the fourth text.
	 */
	String[] hecis = new String[]{
			"采一片云做成美味的蛋糕\n"+
			"摘一颗星做你许愿的烛光\n"+
			"一支蜡烛 一颗心愿 一份真情\n"+
			"祝你生日快乐!",
			"送你小猫小鹿小狗\n"+
			"让它们陪伴你\n"+
			"祝你\n"+
			"HAPPY BIRTHDAY\n"+
			"快乐每一天",
			"你用优美的色彩 堆积起你独特的日历\n"+
			"而每一年 我都会圈着日历上这一页\n"+
			"为你 My good friend\n"+
			"献上我最真诚的祝福\n"+
			"生日快乐",
			"这是一个特殊的日子，\n"+
			"因为，它只属于你……\n"+
			"生日快乐",
			"亲爱的宝贝，你的生日就要到了\n"+
			"我要~~送你一只飞天小熊\n"+
			"带着你飞向梦想，祝你生日快乐!",
			"祝福，是份真心意，\n"+
			"不用千言，不用万语，默默为你唱首心曲，\n"+
			"愿你岁岁平安如意！",
			"点一盏——祝福的灯\n"+
			"在这个——特别的日子里\n"+
			"祝愿你——生日快乐 天天开心",
			"生日祝福你\n"+
			"好事追着你\n"+
			"幸福盯着你\n"+
			"朋友生日快乐",
			"听说今天是你生日\n"+
			"我偷偷准备了好多礼物\n"+
			"祝你 生日快乐~",
			"准备了很多礼物\n"+
			"来了很多朋友\n"+
			"大家在一起\n"+
			"为你祝福\n"+
			"Happy birthday",
			"我想……\n"+
			"牵起你的手……\n"+
			"说一声：生日快乐",
			"亲爱的\n"+
			"以后每年的这一天\n"+
			"我都会待在你身边\n"+
			"和你一起吹蜡烛\n"+
			"说上一句爱的祝福\n"+
			"宝贝 生日快乐",
			"生日在今朝，\n"+
			"快乐随心要！\n"+
			"礼物满怀抱，\n"+
			"欢歌来陪笑！\n"+
			"祝福也驾到，\n"+
			"生日快乐！",
			"每一年的今天...\n"+
			"我都会\n"+
			"给你寄上...\n"+
			"最美丽的...\n"+
			"生日祝福",
			"想念的话说也说不完\n"+
			"关怀的心永不改变\n"+
			"一串真挚的祝福\n"+
			"一个不平凡的心愿\n"+
			"祝福你生日快乐！",
			"只有懂得生活的人，才能领略鲜花的娇艳，\n"+
			"只有懂得爱的人，才能领略到心中芬芳，\n"+
			"祝你有一个特别的生日！"
	};
	/**
	 * Shared by the back and send buttons and dispatched on the clicked view's id.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_reset_btn:
				finish();
				break;
			case R.id.id_submit_btn:
				// The screenshot of mContent, the frame holding the card picture and text, is
				// taken at click time, so it captures the card as displayed.
				Bitmap bitmap = Utils.takeScreenShot(HekaInfoActivity.this,R.drawable.huangli_share, mContent);
				SinaShareContent mSinaContent = new SinaShareContent();
				mSinaContent.setShareImage(new UMImage(HekaInfoActivity.this, bitmap));
				mSinaContent.setShareContent(TXT_CONTENT);
				// Each setShareMedia call registers content for one platform type, and all four
				// reuse the same screenshot bitmap. The picker opens only after all four are set.
				controller.setShareMedia(mSinaContent);
				
				TencentWbShareContent mTencentContent = new TencentWbShareContent();
				mTencentContent.setShareImage(new UMImage(HekaInfoActivity.this, bitmap));
				mTencentContent.setShareContent(TXT_CONTENT);
				controller.setShareMedia(mTencentContent);
				
				WeiXinShareContent mWeixinContent = new WeiXinShareContent();
				mWeixinContent.setShareImage(new UMImage(HekaInfoActivity.this, bitmap));
				controller.setShareMedia(mWeixinContent);
				
				CircleShareContent mCirclContent = new CircleShareContent();
				mCirclContent.setShareImage(new UMImage(HekaInfoActivity.this, bitmap));
				controller.setShareMedia(mCirclContent);
				controller.openShare(HekaInfoActivity.this, false);
				break;
			default:
				break;
			}
		}
	};
	private int mIndex;
	/**
	 * Kept as a field so onDestroy can recycle it.
	 */
	Bitmap mBitmap = null;
	UMSocialService controller;
	UMWXHandler umwxHandler;
	ActivityManager am;
	Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The share service is keyed by this class's name.
		controller = UMServiceFactory.getUMSocialService(HekaInfoActivity.class.getName(), RequestType.SOCIAL);
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task. tasks.get(0) requires a non-empty list.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        ComponentName name = taskInfo.topActivity; 
		try {
			// Builds a new instance of that activity class through its no-arg constructor. Any of
			// the three reflection failures is only printed and leaves mActivity null.
			mActivity = (Activity) Class.forName(name.getClassName()).newInstance();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
        SocializeConfig config = controller.getConfig();   
		config.supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID", "http://www.calendar-app.example/m/");
		config.supportWXPlatform(this, "YOUR_WEIXIN_APP_ID", "http://www.calendar-app.example/m/");
        config.setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
        // Sets the order in which the platforms appear in the share picker.
        config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
        // Handlers registered here are looked up by request code in onActivityResult.
        controller.getConfig().setSsoHandler(new SinaSsoHandler());  
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler());  
		// The layout must be inflated before initView looks up its views.
		setContentView(R.layout.jieqi_heka_info);
		initView();
		// initData must precede setData, which indexes both arrays with mIndex.
		initData();
		setData();
		mShare.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);
		mTopTxt.setText("贺卡");
		SimpleSkin.getInstance().addListenerEx("HekaInfoActivity", this);
		
        Utils.activitys.add(this);
	}
	private void initData() {
		// A missing extra gives 0, the first card.
		mIndex = getIntent().getIntExtra("index", 0);
	}
	private void setData() {
		// The stream is closed in finally even if decoding throws, and a failure while closing is
		// only printed.
		InputStream is = getResources().openRawResource(images[mIndex]);
		try {
			mBitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mImageHeka.setImageBitmap(mBitmap);
		mHeci.setText(hecis[mIndex]);
		mShare.setText("发送");
	}
	private void initView() {
		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mTopTxt = (TextView) __findViewById(R.id.text_top);
		mShare = (Button) __findViewById(R.id.id_submit_btn);
		mImageHeka = (ImageView) __findViewById(R.id.image_select);
		mHeci = (TextView) __findViewById(R.id.descption_content);
		mContent = (FrameLayout) __findViewById(R.id.content_all);
		mBack = (Button) __findViewById(R.id.id_reset_btn);
	}
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Returns null when the result does not belong to a registered sign-on handler, so other
       // results pass through untouched.
       UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode) ;
       if(ssoHandler != null){
          ssoHandler.authorizeCallBack(requestCode, resultCode, data);
       }
    }

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);
	}
	@Override
	protected void onDestroy() {
		Utils.activitys.remove(this);
		super.onDestroy();
		// The checks skip a null bitmap, which decodeStream returns when it cannot decode, and one
		// that is already recycled. gc is then requested to reclaim the pixel memory.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			System.gc();
		}
	}
}
