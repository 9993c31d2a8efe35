/*
 * Keeps recent lock-screen push messages as LockInfo rows in a local SQLite table so they can be
 * shown later. Callers share one process-wide instance from getInstance. saveLockInfo replaces any
 * row with the same msgId, inserts the new row, then trims the table to the five highest ids.
 * getLockInfos reads every row back, and removeAllLockInfos empties the table. Schema changes go
 * through onUpgrade, which chains per-version upgrade methods by reflection and falls back to
 * dropping and recreating the table.
 */
package com.yy.pushsvc.locknotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yy.pushsvc.LockInfo;
import com.yy.pushsvc.core.log.PushLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

// 本地保存锁屏消息
public class FackDBHelper extends SQLiteOpenHelper {
    public static final String TAG = FackDBHelper.class.getSimpleName();
    public static String mDBName = "com.yy.pushsvc.fackdb";
    /**
     * Raising this above the installed version makes SQLiteOpenHelper call onUpgrade the next time
     * the database is opened.
     */
    public static int mDBVer = 1;

    public FackDBHelper(Context conxt) {
        super(conxt, mDBName, null, mDBVer);
    }
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * helper to other threads.
     */
    public volatile static FackDBHelper mInstance = null;

    /**
     * Only the first call's context builds the helper; contexts passed in later calls are ignored
     * once the instance exists.
     */
    public static FackDBHelper getInstance(Context conxt) {
        if (mInstance == null) {
            synchronized (FackDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new FackDBHelper(conxt);
                }
            }
        }
        return mInstance;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. A null name, no result
     * row, or any query error all give false.
     */
    private boolean isTableExist(SQLiteDatabase db, String tabName) {
        boolean ret = false;
        if (tabName == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    ret = true;
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ".isTableExist... error" +
                e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Drops LockInfo if it exists and recreates it with the same columns as onCreate, so every
     * stored message is lost. The two create statements must stay identical.
     */
    private void rebuildDB(SQLiteDatabase db) {
        PushLog.inst().log(TAG + ".rebuildDB");
        if (isTableExist(db, "LockInfo")) {
            db.execSQL("drop table LockInfo;");
        }

        db.execSQL("create table LockInfo(" +
            "id integer primary key autoincrement," +
            "msgId long," +
            "pushId long , " +
            "payload text, " +
            "channelType varchar(20)," +
            "extra text);");
    }

    /**
     * Returns every stored row as a LockInfo. No ORDER BY is given, so the row order is whatever
     * SQLite returns. Open or read errors are logged, and the rows read so far are returned, which
     * is an empty list if none were read.
     */
    public ArrayList<LockInfo> getLockInfos() {
        ArrayList<LockInfo> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return ret;
            }

            cursor = db.query("LockInfo",null,null,null,null,null,null);
            while (cursor.moveToNext()) {
                LockInfo entity = new LockInfo(cursor.getLong(cursor.getColumnIndex("msgId")),
                        cursor.getLong(cursor.getColumnIndex("pushId")),
                        cursor.getString(cursor.getColumnIndex("payload")),
                        cursor.getString(cursor.getColumnIndex("channelType")),
                        cursor.getString(cursor.getColumnIndex("extra")));
                ret.add(entity);
            }
        } catch(Throwable e1) {
            PushLog.inst().log(TAG + ".saveRecvMsg can not open db for writeable: " +
                e1.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Runs only when the database file is first created. A failure is logged rather than thrown,
     * which leaves no table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        PushLog.inst().log(TAG + ".onCreate ver=" + mDBVer);

        try {
            db.execSQL("create table LockInfo(" +
                    "id integer primary key autoincrement," +
                    "msgId long," +
                    "pushId long , " +
                    "payload text, " +
                    "channelType varchar(20)," +
                    "extra text);");
        } catch (Throwable t) {
            PushLog.inst().log(TAG + ".onCreate can not create db error: " +
                t.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        PushLog.inst().log(TAG + "onUpgrade oldVer=" +
            oldVer + ", newVer=" + newVer);
        int ver = oldVer;
        try {
            while (ver < newVer) {
                // For oldVer 1 and newVer 3 this looks up the public methods onUpgrade1to2 and
                // then onUpgrade2to3. Each takes the SQLiteDatabase and returns a Boolean.
                String methodName = ("onUpgrade" + ver) + "to" + (ver + 1);
                Method method = getClass().getMethod(methodName, new Class[]{SQLiteDatabase.class});
                // A false result stops the stepwise upgrade and rebuilds the table. A missing
                // method throws, and the catch below also rebuilds.
                if (!((Boolean)method.invoke(this, new Object[]{db}))) {
                    rebuildDB(db);
                    break;
                }
                ver++;
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ".onUpgrade oldVer=" +
                oldVer + ", newVer=" + newVer + "err=" + e.toString());
            rebuildDB(db);
        }
    }

    /**
     * Returns true only after the insert succeeds and the trim runs. Any exception, including a
     * failed open, returns false.
     */
    public boolean saveLockInfo(LockInfo entity) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            ContentValues cv = new ContentValues();
            cv.put("msgId", entity.msgId);
            cv.put("pushId", entity.pushId);
            cv.put("payload", entity.payload);
            cv.put("channelType", entity.channelType);
            cv.put("extra", entity.extra);
            // Deleting first keeps msgId effectively unique: saving the same message twice leaves
            // one row, which gets a new id.
            db.execSQL("delete from LockInfo where msgId =  " + entity.msgId);
            long ret = db.insert("LockInfo", null, cv);
            if (ret < 0) {
                PushLog.inst().log(TAG + ".saveLockInfo failed on saving msgid to db");
                return false;
            } else {
                PushLog.inst().log(TAG + ".saveLockInfo successfully save msgid to db, msgid:" + entity.msgId);
            }
            //清理过时数据
            //清理逻辑：将数据库当前行号与limit限制值对比，删除排名在limit的行号之后（id降序排列）的数据
            String sql = "delete from LockInfo " +
                    "where (select count(id) from LockInfo) > 5 " +
                    "and id in (select id from LockInfo order by id desc limit (select count(id) from LockInfo) offset " + 5 + ")";
            // The trim keeps the five highest ids. With ids 1..7, the subquery orders them 7..1,
            // skips five and deletes ids 2 and 1. With five rows or fewer, the count test fails
            // and nothing is deleted.
            db.execSQL(sql);
            return true;
        } catch(Throwable e1) {
            PushLog.inst().log(TAG + ".saveLockInfo can not open db for writeable: " +
                e1.toString());
            return false;
        }
    }

    /**
     * Deletes every row and only logs errors. Because the key is AUTOINCREMENT, new ids keep
     * rising past the removed ones.
     */
    public void removeAllLockInfos() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return;
            }
            String sql = "delete from LockInfo " +
                    "where id in (select id from LockInfo)";
            db.execSQL(sql);
        } catch(Throwable e1) {
            PushLog.inst().log(TAG + ".saveRecvMsg can not open db for writeable: "
                    + e1.toString());
        }
    }
}
