/*
 * Renders Shops entries as rows of a list, reusing inflated rows through the ViewHodler stored in
 * each row's tag. mFlag picks a category placeholder icon for shops without a photo. clear and
 * addList change mShops in place, and mShops is the same list object handed to the constructor, so
 * the caller's list changes too.
 */
package com.briveno.calendar.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.Shops;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚会商家列表
 */

public class CalendarJuhuiAdapter extends BaseAdapter {

	private List<Shops> mShops = new ArrayList<Shops>();
	private Context mContext;
	private LayoutInflater mInflater;
	private AQuery mAquery;
	private int mFlag;// 1.美食 2.酒吧 3.KTV 4.影院 5.酒店

	/**
	 * getView needs the three-argument constructor, because this one leaves mInflater and mAquery
	 * null.
	 */
	public CalendarJuhuiAdapter() {
		super();
	}

	public CalendarJuhuiAdapter(List<Shops> pShops, Context pContext, int flag) {
		mShops = pShops;
		mContext = pContext;
		mFlag = flag;
		mInflater = LayoutInflater.from(pContext);
		mAquery = new AQuery(pContext);
	}

	public void clear() {
		if (null != mShops) {
			// Removing the list from itself empties it.
			mShops.removeAll(mShops);
		}
	}

	public void setFlag(int flag) {
		mFlag = flag;
	}

	public void addList(List<Shops> pShops) {
		mShops.addAll(pShops);
	}

	@Override
	public int getCount() {
		return mShops.size();
	}

