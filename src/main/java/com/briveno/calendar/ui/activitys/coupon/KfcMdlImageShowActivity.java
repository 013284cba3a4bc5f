/*
 * Shows the coupons of one category, taken from the intent's "flag" extra, as images in a gallery,
 * and keeps each category's list on disk as a gzip-compressed serialized list. onCreate shows the
 * cached list when one loads. It posts a GetCouponList request through ApiHelper when there is no
 * cached list or when the last check is older than the refresh gap. The reply comes back to
 * mHandler, which stores and saves it. Images are fetched by PhotoLoader, which gets this activity
 * as its downloader, so download() writes each picture once into the cache directory. One button
 * adds or removes the selected coupon in the collection kept by AllAgendaOp, and another swaps the
 * gallery to this category's collected coupons.
 */
package com.briveno.calendar.ui.activitys.coupon;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.customControl.MyGallery;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;
import com.briveno.calendar.utils.cache.FileCacheUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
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

public class KfcMdlImageShowActivity extends BaseActivity implements
		PhotoLoader.IDownloadBitmap, View.OnClickListener, SimpleSkinInterface {

	private MyGallery mKfc;
	private MyAdapter mAdapter;
	/**
	 * Backs the adapter and starts empty, so getCount is 0 until cached or server data arrives; it
	 * is replaced as a whole, so each swap needs notifyDataSetChanged.
	 */
	private List<ResponseString.ResCouponList> mResult = new ArrayList<ResponseString.ResCouponList>(
			0);
	private LayoutInflater mInflater;
	private File mCacheDir;
	private PhotoLoader mLoader;
	private FileCacheUtil mFileCache;
	/**
	 * The visibility of showCollection doubles as the mode flag: visible means the server list is
	 * shown, gone means the collection view.
	 */
	private Button mCollection, showCollection;
	private int mCateId;
	private ProgressDialog mLoadingDialog;
	private AllAgendaOp mAllAgendaOp;
	private TextView mYouHuiText;
	private RelativeLayout mTopRel;
	private ImageView mBack;
	/**
	 * Handles ApiHelper replies on the thread that created the activity: what 10000 is read as a
	 * List of ResCode whose first entry holds the result code and the payload, and 10001 only
	 * closes the waiting dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (msg.obj != null && msg.obj instanceof List) {
					@SuppressWarnings("unchecked")
					List<ResponseString.ResCode> vList = (List<ResponseString.ResCode>) msg.obj;
					ResponseString.ResCode vCode = vList.get(0);
					if (vCode.resultcode == 0) {
						if (vCode.pkg != null && vCode.pkg instanceof List) {
							@SuppressWarnings("unchecked")
							List<ResponseString.ResCouponList> obj = (List<ResponseString.ResCouponList>) vCode.pkg;
							// Only the first element is type-checked; an empty payload or one of
							// another type falls through to the no-data toast.
							if (obj != null && obj.size() > 0
									&& obj.get(0) instanceof ResponseString.ResCouponList) {
								// The reply is cached; the collection view, which hides the button,
								// keeps its list on screen.
								List<ResponseString.ResCouponList> vShown = mResult;
								mResult = (List<ResponseString.ResCouponList>) vCode.pkg;
								saveData();
								if (showCollection.getVisibility() == View.VISIBLE) {
									mAdapter.notifyDataSetChanged();
								} else {
									mResult = vShown;
								}
							} else {
								Toast.makeText(KfcMdlImageShowActivity.this,
										"没有数据", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(KfcMdlImageShowActivity.this, "没有数据",
								Toast.LENGTH_LONG).show();
					}
				}
				// Reached for every 10000 message, including background refreshes that onCreate
				// started without opening the dialog.
				closeSimpleWaitingDialog();
				break;
			case 10001:
				closeSimpleWaitingDialog();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm);
		
		mInflater = LayoutInflater.from(this);
		mAllAgendaOp = AllAgendaOp.getInstance(null,
				KfcMdlImageShowActivity.this);
		mKfc = (MyGallery) findViewById(R.id.kfc_mdl_layout);
		mKfc.setOnItemSelectedListener(onItemListener);
		mCollection = (Button) findViewById(R.id.you_hui_collection);
		mCollection.setOnClickListener(this);
		showCollection = (Button) findViewById(R.id.id_show_collection);
		showCollection.setOnClickListener(this);
		mYouHuiText = (TextView) findViewById(R.id.id_month_day_tv);
		mTopRel = (RelativeLayout) findViewById(R.id.id_top_bar);
		mBack = (ImageView) findViewById(R.id.go_back);
		mBack.setOnClickListener(this);
		SimpleSkin.getInstance().addListenerEx("kfc", this);
		// The extras must be present; a missing int "flag" reads as 0, which finishes the activity
		// at once.
		final Bundle vData = this.getIntent().getExtras();
		mCateId = vData.getInt("flag");
		if (mCateId == 0) {
			finish();
		} else {
			mKfc.setAdapter(mAdapter = new MyAdapter());
			Utils.addActivity(this);
			mCacheDir = new File(CommUtil.getStoragePath(this)
					+ "/briveno_calendar/cache");
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
			// Holds only the serialized lists; image files are written straight into mCacheDir by
			// download().
			mFileCache = new FileCacheUtil(mCacheDir.getPath(), "YOUHUIQUAN",
					512);
			mLoader = new PhotoLoader(this, this,
					R.drawable.youhuiquan_default_icon, false);

			// The check time is a single preference for all categories, so a request in any
			// category restarts the gap for the others; a value of 0 on first run makes any cached
			// list refresh.
			PreferencesWrapper pw = new PreferencesWrapper(this);
			long curTime = System.currentTimeMillis();
			long lastTime = pw.getLongValue("youhuiquanlist_checktime_", 0L);
			List<ResponseString.ResCouponList> vResult = loadLocalData();
			// Null means no usable cache (missing, unreadable or empty), so the fetch runs with
			// the waiting dialog and the time is recorded before the reply arrives.
			if (vResult == null) {
				RequestString.GetCouponList vGet = new RequestString.GetCouponList();
				vGet.type = this.mCateId;
				new ApiHelper(mHandler).post(new RequestString.ReqPackage[] { vGet });
				this.openSimpleWaitingDialog();
				pw.setLongValueAndCommit("youhuiquanlist_checktime_", curTime);
			} else {
				mResult = vResult;
				mAdapter.notifyDataSetChanged();
				// 1000 * 60 * 24 is 1,440,000 ms, or 24 minutes; 30 minutes after the last check
				// gives 1,800,000 ms, so the cached list stays on screen while a silent refresh
				// runs.
				if (curTime - lastTime > 1000 * 60 * 24) {
					RequestString.GetCouponList vGet = new RequestString.GetCouponList();
					vGet.type = this.mCateId;
					new ApiHelper(mHandler).post(new RequestString.ReqPackage[] { vGet });
					pw.setLongValueAndCommit("youhuiquanlist_checktime_",
							curTime);
				}
			}
		}
	}

	/**
	 * Serializes mResult through gzip into memory and stores the bytes under "__datalist" plus the
	 * category id, the key loadLocalData reads; finish() writes the gzip trailer before
	 * toByteArray, and without it the stored bytes could not be read back. On IOException the
	 * trace is printed and nothing is stored.
	 */
	private void saveData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(baos);
			ObjectOutputStream oos = new ObjectOutputStream(gzip);
			oos.writeObject(mResult);
			oos.flush();
			gzip.finish();
			gzip.flush();
			mFileCache.setFile("__datalist" + mCateId, baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no entry, the bytes fail to unzip or deserialize, isCacheClass
	 * refuses a class, or the list is empty or does not start with a ResCouponList; onCreate
	 * treats null as having no cache.
	 */
	private List<ResponseString.ResCouponList> loadLocalData() {
		byte[] buff = mFileCache.getFile("__datalist" + mCateId);
		if (buff != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			GZIPInputStream gzip;
			try {
				gzip = new GZIPInputStream(bais);
				ObjectInputStream ois = new ObjectInputStream(gzip) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Every class named in the stream, including field and array types, must
						// pass the isCacheClass allow-list before it is loaded; any other class
						// aborts the read with InvalidClassException.
						if (!isCacheClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"unexpected class in coupon cache");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						// Dynamic proxy classes in the stream always abort the read.
						throw new InvalidClassException("proxy",
								"unexpected class in coupon cache");
					}
				};
				Object obj = ois.readObject();
				if (obj instanceof List) {
					@SuppressWarnings("unchecked")
					List<ResponseString.ResCouponList> list = (List<ResponseString.ResCouponList>) obj;
					if (list != null
							&& list.size() > 0
							&& list.get(0) instanceof ResponseString.ResCouponList) {
						return list;
					}
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Strips array markers before the check: "[[I" becomes "I", a one-letter primitive code, and
	 * passes; "[Ljava.lang.String;" becomes "java.lang.String" and is then checked like a plain
	 * name.
	 */
	private static boolean isCacheClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array) {
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		// Any name in ResponseString's package passes, including nested classes, because binary
		// names such as ResponseString$ResCouponList share the prefix.
		String owner = ResponseString.class.getName();
		String protocolPkg = owner.substring(0, owner.lastIndexOf('.') + 1);
		if (n.startsWith(protocolPkg)) {
			return true;
		}
		// Both prefixes are 10 characters long, so finding no dot from index 10 on means the class
		// sits directly in java.util or java.lang: java.util.ArrayList passes, but
		// java.util.concurrent.X fails on its dot at index 20.
		if ((n.startsWith("java.util.") || n.startsWith("java.lang."))
				&& n.indexOf('.', 10) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Reads mResult on each call, so the field's current list is what the gallery shows after a
	 * notify.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResult.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so callers index mResult directly instead of asking the adapter for
			// items.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHodler tag, and the picture is requested on every
			// bind, so a reused row loads the new coupon's image.
			ViewHodler hodler;
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = mInflater.inflate(R.layout.image_brower, null);
				hodler.icon = (ImageView) convertView
						.findViewById(R.id.id_image_browers);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			ResponseString.ResCouponList rcl = mResult.get(position);
			mLoader.loadPhoto(hodler.icon, rcl.picurl);
			return convertView;
		}
	}

	class ViewHodler {
		ImageView icon;
	}

	/**
	 * Blocks on network and file I/O. The picture is saved under the MD5 of its URL, and the .done
	 * suffix marks a complete file, so later calls for the same URL decode from disk without a
	 * request. A non-200 reply writes nothing, and decodeFile then finds no file and returns null.
	 */
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		String vPath = mCacheDir.getPath() + "/" + MD5.builder(pUrl);
		File vFile = new File(vPath + ".done");
		if (!vFile.exists()) {
			// 尚未下载：先写入以URL的MD5命名的文件，下载完毕后改名为 .done 文件
			HttpGet vGet = new HttpGet(pUrl);
			HttpClient vClient = new DefaultHttpClient();// 发送HTTP请求需要HttpClient
			InputStream vIs = null;
			FileOutputStream vFos = null;
			try {
				HttpResponse vResponse = vClient.execute(vGet);// 开始发送请求
				if (vResponse.getStatusLine().getStatusCode() == 200) {
					// 服务器响应为200时，即服务准备就绪，可提供下载资源
					vIs = vResponse.getEntity().getContent();
					vFos = new FileOutputStream(vPath);// 保存文件

					byte[] buf = new byte[2048];
					while (true) {
						int vCount = vIs.read(buf);
						if (-1 == vCount) {
							vFos.close();// 用完要关

							break;
						}
						vFos.write(buf, 0, vCount);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				new File(vPath).delete();// 下载失败后，删除未完成的文件
				return null;// 提前结束，得到的BITMAP就为空
			} finally {
				// Closing both streams in finally also covers the error path; on success the
				// output stream was already closed in the loop.
				closeQuietly(vFos);
				closeQuietly(vIs);
				// Each call creates its own client, so its connections are shut down here.
				vClient.getConnectionManager().shutdown();
			}
		}

		// Reached both after a download and when the .done file already existed.
		File vRealFile = new File(vPath);
		if (vRealFile.exists()) {
			vRealFile.renameTo(vFile);// 改名
		}
		return BitmapFactory.decodeFile(vFile.getPath());
	}

	/**
	 * Accepts null so it can be used on streams that a failed request never opened; close errors
	 * are only printed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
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
			// Flag 2 is the same flag the collect button stores; the loop then keeps only this
			// category's entries.
			List<LiPinInfo> vResluts = mAllAgendaOp.getCollectionLipin(2);
			// getCollectionLipin gives null when nothing is kept at all.
			if (vResluts == null) {
				vResluts = new ArrayList<LiPinInfo>();
			}
			List<ResponseString.ResCouponList> vRcl = new ArrayList<ResponseString.ResCouponList>();
			for (int i = 0; i < vResluts.size(); i++) {
				if (vResluts.get(i).type == mCateId) {
					LiPinInfo lpf = vResluts.get(i);

					// Rebuilt entries carry only picurl, which is the only field the adapter and
					// the collect button read.
					ResponseString.ResCouponList rcl = new ResponseString.ResCouponList();
					rcl.picurl = lpf.picurl;
					vRcl.add(rcl);

				}
			}
			if (vRcl.size() > 0) {
				mYouHuiText.setText("收藏优惠券");
				// Hiding this button puts the screen in collection mode, so mHandler keeps this
				// list when a later server reply arrives.
				showCollection.setVisibility(View.GONE);
				mResult.clear();
				mResult = vRcl;
				// Every entry shown here is collected, so the collect button starts in its pressed
				// look.
				mCollection
						.setBackgroundResource(R.drawable.you_hui_collection_p);
				mKfc.setSelection(0);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "您还未添加收藏", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.you_hui_collection:
			if (mResult != null && mResult.size() > 0) {
				int curPostion = mKfc.getSelectedItemPosition();
				// The gallery position is checked against mResult because the list may have been
				// swapped since the gallery last laid out.
				if (curPostion >= 0 && curPostion < mResult.size()) {
					ResponseString.ResCouponList rsl = mResult.get(curPostion);
					LiPinInfo lpf = new LiPinInfo();
					lpf.picurl = rsl.picurl;
					lpf.type = mCateId;
					lpf.flag = 2;
					// Toggles the collected state and switches the button drawable to match: an
					// existing entry is deleted and a new one is inserted.
					if (mAllAgendaOp.isExistLiPin(lpf)) {
						mAllAgendaOp.DeleteCollectionLiPin(lpf);
						mCollection
								.setBackgroundResource(R.drawable.you_hui_colletion_n);
					} else {
						mAllAgendaOp.InsertCollectionLiPin(lpf);
						mCollection
								.setBackgroundResource(R.drawable.you_hui_collection_p);
					}
				}
			}
			break;
		default:
			break;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLoader is still null when onCreate finished early because the flag was 0.
		if (mLoader != null) {
			mLoader.clear();
		}
	}

	private AdapterView.OnItemSelectedListener onItemListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (mResult != null) {
				// Sets the button to show whether the selected coupon is collected; this check
				// sets only picurl, while the collect button also sets type and flag.
				int curPostion = mKfc.getSelectedItemPosition();
				if (curPostion >= 0 && curPostion < mResult.size()) {
					ResponseString.ResCouponList rsl = mResult.get(curPostion);
					LiPinInfo lpf = new LiPinInfo();
					lpf.picurl = rsl.picurl;
					if (mAllAgendaOp.isExistLiPin(lpf)) {
						mCollection
								.setBackgroundResource(R.drawable.you_hui_collection_p);
					} else {
						mCollection
								.setBackgroundResource(R.drawable.you_hui_colletion_n);
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
		showCollection.setBackgroundColor(pNode.topColor);
	}

}
