/*
 * Lists businesses near the device's location for one of five categories. onActivityCreated wires
 * the category buttons and starts the location client. Every location fix stores the coordinates
 * and calls search, and so does every category tap once a fix exists. search builds the request
 * parameters and runs a SearchTask, which fetches and parses the answer in the background. On the
 * main thread the task replaces the adapter's list, but only if the category is still the one it
 * was started for. mShownFlag records the category actually on screen, and the item click passes
 * it on.
 */
package com.briveno.calendar.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.Deal;
import com.briveno.calendar.entity.Shops;
import com.briveno.calendar.ui.activitys.gatherings.CalendarJuhuiShopInfoActivity1;
import com.briveno.calendar.ui.adapters.CalendarJuhuiAdapter;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DazhongApiTools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚会：附近商家（美食、酒吧、KTV、电影院、酒店），与 CalendarJuhuiActivity 相同的查找，做成生日商店的一页。
 * The first location fix starts a search of the chosen category around it; tapping a shop opens
 * CalendarJuhuiShopInfoActivity1.
 */
public class CalendarJuHuiFragment extends Fragment {

	private String apiUrl = "http://api.dianping.com/v1/business/find_businesses";
	/**
	 * The two arrays run in parallel: the button at index i sets mFlag to i + 1, and search reads
	 * CATEGORIES[mFlag - 1].
	 */
	private static final String[] CATEGORIES = { "美食", "酒吧", "KTV", "电影院", "酒店" };
	private static final int[] CATEGORY_IDS = { R.id.patcy_meishi, R.id.patcy_jiuba, R.id.patcy_ktv,
			R.id.patcy_dianying, R.id.patcy_jiudain };

	private String latitude;
	private String longitude;
	private int mFlag = 1; // 1:美食；2：酒吧；3：KTV；4：电影；5：酒店
	private int mShownFlag = 1; // category of the shops in the list

	private TextView mAddress;
	private ProgressBar mLoadingWeizi;
	private ListView mShopListView;
	private LinearLayout mNothingLayout;
	private CalendarJuhuiAdapter mAdapter;
	private LocationClient mLocClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calendar_juhui, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View vRoot = getView();
		// The layout's own top bar is hidden here.
		RelativeLayout vTopLayout = (RelativeLayout) vRoot.findViewById(R.id.id_top_bar);
		vTopLayout.setVisibility(View.GONE);
		mAddress = (TextView) vRoot.findViewById(R.id.weizhi_value);
		mLoadingWeizi = (ProgressBar) vRoot.findViewById(R.id.loading_weizi);
		mShopListView = (ListView) vRoot.findViewById(R.id.bussnis_list_view);
		mNothingLayout = (LinearLayout) vRoot.findViewById(R.id.nothing_layout);
		mShopListView.setVisibility(View.GONE);
		mNothingLayout.setVisibility(View.VISIBLE);

