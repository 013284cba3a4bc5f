/*
 * Shows a second fixed list of greeting texts and returns the chosen entry to whoever started the
 * hosting activity. The list layout is inflated in onCreateView, a row inflater is captured in
 * onCreate, and initView binds adapter and listener from onActivityCreated, after the view exists.
 * On a tap the text goes into CalendarNewYearHeCiListsActivity.heciTxt and into a result Intent
 * keyed "heci", and the activity then finishes.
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
public class HeCiToLoveFragment extends Fragment {

	private RelativeLayout mTopLayout;
	private ListView mHeCisView;
	private LayoutInflater mInflater;
	private MyAdapter mAdapter;

	private int mIndex = -1;

	/**
	 * Adapter and click handler both index this array by list position, so order here decides
	 * which text each row yields.
	 */
	private String[] airen = {
			"，马年马上就要到了。我可以很负责任地告诉你，马年你是逃不出我的手掌心的。",
			"尊敬的老婆/老公大人。您好，感谢您一年来的悉心指导。特在马年即将来临之际向您表达最诚挚的敬意和谢意。明年我会继续努力。",
			"亲爱的老婆/老公。过去的一年你辛苦了。祝你马年天天开心，事事顺利。永远爱你的。",
			"愿你在2014年里。365天天天开开心心，8760小时时时快快乐乐。525600分分分健健康康，31536000秒秒秒幸幸福福！",
			"快乐时有你的祝福,失意时有你的安抚,遇到你是我的幸福,人生有你我已知足,在新的一年里,让我们共同来祝福彼此,马年快乐，吉祥如意。",
			"玫瑰是我的热情，糖果是我的味道，星星是我的眼睛，月光是我的灵魂，一并送给你--我第一个也是最后一个爱的人，春节快乐！",
			"发一条短信给你，说一句特别想你；寄一颗真心给你，愿一切平安归你；马年来了，祝亲爱的马年快乐！",
			"各种地方找了半天，脑袋里面憋了半天，实在没有一条短信能配得上我对你的祝福，亲爱的，马年快乐，平安健康。",
			"如果感到幸福你就挥挥手，如果感到幸福你就跺跺脚，如果感到幸福你就甩甩头。新年快乐，疯子！",
			"短短短短短短短，我的短信特别短，长长长长长长长，我的思念特别长！一句问候赛过千言万语，好好好好好好好爱你，新年快乐。",
			"蛇年的最后几天，妞，最后一次提醒：后天晚上12点一定记住：不要睡觉，否则就会睡2年-太懒。不要夜宵，否则就会吃两年-增肥。不要上卫生间，否则就会蹲两年-受罪。建议你偷偷数钱-数它两年！",
			"天气变凉了，想你的念头变强了，走路一不小心撞墙了；天气变凉了，想你想得小脸蜡黄了，一度相思成营养不良了；天气变凉了，想你的节奏堪比北大荒了，一不见你小心脏就哇凉哇凉的了。新年了，就是想你了！",
			"冷，是天气的恶作剧；爱，是温暖的调味剂。再冷也要谈恋爱，谈到世界充满爱；再穷也要发微信，传递问候到你心：亲爱滴，新年天冷多加衣，时时好心情。" };

	private OnItemClickListener mItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mIndex = position;
			// The static field is set first and the Intent extra is copied from it, so both hold
			// the same string.
			CalendarNewYearHeCiListsActivity.heciTxt = airen[position];
			Intent mIntent = new Intent();
			mIntent.putExtra("heci",
					CalendarNewYearHeCiListsActivity.heciTxt);
			System.out.println("贺词：------->" + CalendarNewYearHeCiListsActivity.heciTxt);
			// RESULT_OK (-1) together with the Intent is what the launching activity reads in
			// onActivityResult; finishing right after delivers it.
			getActivity().setResult(-1, mIntent);
			getActivity().finish();
		}
	};

	private void initView() {
		mTopLayout = (RelativeLayout) getView().findViewById(R.id.id_top_bar);
		// The shared list layout contains a top bar that this fragment always hides.
		mTopLayout.setVisibility(View.GONE);
		mHeCisView = (ListView) getView().findViewById(R.id.heci_list_view);
		mAdapter = new MyAdapter();
		mHeCisView.setAdapter(mAdapter);
		mHeCisView.setOnItemClickListener(mItemListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null only after onCreateView, which is why view lookup waits for this
		// callback.
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the activity in onCreate so that getView below can inflate rows before any
		// list position is drawn.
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
			// The row count comes from the array length, which bounds every position passed to
			// getItem, getView and the click handler.
			return airen.length;
		}

		@Override
		public Object getItem(int position) {
			return airen[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vView = null;
			// Reuses the recycled row and its tagged ViewHolder when one is offered. Only a null
			// convertView costs an inflate and a findViewById.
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
			// Removes newline characters before display.
			vView.mTxt.setText(airen[position].replace("\n", ""));
			
			return convertView;
		}
	}

	class ViewHolder {
		TextView mTxt;
	}

}
