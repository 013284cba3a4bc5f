/*
 * Shows one card, picked by index: the image and the verse text at the same position in two
 * matching arrays. The user can share a screenshot of the card area through the Umeng social share
 * panel or close the screen. onCreate sets up the share service first, with Sina SSO, the two
 * WeChat targets, and the platform list and order. It then inflates the layout, finds the views,
 * reads the index extra and fills the views. The full-size card bitmap is kept in a field so
 * onDestroy can recycle it, and the activity registers for skin changes.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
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
import com.briveno.calendar.business.Utils;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Card detail screen; the list screen starts it with the tapped grid position in the "index"
 * extra.
 */
@SuppressWarnings("deprecation")
public class HekaInfoActivity extends BaseActivity implements SimpleSkinInterface
{
	private RelativeLayout mTopLayout;
	private FrameLayout mContent;
	private TextView mTopTxt;
	private ImageView mImageHeka;
	private TextView mHeci;

	private Button mShare;
	private Button mBack;
	private int mIndex;
	ActivityManager am;
	UMSocialService controller;
	Activity mActivity;

	/**
	 * Card drawables; entry i pairs with hecis[i], and the list screen holds the same 16 ids in
	 * the same order, so a grid position can be used here directly.
	 */
	int[] images =
	{ R.drawable.heka_1, R.drawable.heka_2, R.drawable.heka_3, R.drawable.heka_4,
			R.drawable.heka_5, R.drawable.heka_6, R.drawable.heka_7,
			R.drawable.heka_8, R.drawable.heka_9, R.drawable.heka_10,
			R.drawable.heka_11, R.drawable.heka_12, R.drawable.heka_13,
			R.drawable.heka_14, R.drawable.heka_15, R.drawable.heka_16 };

	int[] HECI =
	{ R.string.heka_1, R.string.heka_2, R.string.heka_3, R.string.heka_4,
			R.string.heka_5, R.string.heka_6, R.string.heka_7,
			R.string.heka_8, R.string.heka_9, R.string.heka_10,
			R.string.heka_11, R.string.heka_12, R.string.heka_13,
			R.string.heka_14 };

	UMWXHandler umwxHandler;
	/**
	 * Verse text for each card, 16 entries in step with images; setData shows the one at mIndex
	 * under the picture.
	 */
	String hecis[] =
	{
			"采一片云做成美味的蛋糕\n摘一颗星做你许愿的烛光\n一支蜡烛 一颗心愿 一份真情\n祝你生日快乐!",
			"送你小猫小鹿小狗\n让它们陪伴你\n祝你\nHAPPY BIRTHDAY\n快乐每一天",
			"你用优美的色彩 堆积起你独特的日历\n而每一年 我都会圈着日历上这一页\n为你 My good friend\n献上我最真诚的祝福\n生日快乐",
			"这是一个特殊的日子，\n因为，它只属于你……\n生日快乐",
			"亲爱的宝贝，你的生日就要到了\n我要~~送你一只飞天小熊\n带着你飞向梦想，祝你生日快乐!",
			"祝福，是份真心意，\n不用千言，不用万语，默默为你唱首心曲，\n愿你岁岁平安如意！",
			"点一盏——祝福的灯\n在这个——特别的日子里\n祝愿你——生日快乐 天天开心",
			"生日祝福你\n好事追着你\n幸福盯着你\n朋友生日快乐",
			"听说今天是你生日\n我偷偷准备了好多礼物\n祝你 生日快乐~",
			"准备了很多礼物\n来了很多朋友\n大家在一起\n为你祝福\nHappy birthday",
			"我想……\n牵起你的手……\n说一声：生日快乐",
			"亲爱的\n以后每年的这一天\n我都会待在你身边\n和你一起吹蜡烛\n说上一句爱的祝福\n宝贝 生日快乐",
			"生日在今朝，\n快乐随心要！\n礼物满怀抱，\n欢歌来陪笑！\n祝福也驾到，\n生日快乐！",
			"每一年的今天...\n我都会\n给你寄上...\n最美丽的...\n生日祝福",
			"想念的话说也说不完\n关怀的心永不改变\n一串真挚的祝福\n一个不平凡的心愿\n祝福你生日快乐！",
			"只有懂得生活的人，才能领略鲜花的娇艳，\n只有懂得爱的人，才能领略到心中芬芳，\n祝你有一个特别的生日！" };

