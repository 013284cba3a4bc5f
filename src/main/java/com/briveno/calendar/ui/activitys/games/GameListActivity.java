/*
 * Fetches the game list from the server and shows it in a ListView with icon, type badge, name and
 * shortened description. The ApiHelper post sends a GetGameInfo request, and mHandler receives the
 * reply: on message 10000 with a ResCode whose resultcode is 0, it replaces mGameInfoList and
 * refreshes the adapter. Row icons go through PhotoLoader, which calls back download() to fetch
 * each image and cache it on disk under the URL's MD5. A type 0 game opens GameInfoActivity with
 * the game as an extra; any other type opens its URL with ACTION_VIEW. The loader pauses during
 * flings and in onPause, and resumes otherwise. Without a network the activity shows a toast and
 * finishes before any setup.
 */
package com.briveno.calendar.ui.activitys.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.Utils;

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

public class GameListActivity extends BaseActivity implements PhotoLoader.IDownloadBitmap, AbsListView.OnScrollListener, SimpleSkinInterface {
	private RelativeLayout mTopLayout;
	private PhotoLoader mLoader;
	private ListView mGameList;
	private List<ResponseString.ResGameInfo> mGameInfoList;
	private TextView mTitle;
	private Button mBack;
	private MyAdapter mAdapter;
	private LayoutInflater mInflater;
	private File mCacheDir;
	public GameListActivity() {
		// Starts empty so getCount returns 0 until the server reply arrives.
		mGameInfoList = new ArrayList<ResponseString.ResGameInfo>(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!CommUtil.isNetworkStateConnected(this)) {
			Toast.makeText(this, "未发现可用网络！", Toast.LENGTH_LONG).show();
			// When finish is called from onCreate, the framework goes on to onDestroy without
			// onResume, which is why onDestroy checks mLoader for null.
			finish();
		} else {
			setContentView(R.layout.game_list);
			mInflater = LayoutInflater.from(this);
			initView();
			setDateAndListener();
			SimpleSkin.getInstance().addListenerEx("GameListActivity", this);
			Utils.activitys.add(this);
			// The cache directory is set up before PhotoLoader is created, since download() builds
			// every file path from mCacheDir.
			mCacheDir = new File(CommUtil.getStoragePath(this) + "/briveno_calendar/cache");
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
			mLoader = new PhotoLoader(this, this, R.drawable.lipin_default_icon, false);
			// The waiting dialog opened here is closed by both the 10000 and 10001 branches of
			// mHandler.
			new ApiHelper(mHandler).post(new RequestString.ReqPackage[] { new RequestString.GetGameInfo() });
			openSimpleWaitingDialog();
		}
	}

	private void initView() {
		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mGameList = (ListView) __findViewById(R.id.games_list);
		mTitle = (TextView) __findViewById(R.id.text_top);
		mBack = (Button) this.__findViewById(R.id.go_back);
	}

