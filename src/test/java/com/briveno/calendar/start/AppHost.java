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

    /** A mounted SD card (external storage) of 4 GiB, half of it free. */
    public static void sdCard() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** The media scanner has seen a file: a row of the device's media store (HostMediaStore) for it. */
    public static void media(java.io.File file, String mime) {
        Application app = RuntimeEnvironment.getApplication();
        android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient("media");
        HostMediaStore store = client != null && client.getLocalContentProvider() instanceof HostMediaStore
                ? (HostMediaStore) client.getLocalContentProvider() : Robolectric.setupContentProvider(HostMediaStore.class, "media");
        String kind = mime.substring(0, mime.indexOf('/'));
        store.add(kind.equals("image") ? "images" : kind, file, mime);
    }
}
