/*
 * Keeps the push service's local state in one SQLite database of five tables, opened through a
 * process-wide singleton built on SQLiteOpenHelper. Device token, ID and MAC, and the pending
 * delayed message, each live in a table that every save empties first, so each holds at most one
 * row. Received message IDs and HTTP report records are appended and trimmed to the newest 500
 * rows. A string key-value table backs getStrVal and the add and update helpers. onCreate builds
 * the schema, and onUpgrade walks version steps through public onUpgradeXtoY methods, dropping and
 * recreating every table when a step fails.
 */
package com.yy.pushsvc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.PushChannelType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class PushDBHelper extends SQLiteOpenHelper
{
    public static final String TAG = "PushDBHelper";
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade,
     * which then needs a public onUpgrade{old}to{new} method for each step, or the database is
     * rebuilt.
     */
    public static int mDBVer = 6;
    /**
     * File name of the database. Both fields are static and non-final, but the constructor reads
     * them once, so a change only affects helpers built afterwards.
     */
    public static String mDBName = "com.yy.shortpushsvc.db";
    /**
     * One row of push_info. savePushDeviceInfo refuses to insert when any of these fields is null.
     */
    public static class PushDeviceInfo
    {
        public String mToken = "";
        public byte[] mDeviceID = null;
        public byte[] mMac = null;
    }

    /**
     * Holds account-related values. The byte-array fields default to empty arrays rather than
     * null, and mAppID defaults to -1.
     */
    public static class PushAccountInfo
    {
        public int mAppID = -1;
        public String mAccount = "";
        public byte[] mTicket = "".getBytes();
        public boolean mMulti = false;
        public String mAppver = "";
        public byte[] mSysToken = "".getBytes();
        public byte[] mThirdToken = "".getBytes();
    }

    /**
     * One row of recv_msg, written by saveRecvMsg. msgId is the value isDuplicateMsg later looks
     * up.
     */
    public static class PushRecvMsg
    {
        public long msgId;
        public String account;
        public String tokentype;
        public String token;

        public PushRecvMsg(long msgId, String account, String tokentype, String token)
        {
            this.msgId = msgId;
            this.account = account;
            this.tokentype = tokentype;
            this.token = token;
        }
    }


    /**
     * Delayed message as stored in push_delaymsg_table. The fields are final, so changing a
     * message means building a new instance and saving it, which replaces the stored row.
     */
    public static class PushDelayMsg
    {
        public final long pushid;
        public final long msgid;
        /**
         * Goes to msg_body. A null payload makes savePushDelayMsgToDB clear the table without
         * inserting anything.
         */
        public final String payload;
        public final long time;
        public final String channel;
        /**
         * Stored in the integer trans_type column and read back with getInt.
         */
        public final int transType;

        public PushDelayMsg(long pushid, long msgid, String payload, long time, String channel, int transType)
        {
            this.pushid = pushid;
            this.msgid = msgid;
            this.payload = payload;
            this.time = time;
            this.channel = channel;
            this.transType = transType;
        }

        /**
         * Used by the save log lines, so the full payload text ends up in the PushLog output.
         */
        @Override
        public String toString()
        {
            return "PushDelayMsg{" +
                "pushid=" + pushid +
                ", msgid=" + msgid +
                ", payload='" + payload + '\'' +
                ", time=" + time +
                ", channel='" + channel + '\'' +
                ", transType='" + transType + '\'' +
                '}';
        }
    }

    // 单例
    public static volatile PushDBHelper mInstance = null;

    /**
     * Each instance passes the static name and version to SQLiteOpenHelper. SQLiteOpenHelper opens
     * the file lazily, on the first getReadableDatabase or getWritableDatabase call.
     */
    public PushDBHelper(Context context)
    {
        super(context, mDBName, null, mDBVer);
    }

    /**
     * Double-checked locking on the volatile mInstance. The unsynchronized check keeps later calls
     * lock-free, and the second check inside the lock stops two threads that both saw null from
     * building two helpers. Only the context of the first call is used; later contexts are
     * ignored.
     */
    public static PushDBHelper getInstance(Context context)
    {
        if(mInstance == null)
        {
            synchronized (PushDBHelper.class)
            {
                if(mInstance == null)
                {
                    mInstance = new PushDBHelper(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Reads the first row of push_info, which savePushDeviceInfo keeps to at most one row. Returns
     * null when the database can't be opened, the table is empty, or an SQLException is thrown.
     */
    public PushDeviceInfo getPushDeviceInfo()
    {
        PushDeviceInfo deviceInfo = new PushDeviceInfo();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            if(db == null)
            {
                return null;
            }

            cursor = db.query("push_info", null, null, null,
                null, null, null);
            // moveToFirst is false on an empty table, so control falls through to the final return
            // null.
            if(cursor.moveToFirst())
            {
                int tokenIdx = cursor.getColumnIndex("token");
                deviceInfo.mToken = cursor.getString(tokenIdx);

                int deviceIdIdx = cursor.getColumnIndex("deviceid");
                int macIdx = cursor.getColumnIndex("mac");
                // getColumnIndex gives -1 for a column the table lacks. That case is logged and
                // the field is left null instead of failing the read.
                if(deviceIdIdx != -1)
                {
                    deviceInfo.mDeviceID = cursor.getBlob(deviceIdIdx);
                }
                else
                {
                    deviceInfo.mDeviceID = null;
                    PushLog.inst().log("PushDBHelper.getPushDeviceInfo invalid deviceid col=" +
                            deviceIdIdx);
                }

                if(macIdx != -1)
                {
                    deviceInfo.mMac = cursor.getBlob(macIdx);
                }
                else
                {
                    deviceInfo.mMac = null;
                    PushLog.inst().log("PushDBHelper.getPushDeviceInfo invalid mac col=" +
                    macIdx);
                }

                return deviceInfo;
            }
        }
        catch(SQLException e)
        {
            PushLog.inst().log("PushDBHelper.getPushDeviceInfo can not open db for readable: "+
                    e.toString());
        }
        finally
        {
            // The finally block also runs after the early returns inside try, so the cursor is
            // closed on every path.
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Reports whether msgId was already stored by saveRecvMsg. recv_msg keeps only its newest 500
     * rows, so an ID older than that window reads as new. An unopenable database or an SQLite
     * error also gives false.
     */
    public boolean isDuplicateMsg(long msgId)
    {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db == null) {
                return false;
            }

            // msgId is a long, so concatenation yields a plain number in the where clause, for
            // example msg_id=12345.
            cursor = db.query("recv_msg", null, "msg_id=" + msgId, null, null, null, null);
            return cursor.moveToFirst();
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.isDuplicateMsg " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Replaces the pending delayed message. The table is emptied first, so it never holds more
     * than one row. A null message, or one with a null payload, only clears the table and returns
     * true, which acts as a delete.
     */
    public boolean savePushDelayMsgToDB(PushDelayMsg msg)
    {
        try
        {
            PushLog.inst().log("savePushDelayMsggToDB, start=" + msg);
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return false;
            }

            db.delete("push_delaymsg_table", null, null);
            if(msg == null || msg.payload == null)
            {
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("pushid", msg.pushid);
            values.put("msgid", msg.msgid);
            values.put("msg_body", msg.payload);
            values.put("msg_time", msg.time);
            values.put("msg_channel", msg.channel);
            values.put("trans_type", msg.transType);
            // time_stamp records when the row was written, separately from the message's own
            // msg_time. getPushDelayMsg does not read it back.
            values.put("time_stamp", System.currentTimeMillis());
            long ret = db.insert("push_delaymsg_table", null, values);

            if(ret < 0)
            {
                PushLog.inst().log("PushDBHelper.savePushDelayMsggToDB failed on saving to db");
                return false;
            }
            PushLog.inst().log("savePushDelayMsggToDB, finish!!" + msg);
        }
        catch (Throwable e)
        {
            PushLog.inst().log("savePushDelayMsggToDB, error=" + Log.getStackTraceString(e));
            return false;
        }

        return true;
    }

    /**
     * True only when the count query succeeds and gives zero. An error result of -1 is reported as
     * not empty.
     */
    public boolean isEmptyDelayTable()
    {
        return isTableEmpty("push_delaymsg_table") == 1;
    }

    /**
     * Three-way result: 1 for an empty table, 0 when it has rows, and -1 for a null name, an
     * unopenable database, a missing column or an SQLException. The name is concatenated into the
     * SQL rather than bound, so it must be a plain table name.
     */
    private int isTableEmpty(String tableName)
    {
        if(tableName == null)
        {
            return -1;
        }

        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return -1;
            }

            String sql = "SELECT count(*) FROM " + tableName;
            cursor = db.rawQuery(sql, null);
            // A count query without grouping returns one row, so a missing row is treated as empty
            // here rather than as an error.
            if(cursor == null || !cursor.moveToNext()) {
                PushLog.inst().log("PushDBHelper.isTableEmpty is empty");
                return 1;
            }

            // SQLite names the result column after the expression text, so the column is looked up
            // by the name count(*).
            int countIdx = cursor.getColumnIndex("count(*)");
            if(countIdx == -1)
            {
                PushLog.inst().log("PushDBHelper.isTableEmpty invalid index=" +
                        countIdx);
                return -1;
            }

            int count = cursor.getInt(countIdx);
            if(count == 0)
            {
                return 1;
            }
            else if(count > 0)
            {
                return 0;
            }
            return -1;

        }
        catch(SQLException e)
        {
            PushLog.inst().log("PushDBHelper.isTableEmpty can not open db for writeable: "+
                    e.toString());
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Empties push_delaymsg_table. Afterwards getPushDelayMsg returns null and isEmptyDelayTable
     * returns true.
     */
    public boolean delPushDelayMsgFromDB()
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return false;
            }

            db.delete("push_delaymsg_table", null, null);

        }
        catch(SQLiteException e)
        {
            PushLog.inst().log("PushDBHelper.push_delaymsg_table can not open db for writeable: "+
                     Log.getStackTraceString(e));
            return false;
        }

        return true;
    }
    /**
     * Synchronized on the helper. Reads the first row of push_delaymsg_table back into a
     * PushDelayMsg, mirroring the columns savePushDelayMsgToDB writes. Returns null for an empty
     * table, an unopenable database or an SQLException.
     */
    public synchronized PushDelayMsg getPushDelayMsg()
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            if(db == null)
            {
                return null;
            }

            cursor = db.query("push_delaymsg_table", null, null, null,
                    null, null, null);
            if(cursor.moveToFirst()) {
                PushDelayMsg msg = new PushDelayMsg(
                        cursor.getLong(cursor.getColumnIndex("pushid")),
                        cursor.getLong(cursor.getColumnIndex("msgid")),
                        cursor.getString(cursor.getColumnIndex("msg_body")),
                        cursor.getLong(cursor.getColumnIndex("msg_time")),
                        cursor.getString(cursor.getColumnIndex("msg_channel")),
                        cursor.getInt(cursor.getColumnIndex("trans_type")));

                return msg;
            }
        }
        catch(SQLException e)
        {
            PushLog.inst().log("PushDBHelper.getPushDelayMsg can not open db for readable: "+
                    e.toString());
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Deletes every report row whose msgid and stat both match the arguments. The preceding query
     * only decides whether there is anything to delete and which line to log.
     */
    public synchronized void clearReportStatistics(long msgid, long state){
        PushLog.inst().log("PushDBHelper.clearReportStatistics, msgid : " + msgid + ", state:" + state);
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null){
                PushLog.inst().log("PushDBHelper.clearReportStatistics, db is null");
                return;
            }
            cursor = db.query("report_recv_msg_by_http", null,
                    "msgid = " + msgid + " and stat = " + state, null, null, null, null);
            if (cursor.moveToNext()){
                db.execSQL("delete from report_recv_msg_by_http where msgid = " + msgid + " and stat = " + state);
                PushLog.inst().log("PushDBHelper.clearReportStatistics, delete msg from db");
            }
            else{
                PushLog.inst().log("PushDBHelper.clearReportStatistics, db has no msg");
            }
        }
        catch (SQLiteException e){
            PushLog.inst().log("PushDBHelper.clearReportStatistics, exception:" + e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds a batch of at most 10 report rows whose stat is not 0, as JSON objects with keys
     * type, msgID, pushID, stat and thirdToken. Rows are not removed here; deleting them is left
     * to clearReportStatistics. A JSONException stops the loop and returns the objects built so
     * far, and an SQLite error does the same.
     */
    public synchronized JSONArray getUnReportedStatistics(){
        PushLog.inst().log("PushDBHelper.getUnReportedStatistics ");
        JSONArray appJsonArray = new JSONArray();
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                PushLog.inst().log("PushDBHelper.getUnReportedStatistics , db is null");
                return appJsonArray;
            }
            // The limit string 0,10 means offset 0 and at most 10 rows.
            cursor = db.query("report_recv_msg_by_http", null,
                    "stat<>0", null, null, null, null, "0,10");
            while (cursor.moveToNext()) {
                try {
                    JSONObject appJs = new JSONObject();
                    appJs.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                    appJs.put("msgID", cursor.getLong(cursor.getColumnIndex("msgid")));
                    appJs.put("pushID", cursor.getLong(cursor.getColumnIndex("pushid")));
                    appJs.put("stat", cursor.getInt(cursor.getColumnIndex("stat")));
                    appJs.put("thirdToken", cursor.getString(cursor.getColumnIndex("thirdToken")));
                    appJsonArray.put(appJs);
                    count++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    PushLog.inst().log("PushDBHelper.getUnReportedStatistics JSONException:" + e);
                    return appJsonArray;
                }
            }
            PushLog.inst().log("PushDBHelper.getUnReportedStatistics size = " + count);
        }
        catch (SQLiteException e){
            PushLog.inst().log("PushDBHelper.getUnReportedStatistics exception:" + e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return appJsonArray;
    }

    /**
     * Appends one report record and trims the table to its newest 500 rows. type is converted with
     * PushChannelType.toMask, and a mask of -1 returns false before anything is written. Also
     * returns false when the insert fails or an SQLite error occurs.
     */
    public synchronized boolean recordReportStatistics(String type, long msgid, long pushid, int stat, String thirdToken){
        PushLog.inst().log("PushDBHelper.recordReportStatistics pushchannel:" + type + " stat:" + stat);
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null){
                return false;
            }
            if (PushChannelType.toMask(type) == -1){
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("type", PushChannelType.toMask(type));
            values.put("msgid", msgid);
            values.put("pushid", pushid);
            values.put("stat", stat);
            values.put("thirdToken", thirdToken);

            long ret = db.insert("report_recv_msg_by_http", null, values);
            if (ret < 0){
                PushLog.inst().log("PushDBHelper.recordReportStatistics failed on saving msgid to db");
                return false;
            }

            PushLog.inst().log("PushDBHelper.recordReportStatistics successfully save msgid to db, msgid:"
                    + msgid);

            // Trim step. When there are more than 500 rows, the inner select orders ids newest
            // first and skips 500, so only older ids are deleted. For example, with 503 rows the
            // offset leaves the three lowest ids, which are removed, leaving 500.
            db.execSQL("delete from report_recv_msg_by_http where (select count(id) from report_recv_msg_by_http) > 500 and " +
                    "id in (select id from report_recv_msg_by_http order by id desc limit (select count(id) from " +
                    "report_recv_msg_by_http) offset 500)");
        }
        catch (SQLiteException e){
            PushLog.inst().log("PushDBHelper.recordReportStatistics, exception:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Replaces the device info row. push_info is emptied first, so it holds at most one row. If
     * deviceInfo or any of its three fields is null, only the clear happens and true is returned,
     * so a partial record wipes the stored one.
     */
    public boolean savePushDeviceInfo(PushDeviceInfo deviceInfo)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return false;
            }

            db.delete("push_info", null, null);
            if(deviceInfo == null || deviceInfo.mToken == null || deviceInfo.mDeviceID == null
                    || deviceInfo.mMac == null)
            {
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("token", deviceInfo.mToken);
            values.put("deviceid", deviceInfo.mDeviceID);
            values.put("mac", deviceInfo.mMac);

            long ret = db.insert("push_info", null, values);
            if(ret < 0)
            {
                PushLog.inst().log("PushDBHelper.savePushDeviceInfo failed on saving to db");
                return false;
            }

            PushLog.inst().log("PushDBHelper.savePushDeviceInfo successfully save to db");
        }
        catch(SQLiteException e)
        {
            PushLog.inst().log("PushDBHelper.savePushDeviceInfo can not open db for writeable: "+
                    e.toString());
            return false;
        }

        return true;
    }

    /**
     * Empties push_info, so getPushDeviceInfo returns null afterwards. Errors are logged and
     * swallowed.
     */
    public void removePushDeviceInfo()
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return;
            }

            db.delete("push_info", null, null);
        }
        catch(SQLiteException e)
        {
            PushLog.inst().log("PushDBHelper.removePushDeviceInfo can not open db for writeable: "+
                    e.toString());
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, and it builds all
     * five tables at the current layout. An SQLException stops at the failing statement and is
     * only logged, so the tables listed after it are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        PushLog.inst().log("PushDBHelper.onCreate ver="+mDBVer);
        try
        {
            db.execSQL("create table push_info(token varchar(256), deviceid varchar(64), mac varchar(64));");
            db.execSQL("create table recv_msg(id integer primary key autoincrement, msg_id long, account varchar(64),tokentype varchar(64), token varchar(256));");
            db.execSQL("create table str_2_str_table(id integer primary key autoincrement, key_str varchar(128), val_str varchar(256));");
            db.execSQL("create table report_recv_msg_by_http(id integer primary key autoincrement, type varchar(64), msgid long, pushid long, stat varchar(64), thirdToken varchar(256));");
            db.execSQL("create table push_delaymsg_table(id integer primary key autoincrement, pushid long, msgid long, msg_body varchar(4096), msg_time long, msg_channel varchar(20), trans_type integer, time_stamp long);");
        }
        catch(SQLException e)
        {
            PushLog.inst().log("PushDBHelper.onCreate can not create db error: "+
                    e.toString());
        }
    }

    /**
     * Drops each of the five tables that exists, then recreates them all, so all stored data is
     * lost. onUpgrade calls it whenever a step returns false or throws. Its statements are not
     * wrapped in try, so an SQL error here propagates out of onUpgrade.
     */
    private void rebuildDB(SQLiteDatabase db)
    {
        PushLog.inst().log("PushDBHelper.rebuildDB");
        if(isTableExist(db, "push_info"))
        {
            db.execSQL("drop table push_info;");
        }

        if(isTableExist(db, "recv_msg"))
        {
            db.execSQL("drop table recv_msg;");
        }

        if(isTableExist(db, "str_2_str_table"))
        {
            db.execSQL("drop table str_2_str_table;");
        }

        if(isTableExist(db, "report_recv_msg_by_http")){
            db.execSQL("drop table  report_recv_msg_by_http;");
        }

        if(isTableExist(db, "push_delaymsg_table")){
            db.execSQL("drop table  push_delaymsg_table;");
        }

        db.execSQL("create table push_info(token varchar(256), deviceid varchar(64), mac varchar(64));");
        db.execSQL("create table recv_msg(id integer primary key autoincrement, msg_id long, account varchar(64),tokentype varchar(64), token varchar(256));");
        db.execSQL("create table str_2_str_table(id integer primary key autoincrement, key_str varchar(128), val_str varchar(256));");
        db.execSQL("create table report_recv_msg_by_http(id integer primary key autoincrement, type varchar(64), msgid long, pushid long, stat varchar(64), thirdToken varchar(256));");
        db.execSQL("create table push_delaymsg_table(id integer primary key autoincrement, pushid long, msgid long, msg_body varchar(4096), msg_time long, msg_channel varchar(50), trans_type integer, time_stamp long);");
    }

    /**
     * Runs when the stored version is newer than mDBVer. Overriding it replaces SQLiteOpenHelper's
     * default, which throws, so opening goes on with the existing tables unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer)
    {
        try
        {
            PushLog.inst().log("PushDBHelper.onDowngrade oldVer="+oldVer + ", newVer=" + newVer);
        }
        catch (SQLException e)
        {
            PushLog.inst().log("can not drop db, error="+ e.toString());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer)
    {
        PushLog.inst().log("PushDBHelper.onUpgrade oldVer=" + oldVer + ", newVer=" + newVer);
        // Each step runs the public onUpgradeXtoY method by reflection; a failed step rebuilds the db
        int ver = oldVer;
        // Steps one version at a time. For example, from 2 to 6 it calls onUpgrade2to3, then
        // onUpgrade3to4, then onUpgrade4to5; that step returns false, so rebuildDB runs and the
        // loop stops.
        while(ver < newVer)
        {
            int nextVer = ver + 1;
            String funcName = "onUpgrade" + ver + "to" + nextVer;
            try
            {
                // getMethod finds only public methods, so each step method must stay public and
                // take exactly one SQLiteDatabase. A missing step throws NoSuchMethodException,
                // which the catch below turns into a rebuild.
                Method method = getClass().getMethod(funcName, SQLiteDatabase.class);
                Object ret = method.invoke(this, db);
                // The Object result is cast and unboxed, so a step must return boolean. A false
                // result means the step could not migrate.
                if(!(Boolean)ret)
                {
                    rebuildDB(db);
                    return;
                }
                ver = nextVer;
            }
            catch (Exception e)
            {
                PushLog.inst().log("PushDBHelper.onUpgrade oldVer="+oldVer+
                        ", newVer=" + newVer +"err="+e.toString());
                rebuildDB(db);
                return;
            }
        }
    }

    /**
     * Adds report_recv_msg_by_http without the thirdToken column, which onUpgrade2to3 adds next.
     * The if not exists clause keeps the statement from failing when the table is already there.
     */
    public boolean onUpgrade1to2(SQLiteDatabase db){
        PushLog.inst().log("PushDBHelper.onUpgrade1to2");
        try{
            db.execSQL("create table if not exists report_recv_msg_by_http(id integer primary key autoincrement, " +
                    "type varchar(64), msgid long, pushid long, stat varchar(64));");
        }catch (SQLException e){
            PushLog.inst().log("PushDBHelper.onUpgrade1to2 can not alert db " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Adds the thirdToken column that recordReportStatistics writes and getUnReportedStatistics
     * reads.
     */
    public boolean onUpgrade2to3(SQLiteDatabase db){
        PushLog.inst().log("PushDBHelper.onUpgrade2to3");
        try{
            db.execSQL("alter table report_recv_msg_by_http add thirdToken varchar(256);");
        }catch (SQLException e){
            PushLog.inst().log("PushDBHelper.onUpgrade2to3 can not alert db " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Creates push_delaymsg_table. Without if not exists, the statement fails when the table
     * already exists, which returns false and leads onUpgrade to rebuild.
     */
    public boolean onUpgrade3to4(SQLiteDatabase db){
        PushLog.inst().log("PushDBHelper.onUpgrade2to3");
        try{
            db.execSQL("create table push_delaymsg_table(id integer primary key autoincrement, " +
                    "pushid long, msgid long, msg_body varchar(4096), msg_time long, msg_channel varchar(20), " +
                    "trans_type integer, time_stamp long);");
        }catch (SQLException e){
            PushLog.inst().log("PushDBHelper.onUpgrade2to3 can not alert db " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns false, so any upgrade that passes through version 4 ends in rebuildDB, and all
     * stored data is dropped.
     */
    public boolean onUpgrade4to5(SQLiteDatabase db){
        return false;
    }

    /**
     * Also returns false, so an upgrade from 5 to 6 rebuilds every table as well.
     */
    public boolean onUpgrade5to6(SQLiteDatabase db){
        return false;
    }

    /**
     * Appends msg to recv_msg, then trims the table to its newest 500 rows with the same delete
     * pattern recordReportStatistics uses. That window is what isDuplicateMsg can see.
     */
    public boolean saveRecvMsg(PushRecvMsg msg)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put("msg_id", msg.msgId);
            values.put("account", msg.account);
            values.put("tokentype", msg.tokentype);
            values.put("token", msg.token);

            long ret = db.insert("recv_msg", null, values);
            if(ret < 0)
            {
                PushLog.inst().log("PushDBHelper.saveRecvMsg failed on saving msgid to db");
                return false;
            }

            PushLog.inst().log("PushDBHelper.saveRecvMsg successfully save msgid to db, msgid:" + msg.msgId);

            db.execSQL("delete from recv_msg where (select count(id) from recv_msg) > 500 and " +
                "id in (select id from recv_msg order by id desc limit (select count(id) from " +
                "recv_msg) offset 500)");
            return true;
        }
        catch(SQLException e)
        {
            PushLog.inst().log("PushDBHelper.saveRecvMsg can not open db for writeable: "+
                    e.toString());
            return false;
        }
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name, which is bound as a
     * parameter. Any exception is logged and reported as false, and in rebuildDB that means the
     * drop is skipped.
     */
    public boolean isTableExist(SQLiteDatabase db, String tbl)
    {
        if(tbl == null)
        {
            return false;
        }

        boolean exist = false;
        Cursor cursor = null;
        try
        {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tbl.trim()});
            if(cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                if(count > 0)
                {
                    exist = true;
                }
            }

        }
        catch(Exception e)
        {
            PushLog.inst().log("PushDBHelper.isTableExist... error" + e.getMessage());

        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return exist;
    }


    /**
     * Returns val_str of the first row whose key_str equals key. Returns null when the key is null
     * or absent, or when reading fails. addStrKey2StrVal can insert duplicate keys, so the first
     * matching row is the one seen.
     */
    public String getStrVal(String key)
    {
        if(key == null)
        {
            return null;
        }

        Cursor cursor = null;
        String val = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            if(db == null)
            {
                return null;
            }

            cursor = db.rawQuery("select * from str_2_str_table where key_str=?;",
                    new String[]{key});
            if(cursor.moveToNext())
            {
                int idx = cursor.getColumnIndex("val_str");
                val = cursor.getString(idx);
            }
        }
        catch(SQLiteException e)
        {
            PushLog.inst().log("PushDBHelper.getStrVal " + e.getMessage());
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return val;
    }

    /**
     * Sets val_str on every row with this key, but only writes when a matching row exists. For an
     * absent key it logs and changes nothing, so new keys must go through addStrKey2StrVal or
     * addOrUpdateStrKey2StrVal.
     */
    public void updateStrKey2StrVal(String key, String val)
    {
        if((key == null) || (val == null))
        {
            PushLog.inst().log("PushDBHelper.updateStrKey2StrVal invalid args, key=" +
                    key + ", value="+val);
            return;
        }

        // This check only logs. The query below is what decides whether to update.
        if(!hasStrKey(key))
        {
            PushLog.inst().log("PushDBHelper.updateStrKey2StrVal don't have key=" + key);
        }

        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return;
            }

            cursor = db.query("str_2_str_table", null,
                    "key_str=?", new String[]{key}, null, null, null);
            if(cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                values.put("key_str", key);
                values.put("val_str", val);

                PushLog.inst().log("PushDBHelper.updateStrKey2StrVal, key=" + key + ", " +
                        "value=" + val);

                db.update("str_2_str_table", values, "key_str=?", new String[]{key});
            }


        }
        catch(SQLException e)
        {
            PushLog.inst().log("PushDBHelper.updateStrKey2StrVal can not open db for writeable: "+
                    e.toString());
            return;
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

    }

    /**
     * String.valueOf turns a null key into the text null, so a null key looks up that literal
     * instead of failing. Errors and an unopenable database give false.
     */
    public boolean hasStrKey(String key)
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            if(db == null)
            {
                return false;
            }

            cursor = db.query("str_2_str_table", null,
                    "key_str=?", new String[]{String.valueOf(key)}, null, null, null);
            if(cursor.moveToFirst())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (SQLiteException e )
        {
            PushLog.inst().log("PushDBHelper.hasStrKey " + e.getMessage());
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Inserts a new key/value row. An existing key is only logged, not prevented, so repeated
     * calls leave duplicate rows. getStrVal then reads the first of them, while
     * updateStrKey2StrVal changes them all.
     */
    public void addStrKey2StrVal(String key, String val)
    {
        if((key == null) || (val == null))
        {
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal invalid args, key="+key+
            ", value="+val);
            return;
        }

        if(hasStrKey(key))
        {
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal already have key="+key);
        }

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(db == null)
            {
                return;
            }

            PushLog.inst().log("PushDBHelper.addStrKey2StrVal key="+key +", value="+val);

            ContentValues values = new ContentValues();
            values.put("key_str", key);
            values.put("val_str", val);

            long ret = db.insert("str_2_str_table", null, values);
            if(ret < 0)
            {
                PushLog.inst().log("PushDBHelper.addStrKey2StrVal failed on saving to db");
            }

        }
        catch(SQLException e)
        {
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal can not open db for writeable: "+
                    e.toString());
        }
    }

    /**
     * Chooses update or insert by hasStrKey, so a key written only through here is stored once. A
     * null key or value returns silently, without the log lines the two helpers would write.
     */
    public void addOrUpdateStrKey2StrVal(String key, String val)
    {
        if((key == null) || (val == null))
        {
           return;
        }

        if(hasStrKey(key))
        {
            updateStrKey2StrVal(key, val);
        }
        else
        {
            addStrKey2StrVal(key, val);
        }
    }

}
