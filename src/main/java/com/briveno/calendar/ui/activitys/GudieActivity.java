/*
 * Runs the introductory guide: a GuideScrollLayout of pages with a row of indicator dots, one per
 * page. The dot that is disabled marks the current page. OnViewChange moves that mark, and
 * OnViewStart leaves for HomeCalendarActivity with a custom transition. The activity also finishes
 * itself whenever it stops, so it does not remain in the back stack.
 */
package com.briveno.calendar.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.customControl.GuideScrollLayout;
import com.briveno.calendar.ui.listener.OnViewChangeListener;

/**
 * 程序引导界面Activity
 */
public class GudieActivity extends BaseActivity implements
        OnViewChangeListener
{

    private GuideScrollLayout mScrollLayout;
    private LinearLayout pointLLayout;
    private ImageView[] mImgs;

    // 当前页
    private int mCurrentItem;
    // 一共有几页
    private int mCount;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.briveno_guide);

        initView();

    }

    /**
     * 功能：初始化控件及点的位置
     */
    private void initView()
    {

        mScrollLayout = (GuideScrollLayout) findViewById(R.id.id_guide_scrolllayout);
        pointLLayout = (LinearLayout) findViewById(R.id.id_start_layout);
        // The number of pages is taken from the scroll layout's children. pointLLayout must have
        // at least that many ImageView children in the same order, or the loop below fails.
        mCount = mScrollLayout.getChildCount();
        // 保存小点的数组的引用
        mImgs = new ImageView[mCount];

        for (int i = 0; i < mCount; i++)
        {
            mImgs[i] = (ImageView) pointLLayout.getChildAt(i);
            mImgs[i].setEnabled(true);
            // Each dot is tagged with its page index as an Integer.
            mImgs[i].setTag(Integer.valueOf(i));
        }
        // 默认第一个为当前点（不可用状态表示选中）
        mCurrentItem = 0;
        mImgs[mCurrentItem].setEnabled(false);
        mScrollLayout.SetOnViewChangeListener(this);
    }

    @Override
    public void OnViewChange(int position)
    {
        setcurrentPoint(position);
    }

    private void setcurrentPoint(int position)
    {
        if (position < 0)
        {
            return;
        }
        // Re-enables the old dot before disabling the new one. Moving from page 0 to page 2
        // enables dot 0 and disables dot 2. A position at or past mCount throws
        // ArrayIndexOutOfBoundsException.
        mImgs[mCurrentItem].setEnabled(true);
        mImgs[position].setEnabled(false);
        mCurrentItem = position;

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Finishing on stop means that returning to the app after leaving the guide does not show
        // the guide again.
        finish();
    }

    @Override
    public void OnViewStart()
    {
        startActivity(new Intent(GudieActivity.this,
                HomeCalendarActivity.class));
        finish();
        // Called after finish so the enter and out animations replace the default transition for
        // this switch.
        overridePendingTransition(R.anim.enter, R.anim.out);
    }
}
