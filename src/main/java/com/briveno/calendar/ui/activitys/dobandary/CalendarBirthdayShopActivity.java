/*
 * Shows a three-page birthday shop in a ViewPager with a white-styled PagerTabStrip, starting on
 * the page named by the launching intent. onCreate runs initData before initView, so the titles
 * and start index exist before the adapter is built. The activity registers for skin changes and
 * joins the shared Utils.activitys list until onDestroy.
 */
package com.briveno.calendar.ui.activitys.dobandary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.adapters.CalendarBirShopAdapter;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 生日商店界面（贺卡、礼物、聚会分页）
 */
public class CalendarBirthdayShopActivity extends FragmentActivity implements
        SimpleSkinInterface {
    private PagerTabStrip mTabStrip;
    private ViewPager mMainPager;
    private CalendarBirShopAdapter mCbsf;
    private List<String> mTitles = new ArrayList<String>();
    /**
     * Start page index, 1 (the gift page) unless the intent overrides it; later kept in step with
     * the visible page.
     */
    private int currentId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_brithday_shop);
        // Must precede initView, which builds the adapter from mTitles and schedules a read of
        // currentId.
        initData();
        initView();
        SimpleSkin.getInstance().addListenerEx("CalendarBirthdayShopActivity",
                this);
        Utils.activitys.add(this);
    }

    private void initData() {
        Intent vIntent = getIntent();
        Bundle vB = vIntent.getExtras();
        if (vB != null) {
            // When extras exist but carry no "index" key, Bundle.getInt returns 0, so the first
            // page (cards) opens.
            currentId = vB.getInt("index");
        }
        mTitles.add("贺卡");
        mTitles.add("礼物(货到付款)");
        mTitles.add("聚会");
    }

    private Handler mHandler;

    private void initView() {
        mMainPager = (ViewPager) findViewById(R.id.bir_shop_main_layout);
        mTabStrip = (PagerTabStrip) findViewById(R.id.title_layout);

        if (mCbsf == null) {
            mCbsf = new CalendarBirShopAdapter(getSupportFragmentManager(),
                    mTitles);
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // After 200 ms the adapter is attached and the pager jumps to currentId, read when the
        // runnable runs, not when it is posted.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMainPager.setAdapter(mCbsf);
                mMainPager.setCurrentItem(currentId);
            }
        }, 200);
        // With three pages, a limit of 3 keeps every page's fragment alive while swiping.
        mMainPager.setOffscreenPageLimit(3);
        mMainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentId = mMainPager.getCurrentItem();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mTabStrip.setTabIndicatorColor(android.graphics.Color.WHITE);
        mTabStrip.setTextColor(android.graphics.Color.WHITE);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        Utils.activitys.remove(this);
        super.onDestroy();
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Only the tab strip background follows the skin; its indicator and text stay white.
        mTabStrip.setBackgroundColor(pNode.topColor);
    }
}
