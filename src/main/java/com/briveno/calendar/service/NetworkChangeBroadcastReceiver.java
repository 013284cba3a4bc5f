/*
 * Classifies the active network and, on a connected Wi-Fi network, asks SplashUtil to fetch a new
 * splash image once the stored "nextgettime" has passed. getNetworkType is static, so it can be
 * called without a receiver instance.
 */
package com.briveno.calendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.business.SplashUtil;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiver
{


    public static NetworkType getNetworkType( Context context )
    {
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // Reports NO both when there is no active network and when the background-data setting is
        // off, before the network type is even looked at.
        if ( info == null || !mConnectivity.getBackgroundDataSetting() )
        {
            return NetworkType.NO;
        }
        int netType = info.getType();
        if ( netType == ConnectivityManager.TYPE_WIFI )
        {
            // Every network type reports NO unless isConnected is true, so a network that is still
            // connecting counts as no network.
            return info.isConnected() ? NetworkType.WIFI : NetworkType.NO;

        }
        else if ( netType == ConnectivityManager.TYPE_MOBILE )
        {
            return info.isConnected() ? NetworkType.G3ORGPRS : NetworkType.NO;
        }
        else
        {
            return info.isConnected() ? NetworkType.UNKNOWN : NetworkType.NO;
        }
    }

    public enum NetworkType
    {
        WIFI, G3ORGPRS, NO, UNKNOWN
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        NetworkType type = getNetworkType(context);
        if ( type != NetworkType.NO )
        {
            if ( type == NetworkType.WIFI )
            {
                PreferencesWrapper vPW = new PreferencesWrapper(context);
                long vWelcomeImageGetTime = vPW.getLongValue(
                    "nextgettime", -1);
                // -1 is the default for a missing key. Either a missing key or a stored time
                // earlier than now triggers the request; for example, nextgettime set 1000 ms
                // before now fetches a new image.
                if ( vWelcomeImageGetTime == -1
                    || vWelcomeImageGetTime < System.currentTimeMillis() )
                {
                    SplashUtil.requestSplash(context);
                }
            }
        }
    }
}
