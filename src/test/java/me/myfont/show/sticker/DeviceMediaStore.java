package me.myfont.show.sticker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store for the tests (Robolectric has none): a provider under MediaStore's
 * authority that keeps the rows inserted into it and gives them back, newest first, to a query.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * Newest first: insert adds at index 0 and query walks the list in order. The list is never
     * shrunk, so its size plus one is always an unused id.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers an empty media store with the test's content resolver. */
    public static DeviceMediaStore install() {
        // Each call builds and registers a new provider, so every caller starts with an empty list
        // of rows.
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values so that later changes the caller makes to its ContentValues cannot
        // alter the stored row.
        ContentValues row = new ContentValues(values);
        // The first insert gets id 1 and the second id 2; the returned URI ends in that id, such
        // as .../media/2.
        long id = rows.size() + 1;
        row.put(MediaStore.MediaColumns._ID, id);
        rows.add(0, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection given, a query returns just the _ID and DATA columns.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            // A collection URI such as external/images/media has three path segments and returns
            // every row. An item URI such as external/images/media/2 has four, so only the row
            // whose _ID reads "2" is kept.
            if (uri.getPathSegments().size() > 3 && !uri.getLastPathSegment().equals(row.getAsString(MediaStore.MediaColumns._ID))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A column the row never received comes back as null, because row.get returns null
                // for an absent key.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        // Selection, its arguments and sortOrder are not read, so results always come newest
        // first.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the JPEG type, whatever it points to.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
