/*
 * Shows the card chosen in the previous step, with its greeting text, recipient and sender drawn
 * over it, and shares a rendered image of it through the Umeng social service. The text fields
 * arrive as the "heci", "to_p" and "from_p" extras and are drawn by the HekaImageView. Tapping the
 * card opens CalendarNewYearEditActivity under GET_HECI; its result updates the three fields and
 * posts a message to mHandler, which redraws the card. The back bar and the hardware back key both
 * return the current fields to the caller as RESULT_OK. In onCreate, initView must run before
 * initData, setListener and setImageSize, because those use the views it looks up.
 */
package com.briveno.calendar.ui.activitys.greetingcards;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.HekaEntity;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.customControl.HekaImageView;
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

import java.util.List;

/**
 * 贺卡制作第二步
 */
public class CalendarNewYearCardStepTwoActivity extends BaseActivity implements
		SimpleSkinInterface
{
	/**
	 * Card layout: text rectangle, text colour and background drawable, taken from the "heka"
	 * extra or built as a default in initData.
	 */
	private HekaEntity vHeKa;
	private HekaImageView mHeka;
	private RelativeLayout mTopBar;
	private RelativeLayout mBottomBar;
	private LinearLayout mBackLayout;
	private LinearLayout mNextLayout;
	private LinearLayout mAllContent;
	private LinearLayout mTishi;
	private TextView mSendTxt;
	private TextView mTitleTxt;
	private TextView mLastTxt;
	/**
	 * Used both as the request code for the edit screen and as the message code that mHandler
	 * matches.
	 */
	private static final int GET_HECI = 1401161;

	/**
	 * Current greeting, recipient and sender; getStringExtra returns null for an absent extra, so
	 * these can be null.
	 */
	private String hexiTxt = "";
	private String toP = "";
	private String fromP = "";
	private float mScale = 1.0f;
	private int width;
	private int heigth;

	// 分享内容
	private final String TXT_CONTENT = "#彩日历# 最有爱的手机日历应用, 为你传递祝福.";
	/**
	 * Umeng service keyed by this class name; configured in onCreate and given the share content
	 * when "next" is tapped.
	 */
	UMSocialService controller;
	Activity mActivity;
	ActivityManager am;

	UMWXHandler umwxHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		controller = UMServiceFactory.getUMSocialService(
				CalendarNewYearCardStepTwoActivity.class.getName(),
				RequestType.SOCIAL);
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the class of the top activity in the running task and creates a new instance of it
		// by reflection; any of the three failures is only printed, leaving mActivity null.
		List<ActivityManager.RunningTaskInfo> cn = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo taskInfo = cn.get(0);
		ComponentName name = taskInfo.topActivity;
		try
		{
			mActivity = (Activity) Class.forName(name.getClassName())
					.newInstance();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		// 配置需要分享的相关平台
		SocializeConfig config = controller.getConfig();
		// 添加微信平台
		config.supportWXCirclePlatform(this,
				"YOUR_WEIXIN_APP_ID",
				"http://www.calendar-app.example/m/");
		config.supportWXPlatform(this, "YOUR_WEIXIN_APP_ID",
				"http://www.calendar-app.example/m/");
		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		// The SSO handlers let onActivityResult route Sina and Tencent login results back to
		// Umeng.
		controller.getConfig().setSsoHandler(new SinaSsoHandler());
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
		setContentView(R.layout.calendar_new_year_heka_step1);
		// 获取屏幕密度
		mScale = getResources().getDisplayMetrics().density;
		initView();// 视图初始化
		initData();
		setListener();
		setImageSize();
		// Registers for skin changes, which arrive in onRefreshSkin; the activity is also tracked
		// in Utils.activitys until onDestroy.
		SimpleSkin.getInstance().addListenerEx("newYearCardTwo", this);
		Utils.activitys.add(this);
	}

	/**
	 * Fits a 480x600 card to the screen using the smaller of width/480 and height/800. For
	 * example, 720x1280 gives ratios 1.5 and 1.6, so the scale is 1.5 and the card is 720x900.
	 */
	private void setImageSize()
	{
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		width = display.getWidth();
		heigth = display.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeka
				.getLayoutParams();
		float ratioWidth = width / 480.0f;
		float ratioHeight = heigth / 800.0f;
		float vScale = Math.min(ratioWidth, ratioHeight);
		lp.width = (int) (vScale * 480);
		lp.height = (int) (vScale * 600);
		mHeka.setLayoutParams(lp);
	}

	private void initData()
	{
		Intent intent = getIntent();
		vHeKa = (HekaEntity) intent.getSerializableExtra("heka");
		if (vHeKa != null)
		{
			mHeka.setRect(vHeKa.getLeft(), vHeKa.getRight(), vHeKa.getTop(),
					vHeKa.getBottom());
			mHeka.setColor(vHeKa.getColor());
			mHeka.setBackgroundResource(vHeKa.getDrawable_id());
		}
		else
		{
			// When no entity is passed, a fixed default with white text and the valentime_1
			// background is used, so mHeka is always set up.
			vHeKa = new HekaEntity(0.1f, 0.4f, 0.1f, 0.9f, Color.rgb(255, 255,
					255), R.drawable.valentime_1);
			mHeka.setRect(vHeKa.getLeft(), vHeKa.getRight(), vHeKa.getTop(),
					vHeKa.getBottom());
			mHeka.setColor(vHeKa.getColor());
			mHeka.setBackgroundResource(vHeKa.getDrawable_id());
		}
		hexiTxt = intent.getStringExtra("heci");
		toP = intent.getStringExtra("to_p");
		fromP = intent.getStringExtra("from_p");
		// An empty greeting or the "select card" prompt is replaced by the static text held in
		// CalendarNewYearHeCiListsActivity. A null greeting matches neither case and passes
		// through unchanged.
		if ("".equals(hexiTxt) || "点击选取贺卡！".equals(hexiTxt))
		{
			hexiTxt = CalendarNewYearHeCiListsActivity.heciTxt;
		}
		mHeka.setHeci(hexiTxt);
		mHeka.setToPerson(toP);
		mHeka.setFromPerson(fromP);
		// The dashed box is drawn only until an edit result comes back, when mHandler turns it
		// off.
		mHeka.setDisplayDashBox(true);
		mHeka.drawOnce();
	}

	private void initView()
	{
		mTopBar = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mBottomBar = (RelativeLayout) __findViewById(R.id.id_bottom_bar);
		mBackLayout = (LinearLayout) __findViewById(R.id.last);
		mNextLayout = (LinearLayout) __findViewById(R.id.next);
		mAllContent = (LinearLayout) __findViewById(R.id.content_linn);
		mSendTxt = (TextView) __findViewById(R.id.next_txt);
		mTitleTxt = (TextView) __findViewById(R.id.text_top);
		mTitleTxt.setText("写祝福");
		mSendTxt.setText("送出");
		mLastTxt = (TextView) __findViewById(R.id.last_txt);
		mLastTxt.setText("选图片");
		mHeka = (HekaImageView) __findViewById(R.id.id_heka_image);
		mTishi = (LinearLayout) __findViewById(R.id.tishi_layout);
		mTishi.setVisibility(View.GONE);
	}

	private void setListener()
	{
		mHeka.setOnClickListener(myListener);
		mNextLayout.setOnClickListener(myListener);
		mBackLayout.setOnClickListener(myListener);
	}

	private View.OnClickListener myListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.last:
				Intent vIn = new Intent();
				// The "add greeting" prompt is sent back as the "select card" prompt, so the
				// previous step receives that placeholder rather than the edit prompt.
				if ("点击添加新年祝福！".equals(hexiTxt))
				{
					hexiTxt = "点击选取贺卡！";
				}
				vIn.putExtra("heci", hexiTxt);
				vIn.putExtra("to_p", toP);
				vIn.putExtra("from_p", fromP);
				setResult(RESULT_OK, vIn);
				finish();
				break;
			case R.id.next:
				// The card is rendered to a bitmap from the entity and the three text fields. The
				// same image goes to all four share targets, the caption only to Sina and Tencent,
				// and openShare then shows the platform panel.
				Bitmap bitmap = Utils.takeHeka(
						CalendarNewYearCardStepTwoActivity.this, vHeKa,
						hexiTxt, toP, fromP, -1.0f);
				UMImage imageU = new UMImage(CalendarNewYearCardStepTwoActivity.this,bitmap);
				SinaShareContent mSinaContent = new SinaShareContent();
				mSinaContent.setShareImage(imageU);
				mSinaContent.setShareContent(TXT_CONTENT);
				controller.setShareMedia(mSinaContent);
				TencentWbShareContent mTencentContent = new TencentWbShareContent();
				mTencentContent.setShareImage(imageU);
				mTencentContent.setShareContent(TXT_CONTENT);
				controller.setShareMedia(mTencentContent);
				WeiXinShareContent mWeixinContent = new WeiXinShareContent();
				mWeixinContent.setShareImage(imageU);
				controller.setShareMedia(mWeixinContent);
				CircleShareContent mCirclContent = new CircleShareContent();
				mCirclContent.setShareImage(imageU);
				controller.setShareMedia(mCirclContent);
				controller.openShare(CalendarNewYearCardStepTwoActivity.this, false);
				break;
			case R.id.id_heka_image:
				// Passes the current texts to the editor; its result comes back in
				// onActivityResult under GET_HECI.
				Intent intent = new Intent(
						CalendarNewYearCardStepTwoActivity.this,
						CalendarNewYearEditActivity.class);
				intent.putExtra("heci", hexiTxt);
				intent.putExtra("to_p", toP);
				intent.putExtra("from_p", fromP);
				startActivityForResult(intent, GET_HECI);
				overridePendingTransition(R.anim.push_bottom_up,
						R.anim.push_bottom_down);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The editor's cancel path returns RESULT_OK with no intent, so data is null there and the
		// fields stay as they were.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case GET_HECI:
				overridePendingTransition(R.anim.push_top_in,
						R.anim.push_top_out);
				if (data != null)
				{
					hexiTxt = data.getStringExtra("heci");
					toP = data.getStringExtra("to_p");
					fromP = data.getStringExtra("from_p");
					System.out.println("之后字符1------>" + toP);
					// The redraw is done by mHandler from a posted message rather than directly in
					// this callback.
					mHandler.sendEmptyMessage(GET_HECI);// 给主界面发送一个消息
				}
				break;
			}
		}
		// This runs for every result code, so Weibo login results reach their SSO handler whatever
		// the branch above did.
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Overrides dispatchMessage, so GET_HECI messages are handled here directly. After an edit,
	 * the card is redrawn with the dashed box and the hint hidden.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
			case GET_HECI:
				System.out.println("之后字符------>" + toP);
				mHeka.setHeci(hexiTxt);
				mHeka.setToPerson(toP);
				mHeka.setFromPerson(fromP);
				mHeka.setDisplayDashBox(false);
				mHeka.setTishi(false);
				mHeka.drawOnce();
				break;
			}
		}
	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode)
	{
		// Both the top and bottom bars take the skin's top colour.
		mTopBar.setBackgroundColor(pNode.topColor);
		mBottomBar.setBackgroundColor(pNode.topColor);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Matches the back bar's behaviour; the repeat-count check means that holding the key
		// finishes the activity only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent vIn = new Intent();
			if ("点击添加新年祝福！".equals(hexiTxt))
			{
				hexiTxt = "点击选取贺卡！";
			}
			vIn.putExtra("heci", hexiTxt);
			vIn.putExtra("to_p", toP);
			vIn.putExtra("from_p", fromP);
			setResult(RESULT_OK, vIn);
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy()
	{
		Utils.activitys.remove(this);
		super.onDestroy();
	}
}
