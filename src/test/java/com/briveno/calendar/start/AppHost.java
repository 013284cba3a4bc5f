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

    /** The device's contacts, given as name, number, name, number...; returns each contact's Uri (what a contact pick hands back). */
    public static android.net.Uri[] contacts(String... nameNumber) {
        Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);
        android.net.Uri[] uris = new android.net.Uri[nameNumber.length / 2];
        for (int i = 0; i < uris.length; i++) {
            Contacts.people.add(new String[] {String.valueOf(i + 1), nameNumber[2 * i], nameNumber[2 * i + 1]});
            uris[i] = android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, i + 1);
        }
        return uris;
    }

    /** Contacts rows: a contact by its Uri (_id, display_name), and its phone numbers (Phone.CONTENT_URI, contact_id = ?). */
    public static class Contacts extends android.content.ContentProvider {
        static final java.util.List<String[]> people = new java.util.ArrayList<String[]>();

        @Override public boolean onCreate() {
            people.clear();
            return true;
        }

        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.getPath().startsWith("/data/phones");
            android.database.MatrixCursor c = new android.database.MatrixCursor(phones
                    ? new String[] {android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[] {android.provider.ContactsContract.Contacts._ID, android.provider.ContactsContract.Contacts.DISPLAY_NAME});
            String id = phones ? args[0] : uri.getLastPathSegment();
            for (String[] p : people) {
                if (p[0].equals(id)) {
                    c.addRow(phones ? new Object[] {p[2]} : new Object[] {p[0], p[1]});
                }
            }
            return c;
        }

        @Override public String getType(android.net.Uri uri) {
            return null;
        }

        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
    /**
     * The device's MediaStore (authority "media"): files the media scanner has seen. Adds one file of the kind
     * ("images", "video" or "audio") with its mime type, size and modified time (s); returns its Uri.
     */
    public static android.net.Uri media(String kind, String path, String mime, long size, long modified) {
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.MediaStore.MediaColumns.DATA, path);
        row.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(android.provider.MediaStore.MediaColumns.SIZE, size);
        row.put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, modified);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(
                android.net.Uri.parse("content://media/external/" + kind + "/media"), row);
    }

    /** The minute tick the system broadcasts (Intent.ACTION_TIME_TICK) to the receivers registered for it. */
    public static void timeTick() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A mounted SD card with room on it (external storage state and its StatFs). */
    public static void sdCard() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        root.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
    }

    /** The device's MediaStore, empty; call before the app starts. */
    public static void mediaStore() {
        Robolectric.buildContentProvider(Media.class).create(android.provider.MediaStore.AUTHORITY);
    }

    /** MediaStore rows in an in-memory table; content://media/<volume>/<kind>/media[/id]. */
    public static class Media extends android.content.ContentProvider {
        static android.database.sqlite.SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table files (_id integer primary key, kind text, volume text, _data text, mime_type text,"
                    + " _size integer, date_modified integer)");
            return true;
        }

        private static String where(android.net.Uri uri, String selection) {
            String w = "kind = ? and volume = ?" + (uri.getPathSegments().size() > 3 ? " and _id = " + Long.parseLong(uri.getLastPathSegment()) : "");
            return selection == null ? w : w + " and (" + selection + ")";
        }

        private static String[] args(android.net.Uri uri, String[] args) {
            java.util.List<String> all = new java.util.ArrayList<String>(java.util.Arrays.asList(uri.getPathSegments().get(1), uri.getPathSegments().get(0)));
            if (args != null) {
                all.addAll(java.util.Arrays.asList(args));
            }
            return all.toArray(new String[0]);
        }

        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("files", projection, where(uri, selection), args(uri, args), null, null, order);
        }

        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            values.put("kind", uri.getPathSegments().get(1));
            values.put("volume", uri.getPathSegments().get(0));
            return android.content.ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override public int delete(android.net.Uri uri, String selection, String[] args) {
            return db.delete("files", where(uri, selection), args(uri, args));
        }

        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return db.update("files", values, where(uri, selection), args(uri, args));
        }

        @Override public String getType(android.net.Uri uri) {
            return null;
        }

        /** "scan_file" (what MediaStore.scanFile asks): the file becomes a row of its kind; answers its Uri. */
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            if ("scan_file".equals(method)) {
                String ext = path.substring(path.lastIndexOf('.') + 1);
                String kind = ext.equals("jpg") || ext.equals("png") ? "images" : ext.equals("amr") ? "audio" : "video";
                String mime = kind.equals("images") ? "image/" + (ext.equals("jpg") ? "jpeg" : ext) : kind.equals("audio") ? "audio/amr" : "video/" + ext;
                java.io.File file = new java.io.File(path);
                android.content.ContentValues row = new android.content.ContentValues();
                row.put(android.provider.MediaStore.MediaColumns.DATA, path);
                row.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mime);
                row.put(android.provider.MediaStore.MediaColumns.SIZE, file.length());
                row.put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                out.putParcelable(Intent.EXTRA_STREAM, insert(android.net.Uri.parse("content://media/external/" + kind + "/media"), row));
            }
            return out;
        }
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

    /** The media scanner has seen a file: a row of the device's MediaStore (Media, set up if not yet) for it. */
    public static void media(java.io.File file, String mime) {
        android.content.ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("media");
        if (client == null || !(client.getLocalContentProvider() instanceof Media)) {
            mediaStore();
        }
        String kind = mime.substring(0, mime.indexOf('/'));
        media(kind.equals("image") ? "images" : kind, file.getPath(), mime, file.length(), file.lastModified() / 1000);
    }
}
