/*
 * Shows a list of nearby businesses for a chosen category or keyword, found through an HTTP
 * business search API and loaded page by page as the user scrolls. onCreate starts a Baidu
 * LocationClient, and each fix goes from BDLocationListenerImpl to mHandler as LOCATE_MSG.
 * backValues then rebuilds paramMap from the coordinates and posts NULL_ADDR, which starts
 * MyTaskData. Category buttons and keyword search edit the shared paramMap and page and also run
 * MyTaskData, while scrolling to the end runs MyTaskDataNext for the next page. Both tasks parse
 * the JSON with getList, and mHandler puts the result, deal shops first, into the adapter on the
 * main thread.
 */
package com.briveno.calendar.ui.activitys.gatherings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKSearch;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.CallBack;
import com.briveno.calendar.entity.Deal;
import com.briveno.calendar.entity.LocationEntity;
import com.briveno.calendar.entity.Shops;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.adapters.CalendarJuhuiAdapter;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DazhongApiTools;
import com.briveno.calendar.utils.LoggUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生日聚会
 */
public class CalendarJuhuiActivity extends BaseActivity implements CallBack, SimpleSkinInterface, AbsListView.OnScrollListener{

	private String appkey = "YOUR_APP_KEY";
	private String secret = "YOUR_APP_SECRET";
	private String apiUrl = "http://api.dianping.com/v1/business/find_businesses";
	private String apiGetAdd = "http://api.map.baidu.com/geocoder?output=输出格式类型&location=纬度,经度&key=用户密钥";
	/**
	 * Query parameters shared by every search task. onCreate seeds it with city, backValues
	 * replaces it with a coordinate-based map, and the click handlers and scroll listener edit
	 * category, keyword and page in place.
	 */
	private Map<String, String> paramMap = new HashMap<String, String>();
	/**
	 * These defaults are kept until backValues overwrites latitude and longitude with a location
	 * fix. Before that, paramMap carries only city, not these coordinates.
	 */
	private String latitude ="22.511585";
	private String longitude = "113.936432";
	private String city = "深圳";
	private String region = "南山区";
	private String category = "美食";
	/**
	 * platform, sort and radius go into paramMap as strings only in backValues, so searches
	 * started before the first fix are sent without them.
	 */
	private int platform = 2;
	private int sort = 2;
	private int page = 1;
	private int radius = 5000;
	/**
	 * totalCount and totalPage are written by MyTaskData.doInBackground from the response, and
	 * count is the page size used to derive totalPage. For example, 45 shops at 20 per page gives
	 * 45/20 + 1 = 3 pages.
	 */
	private int totalCount = 0;
	private int count = 20;
	private int totalPage = 0;
	private String keyword = "";
	/**
	 * True for the food and bar buttons and false for KTV, cinema and hotel. It is passed to the
	 * detail screen as the "has" extra.
	 */
	private boolean mIsKouwei = true;
	private int mFlag = 1; //1:美食；2：酒吧；3：KTV；4：电影；5：酒店

	private ListView mShopListView;
	private LinearLayout mNothingLayout;
	private RelativeLayout mTopLayout;
	private LinearLayout mMeishiLayout;
	private LinearLayout mJiubaLayout;
	private LinearLayout mKtvLayout;
	private LinearLayout mDianyingLayout;
	private LinearLayout mJiudianLayout;
	private ImageView mBack, mReDistans;
	private Button mSeachBtn;
	private EditText mKeyEdit;
	private TextView mAddress;
	private InputMethodManager imm;
	
	private LayoutInflater mInflater; //获取LayoutInfter对象
	private CalendarJuhuiAdapter myAdapter;
	/**
	 * what codes for mHandler: GET_DATA shows a first page, NEXT_PAGE appends one, NOTHING shows
	 * the empty layout, NULL_ADDR starts a search after a location fix, and LOCATE_MSG carries a
	 * LocationEntity.
	 */
	private static final int GET_DATA = 1402141;
	private static final int NEXT_PAGE = 1402142;
	private static final int NOTHING = 1402171;
	private static final int NULL_ADDR = 1402261;
	private static final int LOCATE_MSG = 1402265;
	
