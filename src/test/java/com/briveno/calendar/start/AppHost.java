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
}
