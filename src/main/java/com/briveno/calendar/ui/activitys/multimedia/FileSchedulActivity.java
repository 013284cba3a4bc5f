/*
 * Shows a grid of image, audio and video entries taken from the launching intent's "media" extra,
 * loads their thumbnails through PhotoLoader, and lets the user view, play, delete or share them.
 * Tapping an image opens ImageShowFlipperActivity for a result over every image path, and any
 * paths it returns are pruned from the list in onActivityResult. The new_ok_finish button toggles
 * a share mode (isShare) in which an image tap only picks mImageUrl for the share panel, and
 * share_btn hands that image to the social-share controller. Every list change reaches the grid by
 * sending message 0 to mHandler, which calls notifyDataSetChanged.
 */
package com.briveno.calendar.ui.activitys.multimedia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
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
import com.briveno.calendar.entity.MediaInfo;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.BitmapUtils;
import com.briveno.calendar.utils.FileUtil;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.MediaUtil;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileSchedulActivity extends BaseActivity implements PhotoLoader.IDownloadBitmap,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SimpleSkinInterface {

	/**
	 * Compared against MediaInfo.mType; onItemClick and showDialog treat any type that is neither
	 * image nor video through the audio branch.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_VIDEO = 3;
	/**
	 * onActivityResult prunes the list only when this code and RESULT_OK both match.
	 */
	private static final int REQUEST_CODE = 100010;
	private GridView mFileList;
	private TextView mTitle;
	private LayoutInflater mInflater;
	private FileListAdapter mAdapter;
	private PhotoLoader mPhotoLoader;
	/**
	 * Backing list for the adapter; onActivityResult replaces it with a new list, and the adapter
	 * picks that up because it reads this field on every call.
	 */
	private List<MediaInfo> mMedios;
	private Calendar mCalendar;
	private int mFlag;
	private int mTime;
	private RelativeLayout mShareLayout;
	private Button mShareBtn;
	private Button mShareBtnFinish;
	/**
	 * While true the share panel is visible, and image taps select a share image instead of
	 * opening the viewer.
	 */
	private boolean isShare = false;
	/**
	 * An empty string means no image has been chosen yet; share_btn refuses to share in that
	 * state.
	 */
	private String mImageUrl = "";
	private ImageView mShareImage;
	private LinearLayout mShareDeleLayout;
	private Button mDeleBtn;
	private Button mSharesBtn;
	private RelativeLayout mTopRel;
	private int screenWidth = 0;// 获取当前屏幕宽度
	private int photoWidth = 0;// 图片宽度
	private int photoHeight = 0;// 图片高度
	/**
	 * Image paths sent to the viewer; the same field then receives the paths the viewer returns.
	 */
	private List<String> vPath;
	private String vSharePath;
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controller must exist before the config below and before any share click, since
		// every share path goes through it.
		controller = UMServiceFactory.getUMSocialService(FileSchedulActivity.class.getName(), RequestType.SOCIAL);

		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		// Reads the class name of the task's top activity; cn.get(0) needs getRunningTasks to
		// return at least one entry.
		List<ActivityManager.RunningTaskInfo> cn = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo taskInfo = cn.get(0);
		ComponentName name = taskInfo.topActivity;

		// Reflection failures are only printed, which leaves mActivity null.
		try {
			mActivity =   (Activity) Class.forName(name.getClassName()).newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		SocializeConfig config=controller.getConfig();

		//微信图文分享 ，重新设置友盟appk与微信的
		config.supportWXCirclePlatform(this,"WX_APP_ID_PLACEHOLDER","http://www.app-site.example/m/");
		config.supportWXPlatform(this, "WX_APP_ID_PLACEHOLDER", "http://www.app-site.example/m/");
		config.setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);//设置平台
		// Sets the order the targets appear in the share panel, with WeChat circle first.
		config.setPlatformOrder(  SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);//设置平台顺序
		//sina sso授权
		controller.getConfig().setSsoHandler(new SinaSsoHandler());
		//腾讯微博sso授权
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler());

		setContentView(R.layout.calender_file_schedu);
		mInflater = LayoutInflater.from(this);
		
		// initView must run before setAdapter, which uses mFileList, and initData before the
		// adapter's first getCount, which reads mMedios.
		initView();
		initData();
		SimpleSkin.getInstance().addListenerEx("fileschedul", this);
		// Passing this as the IDownloadBitmap makes PhotoLoader call download() to build each
		// bitmap; default_icon is the placeholder.
		mPhotoLoader = new PhotoLoader(this, this,
				R.drawable.default_icon, true);
		mAdapter = new FileListAdapter();
		mFileList.setAdapter(mAdapter);
		mFileList.setOnItemClickListener(this);
		setData();
		Utils.addActivity(this);
		screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		LoggUtils.info("进入媒体界面;"+screenWidth);
		// Integer arithmetic on the screen width: with 720 px and a medio_photo_width of 10, 720/3
		// - 10 = 230; a medio_photo_height of 20 then gives 210. getView applies both values to
		// every cell it binds.
		photoWidth =screenWidth/3 -this.getResources().getInteger(R.integer.medio_photo_width);
		photoHeight=photoWidth- this.getResources().getInteger(R.integer.medio_photo_height);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; without them bundle is null and this line throws.
		mMedios = (List<MediaInfo>) bundle.getSerializable("media");
	}

	private void setData() {
		mTitle.setText("媒体文件");
	}

	/**
	 * 文件操作dialog
	 */
	public void showDialog2(final String pPath) {
		// Item 0 asks for confirmation and then deletes; item 1 shares mImageUrl, the image last
		// picked in share mode, rather than pPath.
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(
				FileSchedulActivity.this);
		vBuilder.setTitle("请选择操作");
		vBuilder.setItems(new String[] { "删除", "分享" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									FileSchedulActivity.this);
							builder.setTitle("提示");
							builder.setMessage("确定删除该图片？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Deletion runs in order: close the dialog, drop the
											// entry, delete through MediaUtil, refresh the grid,
											// then notify other screens via Utils.senUpdateUi2.
											dialog.dismiss();
											mMedios.remove(pPath);
											MediaUtil.deleteImage(FileSchedulActivity.this,pPath);
											mHandler.sendEmptyMessage(0);
											Utils.senUpdateUi2();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						} else {
							// The picked image is loaded resized, drawn together with
							// image_share_bg by takeTwoPic, and set as the share image before the
							// panel opens.
							Bitmap bitmap = BitmapUtils
									.getBitmapAutoResize(mImageUrl);
							    bitmap = Utils.takeTwoPic(FileSchedulActivity.this,R.drawable.image_share_bg,bitmap);
						     controller.setShareImage(new UMImage(FileSchedulActivity.this, bitmap));
							controller.openShare(FileSchedulActivity.this, false);
						}
					}
				});
		vBuilder.create().show();
	}

	/**
	 * 音频和视频操作的dialog
	 */
	public void showDialog(final int pType, final String pPath,
			MediaInfo pAgenda, final int pFlag, final int postion) {
		// Item 0 plays the file in an external app; item 1 deletes it.
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(FileSchedulActivity.this);
		vBuilder.setTitle("请选择操作");
		vBuilder.setItems(new String[] { "播放", "删除" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Video is sent as video/mp4; if no installed app handles the intent,
							// ActivityNotFoundException is caught and a toast shows instead.
							if (pType == TYPE_VIDEO) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								File videoFile = new File(pPath);
								Uri videoUri = Uri.fromFile(videoFile);
								intent.setDataAndType(videoUri, "video/mp4");
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(FileSchedulActivity.this,
											"未找到播放设备", Toast.LENGTH_SHORT).show();
								}
							} else {
								// Every non-video type takes this branch and is opened as
								// audio/MP3.
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								File audioFile = new File(pPath);
								Uri audioUri = Uri.fromFile(audioFile);
								intent.setDataAndType(audioUri, "audio/MP3");
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(FileSchedulActivity.this,
											"未找到播放设备", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// The media-store entry is removed first, then the file itself.
							if (pType == TYPE_VIDEO) {
								MediaUtil.deleteVideo(FileSchedulActivity.this,pPath);
							} else {
								MediaUtil.deleteAudio(FileSchedulActivity.this,pPath);
							}
							Boolean isRet = FileUtil.deleteFile(pPath);
							// The list entry is removed by position only when the file deletion
							// reports success, while senUpdateUi2 runs either way.
							if (isRet) {
								mMedios.remove(postion);
								mHandler.sendEmptyMessage(0);
							}
							Utils.senUpdateUi2();
						}
					}
				});
		vBuilder.create().show();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.text_top);
		mFileList = (GridView) findViewById(R.id.file_list_grid);
		mFileList.setOnScrollListener(this);

	   // Both share_btn and new_ok_finish route to myCkick, which tells them apart by view id.
	   mShareLayout=(RelativeLayout)findViewById(R.id.share_show);
	   mShareImage=(ImageView)findViewById(R.id.share_image_show);
	   mShareBtnFinish=(Button)findViewById(R.id.share_btn);
	   mShareBtnFinish.setOnClickListener(myCkick);
	   mShareBtn=(Button)findViewById(R.id.new_ok_finish);
	   mShareBtn.setOnClickListener(myCkick);

		mShareDeleLayout=(LinearLayout)__findViewById(R.id.share_dele);
		mDeleBtn=(Button)__findViewById(R.id.dele_btn);
		mSharesBtn=(Button)__findViewById(R.id.shar_btn);

		mTopRel=(RelativeLayout)__findViewById(R.id.id_top_bar);
		mBack =(ImageView)__findViewById(R.id.go_back);
		mBack.setOnClickListener(myCkick);
	}

	/**
	 * One listener for the back arrow, the share-mode toggle and the share button, switched on the
	 * clicked view's id.
	 */
	private View.OnClickListener myCkick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Flips isShare and the share panel's visibility together so they never disagree.
			case R.id.new_ok_finish:
				if(isShare){
				    mShareLayout.setVisibility(View.GONE);
				    isShare=false;
				}else{
					mShareLayout.setVisibility(View.VISIBLE);
					isShare=true;
				}
				break;
			case R.id.go_back:
			    finish();
				break;
			// The same composited bitmap goes to all four targets; only the Sina and Tencent
			// contents also carry TXT_CONTENT as text.
			case R.id.share_btn:
				if("".equals(mImageUrl)){
					Toast.makeText(FileSchedulActivity.this, "请选择要分享的相片", Toast.LENGTH_SHORT).show();
				}else{
					Bitmap bitmap = BitmapUtils
							.getBitmapAutoResize(mImageUrl);
					bitmap = Utils.takeTwoPic(FileSchedulActivity.this,R.drawable.image_share_bg,bitmap);
					SinaShareContent mSinaContent = new SinaShareContent();
					mSinaContent.setShareImage(new UMImage(FileSchedulActivity.this, bitmap));
					mSinaContent.setShareContent(TXT_CONTENT);
					controller.setShareMedia(mSinaContent);

					TencentWbShareContent  mTencentContent =new TencentWbShareContent();
					mTencentContent.setShareImage(new UMImage(FileSchedulActivity.this, bitmap));
					mTencentContent.setShareContent(TXT_CONTENT);
					controller.setShareMedia(mTencentContent);

					WeiXinShareContent mWeixinContent =new WeiXinShareContent();
					mWeixinContent.setShareImage(new UMImage(FileSchedulActivity.this, bitmap));
					controller.setShareMedia(mWeixinContent);

					CircleShareContent mCirclContent=new CircleShareContent();
					mCirclContent.setShareImage(new UMImage(FileSchedulActivity.this, bitmap));
					controller.setShareMedia(mCirclContent);

					controller.openShare(FileSchedulActivity.this, false);
				  }
				break;
			}
		}
	};

	/**
	 * Caption attached to the Sina and Tencent Weibo shares.
	 */
	private final String TXT_CONTENT="#彩日历# 最有爱的手机日历应用, 带来不一样图片管理体验.";
	UMSocialService controller ;
	UMWXHandler umwxHandler;
	ActivityManager am;
	Activity mActivity;

	@Override
	public Bitmap download(String pUrl) throws OutOfMemoryError {
		// Called by PhotoLoader for each path. The suffix test is case-sensitive, so "a.jpg" is
		// decoded at 75×55 dp converted to pixels, while "a.JPG" or any other path takes the
		// video-thumbnail branch.
		if (pUrl.endsWith(".jpeg") || pUrl.endsWith("png")
				|| pUrl.endsWith("jpg")) {
			return Utils.getBitmapFrom(pUrl,
					Utils.dip2px(getApplicationContext(), 75),
					Utils.dip2px(getApplicationContext(), 55));
		} else {
			return Utils.getVideoThumbnail(getContentResolver(), pUrl);
		}
	}

	/**
	 * Overriding dispatchMessage handles messages directly; only what == 0 does anything, and the
	 * handler binds to the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: with media paths [A,B,C,D] and returned paths [B,D], i=1 removes mTemp index
		// 1-0 (B) and count becomes 1; i=3 removes index 3-1=2, which is D in [A,C,D], leaving
		// [A,C]. count shifts each index by the removals already made from the copy.
		if (requestCode == REQUEST_CODE &&  resultCode==RESULT_OK) {
			if(vPath!=null)	vPath.clear();
			int count=0;
			List<MediaInfo> mTemp = new ArrayList<MediaInfo>();
			mTemp.addAll(mMedios);
			vPath = (List<String>) data.getExtras().getSerializable("paths");
			// If either list is empty, mMedios is kept and the grid is not refreshed.
			if(vPath != null &&  vPath.size()>0 && mMedios.size()>0 ){
				for(int i =0;i< mMedios.size();i++){
					for(int j=0 ;j<vPath.size();j++){
						if(  mMedios.get(i).mPath.equals(vPath.get(j)) && mTemp!=null && mTemp.size()>0){
							mTemp.remove(i-count);
							count++;
						}
					}
				}

				mMedios = mTemp;
				mHandler.sendEmptyMessage(0);
			}
		}
		// Runs for every request code so share-login results reach the matching SSO handler.
		UMSsoHandler ssoHandler =controller.getConfig()
				.getSsoHandler(requestCode) ;
		if (ssoHandler != null){
			ssoHandler.authorizeCallBack (requestCode, resultCode, data) ;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean vBack = false;
		// Only the first back event (repeat count 0) returns RESULT_OK with an empty intent and
		// finishes; held-key repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {			
			Intent vIntent = new Intent();
			setResult(RESULT_OK, vIntent);
			this.finish();
			vBack = true;
		} else {
			vBack = super.onKeyDown(keyCode, event);
		}
		return vBack;
	}
	/**
	 * 把Bitmap对象转换为byte数组
	 */
	private static byte[] bitmap2Bytes(Bitmap bitmap) {
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				result = baos.toByteArray();
			}
		} catch (Exception e) {

		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {

				}
			}
		}

		return result;
	}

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
			// Inflated cells keep their child views in a ViewHolder tag so recycled cells skip
			// findViewById.
			ViewHolder vViewHolder = null;
			if (convertView == null) {
				vViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mdeio_file_list, null);
				vViewHolder.ll = (LinearLayout) convertView.findViewById(R.id.medio_file_ll);
				vViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.medio_file_item_img);
				vViewHolder.mIcon = (ImageView) convertView.findViewById(R.id.list_vedio_icon);
				convertView.setTag(vViewHolder);
			} else {
				vViewHolder = (ViewHolder) convertView.getTag();
			}
			// The cast requires the image view's parent in mdeio_file_list to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)vViewHolder.mImageView.getLayoutParams();
			layoutParams.width =photoWidth;
			layoutParams.height=photoHeight;
			vViewHolder. mImageView.setLayoutParams( layoutParams);
			// Recycled cells are cleared so an earlier audio background or bitmap does not show
			// through.
			vViewHolder.mImageView.setBackgroundResource(0);
			vViewHolder.mImageView.setImageResource(0);
			if (mMedios != null) {
				MediaInfo vInfo = (MediaInfo) mMedios.get(position);
				if (vInfo.mType == TYPE_IMAGE) {
					vViewHolder.mIcon.setVisibility(View.GONE);
					vViewHolder.mImageView.setImageBitmap(null);
					mPhotoLoader.loadPhoto(vViewHolder.mImageView, vInfo.mPath);
				}
				// Videos keep their play overlay visible and get a thumbnail through download().
				if (vInfo.mType == TYPE_VIDEO) {
					vViewHolder.mIcon.setVisibility(View.VISIBLE);
					mPhotoLoader.loadPhoto(vViewHolder.mImageView, vInfo.mPath);
				}
				// Audio gets a fixed background and no loader call.
				if (vInfo.mType == TYPE_AUDIO) {
					vViewHolder.mIcon.setVisibility(View.GONE);
					vViewHolder.mImageView.setBackgroundResource(R.drawable.medio_audio_defalut);
				}
			}
			return convertView;
		}
	}

	private class ViewHolder {
		LinearLayout  ll;
		ImageView mImageView;
		ImageView mIcon;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading pauses during a fling and resumes when scrolling is idle or touch-driven.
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

		// Matches the pause in onPause so loading only runs while the screen is in front.
		mPhotoLoader.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mPhotoLoader.pause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, // 监听点击事件
			long id) {
		// An empty list closes the screen instead of handling the tap.
		if(mMedios!=null && mMedios.size()>0) {
			MediaInfo vInfo = mMedios.get(position);
			if (vInfo.mType == TYPE_IMAGE) {
				if(!isShare) {
					// Builds the paths of image entries only and records the tapped image's place
					// among them: for types [video, image, audio, image] and position 3, vPath
					// holds two paths and vIndex is 1.
					vPath = new ArrayList<String>();
					int vIndex = 0;
					for (int i = 0; i < mMedios.size(); i++) {
						if (mMedios.get(i).mType == 1) {
							if (i == position) {
								vIndex = vPath.size();
							}
							vPath.add(mMedios.get(i).mPath);
						}
					}
					Intent intent=new Intent(FileSchedulActivity.this,ImageShowFlipperActivity.class);
					Bundle bundle=new Bundle();
					bundle.putStringArrayList("paths", (ArrayList<String>) vPath);
					bundle.putInt("index", vIndex);
					bundle.putInt("flag", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE);
				}else{
					// In share mode the tap only selects the image and shows it in mShareImage.
					mImageUrl = vInfo.mPath;
					Utils.setImageViewListeners(mImageUrl, this,mShareImage);
				}
			} else if (vInfo.mType == TYPE_VIDEO) {
				// Video and audio cannot be shared; outside share mode they open the play/delete
				// dialog.
				if(isShare) {
					Toast.makeText(this, "暂只支持图片分享！", Toast.LENGTH_SHORT).show();
				}else{
					showDialog(vInfo.mType, vInfo.mPath,
							vInfo, 1,position);
				}
			} else {
				if(isShare) {
					Toast.makeText(this, "暂只支持图片分享！", Toast.LENGTH_SHORT).show();
				}else{
					showDialog(vInfo.mType, vInfo.mPath,
							vInfo, 1,position);
				}
			}
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mPhotoLoader != null) {
			// The null check covers an onCreate that stopped before the loader was built.
			mPhotoLoader.clear();
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Skin changes tint the top bar and the share panel with the node's topColor; the listener
		// was registered under "fileschedul" in onCreate.
		mTopRel.setBackgroundColor(pNode.topColor);
		mShareLayout.setBackgroundColor(pNode.topColor);
	}
}
