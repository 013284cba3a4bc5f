/*
 * Binds to the cloud service by action name and sends it commands chosen by the current network.
 * On a connected Wi-Fi network it uploads error files and starts a download. On another connected
 * network, when CommUtil.isWIFI reports no Wi-Fi, it stops uploads, error-file uploads and
 * downloads. Each ServiceConnection unbinds itself once its calls finish, so each bind lasts one
 * batch of commands. mContext keeps the application context, so unbindService runs on the same
 * context that made the bind.
 */
package com.briveno.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.briveno.calendar.business.synccloud.ICloudService;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PreferencesWrapper;

public class UpLoadRceiver extends BroadcastReceiver {
	private static final String CLOUD_SERVICE = "com.briveno.calendar.service.CloudService";
	private ICloudService mService;
	private ICloudService mService2;
	private PreferencesWrapper mPW;
	private Context mContext;
	/**
	 * Used on connected networks other than Wi-Fi. A RemoteException is logged, and the unbind
	 * still runs.
	 */
	private ServiceConnection Otherconn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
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
			mContext.unbindService(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService2 = null;
		}
	};

	/**
	 * Used on Wi-Fi. The upload of error files is called before the download.
	 */
	private ServiceConnection Wificonn = new ServiceConnection() {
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
			mContext.unbindService(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		mPW = new PreferencesWrapper(context);
		mContext = context.getApplicationContext();
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first connected Wi-Fi entry binds and returns, which ends the scan.
		NetworkInfo[] networkInfos = connManager.getAllNetworkInfo();
		if (networkInfos != null) {
			for (NetworkInfo info : networkInfos) {
				NetworkInfo.State state = info.getState();
				if (state == NetworkInfo.State.CONNECTED && info.getType() == ConnectivityManager.TYPE_WIFI) {// 判断是否连接状态
					Intent vintent = new Intent(CLOUD_SERVICE);
					context.getApplicationContext().bindService(vintent, Wificonn, Context.BIND_AUTO_CREATE);
					return;
				}else if (state == NetworkInfo.State.CONNECTED && info.getType() != ConnectivityManager.TYPE_WIFI) {// 判断是否连接状态
					// A connected network that is not Wi-Fi binds only when CommUtil.isWIFI also
					// reports no Wi-Fi.
					if (!CommUtil.isWIFI(context)) {
						Intent vintent = new Intent(CLOUD_SERVICE);
						context.getApplicationContext().bindService(vintent, Otherconn, Context.BIND_AUTO_CREATE);
						mPW.getBooleanValue("connWifi", false);
					}
				}
			}
		}
	}
}
