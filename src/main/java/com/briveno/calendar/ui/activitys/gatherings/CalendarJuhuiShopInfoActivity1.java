/*
 * Shows a shop's detail screen, with its deal list and most recent review, from a serialized Shops
 * object passed in the launching intent. onCreate first checks the network and finishes at once if
 * there is none. Otherwise it binds the views, reads the extras, fills the views from the shop and
 * attaches the click handlers, in that order. It then starts MyTask, which requests one recent
 * review from a remote API off the UI thread. The parsed Comment is handed to mHandler, which
 * either fills the review row or shows a "no review" message. The activity also registers as a
 * skin listener, and each skin refresh recolors the top bar.
 */
package com.briveno.calendar.ui.activitys.gatherings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.Comment;
import com.briveno.calendar.entity.Deal;
import com.briveno.calendar.entity.Shops;
import com.briveno.calendar.ui.ViewUtil;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.shopping.CalendarShopInfoMapActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DazhongApiTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集会 - 团购 商户详细信息界面
 */
public class CalendarJuhuiShopInfoActivity1 extends BaseActivity implements View.OnClickListener,SimpleSkinInterface{

	private RelativeLayout mAddrLayout,mTelephoneLayout,mDingLayout,mJuanLayout,mTopLayout;
	private ListView mTuanListView;
	private ImageView mBack,mShopIcon,mShopRem,mSpril1,mSpril2,mSpril3,mSpril4,mSpril5,mSpril6,mPinlunSoure,mYouhuiIcon,mJiangIcon;
	private TextView mShopNameTxt,mShopAvgPrice,mShopKouweiValues,mShopHuanjingValues,mShopFuwuValues,
				mAddrTxt,mTelTxt,mJuanTxt,mPinlunCount,mPinlunName,mPinlunTime,mPinlunContent;
	private LayoutInflater mInflater;
	private AQuery mAQuery;

