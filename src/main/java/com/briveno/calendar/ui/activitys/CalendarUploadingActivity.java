/*
 * Lets the user pick a date range and media kinds, shows how many bytes match and how much cloud
 * space is free, and starts or stops an upload through a bound remote cloud service. onCreate
 * registers a receiver for the upload update, cancel, finish and stop broadcasts, fills in the
 * views, and binds the service. Once the service connects, getAllMediaInfo asks it for the files
 * in the range and applies the kind filter. Worker threads and the receiver write fields and then
 * post a message code to mHandler, which updates the views. A state row with mState 1 and the
 * saved preferences let initValue restore the locked, in-progress view when the screen is opened
 * during an upload.
 */
package com.briveno.calendar.ui.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.synccloud.ICloudService;
import com.briveno.calendar.business.synccloud.UpLoadCloudInfo;
import com.briveno.calendar.entity.MediaInfo;
import com.briveno.calendar.entity.QuotaInfo;
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.BaiduCloundUtil;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CalendarUploadingActivity extends BaseActivity implements android.view.View.OnClickListener,SimpleSkinInterface{

	private ImageView mBack;
	
	private UpdateProgressReceiver mProgressRecevier;
	
	private BaiduCloundUtil mCloudUtil;
	
	private AllAgendaOp mAllAgendaOp;
	
	private UpLoadCloudInfo mUpLoadInfo;
	
	private PreferencesWrapper mPW;
	
	private RelativeLayout mTopRel;
	
	private Button mStartDate;
	
	private Button mEndDate;
	
	private Calendar mEndCalendar;
	
	private Calendar mStartCalendar;
	
	private TextView mFileCount;
	
	private CheckBox mImgCheck;
	
	private CheckBox mVedioCheck;
	
	private CheckBox mAudioCheck;
	
	private CheckBox mEventCheck;
	
	private TextView mCloudSize;
	
	private RelativeLayout mUpLoadRel;
	
	private RelativeLayout mUpLoadingRel;
	
	private TextView mUploadCount;
	
	private Button mPause;
	
	private ICloudService mService;
	
	private Map<Integer,List<MediaInfo>> mInfo;
	
	private QuotaInfo mCloudInfo;
	
	/**
	 * Byte total of the files that match the current range and filter, as reported by the service;
	 * onClick compares it with mCloudHaveSize before uploading.
	 */
	private long mAllSize;
	
	/**
	 * Free cloud bytes, total minus used; stays 0 until a quota request succeeds, so any non-empty
	 * selection is refused until then.
	 */
	private long mCloudHaveSize;
	
	/**
	 * Files uploaded so far, set from the "progress" extra and shown as mCurrenCount/mCount.
	 */
	private int mCurrenCount = 0;
	
	private int mCount;

	/**
	 * Failed-file count from the finish broadcast, shown in the finish toast.
	 */
	private int error;
	
	/**
	 * Media-kind filter flags sent to the service by setFilter; event does not filter and only
	 * decides whether onClick calls syncAllInfo.
	 */
	private boolean image = true;
	
	private boolean vedio = true;
	
	private boolean audio = true;
	
	private boolean event = true;
	
	/**
	 * Message codes handled by mHandler; senders on other threads post these instead of touching
	 * views directly.
	 */
	private static final int MEDIO_INFO_COUNT_MSG = 1;
	
	private static final int CLOUD_INFO_MSG = 2;
	
	private static final int UPLOADING_STATE_MSG = 4;
	
	private static final int NO_DATA_MAG = 5;
	
	private static final int LIMIT_PLACE_MSG = 6;
	
	private static final int UPLOAD_CNAEL = 7;
	
	private static final int UPLPAD_FINISH = 8;
	
	private static final int NO_NERWORK = 9;

	private static final int STOP_SUCCESS = 10;
	
	
	/**
	 * The one confirmation dialog; while it is non-null, remindDialog builds no second dialog.
	 */
	private AlertDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_uploading);
		mCloudUtil = BaiduCloundUtil.getInstance(this);
		mAllAgendaOp = AllAgendaOp.getInstance(null, this);
		mUpLoadInfo = new UpLoadCloudInfo(this);
		mPW = new PreferencesWrapper(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.briveno.upload.update");
		intentFilter.addAction("com.briveno.upload.cancel");
		intentFilter.addAction("com.briveno.upload.finish");
		intentFilter.addAction("com.briveno.upload.stop.success");
		mProgressRecevier = new UpdateProgressReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mProgressRecevier, intentFilter);
		// Both calendars start at the current time; initValue then either restores them from
		// preferences or moves the start back a month.
		mEndCalendar = Calendar.getInstance();
		mStartCalendar = Calendar.getInstance();
		initView();
		initValue();
		SimpleSkin.getInstance().addListenerEx("uploadin", this);
		connection();
	}

	private void initView() {
		mStartDate = (Button)findViewById(R.id.uploading_start_btn);
		mStartDate.setOnClickListener(this);
		mEndDate = (Button)findViewById(R.id.uploading_end_btn);
		mEndDate.setOnClickListener(this);
		mFileCount = (TextView)findViewById(R.id.file_count);
		mImgCheck = (CheckBox)findViewById(R.id.check_box_image);
		mImgCheck.setOnCheckedChangeListener(ImageListener);
		mVedioCheck = (CheckBox)findViewById(R.id.check_box_video);
		mVedioCheck.setOnCheckedChangeListener(VedioListener);
		mAudioCheck = (CheckBox)findViewById(R.id.check_box_audio);
		mAudioCheck.setOnCheckedChangeListener(AudioListener);
		mEventCheck = (CheckBox)findViewById(R.id.check_box_event);
		mEventCheck.setOnCheckedChangeListener(EventListener);
		mCloudSize = (TextView)findViewById(R.id.uploading_size);
		mUpLoadRel = (RelativeLayout)findViewById(R.id.cloud_uploading);
		mUpLoadRel.setOnClickListener(this);
		mUpLoadingRel = (RelativeLayout)findViewById(R.id.loding_down_status_layout);
		mUploadCount = (TextView)findViewById(R.id.uploading_count);
		mPause = (Button)findViewById(R.id.upload_pause);
		mPause.setOnClickListener(this);
		mTopRel = (RelativeLayout)findViewById(R.id.id_top_bar);
		mBack = (ImageView)findViewById(R.id.go_back);
		mBack.setOnClickListener(this);
	}
	
	private void initValue(){
		UpLoadState state = mAllAgendaOp.selectState(1);
		// mState 1 is what ExecuteUpLoad stores when an upload starts, so this branch locks the
		// range and kind controls and shows progress instead of the start button.
		if(state != null && state.mState == 1){
			mStartDate.setEnabled(false);
			mEndDate.setEnabled(false);
			mImgCheck.setEnabled(false);
			mVedioCheck.setEnabled(false);
			mAudioCheck.setEnabled(false);
			// These keys are written by saveAllState; the 0 default would be used only if nothing
			// was saved.
			mStartCalendar.setTimeInMillis(mPW.getLongValue("startdate", 0));
			mEndCalendar.setTimeInMillis(mPW.getLongValue("enddate", 0));
			image = mPW.getBooleanValue("image", true);
			vedio = mPW.getBooleanValue("vedio", true);
			audio = mPW.getBooleanValue("audio", true);
			mCurrenCount = state.mCurrenCount;
			mCount = state.mCount;
			mUpLoadRel.setVisibility(View.GONE);
			mUpLoadingRel.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(UPLOADING_STATE_MSG);
			mStartDate.setText(DateUtil.formatDate2(mStartCalendar.getTime()));
			mEndDate.setText(DateUtil.formatDate2(mEndCalendar.getTime()));
		}else{
			// default range: one month back until today
			mStartCalendar.set(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH) - 1, mStartCalendar.get(Calendar.DAY_OF_MONTH));
			mStartDate.setText(DateUtil.formatDate2(mStartCalendar.getTime()));
			mEndDate.setText(DateUtil.formatDate2(mEndCalendar.getTime()));
		}
		// The quota is fetched in both branches so the free-space text is always filled in.
		getCloudInfo();
	}
	
	
	/**
	 * Built as a field of the activity, so it is bound to the main thread's looper and every case
	 * below may touch views.
	 */
	private Handler mHandler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MEDIO_INFO_COUNT_MSG:
					// setChecked calls a box's listener only when its state changes, and that
					// listener in turn calls getFilterInfo.
					mImgCheck.setChecked(image);
					mVedioCheck.setChecked(vedio);
					mAudioCheck.setChecked(audio);
					String fileCount = getString(R.string.file_count_str);
					fileCount = String.format(fileCount, Formatter.formatFileSize(CalendarUploadingActivity.this, mAllSize));
					mFileCount.setText(fileCount);
					break;
				case CLOUD_INFO_MSG:
					String cloudSize = getString(R.string.cloud_uploading_size);
					cloudSize = String.format(cloudSize, Formatter.formatFileSize(CalendarUploadingActivity.this, mCloudHaveSize));
					mCloudSize.setText(cloudSize);
					break;
				case UPLOADING_STATE_MSG:
					mUpLoadRel.setVisibility(View.GONE);
					mUpLoadingRel.setVisibility(View.VISIBLE);
					// Example: 3 of 10 files done shows "3/10".
					mUploadCount.setText(mCurrenCount + "/" + mCount);
					break;
				case NO_DATA_MAG:
					Toast.makeText(CalendarUploadingActivity.this, "没有需要上传的文件", Toast.LENGTH_SHORT).show();
					break;
				case LIMIT_PLACE_MSG:
					Toast.makeText(CalendarUploadingActivity.this, "正在获取云空间大小", Toast.LENGTH_SHORT).show();
					break;
				case UPLOAD_CNAEL:
					// Cancel returns the screen to its idle layout and resets the progress count.
					mCurrenCount = 0;
					mStartDate.setEnabled(true);
					mEndDate.setEnabled(true);
					mImgCheck.setEnabled(true);
					mVedioCheck.setEnabled(true);
					mAudioCheck.setEnabled(true);
					mUpLoadRel.setVisibility(View.VISIBLE);
					mUpLoadingRel.setVisibility(View.GONE);
					break;
				case STOP_SUCCESS:
					// Re-enables the start button that ExecuteUpLoad disabled.
					mUpLoadRel.setEnabled(true);
					break;
				case UPLPAD_FINISH:
					mCurrenCount = 0;
					mStartDate.setEnabled(true);
					mEndDate.setEnabled(true);
					mImgCheck.setEnabled(true);
					mVedioCheck.setEnabled(true);
					mAudioCheck.setEnabled(true);
					mUpLoadRel.setEnabled(true);
					mUpLoadRel.setVisibility(View.VISIBLE);
					mUpLoadingRel.setVisibility(View.GONE);
					// Reports mCount as the total with the failures from the finish broadcast; for
					// example, 10 files with 2 errors gives 10 and 2.
					Toast.makeText(CalendarUploadingActivity.this, "共上传：" + mCount + "个" + "\n上传错误：" + error + "个", Toast.LENGTH_SHORT).show();;
					break;
				case NO_NERWORK:
					Toast.makeText(CalendarUploadingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();;
					break;
					
			}
		}
		
	};
	
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ICloudService.Stub.asInterface(service);
			// Media info can only be loaded from here on, because every earlier call would find
			// mService null and skip.
			getAllMediaInfo();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private void getAllMediaInfo(){
		// Remote calls can block, so they run off the main thread. The order matters:
		// getAllMediaInfo loads the range, setFilter narrows it, and then getSize and getFileCount
		// read the narrowed totals.
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					if(mService != null){
						mService.getAllMediaInfo(mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis());
						mService.setFilter(image, vedio, audio);
						mAllSize = mService.getSize();
						mCurrenCount = 0;
						mCount = mService.getFileCount();
						// The fields were written on this worker thread; the handler then shows
						// them on the main thread.
						mHandler.sendEmptyMessage(MEDIO_INFO_COUNT_MSG);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void setDate(Calendar pCalendar,int pFlag){
		// pFlag 1 updates the start button text; any other value updates the end button text.
		if(pFlag == 1){
			mStartDate.setText(DateUtil.formatDate2(pCalendar.getTime()));
		}else{
			mEndDate.setText(DateUtil.formatDate2(pCalendar.getTime()));
		}
		// A new range starts with all three kinds selected; MEDIO_INFO_COUNT_MSG then ticks the
		// boxes to match.
		image = true;
		vedio = true;
		audio = true;
		getAllMediaInfo();
	}
	
	private void getCloudInfo(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				mCloudInfo = mCloudUtil.getQuotaInfo();
				// Only a zero error code updates the free space. On failure mCloudHaveSize keeps
				// its old value, which is 0 at first. Example: 2048 MB total and 1536 MB used give
				// 512 MB free.
				if(mCloudInfo != null && mCloudInfo.mErrorCode == 0){
					mCloudHaveSize = mCloudInfo.mTotal - mCloudInfo.mUsed;
					mHandler.sendEmptyMessage(CLOUD_INFO_MSG);
				}
			}
		}.start();
	}
	
	private void showDialog(final Calendar pCalendar,final int pFlag){
		DatePickerDialog dateDialog = new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based like Calendar.MONTH, so they are stored
					// unchanged; the time of day is kept.
					if(pFlag == 1){
						mStartCalendar.set(Calendar.YEAR, year);
						mStartCalendar.set(Calendar.MONTH, monthOfYear);
						mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						setDate(mStartCalendar,1);
					}else{
						mEndCalendar.set(Calendar.YEAR, year);
						mEndCalendar.set(Calendar.MONTH, monthOfYear);
						mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						setDate(mEndCalendar,2);
					}
				}
		}, pCalendar.get(Calendar.YEAR), pCalendar.get(Calendar.MONTH),
		   pCalendar.get(Calendar.DAY_OF_MONTH)); 
			dateDialog.setTitle("请选择日期");
			dateDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.go_back:
			finish();
			break;
		case R.id.uploading_start_btn:
			showDialog(mStartCalendar,1);
			break;
		case R.id.uploading_end_btn:
			showDialog(mEndCalendar,2);
			break;
		case R.id.cloud_uploading:
			// Checks run in order: network, event sync, free space, empty selection, then the WiFi
			// check.
			if(!CommUtil.isNetworkStateConnected(this)){
				mHandler.sendEmptyMessage(NO_NERWORK);
				return;
			}
			// Event sync runs before the space and empty checks, so it happens even when the media
			// upload is then refused.
			if(mService != null && event){
				try {
					mService.syncAllInfo(GlobalConfig.System_uid, GlobalConfig.User_Account, GlobalConfig.User_Pwd);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// While mCloudHaveSize is still 0 because the quota has not arrived, any non-empty
			// selection lands here, which is why the toast says the space is still being fetched.
			if(mCloudHaveSize < mAllSize){
				mHandler.sendEmptyMessage(LIMIT_PLACE_MSG);
				return;
			}
			if(mAllSize == 0){
				mHandler.sendEmptyMessage(NO_DATA_MAG);
				return;
			}
			// Off WiFi the upload starts only after the user confirms in remindDialog(1).
			if(CommUtil.isWIFI(this)){
				ExecuteUpLoad();
			}else{
				remindDialog(1);
			}
			break;
		case R.id.upload_pause:
			remindDialog(2);
			break;
		}
	}
	
	private void ExecuteUpLoad(){
		if(mService != null){
			try {
				// Disabling the start button blocks a second start until STOP_SUCCESS or the
				// finish message enables it again.
				mUpLoadRel.setEnabled(false);
				// The range and filters are saved before the upload starts so that initValue can
				// restore them if the screen is reopened.
				saveAllState();
				mService.upLoad();
				UpLoadState state = new UpLoadState();
				state.mCurrenCount = 0;
				state.mCount = mCount;
				// mState 1 is the value initValue checks to restore the in-progress view.
				state.mState = 1;
				state.mFlag = 1;
				mAllAgendaOp.modifyState(state);
				mHandler.sendEmptyMessage(UPLOADING_STATE_MSG);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void stopUpload(){
		if(mService != null){
			try {
				// The upload is stopped first, then error records in the current range are
				// removed, the saved choices are reset, and state row 1 is deleted so initValue
				// shows the idle layout next time; 7 is UPLOAD_CNAEL.
				mService.stopUpload(false);
				mService.stopuploadErrorFile();
				mAllAgendaOp.deleteErrorUpLodFile(mStartCalendar.getTime(), mEndCalendar.getTime());
				clearAllState();
				mUpLoadInfo.deleteSatate(1);
				mHandler.sendEmptyMessage(7);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * pFlag 1 confirms an upload over a connection other than WiFi; any other value confirms a
	 * stop. While a dialog exists, further requests are ignored. Both buttons and a cancel clear
	 * mDialog so the next request can build a new dialog.
	 */
	private void remindDialog(final int pFlag){
		String msg;
		String msgok;
		if(pFlag == 1){
			msg = "当前不是WIFI继续上传将使用数据流量，是否继续？";
			msgok = "继续";
		}else{
			msg = "停止正在上传的内容，是否停止？";
			msgok = "确定";
		}
		// If a dialog already exists, a repeated request does nothing, even if it has a different
		// pFlag.
		if(mDialog == null){
			mDialog = new AlertDialog.Builder(this)   
			.setTitle("提示")
			.setMessage(msg)  
			.setPositiveButton(msgok, new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					if(pFlag == 1){
						ExecuteUpLoad();
					}else{
						stopUpload();
					}
					mDialog.dismiss();
					mDialog = null;
				}  
			})   
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which) {  
					mDialog.dismiss();
					mDialog = null;
				}  
			})   
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The identity check clears the field only when the cancelled dialog is the
					// one it still holds.
					if(mDialog == dialog){
						mDialog = null;
					}
				}
			})
			.create();
			
			// Skips show() while the activity is finishing, because showing a dialog then has no
			// window to attach to.
			if(!mDialog.isShowing() && !CalendarUploadingActivity.this.isFinishing()) {
				mDialog.show();
			}
		}
	}
	
	private void saveAllState(){
		mStartDate.setEnabled(false);
		mEndDate.setEnabled(false);
		mImgCheck.setEnabled(false);
		mVedioCheck.setEnabled(false);
		mAudioCheck.setEnabled(false);
		// These keys are the ones initValue reads back.
		mPW.setLongValueAndCommit("startdate", mStartCalendar.getTimeInMillis());
		mPW.setLongValueAndCommit("enddate", mEndCalendar.getTimeInMillis());
		mPW.setBooleanValueAndCommit("image", image);
		mPW.setBooleanValueAndCommit("vedio", vedio);
		mPW.setBooleanValueAndCommit("audio", audio);
	}
	
	private void clearAllState(){
		mStartDate.setEnabled(true);
		mEndDate.setEnabled(true);
		mImgCheck.setEnabled(true);
		mVedioCheck.setEnabled(true);
		mVedioCheck.setEnabled(true);
		// These reset values are not read on the next open, because stopUpload also deletes the
		// state row that initValue checks.
		mPW.setLongValueAndCommit("startdate", 0);
		mPW.setLongValueAndCommit("enddate", 0);
		mPW.setBooleanValueAndCommit("image", false);
		mPW.setBooleanValueAndCommit("vedio", false);
		mPW.setBooleanValueAndCommit("audio", false);
	}
	
	private void connection(){
		// Implicit bind by action string; BIND_AUTO_CREATE starts the service if it is not already
		// running.
		Intent intent = new Intent("com.briveno.calendar.service.CloudService");     
		this.bindService(intent, conn, Context.BIND_AUTO_CREATE); 
	}
	
	@Override
	protected void onDestroy() {
		// conn is set by its field initializer, so the unbind always runs; both calls undo
		// registrations made in onCreate.
		if(conn != null){
			unbindService(conn);
		}
		if(mProgressRecevier != null){
			unregisterReceiver(mProgressRecevier);
		}
		super.onDestroy();
	}

	private CompoundButton.OnCheckedChangeListener ImageListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each kind box updates its flag and then recomputes size and count at once, on the
			// main thread.
			if(isChecked){
				image = true;
			}else{
				image = false;
			}
			getFilterInfo();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener VedioListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				vedio = true;
			}else{
				vedio = false;
			}
			getFilterInfo();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener AudioListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				audio = true;
			}else{
				audio = false;
			}
			getFilterInfo();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener EventListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Changing this box only toggles event; it triggers no recount, because events are not
			// part of the media size.
			if(isChecked){
				event = true;
			}else{
				event = false;
			}
		}
	};
	
	private class UpdateProgressReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.briveno.upload.update".equals(action)){
				// The count arrives from the upload broadcast and defaults to 0 when the extra is
				// missing.
				mCurrenCount = intent.getIntExtra("progress", 0);
				mHandler.sendEmptyMessage(UPLOADING_STATE_MSG);
			}else if("com.briveno.upload.cancel".equals(action)){
				mHandler.sendEmptyMessage(UPLOAD_CNAEL);
			}else if("com.briveno.upload.finish".equals(action)){
				// Defaults to 0 failures if the broadcast carries no "error" extra.
				error = intent.getIntExtra("error", 0);
				mHandler.sendEmptyMessage(UPLPAD_FINISH);
			}else if("com.briveno.upload.stop.success".equals(action)){
				mHandler.sendEmptyMessage(STOP_SUCCESS);
			}
		}
		
	}

	private void getFilterInfo(){
		try {
			if(mService != null){
				// mAllSize is zeroed first, so if getSize throws, the size stays 0 and a start
				// click reports nothing to upload. Only the filter is sent, so this relies on the
				// range the service last received from getAllMediaInfo.
				mAllSize = 0;
				mService.setFilter(image, vedio, audio);
				mAllSize = mService.getSize();
				mCount = mService.getFileCount();
				mHandler.sendEmptyMessage(MEDIO_INFO_COUNT_MSG);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Skin changes recolor only the top bar; the listener is registered in onCreate under
		// "uploadin".
		mTopRel.setBackgroundColor(pNode.topColor);
	}

}