	@Override
	public Object getItem(int position) {
		return mShops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calendar_brithday_juhui_item,
					null);
			holder = new ViewHodler();
			holder.icon = (ImageView) convertView.findViewById(R.id.small_imag);
			holder.title = (TextView) convertView.findViewById(R.id.title_values);
			holder.tuan_icon = (ImageView) convertView.findViewById(R.id.tuan_flag);
			holder.juan_icon = (ImageView) convertView.findViewById(R.id.juan_flag);
			holder.book_icon = (ImageView) convertView.findViewById(R.id.book_flag);
			holder.pingfen_img = (ImageView) convertView.findViewById(R.id.pingfen);
			holder.c_left = (TextView) convertView.findViewById(R.id.c_left);
			holder.c_center = (TextView) convertView.findViewById(R.id.c_center);
			holder.c_right = (TextView) convertView.findViewById(R.id.c_right);
			holder.qu = (TextView) convertView.findViewById(R.id.address_v);
			holder.carty = (TextView) convertView.findViewById(R.id.patry_v);
			holder.distans = (TextView) convertView.findViewById(R.id.dis_v);
			holder.txt_ll = (LinearLayout) convertView.findViewById(R.id.txt_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		Shops tShops = mShops.get(position);
		String _iconUrl = tShops.getS_photo_url();// 图
		// A photo URL ending in "no_photo_278.png" counts as having no photo. Flags 1 to 5 then
		// choose a category drawable, and any other flag sets no image.
		if (_iconUrl.endsWith("no_photo_278.png")) {
			// 加上图标
			if (mFlag == 1) {
				mAquery.id(holder.icon).image(R.drawable.meishi);
			} else if (mFlag == 2) {
				mAquery.id(holder.icon).image(R.drawable.jiuba);
			} else if (mFlag == 3) {
				mAquery.id(holder.icon).image(R.drawable.ktv);
			} else if (mFlag == 4) {
				mAquery.id(holder.icon).image(R.drawable.dianyingyuan);
			} else if (mFlag == 5) {
				mAquery.id(holder.icon).image(R.drawable.jiudian);
			}
		} else {
			mAquery.id(holder.icon).image(_iconUrl);
		}

		String _name = tShops.getName();
		String _bName = tShops.getBranch_name();

		// The branch name is appended in parentheses before the 15-character cut. For example, a
		// 12-character name plus "(East)" gives 18 characters, of which the first 15 are kept.
		if (null != _bName && !"".equals(_bName)) {
			_name = _name + "(" + _bName + ")";
		}

		if (_name.length() > 15) {
			_name = _name.substring(0, 15);
		}

		mAquery.id(holder.title).text(_name);// 标题

		if (tShops.getHas_coupon() == 0) {
			holder.juan_icon.setVisibility(View.GONE);
		} else {
			holder.juan_icon.setVisibility(View.VISIBLE);
		}
		if (tShops.getHas_deal() == 0) {
			holder.tuan_icon.setVisibility(View.GONE);
		} else {
			holder.tuan_icon.setVisibility(View.VISIBLE);
		}
		if (tShops.getHas_online_reservation() == 0) {
			holder.book_icon.setVisibility(View.GONE);
		} else {
			holder.book_icon.setVisibility(View.VISIBLE);
		}
		float price = tShops.getAvg_price();
		// Comparing bit patterns means only +0.0 hides the price row; -0.0 has different bits and
		// stays visible. INVISIBLE keeps the row's space, and the price text is set either way.
		if (Float.floatToIntBits(price) == Float.floatToIntBits(0.0F)) {
			holder.txt_ll.setVisibility(View.INVISIBLE);
		} else {
			holder.txt_ll.setVisibility(View.VISIBLE);
		}
		mAquery.id(holder.c_center).text("￥ " + price);
		int distans = tShops.getDistance();
		// Distances above 999 m are shown in km to one decimal. For example, 1234 becomes 1.234,
		// and round(12.34) = 12 gives "1.2km"; 999 stays "999m".
		if (distans > 999) {
			double dis = distans / 1000.0;
			float km = Math.round(dis * 10) / 10.0F;
			mAquery.id(holder.distans).text(String.valueOf(km) + "km");
		} else {
			mAquery.id(holder.distans).text(String.valueOf(distans) + "m");
		}

		float p = tShops.getAvg_rating();
		// Only exact half-step ratings from 0 to 5 map to a star drawable; any other value, such
		// as 3.7, sets no image.
		if (p == 0) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star0);
		} else if (p == 0.5) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star5);
		} else if (p == 1) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star10);
		} else if (p == 1.5) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star15);
		} else if (p == 2) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star20);
		} else if (p == 2.5) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star25);
		} else if (p == 3) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star30);
		} else if (p == 3.5) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star35);
		} else if (p == 4) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star40);
		} else if (p == 4.5) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star45);
		} else if (p == 5) {
			mAquery.id(holder.pingfen_img).image(R.drawable.star50);
		}
		// 区
		List<String> reg = tShops.getRegions();
		String qu = "";
		if (null != reg && reg.size() > 0) {
			for (int i = 0; i < reg.size(); i++) {
				qu += reg.get(i) + " ";
			}
		}
		// The shown text starts at the first space, which drops the first region and keeps a
		// leading space. For example, ["A","B"] builds "A B ", which shows " B "; no regions
		// leaves "".
		if (qu.contains(" ")) {
			mAquery.id(holder.qu).text(qu.substring(qu.indexOf(" ")));
		} else {
			mAquery.id(holder.qu).text(qu);
		}
		// 类别
		List<String> cate = tShops.getCategories();
		// Categories are joined with a space after each one, trailing space included.
		String caty = "";
		if (null != cate && cate.size() > 0) {
			for (int i = 0; i < cate.size(); i++) {
				caty += cate.get(i) + " ";
			}
		}
		mAquery.id(holder.carty).text(caty);
		return convertView;
	}

	/**
	 * One holder is created per inflated row and cached in its tag, so findViewById runs only when
	 * a row is inflated.
	 */
	class ViewHodler {
		ImageView icon;
		TextView title;
		TextView c_left, c_center, c_right;
		ImageView tuan_icon, juan_icon, book_icon, pingfen_img;
		TextView qu, carty,distans;
		LinearLayout txt_ll;
	}
}
