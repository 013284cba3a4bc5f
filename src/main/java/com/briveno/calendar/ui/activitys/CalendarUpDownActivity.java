/*
 * Lets the user pick a date range and media types, asks a bound cloud service how much matching
 * media there is, and starts or stops that download. onCreate registers a receiver for progress
 * and finish broadcasts, restores a running download from the stored state row with flag 2 plus
 * saved preferences, and binds the service, whose connection triggers the first size query. Size,
 * progress and result updates are posted as mHandler messages that read the shared fields
 * mCurrenCount, mCount, mDownLoadSize and the filter booleans. Starting a download writes the
 * state row and saves the range and filters; stopping deletes the row and resets them.
 */
package com.briveno.calendar.ui.activitys;

import android.app.Activity;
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
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.Calendar;

public class CalendarUpDownActivity extends Activity implements View.OnClickListener,SimpleSkinInterface{
	/**
	 * Action of the implicit Intent used to bind the cloud service in connection().
	 */
	private static final String CLOUD_SERVICE = "com.briveno.calendar.service.CloudService";
	/**
	 * Message codes handled in mHandler.dispatchMessage: refresh the size line, show progress,
	 * return to the idle layout, or show a toast.
	 */
	private static final int REFRESH_SIZE_MSG = 1;
	private static final int DOWNLOADING_STATE_MSG = 2;
	private static final int DOWNLOAD_FINISH = 3;
	private static final int DOWNLOAD_CANCEL = 4;
	private static final int NO_NERWORK = 5;
	private static final int NO_DATA_MAG = 6;
	private static final int NO_SDCARD = 7;
	
	private Button mStartDate;
	private Button mEndDate;
	private CheckBox mImgCheck;
	private CheckBox mVedioCheck;
	private CheckBox mAudioCheck;
	private CheckBox mEventCheck;
	private RelativeLayout mDownLoadRel;
	private RelativeLayout mDownLoadingRel;
	private TextView mSdCard;
	private TextView mAllMedioSize;
	private TextView mProgress;
	private Button mStop;
	private Calendar mEndCalendar;
	private Calendar mStartCalendar;
	private AllAgendaOp mAllAgendaOp;
	private ICloudService mService;

