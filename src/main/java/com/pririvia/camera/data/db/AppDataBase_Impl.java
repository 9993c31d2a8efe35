/*
 * Implements the app's Room database over two tables, film and photo, with Room's bookkeeping
 * table room_master_table beside them. createOpenHelper hands the SQLite open helper a delegate.
 * The delegate creates the schema on first use and checks it after migrations. It also passes
 * create and open events to the callbacks registered on the database. createInvalidationTracker
 * names the same two tables, so observers of queries on them hear about writes. The DAO getters
 * build each DAO once on demand and share it between threads.
 */
package com.pririvia.camera.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.pririvia.camera.data.db.dao.FilmDao;
import com.pririvia.camera.data.db.dao.FilmDao_Impl;
import com.pririvia.camera.data.db.dao.PhotoDao;
import com.pririvia.camera.data.db.dao.PhotoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Volatile so the unsynchronized first read in getFilmDao sees a fully built DAO published by
   * another thread.
   */
  public volatile FilmDao _filmDao;

  public volatile PhotoDao _photoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 11. The identity hash that follows it must equal the
    // value createAllTables writes into room_master_table, because Room compares the two when it
    // opens an existing database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // film has 46 columns keyed on id alone. tagName is the only column that may hold NULL,
        // and validateMigration expects exactly this shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `film` (`id` INTEGER NOT NULL, `tip` TEXT NOT NULL, `path` TEXT NOT NULL, `name` TEXT NOT NULL, `price` REAL NOT NULL, `number` INTEGER NOT NULL, `material` TEXT NOT NULL, `ISO` TEXT NOT NULL, `color` TEXT NOT NULL, `colorTpt` TEXT NOT NULL, `picture` TEXT NOT NULL, `vendor` TEXT NOT NULL, `place` TEXT NOT NULL, `year` TEXT NOT NULL, `desc` TEXT NOT NULL, `previewImage` TEXT NOT NULL, `animatic` TEXT NOT NULL, `animaticName` TEXT NOT NULL, `cover2d` TEXT NOT NULL, `cover` TEXT NOT NULL, `theme` TEXT NOT NULL, `topPoster` TEXT NOT NULL, `scene` TEXT NOT NULL, `special` TEXT NOT NULL, `shareTemplateType` INTEGER NOT NULL, `filmNegativeType` INTEGER NOT NULL, `filmBaseType` INTEGER NOT NULL, `isPurchase` INTEGER NOT NULL, `ofZipUrl` TEXT NOT NULL, `ofZipMd5` TEXT NOT NULL, `videoFilterZipUrl` TEXT NOT NULL, `videoFilterMd5` TEXT NOT NULL, `doubleSize` INTEGER NOT NULL, `isUse` INTEGER NOT NULL, `isBuy` INTEGER NOT NULL, `isTry` INTEGER NOT NULL, `hasGet` INTEGER NOT NULL, `order` INTEGER NOT NULL, `storeOrder` INTEGER NOT NULL, `commonOrder` INTEGER NOT NULL, `of` TEXT NOT NULL, `cameraIndex` INTEGER NOT NULL, `albumIndex` INTEGER NOT NULL, `expandJson` TEXT NOT NULL, `tagName` TEXT, `importVideo` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The primary key is the pair (id, film), so the same id may appear once under each film
        // value. negative, original, effect and time are the nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo` (`id` INTEGER NOT NULL, `film` INTEGER NOT NULL, `filmTip` TEXT NOT NULL, `negative` TEXT, `original` TEXT, `effect` TEXT, `time` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`id`, `film`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row in room_master_table, so the stored hash is
        // overwritten rather than duplicated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5bfa4926d91106a59cd5a77fd0f9263')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and leaves room_master_table; createAllTables rewrites
        // its row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `film`");
        _db.execSQL("DROP TABLE IF EXISTS `photo`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback in list order; when no list is set, none run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database before the tracker setup and user callbacks, so both work on
        // this handle.
        mDatabase = _db;
        // Sets up change tracking for the tables named in createInvalidationTracker before any
        // callback can write to them.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Expected film schema. The boolean is NOT NULL, and the last number is the column's place
        // in the primary key: 1 for id, 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsFilm = new HashMap<String, TableInfo.Column>(46);
        _columnsFilm.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFilm.put("tip", new TableInfo.Column("tip", "TEXT", true, 0));
        _columnsFilm.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsFilm.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsFilm.put("price", new TableInfo.Column("price", "REAL", true, 0));
        _columnsFilm.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
        _columnsFilm.put("material", new TableInfo.Column("material", "TEXT", true, 0));
        _columnsFilm.put("ISO", new TableInfo.Column("ISO", "TEXT", true, 0));
        _columnsFilm.put("color", new TableInfo.Column("color", "TEXT", true, 0));
        _columnsFilm.put("colorTpt", new TableInfo.Column("colorTpt", "TEXT", true, 0));
        _columnsFilm.put("picture", new TableInfo.Column("picture", "TEXT", true, 0));
        _columnsFilm.put("vendor", new TableInfo.Column("vendor", "TEXT", true, 0));
        _columnsFilm.put("place", new TableInfo.Column("place", "TEXT", true, 0));
        _columnsFilm.put("year", new TableInfo.Column("year", "TEXT", true, 0));
        _columnsFilm.put("desc", new TableInfo.Column("desc", "TEXT", true, 0));
        _columnsFilm.put("previewImage", new TableInfo.Column("previewImage", "TEXT", true, 0));
        _columnsFilm.put("animatic", new TableInfo.Column("animatic", "TEXT", true, 0));
        _columnsFilm.put("animaticName", new TableInfo.Column("animaticName", "TEXT", true, 0));
        _columnsFilm.put("cover2d", new TableInfo.Column("cover2d", "TEXT", true, 0));
        _columnsFilm.put("cover", new TableInfo.Column("cover", "TEXT", true, 0));
        _columnsFilm.put("theme", new TableInfo.Column("theme", "TEXT", true, 0));
        _columnsFilm.put("topPoster", new TableInfo.Column("topPoster", "TEXT", true, 0));
        _columnsFilm.put("scene", new TableInfo.Column("scene", "TEXT", true, 0));
        _columnsFilm.put("special", new TableInfo.Column("special", "TEXT", true, 0));
        _columnsFilm.put("shareTemplateType", new TableInfo.Column("shareTemplateType", "INTEGER", true, 0));
        _columnsFilm.put("filmNegativeType", new TableInfo.Column("filmNegativeType", "INTEGER", true, 0));
        _columnsFilm.put("filmBaseType", new TableInfo.Column("filmBaseType", "INTEGER", true, 0));
        _columnsFilm.put("isPurchase", new TableInfo.Column("isPurchase", "INTEGER", true, 0));
        _columnsFilm.put("ofZipUrl", new TableInfo.Column("ofZipUrl", "TEXT", true, 0));
        _columnsFilm.put("ofZipMd5", new TableInfo.Column("ofZipMd5", "TEXT", true, 0));
        _columnsFilm.put("videoFilterZipUrl", new TableInfo.Column("videoFilterZipUrl", "TEXT", true, 0));
        _columnsFilm.put("videoFilterMd5", new TableInfo.Column("videoFilterMd5", "TEXT", true, 0));
        _columnsFilm.put("doubleSize", new TableInfo.Column("doubleSize", "INTEGER", true, 0));
        _columnsFilm.put("isUse", new TableInfo.Column("isUse", "INTEGER", true, 0));
        _columnsFilm.put("isBuy", new TableInfo.Column("isBuy", "INTEGER", true, 0));
        _columnsFilm.put("isTry", new TableInfo.Column("isTry", "INTEGER", true, 0));
        _columnsFilm.put("hasGet", new TableInfo.Column("hasGet", "INTEGER", true, 0));
        _columnsFilm.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsFilm.put("storeOrder", new TableInfo.Column("storeOrder", "INTEGER", true, 0));
        _columnsFilm.put("commonOrder", new TableInfo.Column("commonOrder", "INTEGER", true, 0));
        _columnsFilm.put("of", new TableInfo.Column("of", "TEXT", true, 0));
        _columnsFilm.put("cameraIndex", new TableInfo.Column("cameraIndex", "INTEGER", true, 0));
        _columnsFilm.put("albumIndex", new TableInfo.Column("albumIndex", "INTEGER", true, 0));
        _columnsFilm.put("expandJson", new TableInfo.Column("expandJson", "TEXT", true, 0));
        // Passes false for nullability to match the plain TEXT declaration of tagName in
        // createAllTables.
        _columnsFilm.put("tagName", new TableInfo.Column("tagName", "TEXT", false, 0));
        _columnsFilm.put("importVideo", new TableInfo.Column("importVideo", "INTEGER", true, 0));
        // Empty sets state that film should have no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilm = new TableInfo("film", _columnsFilm, _foreignKeysFilm, _indicesFilm);
        // Reads the live table after migration. Any difference in a column's name, type,
        // nullability or key place stops the open, and the message shows both the expected and the
        // found schemas.
        final TableInfo _existingFilm = TableInfo.read(_db, "film");
        if (! _infoFilm.equals(_existingFilm)) {
          throw new IllegalStateException("Migration didn't properly handle film(com.pririvia.camera.data.api.bean.Film).\n"
                  + " Expected:\n" + _infoFilm + "\n"
                  + " Found:\n" + _existingFilm);
        }
        final HashMap<String, TableInfo.Column> _columnsPhoto = new HashMap<String, TableInfo.Column>(9);
        _columnsPhoto.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // Key places 1 and 2 here match PRIMARY KEY(`id`, `film`), so swapping them would fail
        // validation.
        _columnsPhoto.put("film", new TableInfo.Column("film", "INTEGER", true, 2));
        _columnsPhoto.put("filmTip", new TableInfo.Column("filmTip", "TEXT", true, 0));
        _columnsPhoto.put("negative", new TableInfo.Column("negative", "TEXT", false, 0));
        _columnsPhoto.put("original", new TableInfo.Column("original", "TEXT", false, 0));
        _columnsPhoto.put("effect", new TableInfo.Column("effect", "TEXT", false, 0));
        _columnsPhoto.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsPhoto.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsPhoto.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhoto = new TableInfo("photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto);
        final TableInfo _existingPhoto = TableInfo.read(_db, "photo");
        // Photo is validated only after film passes, so a broken film table is reported first.
        if (! _infoPhoto.equals(_existingPhoto)) {
          throw new IllegalStateException("Migration didn't properly handle photo(com.pririvia.camera.data.api.bean.Photo).\n"
                  + " Expected:\n" + _infoPhoto + "\n"
                  + " Found:\n" + _existingPhoto);
        }
      }
    }, "c5bfa4926d91106a59cd5a77fd0f9263", "2909a39536542c26aa06ca7b848e1381");
    // Names the database file and attaches the callback. The factory taken from the configuration
    // picks the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, the tracker watches only film and photo.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "film","photo");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `film`");
      _db.execSQL("DELETE FROM `photo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps sit in finally and run even after a failed delete. The checkpoint moves
      // write-ahead log pages into the main file, and VACUUM then shrinks it. SQLite rejects
      // VACUUM inside a transaction, so it is skipped when a caller's outer transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FilmDao getFilmDao() {
    // Fast path without locking once the DAO exists. The check is repeated under the lock because
    // another thread may have created the DAO while this one waited, which keeps it to a single
    // FilmDao_Impl.
    if (_filmDao != null) {
      return _filmDao;
    } else {
      synchronized(this) {
        if(_filmDao == null) {
          _filmDao = new FilmDao_Impl(this);
        }
        return _filmDao;
      }
    }
  }

  @Override
  public PhotoDao getPhotoDao() {
    // Same once-only creation as getFilmDao, guarded by the same lock on this database object.
    if (_photoDao != null) {
      return _photoDao;
    } else {
      synchronized(this) {
        if(_photoDao == null) {
          _photoDao = new PhotoDao_Impl(this);
        }
        return _photoDao;
      }
    }
  }
}
