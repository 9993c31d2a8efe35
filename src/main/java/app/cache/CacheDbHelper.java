/*
 * Opens the SQLite file yy.db and builds its one key-value table there. The column names are also
 * published as constants, and CacheManager uses them in its queries.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "yy.db";
    public static final String TABLE_NAME = "db_cache";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_VALIDITY = "validity";
    public static final int DB_VERSION = 1;

    public CacheDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Drops any leftover db_cache table first, so creation starts from the schema below and
        // not from an older table.
        db.execSQL("DROP TABLE IF EXISTS db_cache;");
        StringBuilder sb = new StringBuilder();
        // String.format below fills the %s placeholder with TABLE_NAME, but the column names are
        // written here literally and must stay equal to the COLUMN_ constants.
        sb.append("CREATE TABLE IF NOT EXISTS %s (");
        sb.append("key TEXT NOT NULL PRIMARY KEY, ");
        sb.append("data BLOB NOT NULL, ");
        sb.append("update_time INTEGER DEFAULT 0, ");
        sb.append("validity INTEGER DEFAULT 0");
        sb.append(");");
        String sql = sb.toString();
        sql = String.format(sql, TABLE_NAME);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
