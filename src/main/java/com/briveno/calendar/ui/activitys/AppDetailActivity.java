/*
 * Shows the details of one app passed in by the launching intent: name, version, size, provider,
 * short description, icon, and a Gallery that cycles through three screenshots. Tapping the
 * download address logs an analytics event keyed by the app id and opens the install URL with an
 * ACTION_VIEW intent. AQuery loads all images asynchronously into a cache folder set up at the
 * start of onCreate. The activity registers with the skin singleton so onRefreshSkin can recolour
 * the title bar.
 */
package com.briveno.calendar.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.App;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AppDetailActivity extends BaseActivity implements
		PhotoLoader.IDownloadBitmap, SimpleSkinInterface {

	public static String EXTRA_DETAIL_APP = "detail_app";

	private TextView mAppNameTV;

	private TextView mAppVertionTV;

	private TextView mAppSizeTV;

	private TextView mAppAuthor;

	private TextView mAppSynopsisTV;

	private TextView mDownloadUrlTV;

	private ImageView mAppIconIV;

	private Gallery mSnapshot;

	private View mBack;

	public final int MSG_ADA_INFO = 1008;

	/**
	 * Created on the first showDialog call and reused after that.
	 */
	private ProgressDialog mNetwork = null;

	int appId;

	/**
	 * Empty means there is no link, and the click listener then opens nothing.
	 */
	private String soft_down_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail);

		// The AQuery cache folder must be set before any image request below, so icon and
		// screenshots are cached under "myapp" on external storage.
		File extStore = Environment.getExternalStorageDirectory();
		String path = "myapp";
		File myAppDir = new File(extStore, path);
		AQUtility.setCacheDir(myAppDir);

		mAppNameTV = (TextView) this.findViewById(R.id.id_detail_name);
		mAppVertionTV = (TextView) this.findViewById(R.id.id_detail_version);
		mAppSizeTV = (TextView) this.findViewById(R.id.id_detail_size);
		mAppAuthor = (TextView) this.findViewById(R.id.id_detail_author);
		mAppSynopsisTV = (TextView) this
				.findViewById(R.id.id_detail_synopsis_tv);
		mDownloadUrlTV = (TextView) this
				.findViewById(R.id.id_detail_download_url);
		mAppIconIV = (ImageView) this.findViewById(R.id.id_detail_icon);
		mSnapshot = (Gallery) this.findViewById(R.id.id_detail_snapshot_context);
		// Requires the intent to carry a serializable App under "my_app", which is the key
		// AppListActivity's item click uses.
		App app = (App) getIntent().getExtras().getSerializable("my_app");

		// Kept in a field because the click listener sends it as the analytics event id.
		appId = app.getSoftid();

		AQuery vA = new AQuery(this);
		mAppNameTV.setText(app.getSoftname());
		mAppVertionTV.setText("版本：" + app.getVersion());
		mAppSizeTV.setText("大小：" + app.getFilesize());
		mAppAuthor.setText("开发者：" + app.getProvider_name());
		mAppSynopsisTV.setText(app.getmSoftshortdesc());
		// AQuery fetches the icon URL in the background and sets it on the ImageView when it
		// arrives.
		vA.id(mAppIconIV).image(app.getSofticon());

		soft_down_url = app.getInstallfile();
		Log.i("test", "下载地址：" + soft_down_url);

		// Always three entries, one per screenshot URL, so ImageAdapter can wrap positions with
		// modulo.
		String[] mGallery = { app.getmScreenshot1(), app.getmScreenshot2(),
				app.getmScreenshot3() };

		ImageAdapter appAdapter = new ImageAdapter(this, mGallery);
		mSnapshot.setAdapter(appAdapter);
		mDownloadUrlTV.setOnClickListener(listener);

		mBack = findViewById(R.id.go_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDetailActivity.this.finish();
			}
		});
		Utils.addActivity(this);

		SimpleSkin.getInstance().addListenerEx("wordcup", this);
	}

	/**
	 * Returns null and downloads nothing; this screen loads its images through AQuery instead.
	 */
	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		return null;
	}

	/**
	 * Feeds the screenshot Gallery, turning any position into one of the given image URLs.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private String[] myImage;
		AQuery vA;

		public ImageAdapter(Context c, String[] gImge) {
			mContext = c;
			myImage = gImge;
			vA = new AQuery(c);
		}

		// 返回最大值，配合取模实现无限左右滑动
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 用ImageView实现图片内容的转换
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call and convertView is not reused.
			ImageView i = new ImageView(mContext);
			// With the three-entry array from onCreate, position 7 gives 7 % 3 = 1, the second
			// screenshot.
			vA.id(i).image(myImage[position % myImage.length]);

			// 设置图片拉伸填满ImageView
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// 设置ImageView的宽和高
			i.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT));
			return i;
		}
	}

	/**
	 * Attached to the download-address text in onCreate.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!soft_down_url.equals("")) {
				// The id becomes a string event id, so app 42 is reported as "42".
				MobclickAgent.onEvent(AppDetailActivity.this, appId + "");
				Uri uri = Uri.parse(soft_down_url);
				Intent vIt = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(vIt);
			}
		}
	};

	/**
	 * Builds the spinner dialog once and shows it only when it is not already visible.
	 */
	private void showDialog() {
		if (mNetwork == null) {
			mNetwork = new ProgressDialog(this);
			mNetwork.setTitle("提示");
			mNetwork.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mNetwork.setIndeterminate(false);
			mNetwork.setCancelable(true);
			mNetwork.setMessage("数据加载中，请稍后...");
		}
		// Showing a dialog for a finishing activity is skipped because its window is being torn
		// down.
		if (!mNetwork.isShowing() && !isFinishing()) {
			mNetwork.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	private void closeDialog() {
		if (mNetwork != null && mNetwork.isShowing()) {
			mNetwork.dismiss();
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Only the top_app view is recoloured, using the skin node's topColor.
		findViewById(R.id.top_app).setBackgroundColor(pNode.topColor);
	}
}
