/*
 * Keeps string values in a process-wide cache, with a ConcurrentHashMap in front of the db_cache
 * table. Typed put methods turn numbers and booleans into strings and go through putString, which
 * updates the map and then writes timestamped bytes. Typed get methods go through readString,
 * which tries the map before the database and then parses the text. acquireDatabase and release
 * bracket every database access with a reference count: the writable database opens on first use
 * and closes when the last user finishes.
 */
package app.cache;

import static app.cache.CacheDbHelper.COLUMN_DATA;
import static app.cache.CacheDbHelper.COLUMN_KEY;
import static app.cache.CacheDbHelper.COLUMN_UPDATE_TIME;
import static app.cache.CacheDbHelper.COLUMN_VALIDITY;
import static app.cache.CacheDbHelper.TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheManager {
    public Context appContext;
    public CacheDbHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * Counts the callers currently between acquireDatabase and release, and is also the lock both
     * of them hold.
     */
    public AtomicInteger openCount = new AtomicInteger();
    public Map<String, String> memoryCache;
    public static volatile CacheManager INSTANCE = null;

    public CacheManager(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new CacheDbHelper(appContext);
        memoryCache = new ConcurrentHashMap<>();
    }

    public static CacheManager getInstance(Context context) {
        // Double-checked creation: the volatile INSTANCE lets later calls skip the lock, and only
        // the first caller's context is used.
        if(INSTANCE == null) {
            synchronized (CacheManager.class) {
                if(INSTANCE == null) {
                    INSTANCE = new CacheManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private SQLiteDatabase acquireDatabase() {
        synchronized (openCount) {
            // Opens when the count goes from 0 to 1, and also whenever database is null. Example:
            // two nested callers take the count 0→1→2 and open once, and their release calls take
            // it to 1 and then 0, closing on the second.
            if (openCount.incrementAndGet() == 1 || database == null) {
                database = dbHelper.getWritableDatabase();
            }
        }
        return database;
    }

    private void release() {
        synchronized (openCount) {
            if (openCount.decrementAndGet() == 0) {
                database.close();
            }
        }
    }

    /*** 写操作 ***/
    public synchronized boolean putString(String key, String value) {
        byte[] data;
        // A null value removes the memory entry and stores an empty blob, because the data column
        // is NOT NULL. readString then returns an empty string for this key, not null.
        if (value == null) {
            memoryCache.remove(key);
            data = "".getBytes();
        } else {
            memoryCache.put(key, value);
            // getBytes and the new String in readString both use the platform default charset.
            data = value.getBytes();
        }
        return writeBytes(key, data);
    }

    public void putString(@StringRes int keyRes, String value) {
        putString(appContext.getString(keyRes), value);
    }

    public boolean putFloat(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    public boolean putFloat(@StringRes int keyRes, float value) {
        return putFloat(appContext.getString(keyRes), value);
    }

    public boolean putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public boolean putInt(@StringRes int keyRes, int value) {
        return putInt(appContext.getString(keyRes), value);
    }

    public boolean putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public boolean putLong(@StringRes int keyRes, long value) {
        return putLong(appContext.getString(keyRes), value);
    }

    public boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public boolean putBoolean(@StringRes int keyRes, boolean value) {
        return putBoolean(appContext.getString(keyRes), value);
    }

    public boolean writeBytes(String key, byte[] value) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_KEY, key);
        cv.put(COLUMN_DATA, value);
        // Seconds since the epoch, narrowed to int and stored in update_time for the validity
        // check in readBytes.
        int time = (int)(System.currentTimeMillis() / 1000);
        cv.put(COLUMN_UPDATE_TIME, time);
        database = acquireDatabase();
        long ret = 0;
        try {
            // CONFLICT_REPLACE replaces any row with the same key, and validity takes its default
            // 0 because this method does not set it. The call returns the row id, or -1 on
            // failure.
            ret = database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignore) {
        } finally {
            release();
        }
        // A caught exception leaves ret at 0 and a failed insert gives -1, so both report false.
        return ret > 0;
    }

    /*** 读操作 ***/
    public byte[] readBytes(String key) {
        database = acquireDatabase();
        byte[] ret = null;
        try {
            Cursor cursor = database.query(false, TABLE_NAME, null, COLUMN_KEY + "=?",
                    new String[]{key}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int validity = cursor.getInt(cursor.getColumnIndex(COLUMN_VALIDITY));
                int time = cursor.getInt(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
                // An entry is returned when validity is 0, or when now minus validity is at most
                // update_time. Example: with update_time 1000 and validity 60, now 1050 gives the
                // data (990 ≤ 1000) and now 1100 gives null (1040 > 1000).
                if (validity == 0 || System.currentTimeMillis() / 1000 - validity <= time) {
                    ret = cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA));
                } else {
                    cursor.close();
                    return null;
                }
            }
            // With no matching row ret stays null, and an exception during the query is swallowed,
            // which also yields null.
            cursor.close();
        } catch (Exception ignore) {
        } finally {
            release();
        }
        return ret;
    }

    public String getString(@StringRes int keyRes) {
        return getString(keyRes, null);
    }

    public String getString(@StringRes int keyRes, String def) {
        String ret = readString(appContext.getString(keyRes));
        return ret != null ? ret : def;
    }

    public String getString(String key, String def) {
        String ret = readString(key);
        return ret != null ? ret : def;
    }

    public String readString(String key) {
        String ret = memoryCache.get(key);
        // An empty or missing memory value falls through to the database, so a key stored as "" or
        // never cached is looked up on disk.
        if(!TextUtils.isEmpty(ret)) {
            return ret;
        }
        byte[] bytes = readBytes(key);
        if (bytes != null) {
            return new String(bytes);
        }
        return ret;
    }


    public float getFloat(@StringRes int keyRes) {
        return getFloat(keyRes, 0);
    }

    public float getFloat(@StringRes int keyRes, float def) {
        String str = readString(appContext.getString(keyRes));
        // A stored string that does not parse as a float makes Float.valueOf throw
        // NumberFormatException; only a missing entry yields def.
        return str != null ? Float.valueOf(str) : def;
    }

    public float getFloat(String key, float def) {
        String str = readString(key);
        return str != null ? Float.valueOf(str) : def;
    }

    public int getInt(@StringRes int keyRes) {
        return getInt(keyRes, 0);
    }

    public int getInt(@StringRes int keyRes, int def) {
        String str = readString(appContext.getString(keyRes));
        return str != null ? Integer.valueOf(str) : def;
    }

    public int getInt(String key, int def) {
        String str = readString(key);
        return str != null ? Integer.valueOf(str) : def;
    }

    public long getLong(@StringRes int keyRes) {
        return getLong(keyRes, 0);
    }

    public long getLong(@StringRes int keyRes, long def) {
        String str = readString(appContext.getString(keyRes));
        return str != null ? Long.valueOf(str) : def;
    }

    public long getLong(String key, long def) {
        String str = readString(key);
        return str != null ? Long.valueOf(str) : def;
    }

    public boolean getBoolean(@StringRes int keyRes) {
        return getBoolean(keyRes, false);
    }

    public boolean getBoolean(@StringRes int keyRes, boolean def) {
        return getBoolean(appContext.getString(keyRes), def);
    }

    public boolean getBoolean(String key, boolean def) {
        String str = readString(key);
        // Boolean.valueOf gives true only for "true" in any letter case; any other stored text,
        // including "", gives false rather than def.
        return str != null ? Boolean.valueOf(str) : def;
    }

    public static boolean isDebug() {
        return false;
    }
}
