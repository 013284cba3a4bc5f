/*
 * Shows a list of image file paths, passed in the launching intent, as a full-screen swipeable
 * gallery with a "current/total" counter, and lets the user delete the shown image. onCreate finds
 * the views, reads the extras, then installs the adapter and listeners. The activity passes itself
 * to its PhotoLoader as the download callback, and download() turns a file path into a
 * down-sampled bitmap. The field index is the shared cursor: selection, taps and deletion all
 * update it, and deletion uses it to pick the path to remove. Deleted paths build up in
 * mRemovePaths and go back to the caller as the "paths" extra of a RESULT_OK intent.
 */
package com.briveno.calendar.ui.activitys.multimedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import com.briveno.calendar.ui.adapters.DayScheduleGalleryAdapter;
import com.briveno.calendar.ui.customControl.MyGallery;
import com.briveno.calendar.utils.FileUtil;
import com.briveno.calendar.utils.MediaUtil;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImageShowFlipperActivity extends BaseActivity implements
		PhotoLoader.IDownloadBitmap {

	private MyGallery flipper;
	private PhotoLoader mPhotoLoader;
	/**
	 * Comes from the "paths" extra and shrinks on each successful delete, so the adapter and
	 * counter must be rebuilt after a removal.
	 */
	private List<String> paths;
	private LinearLayout mTopLayout, mDeleteLayout;
	private Button mDeleteBtn;
	private TextView mIndex;
	private List<String> mRemovePaths = new ArrayList<String>();
	private int type;
	private int index;
	/**
	 * Value 1 means the screen was opened by a single tap; any other value hides both bars and
	 * sets no tap listener, so the delete button can't be reached.
	 */
	private int flag;
	private Calendar mCalendar ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because a window rejects feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_show_view_filter);
		// Stores the display size in HomeCalendarActivity's static fields so other code can read
		// it.
		HomeCalendarActivity.screenWidth = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		HomeCalendarActivity.screenHeight = getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		// initView must come first because initData writes the counter into mIndex.
		initView();
		initData();
		setView();
		setAdapter();
		Utils.addActivity(this);
	}

	/**
	 * Builds a fresh adapter over the shrunken paths list and jumps to index; the caller updates
	 * the counter text afterwards.
	 */
	protected void setDataChange(int index) {

		flipper.setAdapter(new DayScheduleGalleryAdapter(paths,
				ImageShowFlipperActivity.this, 3, 2, mPhotoLoader));
		flipper.setSelection(index);
		this.index = index;

	}

	protected void initView() {
		flipper = (MyGallery) findViewById(R.id.id_image_flipper);
		mTopLayout = (LinearLayout) findViewById(R.id.id_image_top_title);
		mIndex = (TextView) findViewById(R.id.id_image_index);
		mDeleteLayout = (LinearLayout) findViewById(R.id.id_image_delete_layout);
		mDeleteBtn = (Button) findViewById(R.id.id_delete_file_btn);
		mDeleteBtn.setOnClickListener(deleteOnclick);
	}

	protected void setAdapter() {
		if (flag == 1) { // 如果是单击跳过来标志为单击
			flipper.setOnItemClickListener(onClick);
		} else {
			mTopLayout.setVisibility(View.INVISIBLE);
			mDeleteLayout.setVisibility(View.INVISIBLE);
		}
		flipper.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = new Message();
				// Reads the gallery's own selected position and posts it to myHandler, which
				// updates index and the counter.
				int currentIndex = flipper.getSelectedItemPosition();
				msg.arg1 = currentIndex;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initData() {
		mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon,
				false);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Requires extras carrying a "paths" list; a missing index or flag reads as 0, so a
		// missing flag hides the bars.
		paths = bundle.getStringArrayList("paths");
		index = bundle.getInt("index");
		flag = bundle.getInt("flag");
		mCalendar = (Calendar) bundle.getSerializable("pCalendar") ;

		// The index is zero-based, so index 2 of 5 paths shows "3/5".
		mIndex.setText(new StringBuilder(String.valueOf(index + 1))
				.append("/").append(paths.size()));

	}

	protected void setView() {

		flipper.setAdapter(new DayScheduleGalleryAdapter(paths,
				ImageShowFlipperActivity.this, 3, 2, mPhotoLoader));
		flipper.setSelection(index);
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				index = msg.arg1;
				mIndex.setText(new StringBuilder(String.valueOf(index + 1))
						.append("/").append(paths.size()));
				flipper.invalidate();
			}
		}
	};

	protected OnItemClickListener onClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// A value of 0 is View.VISIBLE; each tap toggles both bars together, keyed on the
			// delete bar's state.
			if (mDeleteLayout.getVisibility() == 0) {
				mDeleteLayout.setVisibility(View.INVISIBLE);
				mTopLayout.setVisibility(View.INVISIBLE);
			} else {
				mDeleteLayout.setVisibility(View.VISIBLE);
				mTopLayout.setVisibility(View.VISIBLE);
			}
			index = position;
			mIndex.setText(new StringBuilder(String.valueOf(position + 1))
					.append("/").append(paths.size()));

		}
	};
	/**
	 * 删除按钮
	 */
	protected OnClickListener deleteOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					ImageShowFlipperActivity.this);

			dialog.setTitle("提示");
			dialog.setMessage("确定删除该图片？");

			dialog.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							// index must still point at the shown image, since both deletions read
							// paths.get(index) before the list changes.
							MediaUtil.deleteImage(ImageShowFlipperActivity.this, paths.get(index)) ;
							boolean isDel = FileUtil.deleteFile(paths
									.get(index));

							if (isDel) {

								Intent intent = new Intent();
								// The path is recorded before removal so the caller learns exactly
								// which files went.
								mRemovePaths.add(paths.get(index));
								paths.remove(index);
								int size = paths.size();
								if (size > 0) {
									// Moves one step back after a removal: deleting position 3 of
									// 5 leaves 4 paths and shows position 2, so the counter reads
									// "3/4"; deleting position 0 stays at 0.
									if (index > 0) {

										setDataChange(index - 1);
									} else {
										setDataChange(0);
									}
									mIndex.setText(new StringBuilder(String
											.valueOf(index + 1)).append("/")
											.append(paths.size()));
								} else {
									// The last image is gone, so the removed paths are returned at
									// once and the screen closes.
									Bundle bundle = new Bundle();
									bundle.putSerializable("paths",
											(ArrayList<String>) mRemovePaths);
									intent.putExtras(bundle);
									Toast
											.makeText(ImageShowFlipperActivity.this,
													"图片已删除！", Toast.LENGTH_LONG)
											.show();
									setResult(Activity.RESULT_OK, intent);
									ImageShowFlipperActivity.this.finish();
								}

								// Sets the result without finishing, so leaving later by back
								// still returns every path removed so far.
								if (size > 0) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("paths",
										(ArrayList<String>) mRemovePaths);
								intent.putExtras(bundle);
								Toast.makeText(ImageShowFlipperActivity.this,
										"图片已删除！", Toast.LENGTH_LONG).show();
								setResult(Activity.RESULT_OK, intent);
								}

							} else {
								Toast.makeText(ImageShowFlipperActivity.this,
										"删除图片失败！", Toast.LENGTH_LONG).show();
								arg0.dismiss();
							}
							// Runs after each confirmed delete attempt, whether it succeeded or
							// not.
							Utils.senUpdateUi2() ;

						}
					});

			dialog.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();

						}
					});
			dialog.create().show();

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
		if (mPhotoLoader != null) {
			mPhotoLoader.clear();
		}

	}

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 10 * 1024 * 1024;

	WeakReference<Bitmap> mWeakBitmap;
	SoftReference<Bitmap> mBitmap;

	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		Options options = new Options();
		options.inPreferredConfig = Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = true;
		File tempFile = new File(pUrl);
		if (tempFile.length() > 350 * 1024) {
			options.inSampleSize = 6;
		}
		options.inJustDecodeBounds = false;

		FileInputStream istream = null;

		try {
			istream = new FileInputStream(new File(pUrl));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bitmap;
		// The finally block closes the stream whether decoding returns or throws, including
		// OutOfMemoryError.
		try {
			bitmap = BitmapFactory.decodeStream(istream, null, options);
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Rounds the initial estimate up to a power of two when it is 8 or less, otherwise up to a
	 * multiple of 8. For example, 3 becomes 4, 5 becomes 8, and 10 becomes 16.
	 */
	public int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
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
	 * Reads outWidth and outHeight, so options must already hold the image bounds. lowerBound is
	 * the smallest scale that keeps the pixel count within maxNumOfPixels; upperBound is the
	 * largest scale that keeps the shorter side at least minSideLength; -1 turns either limit off.
	 * For example, 4000x3000 with 1,000,000 pixels gives ceil(sqrt(12)) = 4, and a side of 500
	 * gives min(8, 6) = 6. The result is 6, which computeSampleSize rounds to 8.
	 */
	private int computeInitialSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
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
