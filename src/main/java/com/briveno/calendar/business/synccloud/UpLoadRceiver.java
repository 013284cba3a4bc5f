/*
 * Reacts to a broadcast by scanning every network that ConnectivityManager reports, then binding
 * to the cloud service through one of two one-shot connections. A connected Wi-Fi entry binds
 * Wificonn, which uploads previously failed files and starts downloading. A connected non-Wi-Fi
 * entry binds Otherconn only when CommUtil.isWIFI also reports false, and Otherconn stops uploads,
 * failed-file uploads and downloads. Each connection makes its calls once and then unbinds itself,
 * so the service stays bound only for those calls.
 */
package com.briveno.calendar.business.synccloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.util.CommUtil;

/*
 *
 * 非wifi网络下关闭当前任务的上传下载
 * wifi下上传出错文件并开始下载
 *
 */
public class UpLoadRceiver extends BroadcastReceiver {
	private static final String CLOUD_SERVICE = "com.briveno.calendar.service.CloudService";
	private PreferencesWrapper mPW;
	private Context mAppContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mPW = new PreferencesWrapper(context);
		// Kept because both connections unbind through it, and unbindService has to go through the
		// same application context that bindService used.
		mAppContext = context.getApplicationContext();

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] networkinfo = connectivityManager.getAllNetworkInfo();
		if (networkinfo != null) {
			for (NetworkInfo ni : networkinfo) {
				NetworkInfo.State state = ni.getState();
				if (state == NetworkInfo.State.CONNECTED
						&& ni.getType() == ConnectivityManager.TYPE_WIFI) {
					Intent vintent = new Intent(CLOUD_SERVICE);
					context.getApplicationContext().bindService(vintent,
							Wificonn, Context.BIND_AUTO_CREATE);
					// Returning here ends the scan, so entries after the first connected Wi-Fi one
					// are never examined. Entries before it may already have bound Otherconn.
					return;
				}
				// The extra CommUtil.isWIFI check means a connected mobile entry does not stop
				// transfers while the device still counts as being on Wi-Fi.
				if (state == NetworkInfo.State.CONNECTED
						&& ni.getType() != ConnectivityManager.TYPE_WIFI
						&& !CommUtil.isWIFI(context)) {
					Intent vintent = new Intent(CLOUD_SERVICE);
					context.getApplicationContext().bindService(vintent,
							Otherconn, Context.BIND_AUTO_CREATE);
					boolean vConnWifi = mPW.getBooleanValue("connWifi", false);
				}
			}

		}
	}

	private ICloudService mService2;
	private ICloudService mService;

	private ServiceConnection Otherconn = new ServiceConnection()

	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the ICloudService interface, and the null
			// check skips the calls when nothing usable came back.
			mService2 = ICloudService.Stub.asInterface(service);
			if (mService2 != null) {
				try {
					mService2.stopUpload(true);
					mService2.stopuploadErrorFile();
					mService2.stopDownLoad(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Unbinding inside the callback makes the binding one-shot. A RemoteException from the
			// calls above is only printed, and this unbind still runs afterwards.
			mAppContext.unbindService(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService2 = null;
		}

	};



	private ServiceConnection Wificonn = new ServiceConnection()

	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ICloudService.Stub.asInterface(service);
			if (mService != null) {
				try {
					mService.upLoadErrorFile();
					mService.DownLoad();

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mAppContext.unbindService(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

	};

}
