/*
 * Shows a swipeable gallery of coupon pictures for one category, taken from the "flag" extra, and
 * lets the user collect or uncollect the picture in view. The list comes from a gzip-compressed
 * serialized cache keyed by category, or from a GetCouponList request whose reply reaches
 * mHandler, is written back to the cache and then shown. Pictures go through PhotoLoader, which is
 * handed this activity as its IDownloadBitmap; download keeps each file in the same cache
 * directory under an MD5.builder name of its URL. A second button swaps the gallery to the user's
 * collected coupons of this category, after which replies update the cache but not the screen.
 */
package com.briveno.calendar.UI.activitys;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.PhotoLoader;
import com.briveno.calendar.Tools.PhotoLoader.IDownloadBitmap;
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.Tools.cache.FileCacheUtil;
import com.briveno.calendar.UI.CustomControl.MyGallery;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString.GetCouponList;
import com.briveno.calendar.protocol.ResponseString.ResCode;
import com.briveno.calendar.protocol.ResponseString.ResCouponList;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkin.SkinNode;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.CommUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class KfcMdlImageShowActivity extends BaseActivity implements IDownloadBitmap, View.OnClickListener, SimpleSkinInterface{
	private LayoutInflater mInflater;
	private AllAgendaOp mAllAgendaOp;
	private ImageView mBack;
	private PhotoLoader mLoader;
	private MyGallery mKfc;
	private MyAdapter mAdapter;
	/**
	 * Starts empty so the adapter reports no items until cached or fetched data arrives; the
	 * handler and the collection view replace the reference rather than adding to it.
	 */
	private List<ResCouponList> mResult = new ArrayList<ResCouponList>(0);
	private File mCacheDir;
	private FileCacheUtil mFileCache;
	/**
	 * Both the request type and the cache key suffix, so each category keeps its own cached list.
	 */
	private int mCateId;
	private ProgressDialog mLoadingDialog;
	private Button mCollection;
	private Button showCollection;
	private TextView mYouHuiText;
	private RelativeLayout mTopRel;
	/**
	 * Code 10000 carries a List of ResCode whose first entry holds the coupon list in pkg; code
	 * 10001 only closes the waiting dialog.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (msg.obj != null && msg.obj instanceof List<?>) {
					List<ResCode> vList = (List<ResCode>) msg.obj;
					ResCode vCode = vList.get(0);
					if (vCode.resultcode == 0 && vCode.pkg != null
							&& vCode.pkg instanceof List<?>) {
						List<ResCouponList> obj = (List<ResCouponList>)vCode.pkg;
						// An empty or wrongly typed pkg leaves both the screen and the cache as
						// they were.
						if(obj !=null && obj.size()>0 && obj.get(0) instanceof ResCouponList) {
							// The reply is cached; the collection view, which hides the button,
							// keeps its list on screen.
							List<ResCouponList> vShown = mResult;
							mResult = (List<ResCouponList>) vCode.pkg;
							// saveData serializes mResult, so the new list has to be assigned
							// before this call even when it is swapped back afterwards.
							saveData();
							if (showCollection.getVisibility() == View.VISIBLE) {
								mAdapter.notifyDataSetChanged();
							} else {
								mResult = vShown;
							}
						}
					}
				}
				// Runs for every 10000 message, accepted or not, including background refreshes
				// that opened no dialog.
				closeSimpleWaitingDialog();
				break;

			case 10001:
				closeSimpleWaitingDialog();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm);
		mInflater = LayoutInflater.from(this);
		mAllAgendaOp = AllAgendaOp.getInstance(null);
		mKfc = (MyGallery) findViewById(R.id.kfc_mdl_layout);
		mKfc.setOnItemSelectedListener(onItemListener);
		mCollection = (Button)findViewById(R.id.you_hui_collection);
		mCollection.setOnClickListener(this);
		showCollection = (Button)findViewById(R.id.id_show_collection);
		showCollection.setOnClickListener(this);
		mYouHuiText = (TextView)findViewById(R.id.id_month_day_tv);
		mTopRel = (RelativeLayout)findViewById(R.id.id_top_bar);
		mBack = (ImageView)findViewById(R.id.go_back);
		mBack.setOnClickListener(this);
		SimpleSkin.getInstance().addListenerEx("kfc", this);
		// getInt yields 0 for a missing key too, and 0 ends the activity before any loader or
		// cache is created.
		mCateId = getIntent().getExtras().getInt("flag");
		if(mCateId == 0) {
			finish();
		}else {
			mKfc.setAdapter(mAdapter = new MyAdapter());
			Utils.addActivity(this);
			mCacheDir = new File(
					CommUtil.getStoragePath(this) + "/briveno_calendar/cache");
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
			mFileCache = new FileCacheUtil(mCacheDir.getPath(),
					"YOUHUIQUAN", 512);
			mLoader = new PhotoLoader(this, this,
					R.drawable.youhuiquan_default_icon, false);
			PreferencesWrapper pw = new PreferencesWrapper(this);
			long curTime = System.currentTimeMillis();
			// One timestamp key serves every category, so a request for any category restarts the
			// refresh timer for all of them.
			long lastTime = pw.getLongValue(
					"youhuiquanlist_checktime_", 0L);
			// Null here, from no entry, a read error or an empty list, leads to a request shown
			// with the waiting dialog.
			List<ResCouponList> vResult = loadLocalData();
			if (vResult == null) {
				GetCouponList vGet = new GetCouponList();
				vGet.type = mCateId;
				new ApiHelper(mHandler).post(vGet);
				openSimpleWaitingDialog();
				pw.setLongValueAndCommit(
						"youhuiquanlist_checktime_",
						curTime);
			} else {
				mResult = vResult;
				mAdapter.notifyDataSetChanged();

				// refresh the cached list in the background once it is old enough
				if (curTime - lastTime > 1440000L) {
					GetCouponList vGet = new GetCouponList();
					vGet.type = mCateId;
					new ApiHelper(mHandler).post(vGet);
					pw.setLongValueAndCommit(
							"youhuiquanlist_checktime_",
							curTime);
				}
			}
		}
	}
	
	private void saveData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
		try {
			gzip = new GZIPOutputStream(baos);
			ObjectOutputStream oos = new ObjectOutputStream(gzip);
			oos.writeObject(mResult);
			oos.flush();
			// finish writes the gzip trailer into baos; without it toByteArray would hold a stream
			// GZIPInputStream cannot read to its end.
			gzip.finish();
			gzip.flush();
			mFileCache.setFile("__datalist" + mCateId, baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private List<ResCouponList> loadLocalData() {
		byte[] buff = mFileCache.getFile("__datalist" + mCateId);
		ByteArrayInputStream bais;
		if (buff != null) {
			bais = new ByteArrayInputStream(buff);
			GZIPInputStream gzip;
			try {
				gzip = new GZIPInputStream(bais);
				ObjectInputStream ois = new ObjectInputStream(gzip) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Each class descriptor is checked before any instance of it is built;
						// InvalidClassException is an IOException, so the catch below turns a
						// rejection into null.
						if (!isCachedListClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"unexpected class in cached list");
						}
						return super.resolveClass(desc);
					}
				};
				Object readObj = ois.readObject();
				if (readObj instanceof List<?>) {
					List<?> list = (List<?>) readObj;
					if(list !=null && list.size()>0 && list.get(0) instanceof ResCouponList) {
						return (List<ResCouponList>) list;
					}
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Permits ArrayList, ResCouponList, nested classes of ResCouponList's enclosing class when it
	 * has one, classes directly in java.lang and one-dimensional primitive arrays.
	 */
	private static boolean isCachedListClass(String name) {
		if (name.equals(ArrayList.class.getName())
				|| name.equals(ResCouponList.class.getName())) {
			return true;
		}
		Class<?> outer = ResCouponList.class.getEnclosingClass();
		if (outer != null && name.startsWith(outer.getName() + "$")) {
			return true;
		}
		// "java.lang." is 10 characters, so no dot from index 10 on means a class directly in
		// java.lang: "java.lang.Integer" passes, "java.lang.reflect.Proxy" does not.
		if (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0) {
			return true;
		}
		// Names such as "[B" or "[I" are primitive arrays; object arrays like
		// "[Ljava.lang.String;" are longer and rejected.
		return name.length() == 2 && name.charAt(0) == '[';
	}
	/**
	 * Kept in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHodler {
		ImageView icon;
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResult.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler = null;
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = mInflater.inflate(R.layout.image_brower, null);
				hodler.icon = (ImageView) convertView
						.findViewById(R.id.id_image_browers);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			ResCouponList rcl = mResult.get(position);
			// picurl is the only field read, so the collection view can build items from it alone.
			mLoader.loadPhoto(hodler.icon, rcl.picurl);
			return convertView;
		}
	}

	/**
	 * Returns null when the request throws, the status is not 200 (no file is written) or the file
	 * cannot be decoded.
	 */
	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		String vPath = mCacheDir.getPath() + "/" + MD5.builder(pUrl);
		// a finished download is renamed with the ".done" suffix
		File vFile = new File(vPath + ".done");
		if (!vFile.exists()) {
			HttpGet vGet = new HttpGet(pUrl);
			HttpClient vClient = new DefaultHttpClient();
			HttpResponse vResponse;
			int vCount;
			try {
				vResponse = vClient.execute(vGet);
				if (vResponse.getStatusLine().getStatusCode() == 200) {
					InputStream vIs = vResponse.getEntity().getContent();
					try {
						// Bytes go to the name without the suffix, so a download cut off part way
						// is never taken for a finished one.
						FileOutputStream vFos = new FileOutputStream(vPath);
						try {
							byte[] buf = new byte[2048];
							while (-1 != (vCount = vIs.read(buf))) {
								vFos.write(buf, 0, vCount);
							}
						} finally {
							vFos.close();
						}
					} finally {
						vIs.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partial file so the next call starts over.
				new File(vPath).delete();
				return null;
			} finally {
				// Each call builds its own DefaultHttpClient, so its connection manager is shut
				// down whether or not the download succeeded.
				vClient.getConnectionManager().shutdown();
			}
		}
		File vRealFile = new File(vPath);
		if (vRealFile.exists()) {
			vRealFile.renameTo(vFile);
		}
		return BitmapFactory.decodeFile(vFile.getPath());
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.id_show_collection:
			// The value 2 is the same flag the collect button stores; other categories are
			// filtered out below by type.
			List<LiPinInfo> vResluts = mAllAgendaOp.getCollectionLipin(2);
			if(vResluts != null) {
				List<ResCouponList>vRcl = new ArrayList<ResCouponList>();
				for(int i=0;i<vResluts.size();i++) {
					if(vResluts.get(i).type == mCateId) {
						LiPinInfo lpf = vResluts.get(i);
						ResCouponList rcl = new ResCouponList();
						rcl.picurl =lpf.picurl;
						vRcl.add(rcl);
					}
				}
				if(vRcl.size()>0) {
					mYouHuiText.setText("收藏优惠券");
					// The handler checks this button's visibility, so later replies are cached but
					// no longer replace this list.
					showCollection.setVisibility(View.GONE);
					mResult.clear();
					mResult = vRcl;
					// Every item shown here is collected, so the button starts in its pressed
					// look.
					mCollection.setBackgroundResource(R.drawable.you_hui_collection_p);
					// Returns to the first item, since the old position may lie past the end of
					// the new list.
					mKfc.setSelection(0);
					mAdapter.notifyDataSetChanged();
				}else {
					Toast.makeText(this, "您还未添加收藏", Toast.LENGTH_SHORT).show();
				}				
			}
			break;
		case R.id.you_hui_collection:
			// Toggles the selected coupon's collected state; the LiPinInfo carries picurl,
			// category and flag 2, and the background follows the new state.
			if(mResult!=null && mResult.size()>0) {
				int curPostion = mKfc.getSelectedItemPosition();
				if(curPostion >=0 && curPostion<mResult.size()) {
					ResCouponList rsl = mResult.get(curPostion);
					LiPinInfo lpf = new LiPinInfo();
					lpf.picurl = rsl.picurl;
					lpf.type = mCateId;
					lpf.flag = 2;
					if(mAllAgendaOp.isExistLiPin(lpf)) {
						mAllAgendaOp.DeleteCollectionLiPin(lpf);
						mCollection.setBackgroundResource(R.drawable.you_hui_colletion_n);
					}else {
						mAllAgendaOp.InsertCollectionLiPin(lpf);
						mCollection.setBackgroundResource(R.drawable.you_hui_collection_p);
					}
				}

			}
			break;
		default:
			break;
		}

	}

	private OnItemSelectedListener onItemListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if(mResult!=null) {
				// Bounds-checked against the current mResult before reading.
				int curPostion = mKfc.getSelectedItemPosition();
				if(curPostion >=0 && curPostion<mResult.size()) {
					ResCouponList rsl = mResult.get(curPostion);
					LiPinInfo lpf =new LiPinInfo();
					lpf.picurl = rsl.picurl;
					// Only picurl is set for this lookup, while the toggle in onClick also sets
					// type and flag.
					if(mAllAgendaOp.isExistLiPin(lpf)) {
						mCollection.setBackgroundResource(R.drawable.you_hui_collection_p);
					}else {
						mCollection.setBackgroundResource(R.drawable.you_hui_colletion_n);
					}
				}

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLoader stays null when onCreate finished early for category 0, and onDestroy still runs
		// then.
		if (mLoader != null) {
			mLoader.clear();
		}
	}

	@Override
	public void onRefreshSkin(SkinNode pNode) {
		// Registered under "kfc" in onCreate; the top bar and the show-collection button take the
		// skin colour.
		mTopRel.setBackgroundColor(pNode.topColor);
		showCollection.setBackgroundColor(pNode.topColor);
	}
}
