/*
 * Shows a list of gifts fetched from the server and opens a detail page for the tapped one.
 * onCreate prepares the inflater and the AQuery image loader that the adapter's rows use later.
 * onActivityCreated wires the list, adapter and click listener, then posts the request through
 * ApiHelper with mHandler as the reply target. mHandler swaps in the returned list and refreshes
 * the adapter. mGifts is the one list that getCount, getView and the click listener all index, so
 * replacing it changes what each of them sees.
 */
package com.briveno.calendar.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinDetailActivity;
import com.briveno.calendar.utils.CommUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物（货到付款）：服务端推荐的礼品清单（goods/getgoodslist）。Tapping a gift opens its page.
 */
public class CalendarLiwuFragment extends Fragment {

	/**
	 * Set in onCreate, which runs before onActivityCreated attaches the adapter, so getView never
	 * sees it null.
	 */
	private LayoutInflater mInflater;
	private AQuery mAQuery;
	private ListView mGiftsView;
	private GiftsAdapter mAdapter;
	/**
	 * Starts empty so getCount returns 0 until the answer arrives; the handler replaces the whole
	 * reference rather than adding to it.
	 */
	private List<ResponseString.ResGiftsListInfo> mGifts = new ArrayList<ResponseString.ResGiftsListInfo>(0);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
		mAQuery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lipin_category_new, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is null until onCreateView has run, so the views are looked up here.
		RelativeLayout vTopLayout = (RelativeLayout) getView().findViewById(R.id.new_id_top_bar);
		vTopLayout.setVisibility(View.GONE);
		mGiftsView = (ListView) getView().findViewById(R.id.new_huigou_item_list);
		// mAdapter must be assigned before the request below, because the handler calls
		// notifyDataSetChanged on it.
		mGiftsView.setAdapter(mAdapter = new GiftsAdapter());
		mGiftsView.setOnItemClickListener(mItemListener);

		if (CommUtil.isNetworkStateConnected(getActivity())) {
			// The answer comes back later through mHandler; offline, no request is made and the
			// list stays empty.
			new ApiHelper(mHandler).post(new RequestString.GetGiftsListInfo());
		} else {
			Toast.makeText(getActivity(), "未发现可用网络！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * handleMessage touches mGifts and the adapter on that thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// 10000: the answer; the list is replaced only when resultcode is 0 and the block is a
			// list. 10001 (failure) leaves the list as it is.
			if (msg.what == 10000 && msg.obj instanceof List) {
				List<ResponseString.ResCode> vo = (List<ResponseString.ResCode>) msg.obj;
				// Only the first ResCode in the answer is examined.
				ResponseString.ResCode vCode = vo.get(0);
				if (vCode.resultcode == 0 && vCode.pkg instanceof List) {
					// The cast is unchecked: the elements of pkg are taken to be ResGiftsListInfo,
					// and a wrong element type would fail later in getView or onItemClick.
					mGifts = (List<ResponseString.ResGiftsListInfo>) vCode.pkg;
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent vIntent = new Intent(getActivity(), CalendarLiPinDetailActivity.class);
			// position indexes mGifts directly, the same list and order the adapter draws its rows
			// from.
			vIntent.putExtra("url", mGifts.get(position).goods_url);
			startActivity(vIntent);
		}
	};

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView keyword1;
		TextView keyword2;
		TextView price;
		TextView originPrice;
	}

	class GiftsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGifts.size();
		}

		@Override
		public Object getItem(int position) {
			return mGifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// A row is inflated only when the ListView has none to recycle; a recycled row brings
			// its ViewHolder back in its tag.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gifts_list_item, null);
				vHolder.pic = (ImageView) convertView.findViewById(R.id.gifts_item_pic);
				vHolder.name = (TextView) convertView.findViewById(R.id.gifts_item_goods_name);
				vHolder.keyword1 = (TextView) convertView.findViewById(R.id.gifts_item_keyword1);
				vHolder.keyword2 = (TextView) convertView.findViewById(R.id.gifts_item_keyword2);
				vHolder.price = (TextView) convertView.findViewById(R.id.gifts_item_price);
				vHolder.originPrice = (TextView) convertView.findViewById(R.id.gifts_item_origin_price);
				// The original price is shown struck through.
				vHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			ResponseString.ResGiftsListInfo vGift = mGifts.get(position);
			// Both branches set an image, so a recycled row never keeps the previous gift's
			// picture; a null or empty URL shows the default drawable.
			if (vGift.picture_url != null && !"".equals(vGift.picture_url)) {
				mAQuery.id(vHolder.pic).image(vGift.picture_url);
			} else {
				mAQuery.id(vHolder.pic).image(R.drawable.lipin_default_icon);
			}
			vHolder.name.setText(vGift.goods_name);
			vHolder.keyword1.setText(vGift.keyword1);
			vHolder.keyword2.setText(vGift.keyword2);
			// The currency sign is put in front of the raw field value, e.g. a price of 99 shows
			// as "￥99".
			vHolder.price.setText("￥" + vGift.price);
			vHolder.originPrice.setText("￥" + vGift.origin_price);
			return convertView;
		}
	}
}
