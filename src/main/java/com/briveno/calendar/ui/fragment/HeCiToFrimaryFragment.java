/*
 * Lists a fixed set of greeting texts and hands the tapped one back to the hosting activity.
 * onCreateView inflates the list layout, onCreate keeps an inflater for the rows, and
 * onActivityCreated attaches the adapter and click listener once the view exists. A tap writes the
 * text to a static field of CalendarNewYearHeCiListsActivity, puts it in a result Intent under
 * "heci", and finishes the activity.
 */
package com.briveno.calendar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearHeCiListsActivity;

/**
 * 贺词
 */
public class HeCiToFrimaryFragment extends Fragment {

	private RelativeLayout mTopLayout;
	private ListView mHeCisView;
	private LayoutInflater mInflater;
	private MyAdapter mAdapter;

	private int mIndex = -1;

	/**
	 * Shared by the adapter and the click handler: a row's position is its index here, so
	 * reordering entries changes which text each row returns.
	 */
	private String[] jiarens = {
			"新春拜年早来到，真心祝福新年好。新年招财又进宝，全家和睦无烦恼。马年更比蛇年好，四季平安乐逍遥。祝马年快乐！",
			"抖落一年的疲惫，有收获有汗水。掌声和鲜花虚无，充实的脚步最可贵。浓浓的牵挂总相随，变迁的过往不可追。快新年了，愿你快乐时时有，来年生活美！",
			"愿你在2014年里，365天天天开开心心。8760小时时时快快乐乐，525600分分分健健康康。31536000秒秒秒幸幸福福！",
			"一元复始，二龙戏珠，三阳开泰。四季平安，五福临门，六六大顺。七星高照，八面来财，九霄歌吹。十全十美，百尺竿头，千帆竞逐。万事如，马年愉快！",
			"马年马上来，吉祥钟声里，除夕多热闹，喝杯团圆酒，吃碗顺心饺。忙活一整年，开心最重要！祝春节快乐！",
			"好运对你点头哈腰，快乐对你眉开眼笑，美好对你格外宠幸，吉祥对你另眼相待，平安对你趋之若鹜，健康对你关爱有加，幸福对你情有独钟。祝马年大吉大利！",
			"走过了山山水水，经历了风风雨雨，还是要寻寻觅觅，生活是忙忙碌碌，重要的是开开心心！祝马年风调雨顺，大吉大利！",
			"装一车幸福，让平安开道，放下一切烦恼，让快乐与您环绕，存储所有温暖，将寒冷赶跑，释放一生真情，让幸福永远对您微笑！大年三十吃饺子！春节快乐！",
			"外边风吹雨打折磨着我，屋内和煦的阳光温暖着我，因为，屋内有您们，我爱您们，爸爸、妈妈，永远、永远！祝爸妈新年快乐！",
			"岁月流水一样的逝去，唯有我对您们的爱永远不会变。爸爸、妈妈，祝您们新年快乐！" };

	private OnItemClickListener mItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position comes from this adapter, whose count is jiarens.length, so the index is in
			// range.
			mIndex = position;
			CalendarNewYearHeCiListsActivity.heciTxt = jiarens[position];
			Intent mIntent = new Intent();
			mIntent.putExtra("heci",
					CalendarNewYearHeCiListsActivity.heciTxt);
			System.out.println("贺词：------->" + CalendarNewYearHeCiListsActivity.heciTxt);
			// -1 is Activity.RESULT_OK; the result has to be set before finish() for the caller to
			// receive it.
			getActivity().setResult(-1, mIntent);
			getActivity().finish();
		}
	};

	private void initView() {
		mTopLayout = (RelativeLayout) getView().findViewById(R.id.id_top_bar);
		mTopLayout.setVisibility(View.GONE);
		mHeCisView = (ListView) getView().findViewById(R.id.heci_list_view);
		mAdapter = new MyAdapter();
		mHeCisView.setAdapter(mAdapter);
		mHeCisView.setOnItemClickListener(mItemListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done here rather than in onCreateView because getView() only returns the inflated root
		// after onCreateView has returned.
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by MyAdapter.getView; onCreate runs before the list draws any row, so the inflater
		// is ready in time.
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calendar_new_year_heci_list,
				container, false);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return jiarens.length;
		}

		@Override
		public Object getItem(int position) {
			return jiarens[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vView = null;
			// A new row is inflated, and its TextView stored in a ViewHolder tag, only when the
			// ListView has no recycled view to pass in. Otherwise the tag gives back the stored
			// TextView.
			if (convertView == null) {
				vView = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.calendar_new_year_heci_item, null);
				vView.mTxt = (TextView) convertView
						.findViewById(R.id.item_txt);
				convertView.setTag(vView);
			} else {
				vView = (ViewHolder) convertView.getTag();
			}
			// Line breaks are stripped so each entry shows as one run of text.
			vView.mTxt.setText(jiarens[position].replace("\n", ""));
			return convertView;
		}
	}

	class ViewHolder {
		TextView mTxt;
	}
}
