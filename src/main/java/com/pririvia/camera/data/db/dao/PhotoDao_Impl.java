/*
 * Implements PhotoDao over the photo table with Room's adapters and cursor helpers. Every write
 * runs in its own transaction: it begins, runs an adapter, marks success and ends. If the adapter
 * throws, the success mark is skipped and the change rolls back. The four adapters are built once
 * in the constructor and share bindPhoto, which binds the nine columns in the order of COLUMNS.
 * All three reads go through query(), which maps cursor rows to Photo by column name and always
 * closes the cursor.
 */
package com.pririvia.camera.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pririvia.camera.data.api.bean.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Room implementation of PhotoDao over the photo table, in the form Room generates it (as
 * FilmDao_Impl is); the key is (id, film).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PhotoDao_Impl implements PhotoDao {
  // This order fixes the placeholder indexes 1 to 9 used by bindPhoto; adding a column means
  // changing both, together with the VALUES lists.
  private static final String COLUMNS = "`id`,`film`,`filmTip`,`negative`,`original`,`effect`,`time`,`width`,`height`";

  private final RoomDatabase __db;

  // INSERT OR REPLACE: a row with the same (id, film) is deleted and the new one written.
  private final EntityInsertionAdapter<Photo> __insertionAdapterOfPhoto;

  // INSERT OR IGNORE: a row whose (id, film) already exists is skipped, and its insert returns -1.
  private final EntityInsertionAdapter<Photo> __insertionAdapterOfPhoto_1;

  private final EntityDeletionOrUpdateAdapter<Photo> __deletionAdapterOfPhoto;

  // Sets all nine columns, then finds the row through indexes 10 and 11, the key in the WHERE
  // clause.
  private final EntityDeletionOrUpdateAdapter<Photo> __updateAdapterOfPhoto;

  public PhotoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoto = new EntityInsertionAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `photo` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Photo value) {
        bindPhoto(stmt, value);
      }
    };
    this.__insertionAdapterOfPhoto_1 = new EntityInsertionAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `photo` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Photo value) {
        bindPhoto(stmt, value);
      }
    };
    this.__deletionAdapterOfPhoto = new EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `photo` WHERE `id` = ? AND `film` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Photo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFilm());
      }
    };
    this.__updateAdapterOfPhoto = new EntityDeletionOrUpdateAdapter<Photo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a key clash with another row throw, which ends the caller's transaction
        // without the success mark.
        return "UPDATE OR ABORT `photo` SET `id` = ?,`film` = ?,`filmTip` = ?,`negative` = ?,`original` = ?,`effect` = ?,`time` = ?,`width` = ?,`height` = ? WHERE `id` = ? AND `film` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Photo value) {
        // Indexes 10 and 11 take the same id and film as 1 and 2, so the key is rewritten with its
        // current value.
        bindPhoto(stmt, value);
        stmt.bindLong(10, value.getId());
        stmt.bindLong(11, value.getFilm());
      }
    };
  }

  private static void bindPhoto(SupportSQLiteStatement stmt, Photo value) {
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getFilm());
    // bindString takes no null, so filmTip must be non-null; the four text columns after it go
    // through bindNullable.
    stmt.bindString(3, value.getFilmTip());
    bindNullable(stmt, 4, value.getNegative());
    bindNullable(stmt, 5, value.getOriginal());
    bindNullable(stmt, 6, value.getEffect());
    bindNullable(stmt, 7, value.getTime());
    stmt.bindLong(8, value.getWidth());
    stmt.bindLong(9, value.getHeight());
  }

  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public long insertOrReplace(final Photo obj) {
    // Fails at once if called while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPhoto.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertOrReplace(final List<? extends Photo> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure keeps none of it; the ids come
      // back in list order.
      long[] _result = __insertionAdapterOfPhoto.insertAndReturnIdsArray(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrIgnore(final Photo obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPhoto_1.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertOrIgnore(final List<? extends Photo> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfPhoto_1.insertAndReturnIdsArray(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Photo obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows removed, 0 when no row has this (id, film).
      int _total = __deletionAdapterOfPhoto.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<? extends Photo> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list; the total adds up the rows removed for each item, and
      // an item with no match adds 0.
      int _total = __deletionAdapterOfPhoto.handleMultiple(objList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Photo obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // 0 when no row has the object's (id, film); nothing is written then.
      int _total = __updateAdapterOfPhoto.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<? extends Photo> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfPhoto.handleMultiple(objList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Photo> queryAll() {
    // Highest id first; there are no arguments, so the query is acquired with 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM photo ORDER BY id DESC", 0);
    return query(_statement);
  }

  @Override
  public List<Photo> queryByFilmTip(final String filmTip) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM photo where filmTip=? ORDER BY id DESC", 1);
    _statement.bindString(1, filmTip);
    return query(_statement);
  }

  @Override
  public List<Photo> queryByFilmTip(final String filmTip, final int limit) {
    // Example: limit 3 returns the three highest ids for this filmTip; the 2 passed to acquire is
    // the number of placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM photo where filmTip=? ORDER BY id DESC LIMIT ?", 2);
    _statement.bindString(1, filmTip);
    _statement.bindLong(2, limit);
    return query(_statement);
  }

  private List<Photo> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and there is no cancellation signal; rows are read straight from
    // it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name because SELECT * does not fix the column order here; a
      // missing column throws.
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _film = CursorUtil.getColumnIndexOrThrow(_cursor, "film");
      final int _filmTip = CursorUtil.getColumnIndexOrThrow(_cursor, "filmTip");
      final int _negative = CursorUtil.getColumnIndexOrThrow(_cursor, "negative");
      final int _original = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _effect = CursorUtil.getColumnIndexOrThrow(_cursor, "effect");
      final int _time = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _width = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _height = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      // Sized to the row count so the list does not have to grow while it fills.
      final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The four text columns are read as null when the stored value is NULL; id, film, width
        // and height are read directly.
        _result.add(new Photo(_cursor.getLong(_id), _cursor.getInt(_film), _cursor.getString(_filmTip),
            _cursor.isNull(_negative) ? null : _cursor.getString(_negative),
            _cursor.isNull(_original) ? null : _cursor.getString(_original),
            _cursor.isNull(_effect) ? null : _cursor.getString(_effect),
            _cursor.isNull(_time) ? null : _cursor.getString(_time),
            _cursor.getInt(_width), _cursor.getInt(_height)));
      }
      return _result;
    } finally {
      // Runs even when mapping throws: the cursor is closed and the statement goes back to Room's
      // pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
