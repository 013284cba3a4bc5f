/*
 * A title-less menu of feature shortcuts. Each entry starts its feature's activity and then
 * finishes the menu, so the menu never stays underneath. A touch that the child views do not
 * consume and that lands outside the vertical band of the menu layout also closes it. The Calendar
 * received in the "calendar" extra is forwarded only to the billing screen.
 */
package com.briveno.calendar.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.billing.NotesMoneyActivity;
import com.briveno.calendar.ui.activitys.cloudstored.SyllabusActivity;
import com.briveno.calendar.ui.activitys.games.GameListActivity;
import com.briveno.calendar.ui.activitys.gatherings.CalendarJuhuiActivity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetSelectCLActivity;
import com.briveno.calendar.ui.activitys.shopping.YouhuiGouActivity;
import com.briveno.calendar.utils.Utils;

import java.util.Calendar;

public class MenuActivity extends Activity implements View.OnClickListener
{
	private LinearLayout mMenuLayout;
	
	private LinearLayout  mEventBtn; //新年贺卡
	private LinearLayout  mMoneyBtn; //一张账单
	private LinearLayout  mBirBtn;   //生日礼品
	private LinearLayout  mSyllBtn;  //个性化课程
	private LinearLayout  mGameBtn;  //小游戏
	private LinearLayout  mQuanBtn;  //优惠券
	private LinearLayout  mLiwuBtn;  //礼物圈
	private LinearLayout  mShopCardBtn; //折扣卡
	
	/**
	 * Comes from the launching intent and is passed only to NotesMoneyActivity.
	 */
	private Calendar  mCalendar; //Store the current of date
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; requesting a window feature after content is set is not
		// allowed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_content_layout);
		
		mMenuLayout = (LinearLayout)findViewById(R.id.menu_layout_ll);
		
		//新年贺卡
		mEventBtn = (LinearLayout)findViewById(R.id.menu_new_ll);
		mEventBtn.setOnClickListener(this);
		//一张账单
		mMoneyBtn = (LinearLayout)findViewById(R.id.menu_money_ll);
		mMoneyBtn.setOnClickListener(this);
		//生日礼品
		mBirBtn = (LinearLayout)findViewById(R.id.menu_bir_ll);
		mBirBtn.setOnClickListener(this);
		//个性化课程
		mSyllBtn = (LinearLayout)findViewById(R.id.menu_syll_ll);
		mSyllBtn.setOnClickListener(this);
		//小游戏
		mGameBtn = (LinearLayout)findViewById(R.id.menu_game_ll);
		mGameBtn.setOnClickListener(this);
		//优惠券
		mQuanBtn = (LinearLayout)findViewById(R.id.menu_quan_ll);
		mQuanBtn.setOnClickListener(this);
		//礼物圈
		mLiwuBtn = (LinearLayout)findViewById(R.id.menu_liwu_ll);
		mLiwuBtn.setOnClickListener(this);
		//折扣卡
		mShopCardBtn = (LinearLayout)findViewById(R.id.menu_shopcard_ll);
		mShopCardBtn.setOnClickListener(this);
  
		Intent vIntent = getIntent();
		if(vIntent != null)
		{
			// Requires the launching intent to carry extras: getExtras() is dereferenced directly,
			// and a missing "calendar" entry leaves mCalendar null.
			mCalendar = (Calendar)vIntent.getExtras().getSerializable("calendar");
		}
	
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Layout edges are in the activity's coordinates, the same space as event.getY() for
		// touches that reach the activity.
		int menuTop = mMenuLayout.getTop();
		int menuBottom = mMenuLayout.getBottom();
		
		int curY = (int) event.getY();
		// The band is shifted 10 px down at both edges. With top 100 and bottom 400, a touch at y
		// 105 closes the menu, while y 405 does not.
		if (curY < menuTop + 10 || curY > menuBottom + 10)
		{
			finish();
		}
		return super.onTouchEvent(event);
	}



	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.menu_new_ll: //新年贺卡
			{
				Intent vIntent = new Intent(MenuActivity.this,
						CalendarNewYearCardStepOneActivity.class);
				startActivity(vIntent);
				finish();
			}				
				break;
			case R.id.menu_money_ll: //一起账单
			{
				Intent intent = new Intent(MenuActivity.this, NotesMoneyActivity.class);
				Bundle vBundle = new Bundle();
				// The calendar is passed to the bill screen as a Serializable extra under the same
				// "calendar" key.
				vBundle.putSerializable("calendar", mCalendar);
				intent.putExtras(vBundle);
				startActivity(intent);
				finish();
			}
				break;
			case R.id.menu_syll_ll: //个性化课程
				startActivity(new Intent(MenuActivity.this, SyllabusActivity.class));
				finish();
				break;
			case R.id.menu_shopcard_ll: //折扣卡
			{
				// Without a network connection only a toast appears. The menu closes in either
				// case, because finish is called after both branches.
				if (!Utils.isNetworkStateConnected(MenuActivity.this))
				{
					Toast.makeText(MenuActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				}
				else
				{
					startActivity(new Intent(MenuActivity.this, CalendarJuhuiActivity.class));
				}
				finish();
			}				
				break;
			case R.id.menu_game_ll: //小游戏
				startActivity(new Intent(MenuActivity.this, GameListActivity.class));
				finish();
				break;
			case R.id.menu_quan_ll: //优惠
				startActivity(new Intent(MenuActivity.this, YouhuiGouActivity.class));
				finish();
				break;
			case R.id.menu_liwu_ll: //礼物
				startActivity(new Intent(MenuActivity.this, CalendarLiPinActivity.class));
				finish();
				break;
			case R.id.menu_bir_ll:// 设置
			{
				
				Intent intent = new Intent(MenuActivity.this,
						CalendarSetSelectCLActivity.class);
				// The settings screen receives "start" set to 1005.
				intent.putExtra("start", 1005);
				startActivity(intent);
				finish();
			}
			
			default:
				break;
		}
	}
}
