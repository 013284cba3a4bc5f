/*
 * Keeps a growing list of strings and shows each one as a plain TextView, created new on every
 * getView call. addList appends rather than replaces, so repeated calls add to the entries and no
 * method here removes them.
 */
package com.briveno.calendar.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter {
	private Context mContext;
	List<String> mItemStr = new ArrayList<String>();

	public MyAdapter(Context pContext) {
		mContext = pContext;
	}

	/**
	 * Appends to the existing entries and keeps duplicates, so adding the same list twice doubles
	 * the count.
	 */
	public void addList(List<String> pItemStr) {
		mItemStr.addAll(pItemStr);
	}

	@Override
	public int getCount() {
		return mItemStr.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemStr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView vText = new TextView(mContext);
		vText.setText(mItemStr.get(position));
		return vText;
	}

}
