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

    /** A row the media scanner made: kind images, video or audio, on the external volume. */
    void add(String kind, java.io.File file, String mime) {
        ContentValues row = new ContentValues();
        row.put("volume", "external");
        row.put("kind", kind);
        row.put("_data", file.getPath());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("_size", file.length());
        row.put("mime_type", mime);
        mDb.insert("files", null, row);
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        return null;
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