	/**
	 * Media filters default to on; image, vedio and audio go to the service through
	 * setDownloadFilter, while event only decides whether downloadSyncInfo runs when download is
	 * tapped.
	 */
	private boolean image = true;
	private boolean vedio = true;
	private boolean audio = true;
	private boolean event = true;
	/**
	 * Byte total the service last reported for the current range and filters; a value of 0 makes
	 * the download button show NO_DATA_MAG instead of starting.
	 */
	private long mDownLoadSize;
	/**
	 * Taken from the "sdsize" intent extra; -1 is shown as no card, and a missing extra gives 0,
	 * which is shown as a zero size.
	 */
	private long sdCardSize;
	/**
	 * Shown together as "current/total", for example 3/10, by DOWNLOADING_STATE_MSG.
	 */
	private int mCurrenCount;
	private int mCount;
	/**
	 * Non-null while a prompt from remindDialog is open, which blocks a second prompt.
	 */
	private AlertDialog mDialog = null;
	private AlertDialog mDialog2 = null;
	private PreferencesWrapper mPW;
	private UpdateProgressReceiver mProgressRecevier;
	private RelativeLayout  mTopRel;
	private ImageView mBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_updown);
		mEndCalendar = Calendar.getInstance();
		mStartCalendar = Calendar.getInstance();
		mAllAgendaOp = AllAgendaOp.getInstance(null, this);
		mPW = new PreferencesWrapper(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.briveno.download.update");
		intentFilter.addAction("com.briveno.download.finish");
		mProgressRecevier=new UpdateProgressReceiver();
		// Broadcasts arrive on the main thread and only post handler messages; the receiver is
		// unregistered in onDestroy.
		registerReceiver(mProgressRecevier, intentFilter);
		Intent vIntent = getIntent();
		if (vIntent != null) {
			 sdCardSize = vIntent.getLongExtra("sdsize", 0);
		}
		
		// initView must come first because initValue writes to the buttons and layouts it looks
		// up.
		initView();
		initValue();
		SimpleSkin.getInstance().addListenerEx("updown", this);
		
		// Binding is last; until onServiceConnected sets mService every service call is skipped,
		// so mDownLoadSize stays 0.
		connection();
	}
	
	private void initView(){
		mStartDate = (Button)findViewById(R.id.download_start_btn);
		mStartDate.setOnClickListener(this);
		mEndDate = (Button)findViewById(R.id.download_end_btn);
		mEndDate.setOnClickListener(this);
		mImgCheck = (CheckBox)findViewById(R.id.check_box_image);
		mImgCheck.setOnCheckedChangeListener(ImageListener);
		mVedioCheck = (CheckBox)findViewById(R.id.check_box_video);
		mVedioCheck.setOnCheckedChangeListener(VedioListener);
		mAudioCheck = (CheckBox)findViewById(R.id.check_box_audio);
		mAudioCheck.setOnCheckedChangeListener(AudioListener);
		mEventCheck = (CheckBox)findViewById(R.id.check_box_event);
		mEventCheck.setOnCheckedChangeListener(EventListener);
		mDownLoadRel = (RelativeLayout)findViewById(R.id.cloud_download);
		mDownLoadRel.setOnClickListener(this);
		mDownLoadingRel = (RelativeLayout)findViewById(R.id.downloading_status_layout);
		mSdCard = (TextView)findViewById(R.id.sdcard_size);
		mAllMedioSize = (TextView)findViewById(R.id.down_file_size);
		mProgress = (TextView)findViewById(R.id.downloading_count);
		mStop = (Button)findViewById(R.id.download_stop);
		mStop.setOnClickListener(this);
		
		mTopRel= (RelativeLayout) findViewById(R.id.id_top_bar);
		mBack = (ImageView)findViewById(R.id.go_back);
		mBack.setOnClickListener(this);
	}
	
	private void connection(){
		Intent intent = new Intent(CLOUD_SERVICE);
		// BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
		// onDestroy.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	private void initValue(){
		String vSdcardStr = "";
		// ExceuteDownload writes a flag-2 row with mState 1, so finding one here means a download
		// is in progress and its inputs must be restored and locked.
		UpLoadState vState = mAllAgendaOp.selectState(2);
		if(vState != null && vState.mState == 1){
			mStartDate.setEnabled(false);
			mEndDate.setEnabled(false);
			mImgCheck.setEnabled(false);
			mVedioCheck.setEnabled(false);
			mAudioCheck.setEnabled(false);
			// Range and filters come from the preferences saveAllState wrote; a missing date falls
			// back to 0 milliseconds.
			mStartCalendar.setTimeInMillis(mPW.getLongValue("dstartdate",0));
			mEndCalendar.setTimeInMillis(mPW.getLongValue("denddate", 0));
			image = mPW.getBooleanValue("dimage", true);
			vedio = mPW.getBooleanValue("dvedio", true);
			audio = mPW.getBooleanValue("daudio", true);
			mCurrenCount = vState.mCurrenCount;
			mCount = vState.mCount;
			
			mDownLoadRel.setVisibility(View.GONE);
			mDownLoadingRel.setVisibility(View.VISIBLE);
			
			// Queued rather than applied directly, so the progress text is drawn after onCreate
			// returns, using the counts just restored.
			mHandler.sendEmptyMessage(DOWNLOADING_STATE_MSG);
			mStartDate.setText(DateUtil.formatDate2(mStartCalendar.getTime()));
			mEndDate.setText(DateUtil.formatDate2(mEndCalendar.getTime()));
			
		}else {
			// Default range is one month back to today, keeping the time of day; for 15 March the
			// start is 15 February, and a lenient Calendar rolls month -1 into December of the
			// prior year or 31 February into early March.
			mStartCalendar.set(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH) - 1,
					mStartCalendar.get(Calendar.DAY_OF_MONTH));
			mStartDate.setText(DateUtil.formatDate2(mStartCalendar.getTime()));
			mEndDate.setText(DateUtil.formatDate2(mEndCalendar.getTime()));
		}
		
		// -1 means no SD card is available
		if (sdCardSize != -1L)  {
			String vSizeStr = Formatter.formatFileSize(this, sdCardSize);
			vSdcardStr = getString(R.string.cloud_updown_size);
			vSdcardStr = String.format(vSdcardStr, vSizeStr);
        } else {
        	vSdcardStr = "无SD卡";
        }
		mSdCard.setText(vSdcardStr);
	}
	
	private void getAllDownLoadInfo(){
		try {
			if(mService != null){
				// Order matters: the range is loaded first, then filtered, then size and count are
				// read back; a RemoteException is only logged and leaves the old values.
				mService.getDownloadInfo(mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis());
				mService.setDownloadFilter(image,vedio,audio);
				mDownLoadSize = mService.getDownloadSize();
				mCount = mService.getDownloadCount();
				mHandler.sendEmptyMessage(REFRESH_SIZE_MSG);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back: {
			finish();
			break;
		}
		case R.id.download_start_btn: {
			showDialog(mStartCalendar, 1);
			break;
		}
		case R.id.download_end_btn:{
			showDialog(mEndCalendar,2);
			break;
		}
		case R.id.cloud_download: {
			// Checks run in order: network, optional event sync, storage, stored size, then Wi-Fi,
			// each failure posting its own toast message.
			if(CommUtil.isNetworkStateConnected(this)){
				if(mService != null){
					// Event sync is sent on its own, even if the media step below ends with no
					// data or no card.
					if (event) {
						String vStartDate = DateUtil.DateToStr2(mStartCalendar.getTime());
						String vEndDate = DateUtil.DateToStr2(mEndCalendar.getTime());
						try {
							mService.downloadSyncInfo(GlobalConfig.System_uid, GlobalConfig.User_Account, GlobalConfig.User_Pwd
									,vStartDate,vEndDate);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
					 
				if(CommUtil.avaiableMedia()){
					// mDownLoadSize is whatever the last getAllDownLoadInfo or getFilterInfo call
					// read; it is not queried again here.
					if(mDownLoadSize == 0){
						mHandler.sendEmptyMessage(NO_DATA_MAG);
					}else {
						if (CommUtil.isWIFI(this)) {
							ExceuteDownload();
						}else {
							// On mobile data the user must confirm; the positive button of prompt
							// 1 calls ExceuteDownload.
							remindDialog(1);
						}
					}
				}else {
					mHandler.sendEmptyMessage(NO_SDCARD);
				}
			}else {
				mHandler.sendEmptyMessage(NO_NERWORK);
			}
			
			break;
		}
		case R.id.download_stop: {
			remindDialog(2);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Writes the state row before calling DownLoad so that reopening the screen finds mState 1 and
	 * shows progress, then saveAllState locks the inputs and stores what initValue restores.
	 */
	private void ExceuteDownload(){
		if(mService != null){
			try {
				mCount = mService.getDownloadCount();
				mCurrenCount = 0;
				UpLoadState vState = new UpLoadState();
				vState.mCurrenCount = 0;
				vState.mCount = mCount;
				vState.mState = 1;
				vState.mFlag = 2;
				mAllAgendaOp.modifyState(vState);
				mHandler.sendEmptyMessage(DOWNLOADING_STATE_MSG);
				mService.DownLoad();
				saveAllState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deleting the flag-2 row makes the next initValue take the idle branch; filters are reset to
	 * on and the size is queried again so REFRESH_SIZE_MSG re-checks all three boxes.
	 */
	private void stopDownload(){
		if(mService != null){
			try {
				mCurrenCount = 0;
				mService.stopDownLoad(true);
				mAllAgendaOp.deleteState(2);
				clearAllState();
				mHandler.sendEmptyMessage(DOWNLOAD_CANCEL);
				image = true;
				vedio = true;
				audio = true;
				getAllDownLoadInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The event checkbox is not disabled here, so it stays changeable during a download.
	 */
	private void saveAllState(){
		mStartDate.setEnabled(false);
		mEndDate.setEnabled(false);
		mImgCheck.setEnabled(false);
		mVedioCheck.setEnabled(false);
		mAudioCheck.setEnabled(false);
		mPW.setLongValueAndCommit("dstartdate", mStartCalendar.getTimeInMillis());
		mPW.setLongValueAndCommit("denddate", mEndCalendar.getTimeInMillis());
		mPW.setBooleanValueAndCommit("dimage", image);
		mPW.setBooleanValueAndCommit("dvedio", vedio);
		mPW.setBooleanValueAndCommit("daudio", audio);
	}
	
	private void clearAllState(){
		mStartDate.setEnabled(true);
		mEndDate.setEnabled(true);
		mImgCheck.setEnabled(true);
		mVedioCheck.setEnabled(true);
		mAudioCheck.setEnabled(true);
		// These values are only read when a running flag-2 state exists, which stopDownload has
		// just deleted.
		mPW.setLongValueAndCommit("dstartdate", 0);
		mPW.setLongValueAndCommit("denddate", 0);
		mPW.setBooleanValueAndCommit("dimage", false);
		mPW.setBooleanValueAndCommit("dvedio", false);
		mPW.setBooleanValueAndCommit("daudio", false);
	}
	
	/**
	 * pFlag 1 is the mobile-data prompt leading to ExceuteDownload; any other value is the stop
	 * prompt leading to stopDownload.
	 */
	private void remindDialog(int pFlag) {
		String msg,msgok;
		if(pFlag == 1){
			msg = "当前不是WIFI继续下载将使用数据流量，是否继续？";
			msgok = "继续";
		}else {
			msg = "停止正在下载的内容，是否停止？";
			msgok = "确定";
		}
		
		// Only one prompt at a time. While mDialog is non-null, further requests are ignored until
		// a button or a cancel clears it.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(msg)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mDialog = null;
								}
							})
					.setPositiveButton(msgok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (pFlag == 1) {
										ExceuteDownload();
									}else {
										stopDownload();
									}
									// Clearing mDialog lets the next remindDialog call build a new
									// dialog with its own flag and text.
									mDialog.dismiss();
									mDialog = null;
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mDialog.dismiss();
									mDialog = null;
								}
							}).create();
			 // The dialog is shown only while the activity is not finishing.
			 if (!mDialog.isShowing() && !isFinishing()) {  
	                mDialog.show();  
	            }  
		}
	}
	
	
	/**
	 * Like getAllDownLoadInfo but without resending the date range, so only the filter changes on
	 * the service side.
	 */
	private void getFilterInfo(){
		try {
			if(mService !=  null){
				mService.setDownloadFilter(image, vedio, audio);
				mDownLoadSize = mService.getDownloadSize();
				mCount = mService.getDownloadCount();
				mHandler.sendEmptyMessage(REFRESH_SIZE_MSG);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// conn is set by its field initializer, so this always unbinds the binding made in
		// connection().
		if (conn != null) {
			unbindService(conn);
		}
		
		if(mProgressRecevier != null){
			unregisterReceiver(mProgressRecevier);
		}
		
	}
	
	/**
	 * The picker opens at pCalendar's current date, but pFlag alone decides whether the start or
	 * end calendar receives the chosen date.
	 */
	private void showDialog(final Calendar pCalendar,final int pFlag) {  
        DatePickerDialog dateDialog = new DatePickerDialog(this,  
            new DatePickerDialog.OnDateSetListener(){ 
                @Override  
                public void onDateSet(DatePicker view, int year,  
                		int monthOfYear, int dayOfMonth) {  
                	if(pFlag == 1){
                		mStartCalendar.set(Calendar.YEAR, year);
                    	// monthOfYear is 0-based like Calendar.MONTH, so it is stored unchanged.
                    	mStartCalendar.set(Calendar.MONTH, monthOfYear );
                    	mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    	setDate(mStartCalendar,1);
                	}else {
                		mEndCalendar.set(Calendar.YEAR, year);
                		mEndCalendar.set(Calendar.MONTH, monthOfYear );
                		mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                		setDate(mEndCalendar,2);
					}
                }  
            }, pCalendar.get(Calendar.YEAR), pCalendar.get(Calendar.MONTH), pCalendar.get(Calendar.DAY_OF_MONTH));  
        dateDialog.setTitle("请选择日期");
        dateDialog.show();  
    } 
	
	/**
	 * Changing either date resets all three filters to on and queries the whole range again,
	 * dropping earlier checkbox choices.
	 */
	private void setDate(Calendar pCalendar,int pFlag){
		if (pFlag == 1) {
			mStartDate.setText(DateUtil.formatDate2(pCalendar.getTime()));
		}else {
			mEndDate.setText(DateUtil.formatDate2(pCalendar.getTime()));
		}
		
		image = true;
		vedio = true;
		audio = true;
	    getAllDownLoadInfo();
	}
	
	
	/**
	 * 接收多媒体广播信息回调
	 */
	private class UpdateProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.briveno.download.update".equals(action)) {
				// Progress extra defaults to 0 when absent; mCount stays as last read.
				mCurrenCount = intent.getIntExtra("progress", 0);
				mHandler.sendEmptyMessage(DOWNLOADING_STATE_MSG);
			} else if ("com.briveno.download.finish".equals(action)) {
				// Only the layout is restored; the flag-2 state row is not removed here.
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		}
	};
	
	/**
	 * Also fires when REFRESH_SIZE_MSG calls setChecked with a changed value, causing one more
	 * getFilterInfo; a second refresh with equal values fires nothing, so it stops there.
	 */
	private CompoundButton.OnCheckedChangeListener ImageListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				image = true;
			}else {
				image = false;
			}
			getFilterInfo();
			
		}
	};
	
	private CompoundButton.OnCheckedChangeListener VedioListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				vedio = true;
			}else {
				vedio = false;
			}
			getFilterInfo();

		}
	};
	
	private CompoundButton.OnCheckedChangeListener AudioListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				audio = true;
			}else {
				audio = false;
			}
			
			getFilterInfo();

		}
	};
	
	
	/**
	 * Only stores the flag; no size query follows, since events are not part of the media filter
	 * sent to the service.
	 */
	private CompoundButton.OnCheckedChangeListener EventListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				event = true;
			}else {
				event = false;
			}
			
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so every case runs there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SIZE_MSG: {
				mImgCheck.setChecked(image);
				mVedioCheck.setChecked(vedio);
				mAudioCheck.setChecked(audio);
				String vSizeStr = getString(R.string.file_count_str);
				// Size text is formatted with Formatter.formatFileSize, for example 1048576 bytes
				// as about 1.0 MB, inside the file_count_str pattern.
				vSizeStr = String.format(vSizeStr, Formatter.formatFileSize(CalendarUpDownActivity.this, mDownLoadSize));
				mAllMedioSize.setText(vSizeStr);
				break;
			}
			case DOWNLOADING_STATE_MSG: {
				mDownLoadRel.setVisibility(View.GONE);
				mDownLoadingRel.setVisibility(View.VISIBLE);
				mProgress.setText(mCurrenCount + "/" + mCount);
				break;
			}
			case DOWNLOAD_FINISH:{
				mStartDate.setEnabled(true);
				mEndDate.setEnabled(true);
				mImgCheck.setEnabled(true);
				mVedioCheck.setEnabled(true);
				mAudioCheck.setEnabled(true);
				mDownLoadingRel.setVisibility(View.GONE);
				mDownLoadRel.setVisibility(View.VISIBLE);
				Toast.makeText(CalendarUpDownActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
				break;
			}
			case DOWNLOAD_CANCEL:{
				mStartDate.setEnabled(true);
				mEndDate.setEnabled(true);
				mImgCheck.setEnabled(true);
				mVedioCheck.setEnabled(true);
				mAudioCheck.setEnabled(true);
				mDownLoadingRel.setVisibility(View.GONE);
				mDownLoadRel.setVisibility(View.VISIBLE);
				Toast.makeText(CalendarUpDownActivity.this, "取消下载", Toast.LENGTH_SHORT).show();
				break;
			}
			case NO_NERWORK:
				Toast.makeText(CalendarUpDownActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			case NO_DATA_MAG:
				Toast.makeText(CalendarUpDownActivity.this, "没有需要下载的媒体文件", Toast.LENGTH_SHORT).show();
				break;
			case NO_SDCARD:
				Toast.makeText(CalendarUpDownActivity.this, "没找到SD卡", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	};
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder; the first size and count query happens as soon as the
			// service is available.
			mService = ICloudService.Stub.asInterface(service);
			getAllDownLoadInfo();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing mService makes later calls skip through their null checks until a new
			// connection arrives.
			mService = null;
		}
	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Called for listeners added with addListenerEx under "updown"; only the top bar follows
		// the skin color.
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