	/**
	 * Review endpoint; MyTask builds the full request URL from it and mParm through
	 * DazhongApiTools.
	 */
	private String apiUrl = "http://api.dianping.com/v1/review/get_recent_reviews";
	private RelativeLayout mPinlunLayout;
	/**
	 * Query parameters for the review request, filled in onCreate just before the task starts.
	 */
	private Map<String, String> mParm;
	/**
	 * Set only when the shop has deals; MyAdapter and mItemListener both index into it, so it must
	 * be non-null whenever the list has an adapter.
	 */
	private List<Deal> mDeals;
	private LinearLayout mKouweiLayout;
	private ProgressBar mLoadingPinlun;
	/**
	 * The message code mHandler accepts for a finished review fetch; any other code is ignored.
	 */
	private static final int GET_PINGLUN = 1402241;
	private int platform = 2, shop_id = 0;
	/**
	 * Precondition: the launching intent must carry a "shop" extra, because onCreate and setView
	 * dereference this field without a null check.
	 */
	private Shops mShop = null;
	/**
	 * Bundle.getBoolean gives false for a missing key, so an extras bundle without "has" hides the
	 * score row; the true default survives only when there are no extras at all.
	 */
	private boolean mIsKouwei = true;
	/**
	 * Picks the placeholder icon in setView (1 to 5); getInt gives 0 for a missing key, and 0 or
	 * any other value leaves the icon unset.
	 */
	private int mFlag = 1;
	/**
	 * Null until mHandler receives a parsed review; the review row reads its more-reviews URL on
	 * click.
	 */
	private Comment mComm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isConnected = CommUtil.isNetworkStateConnected(this);
		// finish() does not end this method; it is the else branch that skips all the setup below.
		if(!isConnected){
			Toast.makeText(this, "未发现可用网络！", Toast.LENGTH_LONG).show();
			finish();
		}else{
			setContentView(R.layout.dazhongdianping_shop_info);

			mAQuery = new AQuery(this);
			mInflater = LayoutInflater.from(this);

			// initView must run first because the later steps use the view fields, and initData
			// must precede setView, which reads mShop, mIsKouwei and mFlag.
			initView();
			initData();
			setView();
			setListener();
			mParm = new HashMap<String, String>();
			mParm.put("business_id", new StringBuilder(String.valueOf(mShop.getBusiness_id())).toString());
			mParm.put("platform", "2");
			// Asks for a single review, since only the first one is ever shown.
			mParm.put("limit", "1");
			new MyTask().execute(mParm);

			// Registers under the key "shop_info"; skin changes then arrive in onRefreshSkin.
			SimpleSkin.getInstance().addListenerEx("shop_info", this);
		}
	}

	/**
	 * Reads the shop, the score-row switch and the category flag; with no extras bundle all three
	 * keep their field defaults.
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			mShop = (Shops) bundle.getSerializable("shop");
			mIsKouwei = bundle.getBoolean("has");
			mFlag = bundle.getInt("flag");
		}
	}

	private void setListener() {
		mAddrLayout.setOnClickListener(this);
		mTelephoneLayout.setOnClickListener(this);
		mDingLayout.setOnClickListener(this);
		mJuanLayout.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mTuanListView.setOnItemClickListener(mItemListener);
		mPinlunLayout.setOnClickListener(this);
	}

	/**
	 * Binds every view field; it must come after setContentView, or the lookups have no layout to
	 * search.
	 */
	private void initView() {
		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mBack = (ImageView) __findViewById(R.id.go_back);
		mShopNameTxt = (TextView) __findViewById(R.id.shop_name);
		mShopIcon = (ImageView) __findViewById(R.id.shop_icon);
		mShopRem = (ImageView) __findViewById(R.id.shop_re_img);
		mShopAvgPrice = (TextView) __findViewById(R.id.shop_info_c_right);
		mShopKouweiValues = (TextView) __findViewById(R.id.shop_info_kouwei_value);
		mShopHuanjingValues = (TextView) __findViewById(R.id.shop_info_huanjing_value);
		mShopFuwuValues = (TextView) __findViewById(R.id.shop_info_fuwu_value);
		mAddrLayout = (RelativeLayout) __findViewById(R.id.shop_addr_layout);
		mAddrTxt = (TextView) __findViewById(R.id.shop_addr);
		mTelephoneLayout = (RelativeLayout) __findViewById(R.id.shop_telephone_layout);
		mTelTxt = (TextView) __findViewById(R.id.shop_telephone);
		mDingLayout = (RelativeLayout) __findViewById(R.id.shop_ding_layout);
		mTuanListView = (ListView) __findViewById(R.id.shop_deal_list_view);
		mJuanLayout = (RelativeLayout) __findViewById(R.id.shop_youhuijuan_layout);
		mJuanTxt = (TextView) __findViewById(R.id.shop_youhuijuan);
		mSpril1 = (ImageView) __findViewById(R.id.id_spril_line1);
		mSpril2 = (ImageView) __findViewById(R.id.id_spril_line2);
		mSpril3 = (ImageView) __findViewById(R.id.id_spril_line3);
		mSpril4 = (ImageView) __findViewById(R.id.id_spril_line4);
		mSpril5 = (ImageView) __findViewById(R.id.id_spril_line5);
		mSpril6 = (ImageView) __findViewById(R.id.id_spril_line6);
		mKouweiLayout = (LinearLayout) __findViewById(R.id.shop_info_r_b);
		mPinlunCount = (TextView) __findViewById(R.id.pinglun_title);
		mPinlunName = (TextView) __findViewById(R.id.nick_name);
		mPinlunLayout = (RelativeLayout) __findViewById(R.id.pinglun_content_layout);
		mPinlunSoure = (ImageView) __findViewById(R.id.pingfen_img);
		mPinlunContent = (TextView) __findViewById(R.id.pinglun_value);
		mPinlunTime = (TextView) __findViewById(R.id.time);
		mLoadingPinlun = (ProgressBar) __findViewById(R.id.loading_weizi);
	}

	/**
	 * Fills each row from mShop and hides a row together with its divider line when the shop lacks
	 * that feature.
	 */
	private void setView() {
		if(mIsKouwei){
			mKouweiLayout.setVisibility(View.VISIBLE);
		}else{
			mKouweiLayout.setVisibility(View.GONE);
		}

		String vIcon = mShop.getS_photo_url();
		// The API's placeholder photo is replaced by a local category drawable chosen by mFlag.
		if(vIcon.endsWith("no_photo_278.png")){
			if(mFlag == 1)  mAQuery.id(mShopIcon).image(R.drawable.meishi);
			else if(mFlag == 2) mAQuery.id(mShopIcon).image(R.drawable.jiuba);
			else if(mFlag == 3) mAQuery.id(mShopIcon).image(R.drawable.ktv);
			else if(mFlag == 4)	mAQuery.id(mShopIcon).image(R.drawable.dianyingyuan);
			else if(mFlag == 5) mAQuery.id(mShopIcon).image(R.drawable.jiudian);
		}else{
			mAQuery.id(mShopIcon).image(vIcon);
		}

		String name = mShop.getName();
		String b_name = mShop.getBranch_name();
		if(b_name != null && !"".equals(b_name)){
			// For example, name "Cafe" with branch "East" becomes "Cafe(East)".
			name = new StringBuilder(String.valueOf(name)).append("(").append(b_name).append(")").toString();
		}
		// Longer names are cut to their first 16 characters.
		if(name.length() > 16)	name = name.substring(0, 16);
		mAQuery.id(mShopNameTxt).text(name);
		float avg_price = mShop.getAvg_price();
		mAQuery.id(mShopAvgPrice).text(new StringBuilder("￥ ").append(avg_price).toString());

		float avg_pro = mShop.getProduct_score();
		mAQuery.id(mShopKouweiValues).text(new StringBuilder(String.valueOf(avg_pro)).toString());
		float avg_dec = mShop.getDecoration_score();
		mAQuery.id(mShopHuanjingValues).text(new StringBuilder(String.valueOf(avg_dec)).toString());
		float avg_ser = mShop.getService_score();
		mAQuery.id(mShopFuwuValues).text(new StringBuilder(String.valueOf(avg_ser)).toString());

		float avg_re = mShop.getAvg_rating();
		// Exact float comparisons: only 0 to 5 in steps of 0.5 get a star image, and any other
		// rating leaves the view as it was.
		if(avg_re == 0){
			mAQuery.id(mShopRem).image(R.drawable.star0);
		}else if(avg_re == 0.5){
			mAQuery.id(mShopRem).image(R.drawable.star5);
		}else if(avg_re == 1.0){
			mAQuery.id(mShopRem).image(R.drawable.star10);
		}else if(avg_re == 1.5){
			mAQuery.id(mShopRem).image(R.drawable.star15);
		}else if(avg_re == 2.0){
			mAQuery.id(mShopRem).image(R.drawable.star20);
		}else if(avg_re == 2.5){
			mAQuery.id(mShopRem).image(R.drawable.star25);
		}else if(avg_re == 3.0){
			mAQuery.id(mShopRem).image(R.drawable.star30);
		}else if(avg_re == 3.5){
			mAQuery.id(mShopRem).image(R.drawable.star35);
		}else if(avg_re == 4.0){
			mAQuery.id(mShopRem).image(R.drawable.star40);
		}else if(avg_re == 4.5){
			mAQuery.id(mShopRem).image(R.drawable.star45);
		}else if(avg_re == 5.0){
			mAQuery.id(mShopRem).image(R.drawable.star50);
		}

		String addrStr = mShop.getAddress();
		mAQuery.id(mAddrTxt).text(addrStr);

		String telStr = mShop.getTelephone();
		// Keeps only the text after the first "-", so "021-12345678" displays as "12345678".
		if(telStr.contains("-")){
			telStr = telStr.substring(telStr.indexOf("-") + 1);
		}
		mAQuery.id(mTelTxt).text(telStr);
		// An empty number hides the phone row and its divider.
		if("".equals(telStr)){
			mTelephoneLayout.setVisibility(View.GONE);
			mSpril3.setVisibility(View.GONE);
		}else{
			mTelephoneLayout.setVisibility(View.VISIBLE);
			mSpril3.setVisibility(View.VISIBLE);
		}

		int vHasBook = mShop.getHas_online_reservation();
		// A value of 0 means no online booking; any other value shows the row.
		if(vHasBook == 0){
			mDingLayout.setVisibility(View.GONE);
			mSpril4.setVisibility(View.GONE);
		}else{
			mDingLayout.setVisibility(View.VISIBLE);
			mSpril4.setVisibility(View.VISIBLE);
		}

		int vHasCoupon = mShop.getHas_coupon();
		if(vHasCoupon == 0){
			mJuanLayout.setVisibility(View.GONE);
			mSpril6.setVisibility(View.GONE);
		}else{
			mJuanLayout.setVisibility(View.VISIBLE);
			mSpril6.setVisibility(View.VISIBLE);
			String desc = mShop.getCoupon_description();
			mAQuery.id(mJuanTxt).text(desc);
		}

		int vHasTuan = mShop.getHas_deal();
		// A value of 0 hides the deal list; otherwise mDeals is set here before the adapter is
		// created, because the adapter reads it.
		if(vHasTuan == 0){
			mTuanListView.setVisibility(View.GONE);
			mSpril5.setVisibility(View.GONE);
		}else{
			mDeals = mShop.getDeals();
			mTuanListView.setVisibility(View.VISIBLE);
			MyAdapter mAdapter = new MyAdapter();
			mTuanListView.setAdapter(mAdapter);
			ViewUtil.setListViewHeightBasedOnChildren(mTuanListView,true);
			mSpril5.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; views with no case are ignored.
		switch(v.getId()){
		case R.id.go_back:
			finish();
			break;
		case R.id.shop_addr_layout:{
			Intent intent = new Intent(this,CalendarShopInfoMapActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("shop", mShop);
			intent.putExtras(b);
			startActivity(intent);
		}break;
		case R.id.shop_telephone_layout:{
			String telStr = mShop.getTelephone();
			// A comma-separated field is split and offered as a choice list; each entry has its
			// dashes removed before dialing.
			if(telStr.contains(",")){
				final String[] tels = telStr.split(",");
				new AlertDialog.Builder(this)
                .setTitle("联系商户")
                .setItems(tels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent intent = new Intent();
	    				intent.setAction(Intent.ACTION_DIAL);
	    				// ACTION_DIAL only opens the dialer with the number filled in, for example
	    				// "tel:02112345678" from "021-12345678".
	    				intent.setData(Uri.parse("tel:"+tels[which].replace("-", "")));
	    				startActivity(intent);
                    }
                })
                .show();
			}else{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// Uses the raw telephone field, not the trimmed text shown in setView, so the area
				// code is kept.
				intent.setData(Uri.parse("tel:"+telStr.replace("-", "")));
				startActivity(intent);
			}

		}break;
		case R.id.shop_ding_layout:{
			Uri uri = Uri.parse(mShop.getOnline_reservation_url());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}break;
		case R.id.shop_youhuijuan_layout:{
			Uri uri = Uri.parse(mShop.getCoupon_url());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}break;
		case R.id.pinglun_content_layout:{
			// mComm is non-null here because only mHandler makes this row visible, and only after
			// a review was parsed.
			Intent in = new Intent(this, CalendarJuhuiShopInfoActivity.class);
			Bundle bun = new Bundle();
			bun.putString("url", mComm.getMore_reviews_url());
			in.putExtras(bun);
			startActivity(in);
		}break;
		}
	}

	/**
	 * Runs on the main thread, so it may touch views; super.dispatchMessage is called first and
	 * the switch then handles the message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case GET_PINGLUN:
					// A null result, whether from a failed request, a non-OK status or no reviews,
					// takes the else branch.
					mComm = (Comment) msg.obj;
					if(mComm != null){
						mLoadingPinlun.setVisibility(View.INVISIBLE);
						mPinlunLayout.setVisibility(View.VISIBLE);
						mPinlunCount.setText("点击评论可以查看全部评论");
						mPinlunName.setText(mComm.getUser_nickname());
						mPinlunContent.setText(mComm.getText_excerpt());
						mPinlunTime.setText(mComm.getCreated_time());
						float soure = mComm.getReview_rating();
						// Same half-star mapping as the shop rating, but set as a background;
						// unmatched values leave the image unchanged.
						if(soure == 0){
							mPinlunSoure.setBackgroundResource(R.drawable.star0);
						}else if(soure == 0.5){
							mPinlunSoure.setBackgroundResource(R.drawable.star5);
						}else if(soure == 1.0){
							mPinlunSoure.setBackgroundResource(R.drawable.star10);
						}else if(soure == 1.5){
							mPinlunSoure.setBackgroundResource(R.drawable.star15);
						}else if(soure == 2.0){
							mPinlunSoure.setBackgroundResource(R.drawable.star20);
						}else if(soure == 2.5){
							mPinlunSoure.setBackgroundResource(R.drawable.star25);
						}else if(soure == 3.0){
							mPinlunSoure.setBackgroundResource(R.drawable.star30);
						}else if(soure == 3.5){
							mPinlunSoure.setBackgroundResource(R.drawable.star35);
						}else if(soure == 4.0){
							mPinlunSoure.setBackgroundResource(R.drawable.star40);
						}else if(soure == 4.5){
							mPinlunSoure.setBackgroundResource(R.drawable.star45);
						}else if(soure == 5.0){
							mPinlunSoure.setBackgroundResource(R.drawable.star50);
						}
					}else{
						mLoadingPinlun.setVisibility(View.INVISIBLE);
						mPinlunLayout.setVisibility(View.GONE);
						mPinlunCount.setText("暂时无用户评论");
					}
					break;

				default:
					break;
			}
		}
	};
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list adds no header views, so position maps directly to an index in mDeals.
			Deal vD = (Deal) mDeals.get(position);
			Uri uri = Uri.parse(vD.getDeals_url());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	/**
	 * Fetches and parses one review in the background; its result always goes to mHandler, even
	 * when it is null.
	 */
	private class MyTask extends AsyncTask<Map<String, String>, Void, Comment>{

		@Override
		protected Comment doInBackground(Map<String, String>... params) {
			HttpURLConnection urlConnection = null;
			InputStream inputStrean = null;
			// Starts as null. If the request throws or the status is not "OK", null is returned,
			// and the handler shows the "no review" state.
			Comment commentResult = null;
			try {
				String code = DazhongApiTools.sortForParamKey(params[0]);
				URL url = DazhongApiTools.codecParams(code, apiUrl, params[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Read timeout of 10 seconds, connect timeout of 13 seconds.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(13000);
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				// The status code is only printed. For an error status getInputStream throws an
				// IOException, which the catch below swallows, so the result stays null.
				int response = urlConnection.getResponseCode();
                System.out.println("ress----->"+response);
				inputStrean = urlConnection.getInputStream();
				String result = DazhongApiTools.readStream(inputStrean);
				System.out.println("结果："+result);
				JSONObject objects = new JSONObject(result);
				String codeR = objects.optString("status");
				// Only a "status" of "OK" is parsed; any other body returns null.
				if("OK".equals(codeR)){
					commentResult = getList(objects);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Both steps are null-guarded, because an exception can leave either resource
				// unopened.
				if(urlConnection != null)	urlConnection.disconnect();
				if(inputStrean != null){
					try {
						inputStrean.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return commentResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPinlunLayout.setVisibility(View.GONE);
			mLoadingPinlun.setVisibility(View.VISIBLE);
			mPinlunCount.setText("正在获取评论...");
		}

		@Override
		protected void onPostExecute(Comment result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.obj = result;
			msg.what = GET_PINGLUN;
			mHandler.sendMessage(msg);
		}

	}

	/** Parses only the first review of the response. */
	private Comment getList(JSONObject object){
		Comment reslut = null;
		Comment comm = null;
		try {
			JSONArray commArray = object.optJSONArray("reviews");
			if(commArray != null && commArray.length() > 0){
				// The break ends the loop after the first element, so later reviews are never
				// read.
				for(int i = 0; i < commArray.length(); i++){
					comm = new Comment();
					JSONObject commObject = commArray.optJSONObject(i);
					comm.setUser_nickname(commObject.optString("user_nickname"));
					// optString gives "" for a missing field, and parseInt then throws; the catch
					// below then returns null, so no review is shown.
					comm.setReview_id(Integer.parseInt(commObject.optString("review_id")));
					comm.setReview_rating(Float.parseFloat(commObject.optString("review_rating")));
					comm.setText_excerpt(commObject.optString("text_excerpt"));
					comm.setCreated_time(commObject.optString("created_time"));
					reslut = comm;
					break;
				}
			}
			JSONObject urlJson = object.optJSONObject("additional_info");
			// The more-reviews URL is set only when both the review and "additional_info" exist.
			if(urlJson != null && reslut != null)	reslut.setMore_reviews_url(urlJson.optString("more_reviews_url"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reslut;
	}

	/**
	 * Rows are built from mDeals, one per deal, and each shows the deal's name and price.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads mDeals directly; setView creates this adapter only after mDeals is assigned.
			return mDeals.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewH vH;
			// A recycled row already holds its ViewH in the tag, so the findViewById calls run
			// once per inflated row.
			if(convertView == null){
				vH = new ViewH();
				convertView = mInflater.inflate(R.layout.dazhongdianping_tuan_item, null);
				vH.price = (TextView) convertView.findViewById(R.id.price);
				vH.desc = (TextView) convertView.findViewById(R.id.tuan_name);
				convertView.setTag(vH);
			}else{
				vH = (ViewH) convertView.getTag();
			}
			Deal deal = (Deal) mDeals.get(position);
			String desc = deal.getDeals_description();
			String price = "0";
			String descStr = "";
			// The name is the text before the first "!". For example, "Set meal!仅售88元" gives "Set
			// meal", and a description without "!" gives an empty name.
			if(desc.contains("!")){
				descStr = desc.substring(0, desc.indexOf("!"));
			}
			// The price is the text between "仅售" and the first "元" after it. For example, "仅售88元" gives
			// "88". When "仅售" or a following "元" is absent the price shows as "￥0".
			if(desc.contains("仅售")){
				int start = desc.indexOf("仅售") + 2;
				int end = desc.indexOf("元", start);
				// indexOf returns -1 when no "元" follows, which fails this check and keeps the "0"
				// price.
				if(end >= start)	price = desc.substring(start, end);
			}
			vH.desc.setText(descStr);
			vH.price.setText("￥"+price);
			return convertView;
		}
		class ViewH{
			TextView desc;
			TextView price;
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);
	}
}
