/*
 * Runs the first step of making a card: it shows a HekaImageView preview scaled to the screen and
 * links to the screens that pick a card and write its text. Tapping the content area opens
 * CalendarNewYearCardListActivity with request GET_HEKA. Tapping next opens
 * CalendarNewYearCardStepTwoActivity with the current card and text, using request GET_HECI.
 * onActivityResult turns each result into a message for mHandler, which applies it to the preview
 * and redraws it.
 */
package com.briveno.calendar.ui.activitys.greetingcards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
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

public class CalendarNewYearCardStepOneActivity extends BaseActivity implements
		SimpleSkinInterface {

	private RelativeLayout mTopBar;
	private RelativeLayout mBottomBar;
	private LinearLayout mBackLayout;
	private LinearLayout mNextLayout;
	private LinearLayout mAllContent;
	private LinearLayout mTishiLayout;
	private TextView mTitleTxt;
	private HekaImageView mHeka;
	private TextView mSendTxt;
	/**
	 * The greeting, recipient and sender start empty; only non-null extras from the step-two
	 * result replace them.
	 */
	private String hexiTxt = "";
	private String toP = "";
	private String fromP = "";

	private float mScale = 1.0f;


	private int mIndex = 0;

	private int width;//手机屏幕宽
	private int heigth;//手机屏幕高

	/**
	 * Each constant is used both as an activity request code and as the matching Handler message
	 * code.
	 */
	private static final int GET_HEKA = 1401140;
	private static final int GET_HECI = 1401200;

	HekaEntity vHeka;

	/**
	 * Because dispatchMessage is overridden, messages are handled here directly and handleMessage
	 * is bypassed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_HEKA:
				mTishiLayout.setVisibility(View.GONE);
				vHeka = (HekaEntity) msg.obj;
				// The order left, right, top, bottom follows the getter names of the entity
				// returned by the list screen.
				mHeka.setRect(vHeka.getLeft(), vHeka.getRight(), vHeka.getTop(), vHeka.getBottom());
				mHeka.setColor(vHeka.getColor());

				mHeka.setBackgroundResource(vHeka.getDrawable_id());
				mHeka.setDisplayDashBox(false);
				mHeka.setTishi(false);

				// If no greeting has been written yet, the card's text is cleared before
				// redrawing. Otherwise the existing text carries over onto the new card.
				if("".equals(hexiTxt)){
					mHeka.setHeci("");
				}

				mHeka.drawOnce();

				break;

			case GET_HECI:
				mHeka.setHeci(hexiTxt);
				mHeka.setToPerson(toP);
				mHeka.setFromPerson(fromP);
				mHeka.drawOnce();
				mHeka.setDisplayDashBox(false);

				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_new_year_heka_step1);
		initView();
		setListener();
		setImageSize();
		SimpleSkin.getInstance().addListenerEx("newYearCardOne", this);
	}

	private void initView() {
		mTopBar = (RelativeLayout)__findViewById(R.id.id_top_bar);
		mBottomBar = (RelativeLayout)__findViewById(R.id.id_bottom_bar);
		mBackLayout = (LinearLayout)__findViewById(R.id.last);
		mNextLayout = (LinearLayout)__findViewById(R.id.next);
		mAllContent = (LinearLayout)__findViewById(R.id.content_linn);
		mTitleTxt = (TextView)__findViewById(R.id.text_top);
		mTitleTxt.setText("四季贺卡");
		mHeka = (HekaImageView)__findViewById(R.id.id_heka_image);
		mTishiLayout = (LinearLayout)__findViewById(R.id.tishi_layout);
		mSendTxt = (TextView)__findViewById(R.id.next_txt);
		mSendTxt.setText("写贺词");
	}

	/**
	 * A missing extra keeps the previous value, so text typed earlier survives a result that omits
	 * it.
	 */
	private void initData(Intent data) {

		String hexiTxt1 = data.getStringExtra("heci");
		String toP1 = data.getStringExtra("to_p");
		String fromP1 = data.getStringExtra("from_p");

		if(hexiTxt1 != null){
			hexiTxt = hexiTxt1;
		}

		if(toP1 != null){
			toP = toP1;
		}

		if(fromP1 != null){
			fromP = fromP1;
		}

		mHandler.sendEmptyMessage(GET_HECI);
	}
	private void setImageSize() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		heigth = display.getHeight();
        
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mHeka.getLayoutParams();
        
        // Fits a 480x800 reference into the screen. For example, 720x1280 gives ratios 1.5 and
        // 1.6, so the scale is 1.5 and the preview is 720x900.
        final float ratioWidth = width / 480f;
        final float ratioHeight = heigth / 800f;
        final float vScale = Math.min(ratioWidth, ratioHeight);
        
        lp.width = (int) (vScale * 480f);
        lp.height = (int) (vScale * 600f);
        mHeka.setLayoutParams(lp);
	}

	private void setListener() {
		mNextLayout.setOnClickListener(myListener);
		mBackLayout.setOnClickListener(myListener);
		mAllContent.setOnClickListener(myListener);
	}

	private View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.last://返回主界面
				finish();
				break;
			case R.id.next:
				Intent intent = new Intent(CalendarNewYearCardStepOneActivity.this, CalendarNewYearCardStepTwoActivity.class);
				intent.putExtra("heka", vHeka);
				intent.putExtra("heci", hexiTxt);
				intent.putExtra("to_p", toP);
				intent.putExtra("from_p", fromP);
				// The result of this request hands back the text typed on the next screen.
				startActivityForResult(intent, GET_HECI);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.content_linn:
				Intent intent2 = new Intent(CalendarNewYearCardStepOneActivity.this, CalendarNewYearCardListActivity.class);
				// Sends the current index so the list opens with the same card highlighted.
				intent2.putExtra("index", mIndex);
				startActivityForResult(intent2, GET_HEKA);
				overridePendingTransition(R.anim.push_bottom_up, R.anim.nothing);
				break;
			default:
				break;
			}
		};

	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopBar.setBackgroundColor(pNode.topColor);
		mBottomBar.setBackgroundColor(pNode.topColor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK, such as a back press, leave the preview unchanged.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			case GET_HEKA:
				if(data != null){
					HekaEntity heka = (HekaEntity) data.getSerializableExtra("heka");
					// Keeps the returned position for the next time the list is opened.
					mIndex = data.getIntExtra("index", 0);
					Message msg = new Message();
					msg.what = GET_HEKA;
					msg.obj = heka;
					mHandler.sendMessage(msg);
				}
				break;
			case GET_HECI:
				initData(data);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
			}
		}

	}


	
}
