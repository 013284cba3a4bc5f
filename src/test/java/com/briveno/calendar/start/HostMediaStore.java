package com.briveno.calendar.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store (authority "media") as the host gives it: the rows a test adds
 * (AppHost.media), answered to the app's own projection, selection and arguments for
 * content://media/&lt;volume&gt;/&lt;images|video|audio&gt;/media.
 */
public class HostMediaStore extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (volume TEXT, kind TEXT, _data TEXT, date_modified INTEGER, _size INTEGER, mime_type TEXT)");
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return mDb.query("files", projection, where(selection), args(uri, args), null, null, order);
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        row.put("kind", uri.getPathSegments().get(1));
        return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("files", null, row)));
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete("files", where(selection), args(uri, args));
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update("files", values, where(selection), args(uri, args));
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    private static String where(String selection) {
        return "volume = ? AND kind = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] args) {
        List<String> all = new ArrayList<String>(uri.getPathSegments().subList(0, 2));
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }
}
