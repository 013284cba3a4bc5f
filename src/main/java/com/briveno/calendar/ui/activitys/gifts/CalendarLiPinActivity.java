/*
 * Lists product categories in a grid. onCreate posts a category request and shows a waiting
 * dialog, and mHandler swaps the returned list into mResult and refreshes the adapter. Each cell's
 * icon goes through PhotoLoader, which is given this activity as its download callback; download
 * reads a file cache named by the URL's MD5 and fetches over HTTP on a miss. Fling scrolling and
 * the lifecycle pause and resume the loader. Tapping a category or the collection button opens the
 * list screen with different extras.
 */
package com.briveno.calendar.ui.activitys.gifts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;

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

public class CalendarLiPinActivity extends BaseActivity implements
		PhotoLoader.IDownloadBitmap, AbsListView.OnScrollListener, View.OnClickListener,SimpleSkinInterface {

	private GridView mHuiGou;
	/**
	 * Starts empty, so the grid shows zero cells before the response arrives. mHandler replaces
	 * the whole list and never appends to it.
	 */
	private List<ResponseString.ResTBProductCategory> mResult = new ArrayList<ResponseString.ResTBProductCategory>(0);
	private MyHuiGouAdapter mAdapter;
	private LayoutInflater mInflater;

	private File mCacheDir;
	private PhotoLoader mLoader;
	private Button mCollection;

	private RelativeLayout mTopRel;
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a connection the screen closes before setContentView, and every field below
		// stays null.
		if (!CommUtil.isNetworkStateConnected(this)) {
			Toast.makeText(this, "未发现可用网络！", Toast.LENGTH_LONG).show();
			finish();
		} else {
			setContentView(R.layout.lipin_category);

			mHuiGou = (GridView) __findViewById(R.id.huigou_item_grid);
			// The adapter is attached before mInflater is set. This works because mResult is still
			// empty, so no cell is built until data arrives.
			mHuiGou.setAdapter(mAdapter = new MyHuiGouAdapter());
			mHuiGou.setOnItemClickListener(mItemListener);
			mHuiGou.setOnScrollListener(this);

			mInflater = LayoutInflater.from(this);

			mCollection = (Button) this.findViewById(R.id.lipin_collection);
			mCollection.setOnClickListener(this);
			
			mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
			mBack = (ImageView) __findViewById(R.id.go_back);
			mBack.setOnClickListener(mBackListener);

			SimpleSkin.getInstance().addListenerEx("lipin",this);
			
			// Downloaded icons are written here, one file per URL.
			mCacheDir = new File(CommUtil.getStoragePath(this)
					+ "/briveno_calendar/cache");
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}

			// The activity serves as both context and download callback, and the drawable shows
			// until an icon loads.
			mLoader = new PhotoLoader(this, this, R.drawable.lipin_default_icon);
			
			// The response goes to mHandler, which closes the dialog opened just below.
			new ApiHelper(mHandler).post(new RequestString.GetTBProductCategory());
			
			this.openSimpleWaitingDialog();
		}
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The grid's data is replaced only by a non-null List whose first ResCode has
			// resultcode 0 and a List pkg. Any other shape leaves the grid unchanged, but the
			// dialog still closes.
			case 10000:
				if(msg.obj != null && msg.obj instanceof List){
					List<ResponseString.ResCode> vo = (List<ResponseString.ResCode>)msg.obj;
					ResponseString.ResCode vCode = vo.get(0);
					if(vCode.resultcode == 0){
						if(vCode.pkg != null && vCode.pkg instanceof List){
							mResult  = (List<ResponseString.ResTBProductCategory>)vCode.pkg;
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				closeSimpleWaitingDialog();
				break;
			// This code only closes the dialog.
			case 10001:
				closeSimpleWaitingDialog();
				break;
			}
		};
	};

	/**
	 * Cache files are named by the MD5 of the URL, so repeated requests for one URL reuse one
	 * file. On a miss it downloads only on status 200, copying in 2,048-byte chunks. On another
	 * status no file is written, and decodeFile gives null. On any exception the partial file is
	 * deleted and null is returned, so a broken file is not decoded later.
	 */
	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		String vPath = mCacheDir.getPath() + "/" + MD5.builder(pUrl);

		File vFile = new File(vPath);
		if (!vFile.exists()) {
			HttpGet vGet = new HttpGet(pUrl);
			HttpClient vClient = new DefaultHttpClient();
			InputStream vIs = null;
			FileOutputStream vFos = null;

			try {
				HttpResponse vResponse = vClient.execute(vGet);
				if (vResponse.getStatusLine().getStatusCode() == 200) {
					vIs = vResponse.getEntity().getContent();
					vFos = new FileOutputStream(vFile);

					int vCount;
					byte[] buf = new byte[2048];

					while (true) {
						vCount = vIs.read(buf);
						if (-1 == vCount) {
							break;
						}
						vFos.write(buf, 0, vCount);
					}
					// Closing inside the try lets a close failure take the delete path; finally
					// closes it again.
					vFos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				vFile.delete();
				return null;
			} finally {
				closeQuietly(vFos);
				closeQuietly(vIs);
			}
		}
		return BitmapFactory.decodeFile(vFile.getPath());
	}

	/**
	 * Close errors are only logged, so cleanup in finally never replaces the method's result.
	 */
	private static void closeQuietly(Closeable pStream) {
		if (pStream != null) {
			try {
				pStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private View.OnClickListener mBackListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Skips taps at positions past the current list.
			if (mResult != null && arg2 < mResult.size()) {
				Intent vIntent0 = new Intent(
						CalendarLiPinActivity.this
								.getApplicationContext(),
						CalendarLiPinListActivity.class);
				// The category id and name become the list screen's "data" and "title", with
				// "collection" passed as false.
				vIntent0.putExtra("data", mResult.get(arg2).id);
				vIntent0.putExtra("title", mResult.get(arg2).name);
				vIntent0.putExtra("collection", false);
				startActivity(vIntent0);
			}
		}

	};

	private class MyHuiGouAdapter extends BaseAdapter {

		/**
		 * Counts come straight from mResult, so notifyDataSetChanged after a replacement is enough
		 * to redraw.
		 */
		public int getCount() {
			return mResult.size();
		}

		public Object getItem(int position) {
			return mResult.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler vHodler;
			// New cells are inflated and their views cached in a holder tag; recycled cells reuse
			// that tag.
			if (convertView == null) {
				vHodler = new ViewHodler();
				convertView = mInflater.inflate(R.layout.huigou_item2, null);
				vHodler.vIcon = (ImageView) convertView
						.findViewById(R.id.huigou_icon);
				vHodler.vText = (TextView) convertView
						.findViewById(R.id.huigou_txt);
				convertView.setTag(vHodler);
			} else {
				vHodler = (ViewHodler) convertView.getTag();
			}

			ResponseString.ResTBProductCategory p = mResult.get(position);
			// Runs on every bind, recycled or new, so each cell asks for its current category's
			// icon.
			mLoader.loadPhoto(vHodler.vIcon, p.picurl);

			vHodler.vText.setText(p.name);

			return convertView;
		}

		class ViewHodler {

			ImageView vIcon;

			TextView vText;

		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading pauses only during a fling; idle and touch scrolling resume it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mLoader.pause();
		} else {
			mLoader.resume();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	protected void onResume() {
		super.onResume();
		mLoader.resume();
	}

	protected void onPause() {
		super.onPause();
		mLoader.pause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// mLoader is null when onCreate closed early for lack of network.
		if (mLoader != null) {
			mLoader.clear();
		}
	}

	/**
	 * Only the collection button uses this listener, and it sends the fixed extras collection
	 * true, data 1 and the title string.
	 */
	public void onClick(View v) {
		Intent vIntent = new Intent(CalendarLiPinActivity.this,
				CalendarLiPinListActivity.class);
		vIntent.putExtra("collection", true);
		vIntent.putExtra("data", 1);
		vIntent.putExtra("title", "收藏");
		startActivity(vIntent);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
		mCollection.setBackgroundColor(pNode.topColor);
	}
	
}
