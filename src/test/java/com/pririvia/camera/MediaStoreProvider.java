/*
 * Plays the media store provider so app code that saves to the gallery works under Robolectric.
 * insert adds a row and creates an empty file for it, and openFile lets the app write that file.
 * query builds each row on demand, taking _data and size from the file rather than from stored
 * values. Rows sit in a public map that tests read directly to see what was saved, and ids come
 * from a counter that only insert advances.
 */
package com.pririvia.camera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.Robolectric;

/**
 * Test helper: the device's media store (a host provider Robolectric lacks). Rows are kept with a
 * file each under the app's cache; a row's size is its file's length, its _data the file's path.
 * Queries answer the mime types asked for, newest first.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * A concurrent map, so a test thread can poll it while the provider writes from another
     * thread.
     */
    public final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();
    /**
     * Starts at 1 and only grows, so an id is never handed out twice, even after a delete.
     */
    private long nextId = 1;

    public static MediaStoreProvider install() {
        // Registers the provider under the media store authority, so resolver calls on MediaStore
        // URIs reach this instance.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Names the row's file from its id and display name. Id 3 named pic.jpg gives
     * media_store/3_pic.jpg; a row with no name, or no row at all, gives 3_image. mkdirs makes the
     * folder on first use.
     */
    public File fileOf(long id) {
        File dir = new File(getContext().getCacheDir(), "media_store");
        dir.mkdirs();
        ContentValues row = rows.get(id);
        String name = row == null ? null : row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        return new File(dir, id + "_" + (name == null ? "image" : name));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // A copy, so later changes to the caller's values don't reach the stored row.
        ContentValues row = new ContentValues(values);
        rows.put(id, row);
        try {
            // The file must exist for openFile to open it by path. insert cannot throw
            // IOException, so a failure is rethrown unchecked.
            fileOf(id).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection text is ignored, and its arguments are read as the wanted mime types. Null
        // arguments let every row through.
        List<String> mimeTypes = selectionArgs == null ? null : Arrays.asList(selectionArgs);
        List<Long> ids = new ArrayList<>(rows.keySet());
        // Descending ids put the newest first, since ids grow with each insert.
        ids.sort((a, b) -> Long.compare(b, a));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id : ids) {
            ContentValues row = rows.get(id);
            if (mimeTypes != null && !mimeTypes.contains(row.getAsString(MediaStore.MediaColumns.MIME_TYPE))) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID:
                        values[i] = id;
                        break;
                    case MediaStore.MediaColumns.DATA:
                        values[i] = fileOf(id).getAbsolutePath();
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        // Size is read from the file on each query, so it reflects what the app
                        // wrote after insert.
                        values[i] = fileOf(id).length();
                        break;
                    default:
                        // Any other column is whatever was inserted or updated, or null if never
                        // set.
                        values[i] = row.get(projection[i]);
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (!rows.containsKey(id)) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(fileOf(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) return 0;
        // Merges into the row: given keys are replaced and others kept. The file is not touched.
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        // The file is resolved before the row is removed, since its name comes from the row's
        // display name.
        File file = fileOf(id);
        // A second delete of the same id returns 0 and leaves the files alone.
        if (rows.remove(id) == null) return 0;
        file.delete();
        return 1;
    }
}
