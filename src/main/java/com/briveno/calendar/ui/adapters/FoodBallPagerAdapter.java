package com.briveno.calendar.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 世界杯页面的ViewPager适配器: one page per view, in the list's order. The activity fills the
 * views itself.
 */
public class FoodBallPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	/**
	 * @param views
	 *            the pages
	 * @param context
	 *            not needed by the pages
	 * @param timeM
	 *            not needed by the pages
	 */
	public FoodBallPagerAdapter(List<View> views, Context context, long timeM) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View vView = mViews.get(position);
		container.addView(vView);
		return vView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
