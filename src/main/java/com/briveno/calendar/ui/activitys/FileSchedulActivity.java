/*
 * Shows a grid of media items (images, audio and video) passed in through the intent, and lets the
 * user open, play, delete or share them. The list in mMedios is the single source for the adapter;
 * every change to it is followed by a message 0 to mHandler, which refreshes the grid. Tapping an
 * image opens a full-screen viewer for all image items; paths that come back from that viewer are
 * dropped from the list in onActivityResult. A share mode, switched by a button, turns image taps
 * into selecting one picture for the share panel. Thumbnails come from a PhotoLoader that calls
 * back into download() and is paused while the grid flings.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.PhotoLoader;
import com.briveno.calendar.business.FileUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.MediaInfo;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.BitmapUtils;
import com.briveno.calendar.util.MediaUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileSchedulActivity extends BaseActivity implements
		PhotoLoader.IDownloadBitmap, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, SimpleSkinInterface {
	/**
	 * Request code for the image viewer; onActivityResult only prunes the list when this code
	 * comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE = 100010;
	private GridView mFileList;
	private List<MediaInfo> mMedios;
	private Calendar mCalendar;
	private RelativeLayout mShareLayout;
	private ImageView mShareImage;
	/**
	 * When true, a tap on an image selects it for sharing instead of opening the viewer; toggled
	 * by the new_ok_finish button.
	 */
	private boolean isShare = false;
	/**
	 * Path of the image picked in share mode; the empty string means nothing is picked yet, and
	 * the share button then only shows a toast.
	 */
	private String mImageUrl = "";
	private Button mSharesBtn, mDeleBtn;
	private ImageView mBack;
	private RelativeLayout mTopRel;
	private TextView mTitle;
	private LinearLayout mShareDeleLayout;
	private Button mShareBtn, mShareBtnFinish;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The social controller is keyed by this class name and has its SSO handler set here,
		// because onActivityResult later reads that handler back from the same config.
		controller = UMServiceFactory.getUMSocialService(
				FileSchedulActivity.class.getName(), RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		// Takes the class of the top activity in the current task and creates a fresh instance of
		// it by reflection; any of the three failures is only printed, leaving mActivity null.
		am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
		ComponentName name = taskInfo.topActivity;
		try {
			mActivity = (Activity) Class.forName(name.getClassName())
					.newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Enables the share platforms, removes email and SMS, and fixes the order in which the
		// share panel lists them.
		SocializeConfig config = controller.getConfig();
		config.supportWXCirclePlatform(this, "YOUR_WX_APP_ID",
				"http://www.app.example/m/");
		config.supportWXPlatform(FileSchedulActivity.this,
				"YOUR_WX_APP_ID", "http://www.app.example/m/");
		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		config.removePlatform(SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
		config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		// The layout must be set before initView, which looks up views from it.
		setContentView(R.layout.calender_file_schedu);
		mInflater = LayoutInflater.from(this);
		initView();
		// mMedios has to be filled before the adapter is attached, since getCount reads its size.
		initData();
		SimpleSkin.getInstance().addListenerEx("fileschedul", this);
		// Passing this as the downloader makes the loader call download() below to decode each
		// thumbnail.
		mPhotoLoader = new PhotoLoader(this, this, R.drawable.default_icon, true);
		mAdapter = new FileListAdapter();
		mFileList.setAdapter(mAdapter);
		mFileList.setOnItemClickListener(this);
		setData();
		Utils.addActivity(this);
		// Each cell is a third of the screen width minus a resource margin, so for a 1080 px wide
		// screen it is 360 px minus that value; getView applies it to both width and height.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		photoWidth = screenWidth / 3
				- getResources().getInteger(R.integer.medio_photo_width);

	};

	Activity mActivity;

	private int screenWidth = 0;
	private int photoWidth = 0;

	private LayoutInflater mInflater;
	private FileListAdapter mAdapter;
	private PhotoLoader mPhotoLoader;
	UMSocialService controller;
	ActivityManager am;

	private void initData() {
		mMedios = (List<MediaInfo>) getIntent().getExtras().getSerializable(
				"media");
	}

	private void setData() {
		mTitle.setText("媒体文件");
	}

	/**
	 * Offers two actions for one image path: index 0 asks for confirmation and deletes, index 1
	 * shares the picture.
	 */
	public void showDialog2(final String path) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("请选择操作");
		String[] orgt = new String[] { "删除", "分享" };
		dialogBuilder.setItems(orgt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FileSchedulActivity.this);
					builder.setTitle("提示");
					builder.setMessage("确定删除该图片？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// remove the entry whose path matches
									for (int i = 0; i < mMedios.size(); i++) {
										if (path != null && path.equals(mMedios.get(i).mPath)) {
											mMedios.remove(i);
											break;
										}
									}
									// The media-store deletion runs even when no list entry
									// matched the path; only the first matching entry is removed
									// from the list.
									MediaUtil.deleteImage(
											FileSchedulActivity.this, path);
									mHandler.sendEmptyMessage(0);
									Utils.senUpdateUi2();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// The picture is loaded at a reduced size and combined with the share
					// background drawable before it is handed to the share panel.
					Bitmap bitmap = BitmapUtils.getBitmapAutoResize(path);
					bitmap = Utils.takeTwoPic(FileSchedulActivity.this,
							R.drawable.image_share_bg, bitmap);
					controller.setShareImage(new UMImage(
							FileSchedulActivity.this, bitmap));
					controller.openShare(FileSchedulActivity.this, false);
				}
			}

		});
		dialogBuilder.create().show();
	}

	/**
	 * Offers play (index 0) or delete (index 1) for an audio or video item; agenda and flag are
	 * not read here.
	 */
	public void showDialog(int type, final String path, MediaInfo agenda,
			int flag, final int position) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("请选择操作");
		String[] orgt = new String[] { "播放", "删除" };
		dialogBuilder.setItems(orgt, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Type 3 is opened as video/mp4 and any other type as audio/MP3; with no app
					// able to handle it, only a toast is shown.
					if (type == 3) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						File file = new File(path);
						Uri uri = Uri.fromFile(file);
						intent.setDataAndType(uri, "video/mp4");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(FileSchedulActivity.this, "未找到播放设备",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						File file = new File(path);
						Uri uri = Uri.fromFile(file);
						intent.setDataAndType(uri, "audio/MP3");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(FileSchedulActivity.this, "未找到播放设备",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// The media-store entry is removed first and then the file itself.
					if (type == 3) {
						MediaUtil.deleteVideo(FileSchedulActivity.this, path);
					} else {
						MediaUtil.deleteAudio(FileSchedulActivity.this, path);
					}
					Boolean isRet = FileUtil.deleteFile(path);
					// The list entry at position is removed only if the file deletion reported
					// success, while the other UI update call runs in both cases.
					if (isRet) {
						mMedios.remove(position);
						mHandler.sendEmptyMessage(0);
					}
					Utils.senUpdateUi2();
				}
			}
		});
		dialogBuilder.create().show();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.text_top);
		mFileList = (GridView) findViewById(R.id.file_list_grid);
		mFileList.setOnScrollListener(this);
		mShareLayout = (RelativeLayout) findViewById(R.id.share_show);
		mShareImage = (ImageView) findViewById(R.id.share_image_show);
		mShareBtnFinish = (Button) findViewById(R.id.share_btn);
		mShareBtnFinish.setOnClickListener(myCkick);
		mShareBtn = (Button) findViewById(R.id.new_ok_finish);
		mShareBtn.setOnClickListener(myCkick);
		mShareDeleLayout = (LinearLayout) __findViewById(R.id.share_dele);
		mDeleBtn = (Button) __findViewById(R.id.dele_btn);
		mSharesBtn = (Button) __findViewById(R.id.shar_btn);
		mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mBack = (ImageView) __findViewById(R.id.go_back);
		mBack.setOnClickListener(myCkick);
	}

	/**
	 * The adapter and click code compare mType with the raw values 1, 2 and 3, which match these
	 * constants.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_VIDEO = 3;

	/**
	 * Called by PhotoLoader for image and video items, because getView never loads audio items.
	 */
	@Override
	public Bitmap download(String paths) throws OutOfMemoryError {
		// A path ending in .jpeg, png or jpg is decoded at 75 by 55 dp; any other path is treated
		// as a video and gets its thumbnail instead.
		if (paths.endsWith(".jpeg") || paths.endsWith("png")
				|| paths.endsWith("jpg")) {
			return Utils.getBitmapFrom(paths,
					Utils.dip2px(getApplicationContext(), 75),
					Utils.dip2px(getApplicationContext(), 55));
		} else {
			return Utils.getVideoThumbnail(getContentResolver(), paths);
		}
	}

	private List<String> paths;

	private int mFlag;

	/**
	 * Handles both the viewer result and the share-platform login callbacks, so the SSO forwarding
	 * below runs whatever the request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK)) {
			if (paths != null) {
				paths.clear();
			}
			// The viewer returns the paths to drop; each media entry whose path equals any of them
			// is removed, e.g. returned [b] and list [a, b, c] leaves [a, c].
			paths = (List<String>) data.getExtras().getSerializable("paths");
			if (paths != null && paths.size() > 0) {
				if (mMedios.size() > 0) {
					for (int i = 0; i < mMedios.size(); i++) {
						for (int j = 0; j < paths.size(); j++) {
							if (mMedios.get(i).mPath.equals(paths.get(j))) {
								mMedios.remove(i);
								// recheck the element that moved into index i
								i--;
								break;
							}
						}
					}
					mHandler.sendEmptyMessage(0);
				}
			}
		}
		// The Sina handler is called only for its fixed request code, while getSsoHandler covers
		// whatever other platform handler owns the request code.
		UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
		if (null != ssoHandler && requestCode == 64132) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		UMSsoHandler ssoHandler2 = controller.getConfig().getSsoHandler(
				requestCode);
		if (null != ssoHandler2) {
			ssoHandler2.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * A first press of Back reports RESULT_OK with an empty intent to the caller and finishes;
	 * every other key event goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Serves mMedios to the grid; position is used directly as the item id.
	 */
	private class FileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMedios.size();
		}

		@Override
		public Object getItem(int position) {
			return mMedios.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mdeio_file_list, null);

				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.medio_file_item_img);
				holder.mIcon = (ImageView) convertView.findViewById(R.id.list_vedio_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell size is set on every bind, so it relies on photoWidth being computed before
			// the grid first lays out.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.mImageView.getLayoutParams();
			p.width = photoWidth;
			p.height = photoWidth;
			holder.mImageView.setLayoutParams(p);
			// A recycled cell may still hold the previous item's image or audio background, so
			// both are cleared first.
			holder.mImageView.setBackgroundResource(0);
			holder.mImageView.setImageResource(0);
			if (mMedios == null)
				return convertView;
			final MediaInfo agenda = mMedios.get(position);
			// Images and videos load a thumbnail, and videos also show the overlay icon; audio
			// gets a fixed background drawable and no load.
			if (agenda.mType == 1) {
				holder.mIcon.setVisibility(View.GONE);
				mPhotoLoader.loadPhoto(holder.mImageView, agenda.mPath);
			}
			if (agenda.mType == 3) {
				holder.mIcon.setVisibility(View.VISIBLE);
				mPhotoLoader.loadPhoto(holder.mImageView, agenda.mPath);
			}
			if (agenda.mType == 2){
				holder.mIcon.setVisibility(View.GONE);
				holder.mImageView.setBackgroundResource(R.drawable.medio_audio_defalut);
			}
			return convertView;
		}
	}

	/**
	 * Caches the two views of a grid cell in the cell's tag so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		ImageView mImageView;
		ImageView mIcon;
	}

	/**
	 * Loading stops while the grid is flinging and resumes in any other scroll state, saving
	 * decode work for cells that pass by quickly.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mPhotoLoader.pause();
		} else {
			mPhotoLoader.resume();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mPhotoLoader.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPhotoLoader.pause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With an empty list a tap closes the screen.
		if (mMedios != null && mMedios.size() > 0) {
			final MediaInfo info = mMedios.get(position);
			if (info.mType == 1) {
				if (isShare) {
					mImageUrl = info.mPath;
					Utils.setImageViewListeners(mImageUrl, this, mShareImage);
				} else {
					// Builds the viewer's list from image items only, and index is the tapped
					// item's place among them; e.g. types [3, 1, 2, 1] with position 3 give two
					// paths and index 1.
					paths = new ArrayList<String>();
					int index = 0;
					for (int i = 0; i < mMedios.size(); i++) {
						if (mMedios.get(i).mType == 1) {
							if (i == position) {
								index = paths.size();
							}
							paths.add(mMedios.get(i).mPath);
						}
					}
					Intent intent = new Intent(this,
							ImageShowFlipperActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("paths", (ArrayList<String>) paths);
					bundle.putInt("index", index);
					bundle.putInt("flag", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE);
				}
			} else if (info.mType == 3) {
				showDialog(info.mType, info.mPath, info, 1, position);
			} else {
				showDialog(info.mType, info.mPath, info, 1, position);
			}
		}else {
			finish();
		}
	}

	/**
	 * Message 0 is the only one handled and re-binds the grid after mMedios changes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Handles the back arrow, the share-mode toggle and the share button.
	 */
	private View.OnClickListener myCkick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_back:
				finish();
				break;
			case R.id.new_ok_finish:
				if (isShare) {
					mShareLayout.setVisibility(View.GONE);
					isShare = false;
				} else {
					mShareLayout.setVisibility(View.VISIBLE);
					isShare = true;
				}
				break;
			// Share needs a picture picked in share mode; it then builds the same composed bitmap
			// as the dialog share action and opens the share panel.
			case R.id.share_btn:
				if ("".equals(mImageUrl)) {
					Toast.makeText(FileSchedulActivity.this, "请选择要分享的相片", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					Bitmap bitmap = BitmapUtils.getBitmapAutoResize(mImageUrl);
					bitmap = Utils.takeTwoPic(FileSchedulActivity.this,
							R.drawable.image_share_bg, bitmap);
					controller.setShareImage(new UMImage(
							FileSchedulActivity.this, bitmap));
					controller.openShare(FileSchedulActivity.this, false);
				}
			
			default:
				break;
			}
		}
	};
	UMWXHandler umwxHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPhotoLoader != null) {
			mPhotoLoader.clear();
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode node) {
		mTopRel.setBackgroundColor(node.topColor);
		mShareLayout.setBackgroundColor(node.topColor);
	}

	private String sharePath;

	/**
	 * Encodes a bitmap as PNG bytes, returning null when the bitmap is null or compression throws.
	 */
	private static byte[] bitmap2Bytes(Bitmap bm) {
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bm != null) {
				baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				result = baos.toByteArray();
			}
		} catch (Exception e) {
			if (baos != null)
				try {
					baos.close();
				} catch (IOException e1) {
				}
		}
		return result;
	}

}
