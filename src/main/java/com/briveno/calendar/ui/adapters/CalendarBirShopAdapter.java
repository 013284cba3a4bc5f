/*
 * Backs a three-page pager with one fragment per position, created on first request and cached in
 * mFragments so later getItem calls return the same instance. getItemPosition maps a cached
 * fragment back to its index, and page titles come from the list passed to the constructor.
 */
package com.briveno.calendar.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.briveno.calendar.ui.fragment.CalendarHekaFragment;
import com.briveno.calendar.ui.fragment.CalendarJuHuiFragment;
import com.briveno.calendar.ui.fragment.CalendarLiwuFragment;

import java.util.List;

public class CalendarBirShopAdapter extends FragmentStatePagerAdapter {
	private CalendarHekaFragment mHekaFragment;// 贺卡
	private CalendarLiwuFragment mLiwuFragment;// 礼物
	private CalendarJuHuiFragment mJuhuiFragment;// 聚会
	final int TOTAL_PAGER = 3;
	Fragment[] mFragments = new Fragment[TOTAL_PAGER];
	private List<String> mTitle;

	public CalendarBirShopAdapter(FragmentManager fm, List<String> pTitle) {
		super(fm);
		mTitle = pTitle;
	}

	/**
	 * Position must be 0 to 2, because mFragments has TOTAL_PAGER slots and a larger index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Fragment getItem(int position) {
		if (mFragments[position] == null) {
			switch (position) {
			case 0:
				mFragments[position] = mHekaFragment = new CalendarHekaFragment();// 贺卡
				break;
			case 1:
				mFragments[position] = mLiwuFragment = new CalendarLiwuFragment();// 礼物
				break;
			case 2:
				mFragments[position] = mJuhuiFragment = new CalendarJuHuiFragment();// 聚会
				break;
			}
		}
		return mFragments[position];
	}

	/**
	 * A fragment is matched by identity. Any object not cached here gets POSITION_NONE, which
	 * tells the pager to drop that page when notifyDataSetChanged is called.
	 */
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

	public CharSequence getPageTitle(int postion) {
		// A title list shorter than the page count yields "" for the missing positions; for
		// example, two titles leave page 2 untitled.
		return (mTitle.size() > postion) ? mTitle.get(postion) : "";
	}

	@Override
	public int getCount() {
		return TOTAL_PAGER;
	}
}
