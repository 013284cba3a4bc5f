package com.briveno.calendar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.briveno.calendar.service.CloudService;
import java.util.Collections;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What a device gives the app and Robolectric does not: the host's part, not the app's.
 * A running-task list whose top is the activity about to start (code reads getRunningTasks(1).get(0)),
 * the real CloudService bound for the implicit service intent the screens use, and a connected Wi-Fi network.
 */
public final class AppHost {
    private AppHost() {}

    /** Call before building each activity: it becomes the top of the app's task. */
    public static void top(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        task.baseActivity = task.topActivity;
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Binds the app's CloudService for the intents the code binds it with. */
    public static void bindCloudService() {
        Application app = RuntimeEnvironment.getApplication();
        CloudService service = Robolectric.buildService(CloudService.class).create().get();
        ComponentName name = new ComponentName(app, CloudService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CloudService.CLOUD_SERVICE), name, service.onBind(new Intent(CloudService.CLOUD_SERVICE)));
    }

    /** A device on Wi-Fi: a connected Wi-Fi network is the active one, and background data is on. */
    public static void wifi() {
        connect(ConnectivityManager.TYPE_WIFI);
    }

    /** The network of the given type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) is connected and active, the other not. */
    public static void connect(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean on = t == type;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    t, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            cm.setNetworkInfo(t, info);
            if (on) cm.setActiveNetworkInfo(info);
        }
        cm.setBackgroundDataSetting(true);
    }

    /** The phone's accelerometer, which the shake detector listens to. */
    public static void accelerometer() {
        android.hardware.SensorManager sm = (android.hardware.SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
    }

    /** The media player can play every sound it is given (one second long); returns the players the app creates. */
    public static java.util.List<android.media.MediaPlayer> playableMedia() {
        final java.util.List<android.media.MediaPlayer> made = new java.util.ArrayList<android.media.MediaPlayer>();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        return made;
    }

    /** A memory card is in and mounted (external storage): 1 GB, half of it free. */
    public static void sdCard() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File card = android.os.Environment.getExternalStorageDirectory();
        card.mkdirs();
        int blocks = (int) (1L << 30) / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
        org.robolectric.shadows.ShadowStatFs.registerStats(card, blocks, blocks / 2, blocks / 2);
    }

    /** Starting an activity that no installed app has fails, as on a device; market: an app store that opens market:// links is installed. */
    public static void installedApps(boolean market) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        if (market) {
            android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
            store.activityInfo = new android.content.pm.ActivityInfo();
            store.activityInfo.packageName = "com.android.vending";
            store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details?id=" + app.getPackageName())), store);
        }
    }
}
