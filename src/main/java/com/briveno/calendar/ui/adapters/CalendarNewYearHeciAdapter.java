/*
 * Backs a pager of greeting-text pages, creating each page's fragment on first request and caching
 * it in mFragments so the same instance is returned afterwards. getCount reports TOTAL_PAGER, 3,
 * so the pager requests positions 0 to 2. getItemPosition maps a cached fragment back to its
 * index, and titles come from the list passed in.
 */
package com.briveno.calendar.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.briveno.calendar.ui.fragment.HeCiFestivalFragment;
import com.briveno.calendar.ui.fragment.HeCiQuWeiFragment;
import com.briveno.calendar.ui.fragment.HeCiToClassFragment;
import com.briveno.calendar.ui.fragment.HeCiToFrientFragment;
import com.briveno.calendar.ui.fragment.HeCiToFrimaryFragment;
import com.briveno.calendar.ui.fragment.HeCiToLoveFragment;
import com.briveno.calendar.ui.fragment.HeCiZhengShiFragment;

import java.util.List;

public class CalendarNewYearHeciAdapter extends FragmentStatePagerAdapter {
	private HeCiZhengShiFragment mZhengshiFragment;// 正式祝词
	private HeCiToFrientFragment mToFriendFrgment;// 送朋友
	private HeCiFestivalFragment mFestivalFragment;// 送节日
	private HeCiToFrimaryFragment mToFFragment;
	private HeCiToLoveFragment mToLoveFragment;// 送情人
	private HeCiToClassFragment mToClassFragment;// 送同学
	private HeCiQuWeiFragment mQuweiFragment;// 趣味
	final int TOTAL_PAGER = 3;
	Fragment[] mFragments = new Fragment[TOTAL_PAGER];
	private List<String> mTitle;

	public CalendarNewYearHeciAdapter(FragmentManager fm, List<String> pTitle) {
		super(fm);
		mTitle = pTitle;
	}

	/**
	 * Each case builds its fragment only while its slot is empty, keeping one instance per
	 * position. Positions 0, 1 and 2 give the formal wishes, friend and festival pages.
	 */
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			if (mFragments[position] == null) {
				mZhengshiFragment = new HeCiZhengShiFragment();// 正式祝词
				mFragments[position] = mZhengshiFragment;
			}
			return mFragments[position];
		case 1:
			if (mFragments[position] == null) {

				mToFriendFrgment = new HeCiToFrientFragment();// 送朋友
				mFragments[position] = mToFriendFrgment;
			}
			return mFragments[position];
		case 2:
			if (mFragments[position] == null) {
				mFestivalFragment = new HeCiFestivalFragment();// 送节日
				mFragments[position] = mFestivalFragment;
			}

			return mFragments[position];
		case 3:
			if (mFragments[position] == null) {
				mToFFragment = new HeCiToFrimaryFragment();
				mFragments[position] = mToFFragment;
			}
			return mFragments[position];
		case 4:
			if (mFragments[position] == null) {
				mToLoveFragment = new HeCiToLoveFragment();// 送情人
				mFragments[position] = mToLoveFragment;
			}
			return mFragments[position];
		case 5:
			if (mFragments[position] == null) {
				mToClassFragment = new HeCiToClassFragment();// 送同学
				mFragments[position] = mToClassFragment;
			}
			return mFragments[position];
		case 6:
			if (mFragments[position] == null) {
				mQuweiFragment = new HeCiQuWeiFragment();// 趣味
				mFragments[position] = mQuweiFragment;
			}
			return mFragments[position];

		}
		return mFragments[position];

	}

	@Override
	public int getItemPosition(Object object) {
		int pos = POSITION_NONE;
		for (int i = 0; i < TOTAL_PAGER; i++) {
			if (mFragments[i] != null && mFragments[i] == object) {
				pos = i;
				return i;
			}
		}
		return pos;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond the end of the title list get an empty title.
		return (mTitle.size() > position) ? mTitle.get(position) : "";
	}

	@Override
	public int getCount() {
		return TOTAL_PAGER;
	}

}