	private void setDateAndListener() {
		mTitle.setText("免下载游戏");
		mAdapter = new MyAdapter();
		mGameList.setAdapter(mAdapter);
		mGameList.setOnItemClickListener(mListener);
		mGameList.setOnScrollListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameListActivity.this.finish();
			}
		});

	}

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if (msg.obj != null) {
					List<ResponseString.ResGameInfo> batchReserveList;
					// The reply is expected as a List whose element 0 is a ResCode; only
					// resultcode 0 with a List pkg replaces mGameInfoList (the reference is
					// swapped), and any other reply keeps the current list while still closing the
					// dialog.
					if (msg.obj instanceof List) {
						List<Object> vList = (List<Object>) msg.obj;
						ResponseString.ResCode vCode = (ResponseString.ResCode) vList.get(0);
						if (vCode.resultcode == 0) {
							if (vCode.pkg != null && vCode.pkg instanceof List<?>) {
								batchReserveList = (List<ResponseString.ResGameInfo>) vCode.pkg;
								mGameInfoList = batchReserveList;
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				closeSimpleWaitingDialog();
				break;
			case 10001:
				closeSimpleWaitingDialog();
				break;
			default:
				break;
			}
		}
	};

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGameInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGameInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Inflates a row only when no recycled view is given, and caches its child views in
			// the tag so reused rows skip findViewById.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_list_item, null);
				vHolder.mIcon = (ImageView) convertView.findViewById(R.id.game_icon);
				vHolder.mType = (ImageView) convertView.findViewById(R.id.game_icon_type);
				vHolder.mName = (TextView) convertView.findViewById(R.id.game_name);
				vHolder.mDesc = (TextView) convertView.findViewById(R.id.game_desc);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Type 0 gets the HTML5 badge and any other value the download badge, matching the
			// split in mListener.
			if (mGameInfoList.get(pos).type == 0) {
				vHolder.mType.setImageResource(R.drawable.html5_game);
			} else {
				vHolder.mType.setImageResource(R.drawable.downlonad_game);
			}
			// Called on every bind, including reused rows, so the loader is always asked for the
			// icon of the current position.
			mLoader.loadPhoto(vHolder.mIcon, mGameInfoList.get(pos).pic);
			vHolder.mName.setText(mGameInfoList.get(pos).name);
			String desc = mGameInfoList.get(pos).description;
			// Descriptions longer than 50 characters are cut: a 60-character text shows its first
			// 50 characters plus "...", 53 in all; 50 or fewer are shown whole.
			vHolder.mDesc.setText(desc.length() > 50 ? desc.subSequence(0, 50) + "..." : desc);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView mType;
		ImageView mIcon;
		TextView mName;
		TextView mDesc;
	}

	AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent vIntent = new Intent();
			ResponseString.ResGameInfo vGameInfo = mGameInfoList.get(position);
			// Type 0 games play inside the app through GameInfoActivity; other types hand the URL
			// to whatever the system resolves for ACTION_VIEW.
			if (vGameInfo.type == 0) {
				Bundle vB = new Bundle();
				vB.putSerializable("game", vGameInfo);
				vIntent.putExtras(vB);
				vIntent.setClass(GameListActivity.this, GameInfoActivity.class);
			} else {
				Uri uri = Uri.parse(vGameInfo.url);  
				vIntent = new Intent(Intent.ACTION_VIEW,uri);  
			}
			GameListActivity.this.startActivity(vIntent);
		}
	};

	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {

		// Cached under the URL's MD5; the ".done" suffix marks a finished download
		String vpath = mCacheDir.getPath() + "/" + MD5.builder(pUrl);
		File vFile = new File(vpath + ".done");
		// On a cache hit the network is skipped and the cached file is decoded directly.
		if (!vFile.exists()) {
			HttpGet vGet = new HttpGet(pUrl);
			HttpClient vClient = new DefaultHttpClient();
			InputStream vIns = null;
			FileOutputStream vFos = null;
			try {
				HttpResponse vResponse = vClient.execute(vGet);
				if (vResponse.getStatusLine().getStatusCode() == 200) {
					vIns = vResponse.getEntity().getContent();
					// Data is written first to the path without ".done" in 2048-byte chunks; only
					// a non-200 status skips writing, leaving no file.
					vFos = new FileOutputStream(vpath);
					byte buf[] = new byte[2048];
					do {
						int vCount = vIns.read(buf);
						if (-1 == vCount)
							break;
						vFos.write(buf, 0, vCount);
					} while (true);
					vFos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The stream is closed before the partial file is deleted; the finally block
				// closes it again, which FileOutputStream ignores once closed.
				if (vFos != null) {
					try {
						vFos.close();
					} catch (IOException ignored) {
					}
				}
				File vF = new File(vpath);
				if (vF.exists()) {
					vF.delete();
				}
			} finally {
				if (vFos != null) {
					try {
						vFos.close();
					} catch (IOException ignored) {
					}
				}
				if (vIns != null) {
					try {
						vIns.close();
					} catch (IOException ignored) {
					}
				}
				// A new client is made for each download, and its connection manager is shut down
				// here whether or not the request succeeded.
				vClient.getConnectionManager().shutdown();
			}
		}
		// The temporary file only survives a completed write, since the catch block deletes it, so
		// renaming it to ".done" marks a finished image.
		File vFs = new File(vpath);
		if (vFs.exists()) {
			vFs.renameTo(vFile);
		}
		// If nothing was downloaded, the ".done" file does not exist and BitmapFactory.decodeFile
		// returns null.
		return BitmapFactory.decodeFile(vFile.getPath());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Flinging pauses image loading; idle or touch scrolling resumes it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mLoader.pause();
		} else {
			mLoader.resume();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the loader only works while the list is in the foreground.
		mLoader.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLoader.pause();
	}

	@Override
	protected void onDestroy() {
		Utils.activitys.remove(this);
		super.onDestroy();
		// mLoader is null when onCreate finished early for lack of network.
		if (mLoader != null) {
			mLoader.clear();
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Applies the skin's top colour to the title bar.
		mTopLayout.setBackgroundColor(pNode.topColor);

	}
}
