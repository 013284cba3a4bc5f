/*
 * Binds a list of FoodballBean matches to rows of the foodball_macht_item layout, reusing recycled
 * rows through a FoodballViewHolder tag. getView only creates or recovers the holder, and
 * foodballView then fills the row from the bean. It reads flag resources through Utils.getFlagMap
 * and formats date text through DateUtil. A header with tomorrow's date appears above one row only
 * when the five-argument constructor was given true for both istaday and nextday, and that row's
 * position equals nextdayflag.
 */
package com.briveno.calendar.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.FoodballBean;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FoodBallViewAdapter extends BaseAdapter {

	private List<FoodballBean> mfoodballbeans;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean istaday;
	private boolean nextday;
	/**
	 * Position of the row that carries the tomorrow header. The three-argument constructor leaves
	 * this at 0 and nextday at false, so no header is shown.
	 */
	private int nextdayflag;

	public FoodBallViewAdapter(Context context, List<FoodballBean> foodballbeans, boolean istaday,boolean nextday,int nextdayflag) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mfoodballbeans = foodballbeans;
		this.istaday = istaday;
		this.nextday=nextday;
		this.nextdayflag=nextdayflag;

	}
	public FoodBallViewAdapter(Context context, List<FoodballBean> foodballbeans, boolean istaday) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mfoodballbeans = foodballbeans;
		this.istaday = istaday;

	}
	// 数据集合
	@Override
	public int getCount() {
		return mfoodballbeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mfoodballbeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the bean's hashCode rather than from its position in the list.
		return mfoodballbeans.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FoodballViewHolder vHolder;

		FoodballBean bean = mfoodballbeans.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.foodball_macht_item, null);
			// 获取控件
			vHolder = new FoodballViewHolder();
			vHolder.text_titel = (TextView) convertView
					.findViewById(R.id.foodball_item_date_nextday);
			vHolder.mview1 = (ImageView) convertView
					.findViewById(R.id.id_foodball_image1);
			vHolder.mview2 = (ImageView) convertView
					.findViewById(R.id.id_foodball_image2);
			vHolder.text_remind = (TextView) convertView
					.findViewById(R.id.id_foodball_time_remind);
			vHolder.text_date = (TextView) convertView
					.findViewById(R.id.id_foodball_text_time_date);
			vHolder.text_time = (TextView) convertView
					.findViewById(R.id.id_foodball_text_time);
			vHolder.text_type = (TextView) convertView
					.findViewById(R.id.id_foodball_match_type);
			vHolder.text_teamA = (TextView) convertView
					.findViewById(R.id.id_foodball_match_text1);
			vHolder.text_teamB = (TextView) convertView
					.findViewById(R.id.id_foodball_match_text2);
			convertView.setTag(vHolder);
		} else {
			vHolder = (FoodballViewHolder) convertView.getTag();
		}
		foodballView(convertView, vHolder, bean, position);
		return convertView;
	}

	private void foodballView(View clView, FoodballViewHolder vHolder,
			FoodballBean bean, int position) {

		// Fetched on each bind and passed to Utils.getfoodballflag, which turns each team name
		// into a flag drawable resource.
		Map<String, Integer> flags = Utils.getFlagMap();

		// Each field is written when its data is present and cleared otherwise, so a recycled row
		// does not keep the previous match's flags, names, time or date.
		if (bean.getTeamA() != null && bean.getTeamB() != null) {
			vHolder.mview1.setBackgroundResource(Utils.getfoodballflag(flags,
					bean.getTeamA()));
			vHolder.mview2.setBackgroundResource(Utils.getfoodballflag(flags,
					bean.getTeamB()));
		} else {
			// Resource id 0 removes any background, so no flag is shown.
			vHolder.mview1.setBackgroundResource(0);
			vHolder.mview2.setBackgroundResource(0);
		}

		// A null or empty score falls back to the fixed text 0:0.
		if (bean.getScore() != null && !"".equalsIgnoreCase(bean.getScore())) {
			vHolder.text_remind.setText(bean.getScore());
		} else {
			vHolder.text_remind.setText("0:0");
		}
		if (bean.getTime() != null) {
			vHolder.text_time.setText(bean.getTime());
		} else {
			vHolder.text_time.setText("");
		}

		if (bean.getDate() != null) {
			vHolder.text_date.setText(DateUtil.formatStringToString(bean
					.getDate()));
		} else {
			vHolder.text_date.setText("");
		}

		// Type 1 labels the row by knockout level, where 0, 1, 2, 4 and 8 each map to a fixed
		// label. Any other type value gets the single default label. A null type clears the text.
		if (bean.getType() != null) {
			int type = bean.getType();

			switch (type) {
			case 1:
				if (bean.getKnockout_level() != null) {

					int level = bean.getKnockout_level();
					switch (level) {
					case 0:
						vHolder.text_type.setText("3/4名比赛");
						break;
					case 1:
						vHolder.text_type.setText("决赛");
						break;
					case 2:
						vHolder.text_type.setText("半决赛");
						break;
					case 4:
						vHolder.text_type.setText("1/4决赛");
						break;
					case 8:
						vHolder.text_type.setText("1/8决赛");
						break;
					default:
						break;
					}

				}

				break;
			default:
				vHolder.text_type.setText("小组赛");
				break;
			}
			// This check runs after the switch, so a bean whose date equals this literal gets this
			// label whatever its type or level.
			if ("20140713".equals(bean.getDate())) {
				vHolder.text_type.setText("3-4名决赛");
			}

		} else {
			vHolder.text_type.setText("");
		}

		// 显示日期
		if (istaday&&nextday) {
			if(position == nextdayflag) {
				
				Date date = new Date();

				// Adds 24 * 60 * 60 * 1000 = 86,400,000 ms to the current time, which gives the
				// same clock time one day later. The header is the fixed prefix followed by
				// DateUtil's month-day text and weekday text.
				date.setTime(date.getTime() + 24 * 60 * 60 * 1000);

				vHolder.text_titel.setText("明日比赛 "
						+ DateUtil.formatDateMonthDayStr(date)
						+ DateUtil.formatDateWeek(date));
				vHolder.text_titel.setVisibility(View.VISIBLE);
			} else {
				vHolder.text_titel.setVisibility(View.GONE);
			}
		} else {
			vHolder.text_titel.setVisibility(View.GONE);
		}
		// Uses the same null test as the flags above, so either both names and both flags show, or
		// neither does.
		if (bean.getTeamA() != null && bean.getTeamB() != null) {
			vHolder.text_teamA.setText(bean.getTeamA());
			vHolder.text_teamB.setText(bean.getTeamB());
		} else {
			vHolder.text_teamA.setText("");
			vHolder.text_teamB.setText("");
		}
	}

	class FoodballViewHolder {
		public TextView text_teamA;
		public TextView text_teamB;
		TextView text_remind;
		TextView text_time;
		TextView text_date;
		TextView text_type;
		ImageView mview1;
		ImageView mview2;
		TextView text_titel;
	}

}
