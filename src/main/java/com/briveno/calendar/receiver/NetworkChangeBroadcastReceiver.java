/*
 * Reacts to network changes by classifying the current connection. On Wi-Fi only, it requests
 * splash data when the stored next-fetch time has passed, and asks HolidayUtil to request images
 * again every time.
 */
package com.briveno.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briveno.calendar.business.HolidayUtil;
import com.briveno.calendar.business.SplashUtil;
import com.briveno.calendar.utils.PreferencesWrapper;

/**
 * 网络变化的广播接收器
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    public enum NetworkType {
        WIFI, // 网络类型_wifi网络
        G3ORGPRS, // 网络类型_移动数据网络
        NO, // 网络类型_无网络
        UNKNOWN // 网络类型_未知网络
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NO is returned when there is no active network, when background data is turned off, or
        // when the active network is not connected. A connected network other than Wi-Fi or mobile
        // counts as UNKNOWN.
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // 判断是否有网络连接
        if (info != null && mConnectivity.getBackgroundDataSetting()) {
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return (info.isConnected()) ? NetworkType.WIFI : NetworkType.NO;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                return (info.isConnected()) ? NetworkType.G3ORGPRS : NetworkType.NO;
            } else {
                return info.isConnected() ? NetworkType.UNKNOWN : NetworkType.NO;
            }
        }
        return NetworkType.NO;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkType type = getNetworkType(context);

        // 请求启动信息
        if (type != NetworkType.NO) {

            // Mobile and unknown networks pass the outer check but trigger nothing; only Wi-Fi
            // starts requests.
            if (type == NetworkChangeBroadcastReceiver.NetworkType.WIFI) {
                PreferencesWrapper wrapper = new PreferencesWrapper(context);
                long vWelcomeImageGetTime = wrapper.getLongValue(
                        "nextgettime", -1L);
                // -1 is the default when nextgettime was never stored. Otherwise a time earlier
                // than now, such as one stored for an hour ago, means a new splash request is due.
                if (vWelcomeImageGetTime == -1
                        || vWelcomeImageGetTime < System.currentTimeMillis()) {
                    SplashUtil.requestSplash(context);
                }

                HolidayUtil.requestImageAgain(context);
            }

        }
    }
}
