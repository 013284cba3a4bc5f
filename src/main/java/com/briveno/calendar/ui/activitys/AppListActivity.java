/*
 * Shows a paged list of recommended apps fetched from the server, twelve per page, with a "更多"
 * footer that asks for the next page. getNetAppList posts a request through ApiHelper, which
 * reports back to mHandler with either the refresh message or the not-network message. The handler
 * turns each returned entry into an App, appends it to the adapter, and rewrites a cache text file
 * listing every app received so far. The page counter is shared between the footer click, which
 * raises it, and the failure branch, which lowers it again. Tapping a row opens AppDetailActivity
 * with that App, and each row's button opens the app's install URL.
 */
package com.briveno.calendar.ui.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.App;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.ui.util.ToolsUtls;
import com.briveno.calendar.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppListActivity extends BaseActivity implements
		SimpleSkinInterface {

	private ListView mAppListView;

	private LayoutInflater mInflater;

	private View mBack;

	private ProgressDialog mNetwork = null;

	private AppAdapter myAdapter;

	/**
	 * The rows are read from AppAdapter's own list; this outer list is not filled.
	 */
	private List<App> mApps = new ArrayList<App>();

	public final int MSG_NOT_NETWORK = 5140;

	public final int MSG_REFRESH_RECOMMEND_LIST_DATA = 5141;

	/**
	 * Collects lines from every page loaded so far, so each save writes the whole history and not
	 * only the latest page.
	 */
	private StringBuffer saveString = new StringBuffer();

	/**
	 * Created on the main thread with the activity, so its messages run there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_RECOMMEND_LIST_DATA:
				closeDialog();
				if (msg.obj != null && msg.obj instanceof List) {
					// Expects obj to be a list whose first element is a ResCode; when resultcode
					// is 0, its pkg holds the app entries.
					ResponseString.ResCode vCode = (ResponseString.ResCode) ((List<?>) msg.obj).get(0);
					if (vCode.resultcode == 0) {
						List<ResponseString.ResGetAppList> vResult = (List<ResponseString.ResGetAppList>) vCode.pkg;
						if (vResult != null && vResult.size() > 0) {
							List<App> vApps = new ArrayList<App>(vResult.size());
							StringBuffer stringBuffer = new StringBuffer();
							for (int i = 0; i < vResult.size(); i++) {
								ResponseString.ResGetAppList vRGAL = vResult.get(i);
								App vApp = new App();
								vApp.setSoftid(vRGAL.softid);
								vApp.setSoftname(vRGAL.softname);
								vApp.setSofticon(vRGAL.softicon);
								vApp.setPrice(vRGAL.price);
								vApp.setmSoftshortdesc(vRGAL.softshortdesc);
								vApp.setmScreenshot1(vRGAL.screenshot1);
								vApp.setmScreenshot2(vRGAL.screenshot2);
								vApp.setmScreenshot3(vRGAL.screenshot3);
								vApp.setVersion(vRGAL.version);
								vApp.setProvider_name(vRGAL.provider_name);
								vApp.setFilesize(vRGAL.filesize);
								vApp.setPackagename(vRGAL.packagename);
								vApp.setInstallfile(vRGAL.installfile);
								vApp.setVersioncode(vRGAL.versioncode);
								vApps.add(vApp);
								// One line per app, "softid,softname,0" plus CRLF, e.g.
								// "42,Calc,0\r\n".
								stringBuffer.append(vRGAL.softid +","+ vRGAL.softname+","+"0" +"\r\n");
							}
							// add appends instead of replacing, so each new page is added under
							// the rows already shown.
							myAdapter.add(vApps);
							myAdapter.notifyDataSetChanged();
							saveString.append(stringBuffer);
							// The whole accumulated text is written each time, replacing the
							// previous file contents.
							saveDownDtata(saveString.toString());
						}
					}
				}
				break;

			case MSG_NOT_NETWORK:
				closeDialog();
				// The failed page was not loaded, so the next "更多" tap asks for it again.
				if (page > 1) {
					// The check keeps page at 1 or above when the first load fails.
					page--;
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);

		File extStore = Environment.getExternalStorageDirectory();
		String path = "myapp";
		File myAppDir = new File(extStore, path);
		// Set before any AQuery image load so row icons are cached under "myapp".
		AQUtility.setCacheDir(myAppDir);

		mInflater = LayoutInflater.from(this);
		mAppListView = (ListView) this.findViewById(R.id.app_list_list_view);
		myAdapter = new AppAdapter();
		TextView footerView = new TextView(this);
		footerView.setText("更多");
		// The height of 80 is in pixels, as TextView.setHeight takes it.
		footerView.setHeight(80);
		footerView.setGravity(Gravity.CENTER);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Raised before the request so the request asks for the next page; a failed load
				// rolls it back in the handler.
				page++;
				getNetAppList();
			}
		});
		// Added before setAdapter because older Android releases reject footers added after an
		// adapter is set.
		mAppListView.addFooterView(footerView);
		mAppListView.setAdapter(myAdapter);

		// The first load asks for page 1, the field's starting value.
		getNetAppList();

		mBack = findViewById(R.id.go_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppListActivity.this.finish();
			}
		});
		mAppListView.requestFocus();
		mAppListView.setOnItemClickListener(myItemChick);
		Utils.addActivity(this);

		// Assigned before registering with the skin, because onRefreshSkin colours this view.
		mTitleLayout = findViewById(R.id.app_title_layout);

		SimpleSkin.getInstance().addListenerEx("wordcup", this);

		findViewById(R.id.go_gamm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private View mTitleLayout;

	int page = 1;

	private String url_recommend = "";

	private String url_push = "";

	private int mode_detail = 1;

	private int mode_cp = 3;

	private int mode_full = 4;

	private int mode_recommend = 5;

	private int mode_push = 6;

	/**
	 * 获取网络应用列表数据
	 *
	 */
	private void getNetAppList() {
		// The request carries the device SDK level, a page size of 12 and the current page number.
		RequestString.GetAppList vGetList = new RequestString.GetAppList();
		vGetList.sdkver = Build.VERSION.SDK_INT;
		vGetList.pagesize = 12;
		vGetList.page = page;
		// The two message codes tell ApiHelper which what-value to send mHandler on success and on
		// failure.
		new ApiHelper(mHandler, MSG_REFRESH_RECOMMEND_LIST_DATA,
				MSG_NOT_NETWORK).newPost(vGetList);
		// The dialog is closed by the handler when the refresh or not-network message arrives.
		showDialog();
	}

	/**
	 * Same lazy dialog as in AppDetailActivity: built once, shown only if hidden and the activity
	 * is not finishing.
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
		if (!mNetwork.isShowing() && !isFinishing()) {
			mNetwork.show();
		}
	}

	private void closeDialog() {
		if (mNetwork != null && mNetwork.isShowing()) {
			mNetwork.dismiss();
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTitleLayout.setBackgroundColor(pNode.topColor);
	}

	/**
	 * Writes the text to "精品推荐.txt" in the cache path, overwriting earlier contents because
	 * FileWriter opens without append; any error is only printed.
	 */
	private void saveDownDtata(String text) {
		try {
			File writename = new File(ToolsUtls.getCachePath() + "/精品推荐"
					+ ".txt");
			// If the file already exists this returns false and nothing changes; the writer below
			// still opens it.
			writename.createNewFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(writename));
			try {
				out.write(text);
				out.flush();
			} finally {
				out.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private AdapterView.OnItemClickListener myItemChick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				view.requestFocus();
				// Without a network connection only a toast is shown and no detail screen opens.
				if (!Utils.isNetworkStateConnected(AppListActivity.this)) {
					Toast.makeText(AppListActivity.this, "无网络连接",
							Toast.LENGTH_SHORT).show();
					return;
				} else {

					Intent vIntent = new Intent(AppListActivity.this,
							AppDetailActivity.class);
					Bundle vB = new Bundle();
					// The list has no header views, so the click position indexes the adapter's
					// list directly.
					App app = (App) myAdapter.getItem(position);
					vB.putSerializable("my_app", app);
					vIntent.putExtras(vB);
					startActivity(vIntent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Holds every loaded app in arrival order and binds each one to a recycled row.
	 */
	private class AppAdapter extends BaseAdapter {

		private List<App> mApps;

		private AppAdapter() {
			mApps = new ArrayList<App>();
		}

		public void add(List<App> pApps) {
			mApps.addAll(pApps);
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// A row is inflated only when there is none to recycle; its child views are cached in
			// a ViewHolder set as the row's tag.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.app_list_item, null);
				vHolder.appIcon = (ImageView) convertView
						.findViewById(R.id.app_list_icon);
				vHolder.appName = (TextView) convertView
						.findViewById(R.id.app_list_name);
				vHolder.appSize = (TextView) convertView
						.findViewById(R.id.app_list_size_value);
				vHolder.appCom = (TextView) convertView
						.findViewById(R.id.app_list_company_name);
				vHolder.appDown = (Button) convertView
						.findViewById(R.id.id_down_btn);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// Texts and icon are set on every bind, so a recycled row never shows the previous
			// app's data.
			AQuery vA = new AQuery(AppListActivity.this);
			vA.id(vHolder.appIcon).image(mApps.get(position).getSofticon());
			vA.id(vHolder.appName).text(mApps.get(position).getSoftname());
			vA.id(vHolder.appSize).text(mApps.get(position).getFilesize());
			vA.id(vHolder.appCom).text(
					"作者：" + mApps.get(position).getProvider_name());
			// A new listener is set on each bind, and it captures the final position, so the
			// button always acts on the app now shown in the row.
			vHolder.appDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					App app = (App) mApps.get(position);
					String down_url = app.getInstallfile();
					MobclickAgent.onEvent(AppListActivity.this, app.getSoftid()
							+ "");
					// The analytics event is sent before this check, so taps on apps without a URL
					// are still counted.
					if (down_url == null || down_url.length() == 0) {
						return;
					}
					Uri uri = Uri.parse(down_url);
					Intent vIt = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(vIt);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView appIcon;
		TextView appName;
		TextView appSize;
		TextView appCom;
		Button appDown;
	}

	private static boolean isOpens = true;

	/**
	 * Runs isOpen on a new thread so the blocking HTTP call stays off the main thread.
	 */
	public void requstOpenState() {
		new Thread() {
			@Override
			public void run() {
				// The result goes into a static flag, shared by all instances of the activity.
				isOpens = isOpen();
			}
		}.start();
	}

	private String url_isOpen = "";

	/**
	 * 请求 url_isOpen 获取开关状态
	 *
	 * @return 服务器返回500时为false，其余情况（包括请求异常）为true
	 */
	public boolean isOpen() {
		// 发送请求并等待响应
		HttpClient client = new DefaultHttpClient();
		// The GET runs synchronously on the calling thread and waits for the server's reply.
		HttpGet get = new HttpGet(url_isOpen);
		try {
			HttpResponse response = client.execute(get);
			// 状态码为500时视为关闭
			if (response.getStatusLine().getStatusCode() == 500) {
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on any status other than 500 and after either caught exception.
		return true;
	}

}
