/*
 * Shows a list of local image files passed in the launching intent as a full-screen swipeable
 * gallery, with a "position/total" label. When flag is 1, tapping toggles an overlay whose button
 * deletes the current picture. onCreate runs initView, initData, setView and setAdapter in that
 * order: initData writes to the label found by initView, and setAdapter branches on the flag read
 * by initData. The index field, which tracks the current picture, is updated by selection
 * messages, taps and deletions. download decodes each file for the PhotoLoader and samples large
 * files down.
 */
package com.briveno.calendar.UI.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.PhotoLoader;
import com.briveno.calendar.UI.CustomControl.MyGallery;
import com.briveno.calendar.UI.adapters.DayScheduleGalleryAdapter;
import com.briveno.calendar.business.FileUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.util.BrivenoLog;
import com.briveno.calendar.util.MediaUtil;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImageShowFlipperActivity extends BaseActivity implements PhotoLoader.IDownloadBitmap{
	
	private MyGallery flipper;
	private List<String> paths;
	private int index;
	private int flag;
	private int type;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * Passed to VMRuntime as the minimum heap size in bytes, which is 10 * 1024 * 1024.
	 */
	private static final int CWJ_HEAP_SIZE = 10485760 ;	
	private LinearLayout mTopLayout;
	private TextView mIndex;
	private LinearLayout mDeleteLayout;
	private Button mDeleteBtn;
	private PhotoLoader mPhotoLoader;
	SoftReference<Bitmap> mBitmap;
	WeakReference<Bitmap> mWeakBitmap;
	private Calendar mCalendar;
	private List<String> mRemovePaths = new ArrayList<String>();
	/**
	 * Receives the position posted by the gallery's selection listener and updates index and the
	 * label, for example arg1 2 with 5 paths shows "3/5".
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg!=null){
				index = msg.arg1;
				mIndex.setText("" + (index + 1) + "/" + (paths.size())
						+ "");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_show_view_filter);
		// Stores the display size in static fields of HomeCalendarActivity, overwriting whatever
		// they held.
		HomeCalendarActivity.screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		HomeCalendarActivity.screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);	
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		initView();
		initData();
		setView();
		setAdapter();
		Utils.addActivity(this);
	}

	/**
	 * Builds a new adapter over the current paths list so that a removed picture disappears, then
	 * selects pIndex and keeps index in step with it.
	 */
	protected void setDataChange(int pIndex) {
		flipper.setAdapter(new DayScheduleGalleryAdapter(paths, this, 3, 2, mPhotoLoader));
		flipper.setSelection(pIndex);
		index = pIndex;
	}

	protected void initView(){
		flipper = (MyGallery) findViewById(R.id.id_image_flipper);
		mTopLayout = (LinearLayout) findViewById(R.id.id_image_top_title);
		mIndex = (TextView) findViewById(R.id.id_image_index);
		mDeleteLayout = (LinearLayout) findViewById(R.id.id_image_delete_layout);
		mDeleteBtn = (Button) findViewById(R.id.id_delete_file_btn);
		mDeleteBtn.setOnClickListener(deleteOnclick );
	}
	protected void setAdapter(){
		// Without flag 1 no item-click listener is set, so the title and delete bars stay hidden
		// for the life of the screen.
		if(flag==1){
			flipper.setOnItemClickListener(onClick);
		}
		else{
			mTopLayout.setVisibility(View.INVISIBLE);
			mDeleteLayout.setVisibility(View.INVISIBLE);
		}
		flipper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Message msg = new Message();
				int currentIndex = flipper.getSelectedItemPosition();
				msg.arg1 = currentIndex;
				myHandler.sendMessage(msg);
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	private void initData(){
		//初始化mPhotoLoader
		mPhotoLoader = new PhotoLoader(this,this,R.drawable.default_icon,false);
		Intent intent  = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must exist and hold paths, because paths.size() is read straight away; a
		// missing index or flag reads as 0.
		paths = bundle.getStringArrayList("paths");
		index = bundle.getInt("index");
		flag = bundle.getInt("flag");
		mCalendar = (Calendar) bundle.getSerializable("pCalendar");
		mIndex.setText("" + (index + 1) + "/" + (paths.size())
				+ "");
	}

	protected void setView() {
		flipper.setAdapter(new DayScheduleGalleryAdapter(paths, this,3,2, mPhotoLoader));
		flipper.setSelection(index);
	}
	
	protected AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Both bars are shown or hidden together, based on the delete bar's current state.
			if(mDeleteLayout.getVisibility()==View.VISIBLE){
				mDeleteLayout.setVisibility(View.INVISIBLE);
				mTopLayout.setVisibility(View.INVISIBLE);
			}else{
				mDeleteLayout.setVisibility(View.VISIBLE);
				mTopLayout.setVisibility(View.VISIBLE);
			}
			index = arg2;
			mIndex.setText("" + (arg2 + 1) + "/" + (paths.size())
					+ "");
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		mPhotoLoader.resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPhotoLoader != null)
			mPhotoLoader.clear();
	}

	protected View.OnClickListener deleteOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ImageShowFlipperActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确定删除该图片？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Both the media entry and the file are addressed by index, which must still
					// point at the picture being shown.
					MediaUtil.deleteImage(ImageShowFlipperActivity.this,
							paths.get(index));
					boolean isDel = FileUtil.deleteFile(paths.get(index));
					if (isDel) {
						Intent vIntent  = new Intent();
						// The path is recorded before it is removed from the list, so the result
						// can report every picture deleted in this session.
						mRemovePaths.add(paths.get(index));
						paths.remove(index);
						int vSize = paths.size();
						if(vSize > 0){
							// Moves to the picture before the deleted one, or to the new first
							// picture; for example, deleting index 2 of 4 leaves 3 and shows index
							// 1 as "2/3".
							if(index > 0){
								setDataChange(index-1);
							}
							else {
								setDataChange(0);
							}						
							mIndex.setText("" + (index + 1) + "/" + (paths.size())
									+ "");
						}
						else {
							// When the last picture is gone, the removed paths are returned with
							// RESULT_OK and the screen closes.
							Bundle vB = new Bundle();
							vB.putSerializable("paths",(Serializable)mRemovePaths);
							vIntent.putExtras(vB);
							Toast.makeText(ImageShowFlipperActivity.this, "图片已删除！",
									Toast.LENGTH_LONG).show();
							setResult(RESULT_OK, vIntent);
							ImageShowFlipperActivity.this.finish();
							Utils.senUpdateUi2();
							return;
						}
						// The result is set again after each successful deletion, so the caller
						// gets the full removed list whenever the screen closes.
						Bundle vB = new Bundle();
						vB.putSerializable("paths",(Serializable)mRemovePaths);
						vIntent.putExtras(vB);
						Toast.makeText(ImageShowFlipperActivity.this, "图片已删除！",
								Toast.LENGTH_LONG).show();
						setResult(RESULT_OK, vIntent);
					} else {
						// A failed delete leaves paths, index and the result unchanged.
						Toast.makeText(ImageShowFlipperActivity.this, "删除图片失败！",
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
					Utils.senUpdateUi2();
				}
			});
			builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	};
	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		Bitmap vBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, and the purgeable
		// flags let the decoder free pixel memory under pressure.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = true;
		File file = new File(pUrl);
		BrivenoLog.i("sch", "文件大小--"
				+ file.length());
		// larger files are downsampled
		if (file.length() > 350 * 1024) {
			options.inSampleSize = 6;
		}
		options.inJustDecodeBounds = false;
		FileInputStream vInputStream = null;
		try {
			vInputStream = new FileInputStream(new File(pUrl));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Returns null if the stream could not be opened or decoded; the stream is closed in
			// every case.
			vBitmap = BitmapFactory.decodeStream(vInputStream, null, options);
		} finally {
			if (vInputStream != null) {
				try {
					vInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vBitmap;
	}
	
	/**
	 * Rounds the initial factor up to a power of two when it is at most 8, and otherwise to the
	 * next multiple of 8; for example, 5 becomes 8 and 11 becomes 16. options must already hold
	 * outWidth and outHeight.
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
	 * upperBound is the largest factor that keeps both sides at least minSideLength. A value of -1
	 * turns off either limit. For 4000x3000 with at most 1,000,000 pixels, ceil(sqrt(12)) gives 4.
	 * Adding a minimum side of 500 gives an upper bound of min(8, 6) = 6, which computeSampleSize
	 * rounds to 8.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}


}
