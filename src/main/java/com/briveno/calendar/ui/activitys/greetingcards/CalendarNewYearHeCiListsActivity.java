/*
 * Shows greeting texts in three category tabs in a swipeable pager, opening on the tab whose
 * position arrives in the launching intent. initData reads that position and fills the tab titles.
 * initView wires the buttons and builds the adapter from the shared title list. It then sets the
 * pager's adapter and starting page 200 ms later through a Handler. onPageSelected keeps currentId
 * equal to the visible page, and onRefreshSkin recolors the top bar and tab strip. The activity
 * adds itself to Utils.activitys on create and removes itself on destroy.
 */
package com.briveno.calendar.ui.activitys.greetingcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.adapters.CalendarNewYearHeciAdapter;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DisplayUtils;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/***
 * 贺词主题界面
 * */
public class CalendarNewYearHeCiListsActivity extends FragmentActivity implements
        SimpleSkinInterface {

    private RelativeLayout mTopBar;

    private ImageView mBackBtn;
    private TextView mSure;



    private CalendarNewYearHeciAdapter mHeciAdapter;
	
    private Handler mHandler;
    private ViewPager mMainPager;
    /**
     * Starting tab position. It stays 1 when the intent has no extras, but becomes 0 if extras
     * exist without an "index" key, because Bundle.getInt defaults to 0.
     */
    private int currentId = 1;
    private PagerTabStrip mTabStrip;
    private List<String> mTitles = new ArrayList<String>();
    /**
     * Static, so every instance shares it. It is the text returned under the "heci" extra when the
     * confirm button is clicked.
     */
    public static  String heciTxt="池水绿，荷花香，祝福飘满塘；知了叫，青蛙跳，快乐常围绕；艳阳照，微风渺，吉祥好运到；爱情长，幸福久，思念寄佳友：祝夏日保持愉快心情";

    
    private void initData() {
    	Intent intent =getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			currentId = bundle.getInt("index");
		}
		
		// Insertion order fixes the tab positions 0–2 that currentId and the adapter index into.
		mTitles.add("夏季祝福");
		mTitles.add("生日祝福");
		mTitles.add("节日祝福");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heci_list_fragment);
		
		// Must run before initView, because the adapter is built from mTitles and the delayed task
		// reads currentId.
		initData();
		initView();
		// Registered after initView, so the views that onRefreshSkin colors already exist.
		SimpleSkin.getInstance().addListenerEx("CalendarNewYearHeCiListsActivity", this);
		
        Utils.activitys.add(this);
	}

    @Override 
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mTopBar.setBackgroundColor(pNode.topColor);
        mTabStrip.setBackgroundColor(pNode.topColor  );
    }

	
	private void initView(){
		mTopBar= (RelativeLayout ) findViewById(R.id.id_top_bar);
			
        mBackBtn = (ImageView) findViewById(R.id.go_back);
        mSure = (TextView) findViewById(R.id.sure);
        
		mSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("heci", heciTxt);
				System.out.println("贺词：------->"+heciTxt );
				// The caller receives RESULT_OK with the text in the "heci" extra.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// Hidden as soon as its listener is set, so on opening only the back button shows, and it
		// finishes without setting a result.
		mSure.setVisibility(View.GONE);

        
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});



        mMainPager = ( ViewPager ) findViewById(R.id.bir_shop_main_layout);
        
        mTabStrip = ( PagerTabStrip ) findViewById(R.id.title_layout);


    	// The null checks build the adapter and Handler only once per instance.
    	if(mHeciAdapter==null)
    		mHeciAdapter = new CalendarNewYearHeciAdapter(this.getSupportFragmentManager(),mTitles);

    	if(mHandler == null) {
    		mHandler = new Handler();
    	}
    	// The adapter is attached after a 200 ms delay. setCurrentItem follows setAdapter so that
    	// the starting tab applies to pages that now exist.
    	mHandler.postDelayed( new  Runnable() {
		
			@Override
			public void run() {
				mMainPager.setAdapter( mHeciAdapter);
		    	
		    	mMainPager.setCurrentItem( currentId);
			}
    	} , 200);
    	
    	// A limit of 4 exceeds the three pages, so every tab's fragment stays alive while swiping.
    	mMainPager.setOffscreenPageLimit( 4);
    	mMainPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected( int position) {
				currentId = mMainPager.getCurrentItem();
			}
			
			@Override
			public void onPageScrolled( int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged( int arg0) {
				
			}
		});
		
		// The text size comes from DisplayUtils.getCountSize and is applied as raw pixels, so the
		// tab strip does no further unit conversion.
		float mScale = DisplayUtils.getCountSize( this, 16, 320, 480);
    	mTabStrip.setTabIndicatorColor( Color.WHITE);
    	mTabStrip.setTextColor( Color.WHITE);
    	mTabStrip.setTextSize( TypedValue.COMPLEX_UNIT_PX, mScale);
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so Utils.activitys no longer holds this finishing
		// activity.
		Utils.activitys.remove(this);
		super.onDestroy();
	}

}
