package com.briveno.calendar.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import org.robolectric.Robolectric;

/**
 * The host's part: the rows a device's content provider holds (the media store's tones, the calendar's
 * events), which Robolectric has none of. A table in SQLite, as the device's providers keep them: queries of
 * its URI get the caller's projection, selection and order applied. One table an authority.
 */
public class DeviceRows extends ContentProvider {
    private SQLiteDatabase db;
    private Uri table;
    private int dieAt = -1;

    /** The provider of uri's authority now holds these rows (values in the order of columns) at uri. */
    public static DeviceRows give(Uri uri, String[] columns, Object[][] rows) {
        DeviceRows provider = Robolectric.setupContentProvider(DeviceRows.class, uri.getAuthority());
        provider.table = uri;
        provider.db.execSQL("CREATE TABLE t (" + String.join(", ", columns) + ")");
        String marks = "?" + ", ?".repeat(columns.length - 1);
        for (Object[] row : rows) {
            provider.db.execSQL("INSERT INTO t VALUES (" + marks + ")", row);
        }
        return provider;
    }

    /** The provider's process dies while the next query's cursor is read, as it reaches this row; then it is restarted. */
    public void dieAtRow(int row) {
        dieAt = row;
    }

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (!uri.equals(table)) {
            return null;
        }
        final int dies = dieAt;
        dieAt = -1;
        return new CursorWrapper(db.query("t", projection, selection, args, null, null, order)) {
            @Override public boolean moveToPosition(int position) {
                if (dies >= 0 && position >= dies) {
                    throw new IllegalStateException("the content provider's process died");
                }
                return super.moveToPosition(position);
            }

            @Override public boolean moveToNext() {
                return moveToPosition(getPosition() + 1);
            }
        };
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