		// The adapter starts empty with the default category; onPostExecute fills it and updates
		// its flag.
		mAdapter = new CalendarJuhuiAdapter(new ArrayList<Shops>(), getActivity(), mFlag);
		mShopListView.setAdapter(mAdapter);
		mShopListView.setOnItemClickListener(mItemListener);
		for (int i = 0; i < CATEGORY_IDS.length; i++) {
			// Copied into a final local so each listener keeps its own category number.
			final int vFlag = i + 1;
			((LinearLayout) vRoot.findViewById(CATEGORY_IDS[i])).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFlag = vFlag;
					search();
				}
			});
		}

		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onDestroy() {
		// The client is created in onActivityCreated, so it is null if the fragment is destroyed
		// before that point.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive after getActivity() returns null are ignored, since search and its
			// Toast use the activity.
			if (location == null || getActivity() == null) {
				return;
			}
			mLoadingWeizi.setVisibility(View.GONE);
			// The coordinates are kept as strings because they go straight into the request
			// parameters.
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			String vDistrict = location.getDistrict();
			String vStreet = location.getStreet();
			if (vDistrict == null && vStreet == null) {
				mAddress.setText("定位失败");
			} else {
				mAddress.setText((vDistrict == null ? "" : vDistrict) + (vStreet == null ? "" : vStreet));
			}
			search();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	/** First page of the chosen category around the last fix; nothing to do before a fix. */
	private void search() {
		// Before the first fix latitude is null, so a category tap only records mFlag and the next
		// fix searches with it.
		if (latitude == null) {
			return;
		}
		if (!CommUtil.isNetworkStateConnected(getActivity())) {
			Toast.makeText(getActivity(), "未发现可用网络！", Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> vParams = new HashMap<String, String>();
		vParams.put("latitude", latitude);
		vParams.put("longitude", longitude);
		vParams.put("radius", "5000");
		vParams.put("category", CATEGORIES[mFlag - 1]);
		vParams.put("platform", "2");
		vParams.put("sort", "2");
		vParams.put("page", "1");
		// Every call starts its own task and none is cancelled; onPostExecute drops an answer
		// whose category is no longer mFlag.
		new SearchTask(mFlag).execute(vParams);
	}

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), CalendarJuhuiShopInfoActivity1.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", (Shops) mAdapter.getItem(position));
			// Scores are shown for food and bars only.
			bundle.putBoolean("has", mShownFlag <= 2);
			// mShownFlag is sent rather than mFlag, so the details match the visible list even
			// while a search for another category is still running.
			bundle.putInt("flag", mShownFlag);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private class SearchTask extends AsyncTask<Map<String, String>, Void, List<Shops>> {
		private int mTaskFlag;

		SearchTask(int flag) {
			mTaskFlag = flag;
		}

		@Override
		protected List<Shops> doInBackground(Map<String, String>... params) {
			List<Shops> vShops = new ArrayList<Shops>();
			HttpURLConnection vConn = null;
			InputStream vIn = null;
			try {
				// The result of sortForParamKey goes, together with the same parameters, to
				// codecParams, which returns the URL to open.
				String code = DazhongApiTools.sortForParamKey(params[0]);
				vConn = (HttpURLConnection) DazhongApiTools.codecParams(code, apiUrl, params[0]).openConnection();
				vConn.setReadTimeout(10000);
				// The read time-out is 10 s and the connect time-out 13 s; a time-out ends in the
				// catch with an empty list.
				vConn.setConnectTimeout(13000);
				vIn = vConn.getInputStream();
				JSONObject vResult = new JSONObject(DazhongApiTools.readStream(vIn));
				// Any status other than OK, or any exception, yields an empty list, which
				// onPostExecute shows as the nothing-found layout.
				if ("OK".equals(vResult.optString("status"))) {
					vShops = parseShops(vResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream and the connection are released in finally, whether the parsing
				// succeeded or not.
				try {
					if (vIn != null) {
						vIn.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (vConn != null) {
					vConn.disconnect();
				}
			}
			return vShops;
		}

		@Override
		protected void onPostExecute(List<Shops> result) {
			// A later search may already have changed the category, or the page may be gone.
			if (getActivity() == null || mTaskFlag != mFlag) {
				return;
			}
			mAdapter.clear();
			// sortDealsFirst returns a new list, while result, still in answer order, decides
			// whether the list or the empty layout is shown.
			mAdapter.addList(sortDealsFirst(result));
			mAdapter.setFlag(mFlag);
			mShownFlag = mFlag;
			mAdapter.notifyDataSetChanged();
			mShopListView.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
			mNothingLayout.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** Shops with a group-buy deal first, each group in its original order. */
	private static List<Shops> sortDealsFirst(List<Shops> pShops) {
		List<Shops> vResult = new ArrayList<Shops>();
		for (Shops vShop : pShops) {
			// Two passes keep the order stable: shops A(0), B(1), C(1), D(0) come out as B, C, A,
			// D.
			if (vShop.getHas_deal() == 1) {
				vResult.add(vShop);
			}
		}
		for (Shops vShop : pShops) {
			if (vShop.getHas_deal() != 1) {
				vResult.add(vShop);
			}
		}
		return vResult;
	}

	/** The "businesses" of a find_businesses answer, with the fields the shop screens read. */
	private static List<Shops> parseShops(JSONObject object) throws Exception {
		List<Shops> result = new ArrayList<Shops>();
		JSONArray shopArray = object.optJSONArray("businesses");
		// A missing businesses array gives an empty list rather than an exception; an element that
		// is not an object still throws and ends in the task's catch.
		for (int i = 0; shopArray != null && i < shopArray.length(); i++) {
			JSONObject shop = shopArray.getJSONObject(i);
			Shops s = new Shops();
			s.setBusiness_id(shop.optInt("business_id"));
			s.setName(shop.optString("name"));
			s.setBranch_name(shop.optString("branch_name"));
			s.setAddress(shop.optString("address"));
			s.setTelephone(shop.optString("telephone"));
			s.setCity(shop.optString("city"));
			// Missing numeric fields become 0 through the defaults given to optDouble and optInt.
			s.setLatitude((float) shop.optDouble("latitude", 0));
			s.setLongitude((float) shop.optDouble("longitude", 0));
			s.setAvg_rating((float) shop.optDouble("avg_rating", 0));
			s.setAvg_price((float) shop.optDouble("avg_price", 0));
			s.setProduct_score((float) shop.optDouble("product_score", 0));
			s.setDecoration_score((float) shop.optDouble("decoration_score", 0));
			s.setService_score((float) shop.optDouble("service_score", 0));
			s.setDistance(shop.optInt("distance"));
			s.setBusiness_url(shop.optString("business_url"));
			s.setS_photo_url(shop.optString("s_photo_url"));
			s.setHas_coupon(shop.optInt("has_coupon"));
			s.setHas_deal(shop.optInt("has_deal"));
			s.setHas_online_reservation(shop.optInt("has_online_reservation"));
			s.setCoupon_id(shop.optInt("coupon_id"));
			s.setCoupon_description(shop.optString("coupon_description"));
			s.setCoupon_url(shop.optString("coupon_url"));
			s.setOnline_reservation_url(shop.optString("online_reservation_url"));
			s.setRegions(strings(shop.optJSONArray("regions")));
			s.setCategories(strings(shop.optJSONArray("categories")));
			// Each shop gets its own deal list, which is empty when the answer has no deals array.
			List<Deal> deals = new ArrayList<Deal>();
			JSONArray dealArray = shop.optJSONArray("deals");
			for (int j = 0; dealArray != null && j < dealArray.length(); j++) {
				JSONObject deal = dealArray.getJSONObject(j);
				Deal d = new Deal();
				d.setDeals_id(deal.optString("id"));
				d.setDeals_description(deal.optString("description"));
				d.setDeals_url(deal.optString("url"));
				deals.add(d);
			}
			s.setDeals(deals);
			result.add(s);
		}
		return result;
	}

	private static List<String> strings(JSONArray array) throws Exception {
		List<String> result = new ArrayList<String>();
		// A null array, as optJSONArray returns for a missing key, gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.getString(i));
		}
		return result;
	}
}
