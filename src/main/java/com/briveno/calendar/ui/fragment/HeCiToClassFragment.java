package com.briveno.calendar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearHeCiListsActivity;

/**
 * 贺词（送同学）。CalendarNewYearHeciAdapter builds this page only at a position past its
 * TOTAL_PAGER, so the pager never shows it, and no texts for it exist: the list is empty.
 */
public class HeCiToClassFragment extends Fragment {

	private LayoutInflater mInflater;

	private String[] tongxue = {};

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CalendarNewYearHeCiListsActivity.heciTxt = tongxue[position];
			Intent mIntent = new Intent();
			mIntent.putExtra("heci", CalendarNewYearHeCiListsActivity.heciTxt);
			getActivity().setResult(-1, mIntent);
			getActivity().finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calendar_new_year_heci_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RelativeLayout mTopLayout = (RelativeLayout) getView().findViewById(R.id.id_top_bar);
		mTopLayout.setVisibility(View.GONE);
		ListView mHeCisView = (ListView) getView().findViewById(R.id.heci_list_view);
		mHeCisView.setAdapter(new MyAdapter());
		mHeCisView.setOnItemClickListener(mItemListener);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tongxue.length;
		}

		@Override
		public Object getItem(int position) {
			return tongxue[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.calendar_new_year_heci_item, null);
			}
			((TextView) convertView.findViewById(R.id.item_txt)).setText(tongxue[position].replace("\n", ""));
			return convertView;
		}
	}
}