	/**
	 * Full-size card image decoded in setData, kept here so onDestroy can recycle it.
	 */
	Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Share service keyed by this class name; the click handler later sets the image and opens
		// the panel on this same instance.
		controller = UMServiceFactory.getUMSocialService(
				HekaInfoActivity.class.getName(), RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());

		am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the top activity of the most recent running task; the next block instantiates it
		// by class name and only logs failures, which leaves mActivity null.
		List<ActivityManager.RunningTaskInfo> cn = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo taskInfo = cn.get(0);
		ComponentName name = taskInfo.topActivity;

		try
		{
			mActivity = (Activity) Class.forName(name.getClassName())
					.newInstance();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		// Adds WeChat moments and WeChat with an app id and target page, sets Sina and Tencent,
		// drops email and SMS, then orders the panel as moments, WeChat, Sina, Tencent.
		SocializeConfig config = controller.getConfig();
		config.supportWXCirclePlatform(this, "YOUR_WEIXIN_APP_ID",
				"http://www.calendar-app.example/m/");
		config.supportWXPlatform(this, "YOUR_WEIXIN_APP_ID",
				"http://www.calendar-app.example/m/");

		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		config.removePlatform(SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);

		config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

		// initView must run before setData, which writes into the views it finds, and initData
		// must run before setData so that mIndex is set.
		setContentView(R.layout.jieqi_heka_info);
		initView();
		initData();
		setData();

		mShare.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);

		mTopTxt.setText("贺卡");
		SimpleSkin.getInstance().addListenerEx("HekaInfoActivity",
				HekaInfoActivity.this);

		// Joins the activity list held by Utils.
		Utils.activitys.add(this);
	}

	/**
	 * One listener for both buttons, dispatched by view id.
	 */
	private View.OnClickListener mListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.id_submit_btn:
				// Builds a bitmap from the content frame, which holds the card image and verse,
				// using the share drawable; it becomes the share image before the panel opens.
				Bitmap bitmap = Utils.takeScreenShot(HekaInfoActivity.this,
						(R.drawable.huangli_share), mContent);
				controller.setShareImage(new UMImage(HekaInfoActivity.this,
						bitmap));
				controller.openShare(HekaInfoActivity.this, false);
				break;
			case R.id.id_reset_btn:
				finish();
				break;
			default:
				break;
			}

		}
	};

	private void initData()
	{
		// Falls back to 0 when the extra is missing, so the first card and first verse are shown.
		mIndex = getIntent().getIntExtra("index", 0);
	}

	private void setData()
	{
		// Decodes the card at full resolution from the raw resource; the finally block closes the
		// stream even if decoding throws.
		InputStream is = getResources().openRawResource(images[mIndex]);
		try
		{
			mBitmap = BitmapFactory.decodeStream(is);
		} finally
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		mImageHeka.setImageBitmap(mBitmap);
		mHeci.setText(hecis[mIndex]);

		// Relabels the submit button, which here acts as the share button.
		mShare.setText("发送");
	}

	private void initView()
	{
		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mTopTxt = (TextView) __findViewById(R.id.text_top);
		/* 分享按钮 */
		mShare = (Button) __findViewById(R.id.id_submit_btn);
		mImageHeka = (ImageView) __findViewById(R.id.image_select);
		mHeci = (TextView) __findViewById(R.id.descption_content);
		mContent = (FrameLayout) __findViewById(R.id.content_all);
		/* 返回按钮 */
		mBack = (Button) __findViewById(R.id.id_reset_btn);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode)
	{
		mTopLayout.setBackgroundColor(pNode.topColor);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// mBitmap is still null if setData never ran; the recycled check prevents a second
		// recycle.
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			System.gc();
		}

	}

}
