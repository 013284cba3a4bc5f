/*
 * Shows a grid of gift products for one category and lets the user open a product's detail page or
 * toggle it in or out of the stored collection. onCreate reads the intent extras and fills the
 * shared mResult list in one of two ways: from the stored collection, or by posting a server
 * request whose reply reaches mHandler. The adapter reads mResult on every redraw, and the url
 * list of collected picture URLs decides each item's collection icon. Images come through a
 * PhotoLoader that calls back into download(), which caches each picture in a file named by a hash
 * of its URL; scrolling and the activity lifecycle pause and resume that loader.
 */
package com.briveno.calendar.ui.activitys.gifts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.RequestString.GetTBProductList;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.ResponseString.ResCode;
import com.briveno.calendar.protocol.ResponseString.ResTBProductList;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkin.SkinNode;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.PhotoLoader.IDownloadBitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the PhotoLoader's download callback, the grid's scroll listener and a skin listener, so
 * all three sets of callbacks share the fields below.
 */
public class CalendarLiPinListActivity extends BaseActivity implements
		IDownloadBitmap, OnScrollListener, SimpleSkinInterface {

	private GridView mGridView;
	private ImageView mBack;
	private TextView mCategoryTitle;
	private RelativeLayout mTopRel;
	/**
	 * Stays -1 when the intent has no "data" extra, and onCreate then finishes without building
	 * the screen.
	 */
	private int mCategoryId;
	/**
	 * Picture URLs of collected gifts; getView and the collection click handler use membership in
	 * this list to pick the filled or empty collection icon.
	 */
	private List<String> url;

	private PhotoLoader mLoader;
	private LiPinListAdapter mAdapter;
	private File mCacheDir;
	private AllAgendaOp mAllAgendaOp;

	/**
	 * Backs the adapter's count and items; a successful server reply replaces this list outright
	 * instead of adding to it.
	 */
	private List<ResponseString.ResTBProductList> mResult = new ArrayList<ResponseString.ResTBProductList>(
			0);
	private List<LiPinInfo> mResluts = new ArrayList<LiPinInfo>();

	ProgressDialog mLoadingDialog;
	private int mDataSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAllAgendaOp = AllAgendaOp.getInstance(null, this);
		
		Intent vIntent = getIntent();
		if(vIntent == null){
			finish();
		}else{
			mCategoryId = vIntent.getIntExtra("data", -1);
			String vTitle = vIntent.getStringExtra("title");
			boolean isCollection = vIntent.getBooleanExtra("collection", false);
			// A missing category or title ends the activity before any layout is set, so the view
			// fields stay null in that case.
			if (mCategoryId == -1 || vTitle == null) {
				finish();
			} else {
				setContentView(R.layout.lipin_list);
				// Image cache folder, created on demand so that download() can write into it.
				mCacheDir = new File(CommUtil.getStoragePath(this)
						+ "/briveno_calendar/cache");
				if (!mCacheDir.exists()) {
					mCacheDir.mkdirs();
				}
				mGridView = (GridView) __findViewById(R.id.id_gridview);
				mCategoryTitle = (TextView) __findViewById(R.id.text_top);
				mCategoryTitle.setText(vTitle);
				mGridView.setOnItemClickListener(mOnItemClick);
				mGridView.setOnScrollListener(this);
				mAdapter = new LiPinListAdapter();
				mGridView.setAdapter(mAdapter);
				mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
				mBack = (ImageView) __findViewById(R.id.go_back);
				mBack.setOnClickListener(mBackListener);
				SimpleSkin.getInstance().addListenerEx("linpinlist",
						CalendarLiPinListActivity.this);
				mLoader = new PhotoLoader(this, this, R.drawable.lipin_default_icon, false);

				// Read in both modes: in collection mode these entries become the grid items, and
				// in category mode they only supply the url list used to mark already-collected
				// products.
				mResluts = mAllAgendaOp.getCollectionLipin(1);
				if (mResluts != null) {
					url = new ArrayList<String>();
					for (LiPinInfo info : mResluts) {
						// Copies only the fields that the adapter and the item click read into a
						// product object, so collected gifts render through the same path as
						// fetched ones.
						if (isCollection) {
							ResTBProductList rtl = new ResTBProductList();
							rtl.user_title = info.user_title;
							rtl.base_price = info.base_price;
							rtl.free_price = info.free_price;
							rtl.picurl = info.picurl;
							rtl.url = info.url;
							mResult.add(rtl);
						}
						url.add(info.picurl);
					}
					// The grid is posted a refresh message through mHandler instead of being
					// notified directly.
					if (isCollection) {
						mHandler.sendEmptyMessage(1);
					}
				} else {
					if (isCollection)
						Toast.makeText(this, "您还未收藏礼品!", Toast.LENGTH_SHORT).show();
				}

				// Only category mode contacts the server; the waiting dialog opened here is closed
				// by mHandler on message 10000 or 10001.
				if (!isCollection) {
					GetTBProductList vGet = new GetTBProductList();
					vGet.type = mCategoryId;

					new ApiHelper(mHandler).post(new RequestString.ReqPackage[] { vGet });
					openSimpleWaitingDialog();
				}
			}
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Expects msg.obj to be a list whose first element is a ResCode; a result code of 0
			// with a list payload is taken as the product list.
			case 10000:
				if (msg.obj != null && (msg.obj instanceof List<?>)) {
					ResCode vCode = (ResCode) ((List<?>) msg.obj).get(0);
					if (vCode.resultcode == 0 && vCode.pkg != null
							&& (vCode.pkg instanceof List<?>)) {
						// Replaces the list object itself, so any entries copied in onCreate are
						// dropped.
						mResult = (List<ResTBProductList>) vCode.pkg;
						mAdapter.notifyDataSetChanged();
					}
				}
				closeSimpleWaitingDialog();
				break;
			// The dialog is closed without touching the data, so the grid keeps whatever it
			// already showed.
			case 10001:

				closeSimpleWaitingDialog();
				break;
			// Sent from onCreate in collection mode once mResult holds the copied entries.
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	private OnClickListener mBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}
	};

	OnItemClickListener mOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Guards against a stale position after mResult has been replaced by a shorter list.
			if (mResult != null && mResult.size() > position) {
				Intent vIntent = new Intent(getApplicationContext(),
						CalendarLiPinDetailActivity.class);
				vIntent.putExtra("url", mResult.get(position).url);
				CalendarLiPinListActivity.this.startActivity(vIntent);
			}

		}
	};

	class LiPinListAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public LiPinListAdapter() {

			mInflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			 return mResult.size();
		}

		@Override
		public Object getItem(int position) {

			// Nothing reads items through the adapter; getView and the click listener index
			// mResult directly.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Stays null for recycled views and is then fetched from the view's tag below.
			ViewHodler vHodler = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lipin_list_item, null);
				vHodler = new ViewHodler();
				vHodler.mTitle = (TextView) convertView
						.findViewById(R.id.id_lipin_title);
				vHodler.mPic = (ImageView) convertView
						.findViewById(R.id.id_lipin_pic);
				vHodler.mPrice2 = (TextView) convertView
						.findViewById(R.id.id_lipin_price2);
				vHodler.mPrice = (TextView) convertView
						.findViewById(R.id.id_lipin_price);
				vHodler.mCollection = (ImageView) convertView
						.findViewById(R.id.id_lipin_collection);
				convertView.setTag(vHodler);
			}
			if (vHodler == null) {
				vHodler = (ViewHodler) convertView.getTag();
			}
			final ResTBProductList vRPL = mResult.get(position);
			final String mPrice = vRPL.base_price;
			final String mPrice2 = vRPL.free_price;
			mLoader.loadPhoto(vHodler.mPic, vRPL.picurl);
			// Matching is by picture URL, so two products sharing one picture URL show the same
			// collection state.
			if (url != null && url.contains(vRPL.picurl)) {
				vHodler.mCollection
						.setBackgroundResource(R.drawable.lipin_collection_p);
			} else {
				vHodler.mCollection
						.setBackgroundResource(R.drawable.lipin_collection_n);
			}

			vHodler.mTitle.setText(vRPL.user_title);
			vHodler.mPrice.setText(mPrice2);
			// recycled views may still have the price hidden from an earlier item
			vHodler.mPrice.setVisibility(View.VISIBLE);
			// With a free price present, it goes in the main price field and the base price is
			// shown struck through in the second field; otherwise the base price alone is shown.
			if (mPrice2 != null && !"".equals(mPrice2)) {
				vHodler.mPrice2.setText(mPrice);
				vHodler.mPrice2.setVisibility(View.GONE);
				vHodler.mPrice2.setVisibility(View.VISIBLE);
				if ((mPrice2 != null) || !"".equals(mPrice2)) {
					vHodler.mPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
			} else {
				vHodler.mPrice2.setVisibility(View.GONE);
				vHodler.mPrice.setText(mPrice);
				// A base price that parses to zero is hidden but keeps its space, e.g. "0.00"
				// gives 0.0f and makes the field INVISIBLE.
				if (mPrice != null && Float.valueOf(mPrice) == 0.0f) {
					vHodler.mPrice.setVisibility(View.INVISIBLE);
				}

			}

			// The holder is stored on the icon so that the click handler updates the icon of the
			// view that was clicked.
			vHodler.mCollection.setTag(vHodler);
			vHodler.mCollection.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHodler vViewHodler = (ViewHodler) v.getTag();
					LiPinInfo lpi = new LiPinInfo();
					lpi.user_title = vRPL.user_title;
					lpi.base_price = vRPL.base_price;
					lpi.free_price = vRPL.free_price;
					lpi.picurl = vRPL.picurl;
					lpi.url = vRPL.url;
					lpi.type = mCategoryId;
					lpi.flag = 1;
					// url is null when the stored collection was empty at start, so it is created
					// on the first toggle.
					if (url == null) {
						url = new ArrayList<String>();
					}
					// Toggles the stored collection and keeps url in step, so redraws after the
					// toggle show the new icon.
					if (mAllAgendaOp.isExistLiPin(lpi)) {
						mAllAgendaOp.DeleteCollectionLiPin(lpi);
						url.remove(vRPL.picurl);
						vViewHodler.mCollection
								.setBackgroundResource(R.drawable.lipin_collection_n);
					} else {
						mAllAgendaOp.InsertCollectionLiPin(lpi);
						url.add(vRPL.picurl);
						vViewHodler.mCollection
								.setBackgroundResource(R.drawable.lipin_collection_p);
					}

				}

			});

			return convertView;
		}

	}

	class ViewHodler {

		TextView mTitle;
		ImageView mPic;
		TextView mPrice2;
		TextView mPrice;
		ImageView mCollection;
	}

	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {

		// The cache name depends only on the URL, so the same URL always maps to the same file.
		String vPath = mCacheDir.getPath() + "/" + MD5.builder(pUrl);
		// a finished download is renamed to "<path>.done"
		File vFile = new File(vPath + ".done");
		// Downloads only when no finished copy exists; a leftover partial file under the plain
		// name is overwritten.
		if (!vFile.exists()) {

			HttpGet vGet = new HttpGet(pUrl);
			HttpClient vClient = new DefaultHttpClient();
			InputStream vIs = null;
			FileOutputStream vFos = null;
			try {
				HttpResponse vResponse = vClient.execute(vGet);
				// Any other status writes nothing, and the decode below then finds no file and
				// gives null.
				if (vResponse.getStatusLine().getStatusCode() == 200) {
					vIs = vResponse.getEntity().getContent();
					vFos = new FileOutputStream(vPath);
					byte[] buf = new byte[2048];
					int vCount = 0;
					while (-1 != (vCount = vIs.read(buf))) {

						vFos.write(buf, 0, vCount);
					}
					vFos.close();
				}
			} catch (Exception e) {

				e.printStackTrace();

				closeQuietly(vFos);
				// Removes the partial file so a later call starts the download again.
				new File(vPath).delete();
				return null;
			} finally {
				closeQuietly(vIs);
				closeQuietly(vFos);
				vClient.getConnectionManager().shutdown();
			}
		}

		// Renaming only after the full body is written means a ".done" file always holds a
		// complete download.
		File vRealFile = new File(vPath);
		if (vRealFile.exists()) {
			vRealFile.renameTo(vFile);
		}

		// Decodes from the cache file, so a repeated URL is read from disk instead of the network.
		return BitmapFactory.decodeFile(vFile.getPath());
	}

	/**
	 * Used for streams that may be null or already closed; close errors are only printed.
	 */
	private static void closeQuietly(Closeable pCloseable) {
		if (pCloseable != null) {
			try {
				pCloseable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loading is held back while the grid flings and resumed when scrolling slows or stops.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {

			mLoader.pause();
		} else {
			mLoader.resume();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void onResume() {

		super.onResume();

		mLoader.resume();

	}

	@Override
	protected void onPause() {

		super.onPause();

		mLoader.pause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// mLoader is null when onCreate finished early for missing extras.
		if (mLoader != null) {

			mLoader.clear();
		}
	}

	@Override
	public void onRefreshSkin(SkinNode pNode) {

		// Called by SimpleSkin for the listener registered in onCreate; only the top bar colour
		// follows the skin.
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
