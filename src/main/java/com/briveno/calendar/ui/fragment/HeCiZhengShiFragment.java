/*
 * Shows a fixed array of greeting texts in a list and, when one is tapped, returns it to whatever
 * started the host activity, then closes that activity. The lifecycle order matters: onCreate
 * stores an inflater from the activity, onCreateView builds the layout, and onActivityCreated
 * finds the list through getView() and attaches the adapter and click listener. The chosen text is
 * passed two ways, in the static field heciTxt and as the "heci" extra of the result intent.
 */
package com.briveno.calendar.ui.fragment;

import android.app.Activity;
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

public class HeCiZhengShiFragment extends Fragment {
	private ListView mHeCisView;
	private RelativeLayout mTopLayout;
	private LayoutInflater mInflater;
	/**
	 * Stays -1 until the first tap, then holds the tapped row position.
	 */
	private int mIndex = -1;
	private MyAdapter mAdapter;
	private String[] zhengshi = {
"池水绿，荷花香，祝福飘满塘；知了叫，青蛙跳，快乐常围绕；艳阳照，微风渺，吉祥好运到；爱情长，幸福久，思念寄佳友：祝夏日保持愉快心情。",
"浪漫的夏天悄然而到,多变的永远是天气,不变的永远是心情,愿淡淡的夏季风轻拂你的疲惫,暖暖的阳光传递我真诚的祝福！永远快乐！",
"夏日炎炎，热火朝天；抽个时间，找点空闲；跑个小步，锻炼锻炼；喝杯清茶，滋润心间；睡个午觉，补充睡眠，祝你快乐过夏天！",
"夏季的精神调养：夏季应当保持神清气爽，心情欢畅，精神饱满，而不应燥热不安，烦闷焦虑，心静自然凉，愿你心静如水，安度整个夏季！",
"夏季到了，我想送你一杯冰柠檬，消去夏日的暑气，带来冰凉的气息；想送你一棵薰衣草，祛除夏日的焦躁，带来宁静的问候，愿你度过清凉一夏！",
"夏日炎炎人遭罪，送上清心药一味，苦瓜白粥菊花茶，消热消火消疲惫，太极瑜珈不贪睡，养心养肝还养肺。",
"借一片夏雨，滋润你灿烂的笑脸；捕一缕凉风，拂去你忙碌的疲倦；开一眼清泉，为你送快乐的甘甜。 送一个清凉, 愿你有凉爽的夏天！愿天天开心！",
"炎热的夏天，我用池塘的荷叶为你遮阴，做一碗清香的绿豆汤为你降温，再做一把扇去为你扇去清凉的风，让你度过一个凉爽的夏天！",
"六月夏天雨绵绵,又到稻花飘香时，片片稻叶片片情，天天拥有好心情，几粒稻米几颗心，让你开心又顺心，钞票有如粒粒米，包在一起全归你，夏天快乐！",
"夏天的风给你拂面轻爽；夏天的雨给你冰上凉透彻；夏天的傍晚给你舒畅心情；夏天的夜给你浪漫温馨，夏天的我给你一声问候：祝您健康快乐！",
"天热了，草儿生长的声音风知道，思念的感觉心知道，我的祝福你知道！没有灿烂的词语，只希望在这个酷热的季节里，为您带来清爽的心意。",
"白云从不向天空承诺去留，却朝夕相伴；星星从不向夜许诺光明，却努力闪烁；朋友从不向对方倾诉思念，却永远牵挂！朋友，天热了注意防暑！",
"送你一杯清凉可口的绿茶：以芬芳的祝福为叶，以温柔的叮咛做花，再以沸腾的热情为水，宽厚的包容当杯。喝出你这一天的好心情和一季的好运！",
"把薰衣草般纯净深长的气息送给你，把柠檬般静谧可人的气息送给你，把紫苏般婉转流畅的气息送给你，把最清凉的风儿送给你，愿你拥有清爽的夏天！",
"六月的天，湛蓝：六月的花，妖艳：六月的水，缠绵:六月的阳光，灿烂，六月的声音，浪漫：六月的问候，恬淡：六月的祝福，给你，愿你开心每一天！"
};
	
	/**
	 * The position can index zhengshi directly because the adapter maps row n to zhengshi[n] and
	 * uses n as its id.
	 */
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	         mIndex = position;
	         CalendarNewYearHeCiListsActivity.heciTxt = zhengshi[position];//得到对应的贺词，保存到变量中
	         Intent intent = new Intent();  
	         intent.putExtra("heci", CalendarNewYearHeCiListsActivity.heciTxt);    
	         System.out.println("贺词：------->"+  CalendarNewYearHeCiListsActivity.heciTxt);
	         // The result only reaches a caller that started the host activity with
	         // startActivityForResult.
	         getActivity().setResult(Activity.RESULT_OK, intent); 
	         getActivity().finish();//此方法后才能销毁当前Activity，并且只有这样才能获取到返回数据。
		}
	};
	
	/**
	 * Needs the view returned by onCreateView, because getView() is null before then, so it is
	 * called from onActivityCreated and not from onCreate.
	 */
	private void initView(){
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
		initView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter uses this inflater for every row, so it must be set before the list first
		// draws.
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calendar_new_year_heci_list, container, false);
	}
	
	private class MyAdapter extends BaseAdapter{
		MyAdapter(){
		}

		public int getCount() {
			return zhengshi.length;
		}

		public Object getItem(int position) {
			return zhengshi[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their ViewHolder in the tag, so findViewById runs once per row view
		 * and not on every scroll.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vView;
			if(convertView == null) {
				vView=new ViewHolder();
				// With a null parent, the layout params of the item's root element are not
				// applied.
				convertView=mInflater.inflate(R.layout.calendar_new_year_heci_item, null);
				vView.mTxt = (TextView) convertView.findViewById(R.id.item_txt);
				convertView.setTag(vView);
			} else {
				vView=(ViewHolder) convertView.getTag();
			}
			// Line breaks are removed before display.
			vView.mTxt.setText(zhengshi[position].replace("\n", ""));
			return convertView;
		}
	}
	
	class ViewHolder {
		TextView mTxt;
	}
}
