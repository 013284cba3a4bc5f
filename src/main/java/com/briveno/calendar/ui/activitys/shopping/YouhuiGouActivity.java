/*
 * Shows a grid of coupon categories, with three built-in name and icon cells until a category list
 * is available. onCreate first reads a gzip-compressed, serialized list from a file cache. If none
 * is found, or the stored check time is too old, it posts a category request whose reply arrives
 * in mHandler. A good reply replaces mResult, redraws the grid, starts a low-priority thread that
 * downloads missing icons into the cache directory, and writes the list back to the cache. Tapping
 * a category opens an image screen with its id, but only while the network is connected.
 */
package com.briveno.calendar.ui.activitys.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.coupon.KfcMdlImageShowActivity;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.cache.FileCacheUtil;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.protocol.http.FinalHttp;
import com.briveno.calendar.protocol.http.ResponseCallBack;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class YouhuiGouActivity extends BaseActivity implements AdapterView.OnItemClickListener,SimpleSkinInterface{
   
    private GridView mGridView;
	private YouHuiQuanAdapter mAdapter;
	private LayoutInflater mInflater;
	private ImageView mBack;
	private RelativeLayout mTopRel;
	private File mCacheDir;
	private FileCacheUtil mFileCache;
	
	/**
	 * Pairs of resources: the string at index 2p and the drawable at 2p+1 fill cell p. The six
	 * entries give three default cells.
	 */
	private int[] initData = {
			R.string.youhuiquan_mdl,
			R.drawable.md_icon,
			R.string.youhuiquan_kdj,
			R.drawable.kfc_icon,
			R.string.youhuiquan_bsk,
			R.drawable.bsk_icon
	};
	
	/**
	 * Replaced as a whole rather than edited in place. The adapter, the click handler and the
	 * download thread all read whichever list is current.
	 */
	private List<ResponseString.ResCouponCategory> mResult = new ArrayList<ResponseString.ResCouponCategory>(0);
	
	private static final int NO_NETWORK = 2;
	
	/**
	 * Class names that loadLocalData will deserialize, plus any name starting with
	 * ResponseString's class name, which covers its nested classes. The bracketed entries are the
	 * JVM names of byte[], int[], long[] and String[].
	 */
	private static final Set<String> CACHE_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.ArrayList",
			"java.util.LinkedList",
			"java.lang.String",
			"java.lang.Number",
			"java.lang.Integer",
			"java.lang.Long",
			"java.lang.Short",
			"java.lang.Byte",
			"java.lang.Boolean",
			"java.lang.Double",
			"java.lang.Float",
			"[B",
			"[I",
			"[J",
			"[Ljava.lang.String;"
	));
	
	/**
	 * Keeps the two child views on the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder{
		ImageView vIcon;
		TextView vText;
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10000:
			
				// Only a List payload is accepted, and only its first ResCode is read.
				if(msg.obj == null || !(msg.obj instanceof List)){
					return;
				}
				
				List<ResponseString.ResCode> vList = (List<ResponseString.ResCode>) msg.obj;
				
				ResponseString.ResCode vCode = vList.get(0);
				
				// Only result code 0 is handled. Any other code leaves the grid and the cache as
				// they were.
				if(vCode.resultcode == 0){
					
					if(vCode.pkg == null || !(vCode.pkg instanceof List)){
						return;
					}
					
					List<ResponseString.ResCouponCategory> obj = (List<ResponseString.ResCouponCategory>) vCode.pkg;
					
                    if(obj == null || obj.size() <= 0){
                    	return;
                    }
                    
                    // Only the first element's type is checked before the whole list is used.
                    if(!(obj.get(0) instanceof ResponseString.ResCouponCategory)){
                    	return;
                    }
                    
                    // Shown at once; DownloadPicture.onSuccess redraws the grid again once the
                    // pending icons have arrived.
                    mResult = obj;
                    mAdapter.notifyDataSetChanged();
                    
                    // Started before saveData, so the list is written to the cache without waiting
                    // for the icons.
                    Thread t = new Thread(new DownloadPicture());
                    t.setPriority(Thread.MIN_PRIORITY);
                    t.start();
                    
                    saveData();
					
				}
				
				break;
			case NO_NETWORK:
				Toast.makeText(YouhuiGouActivity.this, "未发现可用网络!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
    	
    };
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhuijian_xml);
		
		mInflater = LayoutInflater.from(this);
		mGridView = (GridView)__findViewById(R.id.id_youhuiquan_gridview);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter = new YouHuiQuanAdapter());
		mTopRel = (RelativeLayout)__findViewById(R.id.id_top_bar);
		mBack = (ImageView)__findViewById(R.id.go_back);
		mBack.setOnClickListener(mBackListener);
		
		SimpleSkin.getInstance().addListenerEx("youhu", this);
		
		// The same directory holds the icon files, so the downloader and the adapter must build
		// identical paths from it.
		mCacheDir = new File(CommUtil.getStoragePath(this)+"/briveno_calendar/cache");
		if(!mCacheDir.exists()){
			mCacheDir.mkdirs();
		}
		
		mFileCache = new FileCacheUtil(mCacheDir.getPath(),"YOUHUIQUAN",512);
		
		PreferencesWrapper pw = new PreferencesWrapper(this);
		
		long curTime = System.currentTimeMillis();
		// Defaults to 0, so with no stored time the difference always exceeds the 1000*60*24 =
		// 1,440,000 ms interval checked below.
		long lastTime = pw.getLongValue("youhuiquan_checktime_", 0L);
		
		List<ResponseString.ResCouponCategory> vResult = loadLocalData();
		
		// No usable cache, so the request is sent at once and the current time is stored as the
		// last check.
		if(vResult == null){
			RequestString.GetCouponCategory vGet = new RequestString.GetCouponCategory();
			ApiHelper vApi = new ApiHelper(mHandler);
			vApi.post(vGet);
			pw.setLongValueAndCommit("youhuiquan_checktime_", curTime);
		}else{
			
			mResult = vResult;
			mAdapter.notifyDataSetChanged();
			
			// refresh cached categories once the check interval has passed
			if(curTime - lastTime>1000*60*24){
				RequestString.GetCouponCategory vGet = new RequestString.GetCouponCategory();
				ApiHelper vApi = new ApiHelper(mHandler);
				vApi.post(vGet);
				pw.setLongValueAndCommit("youhuiquan_checktime_", curTime);
			}
			
		}
		
	}
    
	/**
	 * size counts downloads still pending: it starts at the list length and drops once for each
	 * icon already on disk and once for each success or failure.
	 */
	class DownloadPicture extends ResponseCallBack<File> implements Runnable{
		int size ;
		@Override
		public void run() {
			FinalHttp vHttp = new FinalHttp();
			int len = mResult.size();
			// If every icon is already on disk, size falls to 0 here without a redraw; the
			// handler's earlier notifyDataSetChanged has already shown them.
			size = len;
			for(int i = 0;i<len;i++){
				
				String url = mResult.get(i).picurl;
				
				// Icons are named by the MD5 of their URL, and getView looks them up by the same
				// name.
				File vFile = new File(mCacheDir.getPath()+"/"+MD5.builder(url));
				if(!vFile.exists()){
					vHttp.download(url, vFile.getPath(), true, this);
				}else{
					size--;
				}
			}
		}

		@Override
		public void onSuccess(File t) {
			size--;
			if(size == 0){
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			size--;
			if(size == 0){
				mAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
    /**
     * Serializes mResult through a GZIP stream into memory and stores the bytes under the key
     * "__data". On an IOException the trace is printed and setFile is not reached.
     */
    private void saveData(){
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(baos);
			ObjectOutputStream oos = new ObjectOutputStream(gzip);
			oos.writeObject(mResult);
			oos.flush();
			// finish writes the gzip trailer before the bytes are taken. Without it, loadLocalData
			// would read a truncated stream and fail.
			gzip.finish();
			gzip.flush();
			mFileCache.setFile("__data" , baos.toByteArray());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
    
    /**
     * Returns null when no file is stored, when reading fails, when the list is empty, or when its
     * first element is not a ResCouponCategory. Null makes onCreate request the list from the
     * network.
     */
    private List<ResponseString.ResCouponCategory> loadLocalData(){
    	
    	byte[] buff = mFileCache.getFile("__data");
    	
    	if(buff != null){
    		ByteArrayInputStream bais = new ByteArrayInputStream(buff);
    		try {
				GZIPInputStream gzip = new GZIPInputStream(bais);
				ObjectInputStream ois = new ObjectInputStream(gzip){
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Any class outside the allowed set causes an InvalidClassException. As an
						// IOException, it is caught below and the method returns null.
						String name = desc.getName();
						if(!CACHE_CLASSES.contains(name) && !name.startsWith(ResponseString.class.getName())){
							throw new InvalidClassException(name, "unexpected class in cache");
						}
						return super.resolveClass(desc);
					}
				};
				List list = (List) ois.readObject();
				if(list != null && list.size()>0){
					if(list.get(0) instanceof ResponseString.ResCouponCategory){
						return list;
					}
				}
				
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	
    	return null;
    	
    }
    
	class YouHuiQuanAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// For example, 5 categories give 5 cells, and an empty list gives 6/2 = 3 default
			// cells.
			return mResult.size()>0?mResult.size():initData.length/2;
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
			ViewHolder vHolder ;
			
			if(convertView == null){
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.huigou_item, null);
				vHolder.vIcon = (ImageView)convertView.findViewById(R.id.huigou_icon);
				vHolder.vText = (TextView)convertView.findViewById(R.id.huigou_txt);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder)convertView.getTag();
			}
			
			// The first three positions get the default text and icon first. A category then
			// overwrites the text, and overwrites the icon only if its file exists.
			if(position < initData.length/2){
				vHolder.vText.setText(initData[position*2]);
			    vHolder.vIcon.setImageResource(initData[position*2+1]);
			}
			
			if(mResult.size()>position){
				ResponseString.ResCouponCategory rcc = mResult.get(position);
				
				vHolder.vText.setText(rcc.name);
				
				File vFile = new File(mCacheDir.getPath()+"/"+MD5.builder(rcc.picurl));
				
				if(vFile.exists()){
					// The file is decoded on the UI thread each time the row is bound.
					Bitmap bmp = BitmapFactory.decodeFile(vFile.getPath());
					vHolder.vIcon.setImageBitmap(bmp);
				}else if(position >= initData.length/2){
					vHolder.vIcon.setImageDrawable(null);
				}
				
			}
			
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Default cells shown while mResult is empty do nothing when tapped.
		if(mResult.size()>position){
			if(CommUtil.isNetworkStateConnected(this)){
				Intent vIntent2 = new Intent(this,KfcMdlImageShowActivity.class);
				Bundle vB2 = new Bundle();
				// The category id goes to the next screen under the key "flag".
				vB2.putInt("flag", mResult.get(position).id);
				vIntent2.putExtras(vB2);
				startActivity(vIntent2);
				
				return;
			}
			// Handled by the NO_NETWORK case of mHandler, which shows a short toast.
			mHandler.sendEmptyMessage(NO_NETWORK);
		}
		
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			YouhuiGouActivity.this.finish();
		}
	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}
    
}
