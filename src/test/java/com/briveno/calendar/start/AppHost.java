package com.briveno.calendar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import com.briveno.calendar.service.CloudService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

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

    /** The device's clock shows hour:minute (and 2 s) now: the default time zone is moved (the caller restores it). */
    public static void clockAt(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        long offset = ((hour * 60 + minute) * 60 + 2) * 1000L - System.currentTimeMillis() % day;
        offset = (offset % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "device"));
    }

    /** The device's alarm sound: a row of MediaStore's internal audio, which the media player can play. */
    public static void alarmSound() {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "Alarm.ogg");
        row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Alarms/");
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/ogg");
        row.put(MediaStore.Audio.Media.TITLE, "Alarm");
        row.put(MediaStore.Audio.Media.IS_ALARM, 1);
        row.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
        Cursor cursor = app.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
        cursor.moveToFirst();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        cursor.close();
    }

    /** The device's media store, as far as the camera needs it: the file a picture goes to gets a content:// row (MediaStore.scanFile). */
    public static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public static final class MediaStoreProvider extends ContentProvider {
        private final List<String> files = new ArrayList<String>();

        @Override public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return null;
            }
            files.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
            return out;
        }

        /** The file behind a row: where the camera writes. */
        public String path(Uri uri) {
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