	MKSearch mMk = new MKSearch();
	/**
	 * mShops is the list handed to the adapter and indexed by item clicks. mShopsMore holds the
	 * latest page from MyTaskDataNext until NEXT_PAGE merges it in.
	 */
	private List<Shops> mShops = new ArrayList<Shops>();
	private List<Shops> mShopsMore = new ArrayList<Shops>();
	private ProgressBar mLoadingWeizi;
	//定位
	LocationClient mLocClient;
	//保存LocationData的变量
	LocationData locData = null;
    /**
     * Registered with mLocClient in onCreate. It only posts each fix to mHandler and never touches
     * views itself.
     */
    public BDLocationListenerImpl myListener = new BDLocationListenerImpl();
	
	/**
	 * 百度定位功能
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a network the activity shows a toast and finishes before any view or
		// LocationClient exists, which is why onDestroy checks mLocClient for null.
		boolean isConnected = CommUtil.isNetworkStateConnected(this);
		if(!isConnected){
			Toast.makeText(this, "未发现可用网络！", Toast.LENGTH_LONG).show();
			finish();
		}else{
			//实现百度定位
			AppStoreApplication app = (AppStoreApplication)this.getApplication();
	        // The BMapManager is kept on the application object, so it is created and initialized
	        // once and reused by later instances of this activity.
	        if (app.mBMapManager == null) {
	            app.mBMapManager = new BMapManager(getApplicationContext());
	            /**
	             * 如果BMapManager没有初始化则初始化BMapManager
	             */
	            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new AppStoreApplication.MyGeneralListener());
	        }
	            
	        mLocClient = new LocationClient(this);
	        locData = new LocationData();
	        //注册监听函数
	        mLocClient.registerLocationListener(myListener);
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true);//打开gps
	        option.setPriority(2); // 设置定位优先级
	        option.setAddrType("all");//返回的定位结果包含地址信息
	        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
	        option.disableCache(false);//启用缓存定位
	        option.setPoiNumber(10);    //最多返回POI个数   
	        mLocClient.setLocOption(option);
	        // 首次定位前按默认城市搜索
	        paramMap.put("city", city);
	        // Starting the client before setContentView works because the listener only enqueues
	        // messages on mHandler. Those messages are handled on the main thread after onCreate
	        // returns, by which time initView has run.
	        mLocClient.start();
			imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			setContentView(R.layout.calendar_brithday_juhui);
			initView();
			mInflater = LayoutInflater.from(this); 
			setView();
			//注册换肤功能
			SimpleSkin.getInstance().addListenerEx("juhui", CalendarJuhuiActivity.this);
		}
	}

	/**
	 * Returns a new list with every shop whose has_deal is 1 first, then the rest, each group in
	 * input order. For example, [A(0), B(1), C(0), D(1)] becomes [B, D, A, C]. Deal shops are also
	 * removed from pShops, so the caller's list keeps only the others. Null or empty input gives
	 * an empty list.
	 */
	private List<Shops> sort(List<Shops> pShops){
		List<Shops> results = new ArrayList<Shops>();
		if(pShops != null && pShops.size() > 0){
			// 遍历副本，避免删除元素时跳过相邻项
			List<Shops> temp = new ArrayList<Shops>(pShops);
			for(int i = 0; i < temp.size(); i++){
				Shops shop = temp.get(i);
				if(shop.getHas_deal() == 1){
					results.add(shop);
					pShops.remove(shop);
				}
			}
			results.addAll(pShops);
		}
		return results;
	}
	
	View footerView;
	private void setView(){
		// The adapter is built over the current mShops. Later results reach it through clear and
		// addList in mHandler.
		myAdapter = new CalendarJuhuiAdapter(mShops,CalendarJuhuiActivity.this,mFlag);
		footerView = mInflater.inflate(R.layout.list_bottom, null);
		// not selectable: the footer is no shop, so a tap on it opens nothing
		mShopListView.addFooterView(footerView, null, false);
		mShopListView.setAdapter(myAdapter);
		mShopListView.setOnItemClickListener(itemListener);
		mMeishiLayout.setOnClickListener(mListener);
		mJiubaLayout.setOnClickListener(mListener);
		mKtvLayout.setOnClickListener(mListener);
		mDianyingLayout.setOnClickListener(mListener);
		mJiudianLayout.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);
		mSeachBtn.setOnClickListener(mListener);
		mReDistans.setOnClickListener(mListener);
		// The activity itself is the scroll listener, and onScrollStateChanged drives paging.
		mShopListView.setOnScrollListener(CalendarJuhuiActivity.this);
	}
	private void initView(){
		mAddress = (TextView) __findViewById(R.id.weizhi_value);
		mShopListView = (ListView) __findViewById(R.id.bussnis_list_view);
		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mMeishiLayout = (LinearLayout) __findViewById(R.id.patcy_meishi);
		mJiubaLayout = (LinearLayout) __findViewById(R.id.patcy_jiuba);
		mKtvLayout = (LinearLayout) __findViewById(R.id.patcy_ktv);
		mDianyingLayout = (LinearLayout) __findViewById(R.id.patcy_dianying);
		mJiudianLayout = (LinearLayout) __findViewById(R.id.patcy_jiudain);
		mNothingLayout = (LinearLayout) __findViewById(R.id.nothing_layout);
		// The empty layout stays visible until a search returns at least one shop.
		mNothingLayout.setVisibility(View.VISIBLE);
		mShopListView.setVisibility(View.GONE);
		mBack = (ImageView) __findViewById(R.id.go_back);
		mSeachBtn = (Button) __findViewById(R.id.keyword_seach_btn);
		mKeyEdit = (EditText) __findViewById(R.id.key_values);
		mReDistans =  (ImageView)__findViewById(R.id.dingwei);
		mLoadingWeizi = (ProgressBar) __findViewById(R.id.loading_weizi);
	}
	@Override
	protected void onDestroy() {
		// mLocClient is null when onCreate finished early for lack of network.
		if(mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}
	
	/**
	 * 解析商户列表
	 * */
	private List<Shops> getList(JSONObject object){
		List<Shops> result = new ArrayList<Shops>();
		try{
			// A parse failure in one shop skips only that shop. The other shops are still
			// returned through the final return.
			JSONArray shopArray = (JSONArray)object.getJSONArray("businesses");
			if(null != shopArray && shopArray.length()>0){
				for(int i=0;i<shopArray.length();i++){
					// optJSONObject gives null for a non-object entry. The first optString call
					// below then throws, and the inner catch skips that entry.
					JSONObject shop = shopArray.optJSONObject(i);
					try{
					Shops shopEntity = new Shops();
					// Numbers are read with optString and then parsed. A missing key gives "",
					// which throws NumberFormatException and skips this shop.
					shopEntity.setBusiness_id(Integer.parseInt(shop.optString("business_id")));
					shopEntity.setName(shop.optString("name"));
					shopEntity.setBranch_name(shop.optString("branch_name"));
					shopEntity.setAddress(shop.optString("address"));
					shopEntity.setTelephone(shop.optString("telephone"));
					shopEntity.setCity(shop.optString("city"));
					shopEntity.setLatitude(Float.parseFloat(shop.optString("latitude")));
					shopEntity.setLongitude(Float.parseFloat(shop.optString("longitude")));
					shopEntity.setAvg_rating(Float.parseFloat(shop.optString("avg_rating")));
					shopEntity.setAvg_price(Float.parseFloat(shop.optString("avg_price")));
					shopEntity.setProduct_score(Float.parseFloat(shop.optString("product_score")));
					shopEntity.setDecoration_score(Float.parseFloat(shop.optString("decoration_score")));
					shopEntity.setService_score(Float.parseFloat(shop.optString("service_score")));
					shopEntity.setDistance(Integer.parseInt(shop.optString("distance")));
					shopEntity.setBusiness_url(shop.optString("business_url"));
					shopEntity.setS_photo_url(shop.optString("s_photo_url"));
					
					shopEntity.setHas_coupon(Integer.parseInt(shop.optString("has_coupon")));
					shopEntity.setHas_deal(Integer.parseInt(shop.optString("has_deal")));
					shopEntity.setHas_online_reservation(Integer.parseInt(shop.optString("has_online_reservation")));
					shopEntity.setCoupon_id(Integer.parseInt(shop.optString("coupon_id")));
					shopEntity.setCoupon_description(shop.optString("coupon_description"));
					shopEntity.setCoupon_url(shop.optString("coupon_url"));
					shopEntity.setOnline_reservation_url(shop.optString("online_reservation_url"));
					
					// Missing or empty arrays become empty lists, so each shop that is added gets
					// non-null regions, categories and deals.
					JSONArray regionsArray = shop.optJSONArray("regions");
						List<String> regions = new ArrayList<String>(); 
						if(null != regionsArray && regionsArray.length() > 0){
							for(int j = 0; j < regionsArray.length(); j++){
								regions.add(regionsArray.getString(j));
							}
						}
					shopEntity.setRegions(regions);

					JSONArray categoriesArray = shop.optJSONArray("categories");
						List<String> categories = new ArrayList<String>();
						if(null != categoriesArray && categoriesArray.length() > 0){
							for(int j = 0; j < categoriesArray.length(); j++){
								categories.add(categoriesArray.getString(j));
							}
						}
					shopEntity.setCategories(categories);
					
					// Like regions and categories, "deals" may be absent (a shop without deals).
					JSONArray deals =   shop.optJSONArray("deals");
						List<Deal> reDeals = new ArrayList<Deal>();
						if(null != deals && deals.length() > 0){
							for(int j = 0; j < deals.length(); j++){
								// getJSONObject throws for a deal that is not an object, which
								// drops the whole shop through the inner catch.
								JSONObject deal = deals.getJSONObject(j);
								Deal dealV = new Deal();
								dealV.setDeals_id(deal.optString("id"));
								dealV.setDeals_description(deal.optString("description"));
								dealV.setDeals_url(deal.optString("url"));
								reDeals.add(dealV);
							}
						}
					shopEntity.setDeals(reDeals);
					
					result.add(shopEntity);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return result;
			}
	     }catch(Exception e){
	    	 e.printStackTrace();
	     }
		return result;
	}
	
	/**
	 * listview 条目点击
	 * */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mShops, the same sorted list last given to the adapter. The footer
			// cannot be clicked, so position stays within that list.
			Intent intent = new Intent(CalendarJuhuiActivity.this,CalendarJuhuiShopInfoActivity1.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", (Serializable)mShops.get(position));
			bundle.putBoolean("has", mIsKouwei);
			bundle.putInt("flag", mFlag);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.go_back:
					finish();
					break;
				case R.id.keyword_seach_btn:
					// A keyword search drops category so the request matches by keyword only, and
					// it restarts at page 1 because the scroll listener continues from page. An
					// empty keyword only shows a toast.
					keyword =mKeyEdit.getText().toString().trim(); 
					if(keyword.equals("")){
						Toast.makeText(CalendarJuhuiActivity.this, "请输入商户名、地址或者标签", Toast.LENGTH_LONG).show();
						break;
					}
					if(paramMap.containsKey("category")){
						paramMap.remove("category");
					}
					if(paramMap.containsKey("keyword")){
						paramMap.remove("keyword");
					}
					paramMap.put("keyword", keyword);
					page = 1;
					paramMap.remove("page");
					paramMap.put("page", page + "");
					if(checkNetwork()){
						new MyTaskData().execute(paramMap);
					}
					// Hiding with HIDE_NOT_ALWAYS closes a keyboard that the user opened
					// implicitly.
					if(null != imm){
						imm.hideSoftInputFromWindow(mKeyEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					break;
				// Each category button sets mFlag and mIsKouwei for the adapter and the detail
				// screen, drops any keyword, puts its category and resets to page 1 before
				// starting a fresh MyTaskData.
				case R.id.patcy_meishi:
					mIsKouwei = true;
					mFlag = 1;
					if(paramMap.containsKey("keyword")){
						paramMap.remove("keyword");
					}
					category = "美食";
					if(paramMap.containsKey("category")){
						paramMap.remove("category");
					}
					paramMap.put("category", category);
					page = 1;
					paramMap.remove("page");
					paramMap.put("page", page + "");		
					if(checkNetwork()){
						new MyTaskData().execute(paramMap);
					}
					break;
				case R.id.patcy_jiuba:
					mIsKouwei = true;
					mFlag = 2;
					if(paramMap.containsKey("keyword")){
						paramMap.remove("keyword");
					}
					category = "酒吧";
					if(paramMap.containsKey("category")){
						paramMap.remove("category");
					}
					paramMap.put("category", category);
					page = 1;
					paramMap.remove("page");
					paramMap.put("page", page + "");
					if(checkNetwork()){
						new MyTaskData().execute(paramMap);
					}
					break;
				case R.id.patcy_ktv:
					mIsKouwei = false;
					mFlag = 3;
					if(paramMap.containsKey("keyword")){
						paramMap.remove("keyword");
					}
					category = "KTV";
					if(paramMap.containsKey("category")){
						paramMap.remove("category");
					}
					paramMap.put("category", category);
					page = 1;
					paramMap.remove("page");
					paramMap.put("page", page + "");
					if(checkNetwork()){
						new MyTaskData().execute(paramMap);
					}
					break;
				case R.id.patcy_dianying:
					mIsKouwei = false;
					mFlag = 4;
					if(paramMap.containsKey("keyword")){
						paramMap.remove("keyword");
					}
					category = "电影院";
					if(paramMap.containsKey("category")){
						paramMap.remove("category");
					}
					paramMap.put("category", category);
					page = 1;
					paramMap.remove("page");
					paramMap.put("page", page + "");
					if(checkNetwork()){
						new MyTaskData().execute(paramMap);
					}
					break;
				case R.id.patcy_jiudain:
					mIsKouwei = false;
					mFlag = 5;
					if(paramMap.containsKey("keyword")){
						paramMap.remove("keyword");
					}
					category = "酒店";
					if(paramMap.containsKey("category")){
						paramMap.remove("category");
					}
					paramMap.put("category", category);
					page = 1;
					paramMap.remove("page");
					paramMap.put("page", page + "");
					if(checkNetwork()){
						new MyTaskData().execute(paramMap);
					}
					break;
				// This only requests a new fix. The search runs later, when the fix reaches
				// backValues through LOCATE_MSG and then NULL_ADDR, using the page 1 set here.
				case R.id.dingwei:
					mLoadingWeizi.setVisibility(View.VISIBLE);
					page = 1;
					mAddress.setText("正在定位...");
					mLocClient.requestLocation();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * handler
	 * */
	private Handler mHandler = new Handler(){
		// The default handling runs first, then this switch. The Handler is created with the
		// activity on the main thread, so every branch here may update views.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case GET_DATA:
				// Replaces the adapter contents with the sorted first page. When that page is also
				// the last (page equals totalPage), the loading footer is removed; with totalPage
				// 3 it stays until page 3 arrives.
				myAdapter.clear();
				mShops = sort(mShops);
				myAdapter.addList(mShops);
				myAdapter.setFlag(mFlag);
				myAdapter.notifyDataSetChanged();
				if(null == mShops || mShops.size() < 1){
					mShopListView.setVisibility(View.GONE);
					mNothingLayout.setVisibility(View.VISIBLE);
				}else{
					mShopListView.setVisibility(View.VISIBLE);
					mNothingLayout.setVisibility(View.GONE);
				}
				if(page == totalPage){
					if(footerView != null)
						mShopListView.removeFooterView(footerView);
				}
				break;
				// Appends the new page to mShops and sorts the whole list again, so deal shops
				// from a later page move ahead of non-deal shops already shown.
				case NEXT_PAGE:
					myAdapter.clear();
					mShops.addAll(mShopsMore);
					mShops = sort(mShops);
					myAdapter.addList(mShops);
					myAdapter.setFlag(mFlag);
					myAdapter.notifyDataSetChanged();
					if(null == mShops || mShops.size() < 1){
						mShopListView.setVisibility(View.GONE);
						mNothingLayout.setVisibility(View.VISIBLE);
					}else{
						mShopListView.setVisibility(View.VISIBLE);
						mNothingLayout.setVisibility(View.GONE);
					} 
					if(page == totalPage){
						if(footerView != null)
							mShopListView.removeFooterView(footerView);
					}
					break;
				case NOTHING:
					mShopListView.setVisibility(View.GONE);
					mNothingLayout.setVisibility(View.VISIBLE);
					break;
				case LOCATE_MSG:
					// Coordinates from the listener are applied through backValues, the CallBack
					// method.
					LocationEntity locaEn = (LocationEntity) msg.obj;
					backValues(locaEn);
					break;
				case NULL_ADDR:
					mLoadingWeizi.setVisibility(View.GONE);
					String string=(String) msg.obj;
					LoggUtils.info("接收Msg消息="+string);
	    				// add is district plus street. When both are null, string concatenation
	    				// gives "nullnull", which is shown as a failed location. In either branch
	    				// the search then runs with the current paramMap.
	    				if(string.equals("nullnull")){
	    					mAddress.setText("定位失败");
	    					if(checkNetwork()){
	    						new MyTaskData().execute(paramMap);
	    					}
	    				}else{
	    					if(checkNetwork()){
	    						new MyTaskData().execute(paramMap);
	    					}
	    				}
	    			break;
				default:
					break;
			}
		}
	};
	
	/**
	 * A null entity does nothing. Otherwise a fresh map replaces paramMap, so city and any keyword
	 * from earlier searches are dropped and the search uses coordinates, radius, current category,
	 * platform, sort and page. NULL_ADDR is posted instead of searching directly, so the address
	 * check and the task start run as a separate message.
	 */
	@Override
	public void backValues(LocationEntity pStr) {
		if(pStr != null){
			mLoadingWeizi.setVisibility(View.GONE);
			latitude = pStr.getLat();
			longitude = pStr.getLng();
			String dis = pStr.getDistan();
			String street =  pStr.getStreet();
			String add = dis + street;
			LoggUtils.info("当前位置="+add+"; latitude="+ latitude + "; longitude="+longitude);
			mAddress.setText(add);
			paramMap = new HashMap<String, String>();
			paramMap.put("latitude", latitude);
			paramMap.put("longitude", longitude);
			paramMap.put("radius", radius + "");
			paramMap.put("category", category);
			paramMap.put("platform", platform + "");
			paramMap.put("sort", sort + "");
			paramMap.put("page", page + "");
			
			android.os.Message message = new android.os.Message();
			message.what = NULL_ADDR;
			message.obj = add;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Loads a first page: it shows the waiting dialog, then fetches and parses in the background,
	 * and hands the result to mHandler.
	 */
	private class MyTaskData extends AsyncTask<Map<String, String>, Void, List<Shops>>{

		@Override
		protected List<Shops> doInBackground(Map<String, String>... params) {
			HttpURLConnection urlConnection = null;
		    URL url = null;
		    InputStream inputStrean = null;
		    List<Shops> shopsResult = new ArrayList<Shops>();
		    try {
		        // The string from sortForParamKey is passed, with the same map, to codecParams to
		        // build the GET URL.
		        String code = DazhongApiTools.sortForParamKey(params[0]);
		        url = DazhongApiTools.codecParams(code, apiUrl,params[0]);
		        LoggUtils.info("请求信息="+url);
		        urlConnection = (HttpURLConnection)url.openConnection();
		        urlConnection.setReadTimeout(10000);
		        urlConnection.setConnectTimeout(13000);
		        urlConnection.setRequestMethod("GET");
		        urlConnection.connect();
		    
		        // The response code is only logged. For a code of 400 or above, getInputStream
		        // throws, which lands in the catch and returns an empty list.
		        int response = urlConnection.getResponseCode();
		        LoggUtils.info("ress----->"+response);
		        inputStrean = (InputStream)urlConnection.getInputStream();
		        String result = DazhongApiTools.readStream(inputStrean);
		        LoggUtils.info("结果="+result);
		        JSONObject objects = new JSONObject(result);
		        String codeR = objects.optString("status");
				// totalCount is read whatever the status, and a missing value gives 0 and so
				// totalPage 0. Pages are rounded up: 45 gives 3 and 40 gives 2.
				totalCount = objects.optInt("total_count");
				if(totalCount % count == 0){
					totalPage = totalCount/count;
				}else{
					totalPage = totalCount/count + 1;
				}
		        if("OK".equals(codeR)){
		        	shopsResult = getList(objects);
		        }
		   } catch (Exception e) {
		        e.printStackTrace();
		   }finally{
		        // The connection is disconnected and the stream closed whether the request
		        // succeeded or failed.
		        if(urlConnection != null)	urlConnection.disconnect();
		        if(inputStrean != null){
		            try {
		                inputStrean.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		   }
			return shopsResult;
		}
		
		@Override
		protected void onPostExecute(List<Shops> result) {
			super.onPostExecute(result);
			// An empty or failed result posts NOTHING, which hides the list and shows the empty
			// layout.
			closeSimpleWaitingDialog();
			if(null != result && result.size() > 0){
				mShops = result;
				mHandler.sendEmptyMessage(GET_DATA);
				
			}else{
				mHandler.sendEmptyMessage(NOTHING);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			openSimpleWaitingDialog("正在加载页面，请稍后！");
			// Removing and then adding keeps exactly one footer, whether or not an earlier last
			// page had removed it.
			mShopListView.removeFooterView(footerView);
			mShopListView.addFooterView(footerView, null, false);
		}
	}
	
	/**
	 * Fetches the page set by onScrollStateChanged without a waiting dialog and without touching
	 * totalPage, which keeps the value from the last MyTaskData.
	 */
	private class MyTaskDataNext extends AsyncTask<Map<String, String>, Void, List<Shops>>{

		@Override
		protected List<Shops> doInBackground(Map<String, String>... params) {
			HttpURLConnection urlConnection = null;
		    URL url = null;
		    InputStream inputStrean = null;
		    List<Shops> shopsResult = new ArrayList<Shops>();
		    try {
		        String code = DazhongApiTools.sortForParamKey(params[0]);
		        url = DazhongApiTools.codecParams(code, apiUrl,params[0]);
		        urlConnection = (HttpURLConnection)url.openConnection();
		        urlConnection.setReadTimeout(13000);
		        urlConnection.setConnectTimeout(13000);
		        urlConnection.setRequestMethod("GET");
		        urlConnection.connect();
		    
		        int response = urlConnection.getResponseCode();
		        LoggUtils.info("ress----->"+response);
		        inputStrean = (InputStream)urlConnection.getInputStream();
		        String result = DazhongApiTools.readStream(inputStrean);
		        LoggUtils.info("结果="+result);
		        JSONObject objects = new JSONObject(result);
		        String codeR = objects.optString("status");
		        if("OK".equals(codeR)){
		        	shopsResult = getList(objects);
		        }
		   } catch (Exception e) {
		        e.printStackTrace();
		   }finally{
		        if(urlConnection != null)	urlConnection.disconnect();
		        if(inputStrean != null){
		            try {
		                inputStrean.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		   }
			return shopsResult;
		}
		
		@Override
		protected void onPostExecute(List<Shops> result) {
			super.onPostExecute(result);
			// An empty or failed page sends no message. The shown list stays as it is, and page
			// keeps the value onScrollStateChanged gave it.
			if(null != result && result.size() > 0){
				mShopsMore = result;
				mHandler.sendEmptyMessage(NEXT_PAGE);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Called by SimpleSkin for the "juhui" listener registered in onCreate. Only the top bar
		// color follows the skin.
		mTopLayout.setBackgroundColor(pNode.topColor);
	}

	/**
	 * Paging reacts only to scroll-state changes, so this stays empty.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer while it is attached, so this fires once scrolling stops
		// with the last row or footer in view. For example, on page 1 of 3 it loads page 2, and
		// once page reaches 3 nothing more is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚动停止时
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				LoggUtils.info("页数："+page);
				LoggUtils.info("总页数："+totalPage);
				if(page < totalPage){
					page ++;
					paramMap.remove("page");
					paramMap.put("page", page + "");
					if(checkNetwork()){
						new MyTaskDataNext().execute(paramMap);
					}
				}
			}
		}
	}
	
	/**
	 * Shared by every search trigger. It shows the same toast as onCreate and returns false, so no
	 * task starts while offline.
	 */
	private boolean checkNetwork()
	{
		boolean isConnected = CommUtil.isNetworkStateConnected(this);
		if(!isConnected){
			Toast.makeText(this, "未发现可用网络！", Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
     * 定位监听，收到新位置时交给 Handler 处理
     */
    public class BDLocationListenerImpl implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return ;
            // The location type is only logged. Every non-null result, even a failed fix, is
            // forwarded, and its coordinates become strings through concatenation.
            int start = location.getLocType();
            LoggUtils.info("百度定位结果码start="+start);
    			LocationEntity locaEn = new LocationEntity();
    			locaEn.setLat(location.getLatitude() + "");
    			locaEn.setLng(location.getLongitude() + "");
    			locaEn.setDistan(location.getDistrict());
    			locaEn.setStreet(location.getStreet());
    			
    			android.os.Message msg = new android.os.Message();
    			msg.what = LOCATE_MSG;
    			msg.obj = locaEn;
    			// mHandler handles this on the main thread and passes the entity to backValues.
    			mHandler.sendMessage(msg);
        }

        /**
         * POI results are not used beyond this null check.
         */
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null){
                return ;
            }
        }
    }
}
