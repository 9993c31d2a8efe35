/*
 * Maps Film objects to and from rows of the film table through four statement adapters and a set
 * of read queries. The constructor builds the adapters once against the shared RoomDatabase; each
 * write method opens a transaction, passes one Film or a list to a single adapter, marks the
 * transaction successful and ends it in a finally block, so a thrown exception rolls the write
 * back. Writes bind 46 columns in one fixed order shared by both insert statements and the update.
 * List-valued fields become text through StringListConverter, and booleans are stored as 1 or 0.
 * Reads acquire a pooled query, look up each column index by name, copy every column back into a
 * new Film through its setters, and close the cursor and release the query in finally.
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

import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.db.StringListConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences unchecked warnings from the raw EntityInsertionAdapter and
 * EntityDeletionOrUpdateAdapter field types declared below, together with deprecation warnings,
 * across the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FilmDao_Impl implements FilmDao {
  // Database that every adapter and query in this class runs against; the constructor passes this
  // same instance to each adapter, so all reads and writes here share its connection and
  // transaction state.
  public final RoomDatabase __db;

  // INSERT OR REPLACE adapter, used only by the two insertOrReplace overloads. When a Film
  // conflicts with a stored row, SQLite removes the old row and inserts the new one, so every
  // column ends up holding the passed Film's values.
  public final EntityInsertionAdapter __insertionAdapterOfFilm;

  // INSERT OR IGNORE adapter, used only by the two insertOrIgnore overloads. When a Film conflicts
  // with a stored row, the insert is skipped and the stored row keeps all of its old values.
  public final EntityInsertionAdapter __insertionAdapterOfFilm_1;

  // Deletion adapter keyed on id alone. Every other field of the passed Film is ignored, so a Film
  // with only its id set is enough to remove the matching row.
  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfFilm;

  // Update adapter that rewrites all 46 columns of the row whose id matches the Film's id. Both
  // update overloads use it.
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfFilm;

  // Only builds the four adapters and runs no SQL. Each adapter gets its statement text from
  // createQuery when a write method first uses it, and fills the placeholders per Film through
  // bind.
  public FilmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Adapter behind insertOrReplace: createQuery supplies the statement and bind fills its
    // placeholders from one Film for each row written.
    this.__insertionAdapterOfFilm = new EntityInsertionAdapter<Film>(__db) {
      @Override
      public String createQuery() {
        // The column list and the placeholder list must stay in step with bind: 46 names and 46
        // question marks, where the Nth name receives the value bound at index N. Adding a column
        // means changing this text, the IGNORE insert, the update and every read block together.
        return "INSERT OR REPLACE INTO `film`(`id`,`tip`,`path`,`name`,`price`,`number`,`material`,`ISO`,`color`,`colorTpt`,`picture`,`vendor`,`place`,`year`,`desc`,`previewImage`,`animatic`,`animaticName`,`cover2d`,`cover`,`theme`,`topPoster`,`scene`,`special`,`shareTemplateType`,`filmNegativeType`,`filmBaseType`,`isPurchase`,`ofZipUrl`,`ofZipMd5`,`videoFilterZipUrl`,`videoFilterMd5`,`doubleSize`,`isUse`,`isBuy`,`isTry`,`hasGet`,`order`,`storeOrder`,`commonOrder`,`of`,`cameraIndex`,`albumIndex`,`expandJson`,`tagName`,`importVideo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per Film before the statement executes; indices are 1-based, matching SQLite's
      // parameter numbering.
      @Override
      public void bind(SupportSQLiteStatement stmt, Film value) {
        // The id always goes into placeholder 1 as a long. With REPLACE, a Film whose id matches a
        // stored row overwrites that whole row.
        stmt.bindLong(1, value.getId());
        // Nullable text columns all follow this shape: a null getter result is written as SQL NULL
        // rather than as text. Equality queries such as queryByTip's tip=? therefore never match
        // such a row, because NULL compares as unknown.
        if (value.getTip() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTip());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // price is written with bindDouble; the read methods later take it back with getFloat and
        // pass it to setPrice.
        stmt.bindDouble(5, value.getPrice());
        // number is a primitive value and has no null branch, so it is always present in the
        // stored row.
        stmt.bindLong(6, value.getNumber());
        if (value.getMaterial() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMaterial());
        }
        if (value.getISO() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getISO());
        }
        if (value.getColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColor());
        }
        if (value.getColorTpt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorTpt());
        }
        if (value.getPicture() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPicture());
        }
        if (value.getVendor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVendor());
        }
        if (value.getPlace() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPlace());
        }
        if (value.getYear() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getYear());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDesc());
        }
        // List fields are first turned into one string by StringListConverter.fromArrayList. The
        // converter's result, not the list itself, decides between NULL and text: only when
        // fromArrayList returns null is NULL bound.
        final String _tmp;
        _tmp = StringListConverter.fromArrayList(value.getPreviewImage());
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp);
        }
        final String _tmp_1;
        // animatic gets the same conversion as previewImage; each list field has its own temporary
        // so that every converted value stays paired with its placeholder index.
        _tmp_1 = StringListConverter.fromArrayList(value.getAnimatic());
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = StringListConverter.fromArrayList(value.getAnimaticName());
        if (_tmp_2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_2);
        }
        final String _tmp_3;
        // cover2d and cover are separate list columns, 19 and 20, and are converted independently.
        _tmp_3 = StringListConverter.fromArrayList(value.getCover2d());
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = StringListConverter.fromArrayList(value.getCover());
        if (_tmp_4 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = StringListConverter.fromArrayList(value.getTheme());
        if (_tmp_5 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = StringListConverter.fromArrayList(value.getTopPoster());
        if (_tmp_6 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_6);
        }
        final String _tmp_7;
        // scene is stored as the converter's text; querySearchFilms later runs LIKE against this
        // stored text, not against individual list items.
        _tmp_7 = StringListConverter.fromArrayList(value.getScene());
        if (_tmp_7 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_7);
        }
        // special is plain text, not a list, so it is bound without the converter.
        if (value.getSpecial() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSpecial());
        }
        // The three type fields are primitive numbers written without a null check, so every row
        // written here has a value for each of them.
        stmt.bindLong(25, value.getShareTemplateType());
        stmt.bindLong(26, value.getFilmNegativeType());
        stmt.bindLong(27, value.getFilmBaseType());
        // isPurchase is bound straight from its getter as a number, unlike isUse, isBuy and isTry,
        // which go through the 1 or 0 conversion below; the reads return it with getInt and
        // setIsPurchase.
        stmt.bindLong(28, value.isPurchase());
        // ofZipUrl is written as NULL when the getter returns null. queryAllLocal matches only the
        // empty string, so a Film saved with a null ofZipUrl is not returned there.
        if (value.getOfZipUrl() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getOfZipUrl());
        }
        // The md5 text columns are bound like any other nullable text; this code does not check
        // their format.
        if (value.getOfZipMd5() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getOfZipMd5());
        }
        if (value.getVideoFilterZipUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getVideoFilterZipUrl());
        }
        if (value.getVideoFilterMd5() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getVideoFilterMd5());
        }
        // doubleSize is a primitive and always bound.
        stmt.bindLong(33, value.getDoubleSize());
        // Booleans are stored as 1 for true and 0 for false. The read methods turn them back with
        // != 0, and queryUseFilm's isUse=1 and queryBought's isBuy=1 or isTry=1 tests match rows
        // written as true here.
        int _tmp_8;
        _tmp_8 = value.isUse() ? 1 : 0;
        stmt.bindLong(34, _tmp_8);
        int _tmp_9;
        _tmp_9 = value.isBuy() ? 1 : 0;
        stmt.bindLong(35, _tmp_9);
        int _tmp_10;
        _tmp_10 = value.isTry() ? 1 : 0;
        stmt.bindLong(36, _tmp_10);
        // hasGet and the three ordering fields are plain numbers. queryAll sorts on storeOrder,
        // queryLatestFilms on order and queryCommonFilms on commonOrder; the latter two leave out
        // rows whose value is 0 or below.
        stmt.bindLong(37, value.getHasGet());
        stmt.bindLong(38, value.getOrder());
        stmt.bindLong(39, value.getStoreOrder());
        stmt.bindLong(40, value.getCommonOrder());
        // Bound as text when present and as NULL otherwise, following the same rule as the other
        // text columns.
        if (value.getOf() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getOf());
        }
        // cameraIndex and albumIndex are primitive numbers, always bound.
        stmt.bindLong(42, value.getCameraIndex());
        stmt.bindLong(43, value.getAlbumIndex());
        // expandJson is stored exactly as given; nothing here parses or checks it.
        if (value.getExpandJson() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getExpandJson());
        }
        if (value.getTagName() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getTagName());
        }
        // importVideo fills placeholder 46, the last one; bind must set exactly as many values as
        // the statement has question marks.
        stmt.bindLong(46, value.getImportVideo());
      }
    };
    // Adapter behind insertOrIgnore. Its bind body matches the REPLACE adapter index for index;
    // only the conflict clause in createQuery differs, so a Film stored through either path reads
    // back the same.
    this.__insertionAdapterOfFilm_1 = new EntityInsertionAdapter<Film>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: a row that conflicts with an existing one is skipped without an error, and
        // the stored row keeps its values, including the ordering and boolean fields.
        return "INSERT OR IGNORE INTO `film`(`id`,`tip`,`path`,`name`,`price`,`number`,`material`,`ISO`,`color`,`colorTpt`,`picture`,`vendor`,`place`,`year`,`desc`,`previewImage`,`animatic`,`animaticName`,`cover2d`,`cover`,`theme`,`topPoster`,`scene`,`special`,`shareTemplateType`,`filmNegativeType`,`filmBaseType`,`isPurchase`,`ofZipUrl`,`ofZipMd5`,`videoFilterZipUrl`,`videoFilterMd5`,`doubleSize`,`isUse`,`isBuy`,`isTry`,`hasGet`,`order`,`storeOrder`,`commonOrder`,`of`,`cameraIndex`,`albumIndex`,`expandJson`,`tagName`,`importVideo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Film value) {
        // Placeholder 1 is the id. Under IGNORE, a Film reusing a stored row's id changes nothing
        // in that row.
        stmt.bindLong(1, value.getId());
        if (value.getTip() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTip());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // price goes in as a double here too, so both insert paths store it the same way.
        stmt.bindDouble(5, value.getPrice());
        stmt.bindLong(6, value.getNumber());
        if (value.getMaterial() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMaterial());
        }
        if (value.getISO() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getISO());
        }
        if (value.getColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColor());
        }
        if (value.getColorTpt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorTpt());
        }
        if (value.getPicture() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPicture());
        }
        if (value.getVendor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVendor());
        }
        if (value.getPlace() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPlace());
        }
        if (value.getYear() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getYear());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDesc());
        }
        final String _tmp;
        // List fields go through StringListConverter.fromArrayList exactly as in the REPLACE
        // adapter; a null converter result becomes SQL NULL.
        _tmp = StringListConverter.fromArrayList(value.getPreviewImage());
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = StringListConverter.fromArrayList(value.getAnimatic());
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = StringListConverter.fromArrayList(value.getAnimaticName());
        if (_tmp_2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = StringListConverter.fromArrayList(value.getCover2d());
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = StringListConverter.fromArrayList(value.getCover());
        if (_tmp_4 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = StringListConverter.fromArrayList(value.getTheme());
        if (_tmp_5 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = StringListConverter.fromArrayList(value.getTopPoster());
        if (_tmp_6 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = StringListConverter.fromArrayList(value.getScene());
        if (_tmp_7 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_7);
        }
        // special is plain text here as well, not converted.
        if (value.getSpecial() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSpecial());
        }
        stmt.bindLong(25, value.getShareTemplateType());
        stmt.bindLong(26, value.getFilmNegativeType());
        stmt.bindLong(27, value.getFilmBaseType());
        // isPurchase is bound directly from its getter, as in the REPLACE adapter, keeping both
        // insert paths consistent.
        stmt.bindLong(28, value.isPurchase());
        // A null ofZipUrl becomes NULL here too, which keeps such Films out of queryAllLocal.
        if (value.getOfZipUrl() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getOfZipUrl());
        }
        if (value.getOfZipMd5() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getOfZipMd5());
        }
        if (value.getVideoFilterZipUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getVideoFilterZipUrl());
        }
        if (value.getVideoFilterMd5() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getVideoFilterMd5());
        }
        stmt.bindLong(33, value.getDoubleSize());
        // The same 1 or 0 encoding of isUse, isBuy and isTry as in the REPLACE adapter; the flag
        // queries rely on the value being exactly 1.
        int _tmp_8;
        _tmp_8 = value.isUse() ? 1 : 0;
        stmt.bindLong(34, _tmp_8);
        int _tmp_9;
        _tmp_9 = value.isBuy() ? 1 : 0;
        stmt.bindLong(35, _tmp_9);
        int _tmp_10;
        _tmp_10 = value.isTry() ? 1 : 0;
        stmt.bindLong(36, _tmp_10);
        stmt.bindLong(37, value.getHasGet());
        // order, storeOrder and commonOrder drive the sorting and filtering of queryAll,
        // queryLatestFilms and queryCommonFilms.
        stmt.bindLong(38, value.getOrder());
        stmt.bindLong(39, value.getStoreOrder());
        stmt.bindLong(40, value.getCommonOrder());
        if (value.getOf() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getOf());
        }
        stmt.bindLong(42, value.getCameraIndex());
        stmt.bindLong(43, value.getAlbumIndex());
        if (value.getExpandJson() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getExpandJson());
        }
        if (value.getTagName() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getTagName());
        }
        // Placeholder 46 closes the binding; the count matches the 46 question marks in this
        // adapter's query.
        stmt.bindLong(46, value.getImportVideo());
      }
    };
    // Adapter behind both delete overloads; it needs only the id from each Film.
    this.__deletionAdapterOfFilm = new EntityDeletionOrUpdateAdapter<Film>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row. If no row has that id the statement removes nothing, and
        // the delete method returns 0 for that Film.
        return "DELETE FROM `film` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Film value) {
        // Binds the single placeholder from getId; no other getter is called.
        stmt.bindLong(1, value.getId());
      }
    };
    // Adapter behind both update overloads. It writes every column, so fields left at their
    // defaults in the passed Film overwrite the stored values.
    this.__updateAdapterOfFilm = new EntityDeletionOrUpdateAdapter<Film>(__db) {
      @Override
      public String createQuery() {
        // 47 placeholders: the first 46 set every column, including id, and the 47th is the WHERE
        // id. Because id is set to the same value it is matched on, the row keeps its id. OR ABORT
        // makes a constraint violation fail the statement and raise an exception.
        return "UPDATE OR ABORT `film` SET `id` = ?,`tip` = ?,`path` = ?,`name` = ?,`price` = ?,`number` = ?,`material` = ?,`ISO` = ?,`color` = ?,`colorTpt` = ?,`picture` = ?,`vendor` = ?,`place` = ?,`year` = ?,`desc` = ?,`previewImage` = ?,`animatic` = ?,`animaticName` = ?,`cover2d` = ?,`cover` = ?,`theme` = ?,`topPoster` = ?,`scene` = ?,`special` = ?,`shareTemplateType` = ?,`filmNegativeType` = ?,`filmBaseType` = ?,`isPurchase` = ?,`ofZipUrl` = ?,`ofZipMd5` = ?,`videoFilterZipUrl` = ?,`videoFilterMd5` = ?,`doubleSize` = ?,`isUse` = ?,`isBuy` = ?,`isTry` = ?,`hasGet` = ?,`order` = ?,`storeOrder` = ?,`commonOrder` = ?,`of` = ?,`cameraIndex` = ?,`albumIndex` = ?,`expandJson` = ?,`tagName` = ?,`importVideo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Film value) {
        // Index 1 writes the id column itself; index 47 at the end reuses the same getId for the
        // WHERE clause.
        stmt.bindLong(1, value.getId());
        if (value.getTip() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTip());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // price is written with bindDouble, as in the inserts.
        stmt.bindDouble(5, value.getPrice());
        stmt.bindLong(6, value.getNumber());
        if (value.getMaterial() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMaterial());
        }
        if (value.getISO() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getISO());
        }
        if (value.getColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColor());
        }
        if (value.getColorTpt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorTpt());
        }
        if (value.getPicture() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPicture());
        }
        if (value.getVendor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVendor());
        }
        if (value.getPlace() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPlace());
        }
        if (value.getYear() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getYear());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDesc());
        }
        final String _tmp;
        // List fields are converted with fromArrayList as in the inserts, so an updated row stores
        // them in the same text form that the reads decode.
        _tmp = StringListConverter.fromArrayList(value.getPreviewImage());
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = StringListConverter.fromArrayList(value.getAnimatic());
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = StringListConverter.fromArrayList(value.getAnimaticName());
        if (_tmp_2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = StringListConverter.fromArrayList(value.getCover2d());
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = StringListConverter.fromArrayList(value.getCover());
        if (_tmp_4 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = StringListConverter.fromArrayList(value.getTheme());
        if (_tmp_5 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = StringListConverter.fromArrayList(value.getTopPoster());
        if (_tmp_6 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = StringListConverter.fromArrayList(value.getScene());
        if (_tmp_7 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_7);
        }
        if (value.getSpecial() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSpecial());
        }
        stmt.bindLong(25, value.getShareTemplateType());
        stmt.bindLong(26, value.getFilmNegativeType());
        stmt.bindLong(27, value.getFilmBaseType());
        // isPurchase is bound directly from its getter, unlike the three boolean flags that
        // follow.
        stmt.bindLong(28, value.isPurchase());
        if (value.getOfZipUrl() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getOfZipUrl());
        }
        if (value.getOfZipMd5() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getOfZipMd5());
        }
        if (value.getVideoFilterZipUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getVideoFilterZipUrl());
        }
        if (value.getVideoFilterMd5() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getVideoFilterMd5());
        }
        stmt.bindLong(33, value.getDoubleSize());
        // isUse, isBuy and isTry are written as 1 or 0, so an update can move a Film into or out
        // of the results of queryUseFilm and queryBought.
        int _tmp_8;
        _tmp_8 = value.isUse() ? 1 : 0;
        stmt.bindLong(34, _tmp_8);
        int _tmp_9;
        _tmp_9 = value.isBuy() ? 1 : 0;
        stmt.bindLong(35, _tmp_9);
        int _tmp_10;
        _tmp_10 = value.isTry() ? 1 : 0;
        stmt.bindLong(36, _tmp_10);
        stmt.bindLong(37, value.getHasGet());
        // Updating order or commonOrder to 0 or below removes the Film from queryLatestFilms or
        // queryCommonFilms on the next read.
        stmt.bindLong(38, value.getOrder());
        stmt.bindLong(39, value.getStoreOrder());
        stmt.bindLong(40, value.getCommonOrder());
        if (value.getOf() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getOf());
        }
        stmt.bindLong(42, value.getCameraIndex());
        stmt.bindLong(43, value.getAlbumIndex());
        if (value.getExpandJson() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getExpandJson());
        }
        if (value.getTagName() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getTagName());
        }
        // importVideo fills placeholder 46, the last column in the SET list.
        stmt.bindLong(46, value.getImportVideo());
        // Placeholder 47 selects the row; if no row has this id nothing changes, and update
        // returns 0.
        stmt.bindLong(47, value.getId());
      }
    };
  }

  // Inserts or replaces one Film inside its own transaction and returns the row id reported for
  // the insert.
  @Override
  public long insertOrReplace(final Film data) {
    // Room check that throws when a blocking DAO call is made inside a suspending transaction. It
    // runs before beginTransaction, so a failure here leaves no transaction open.
    __db.assertNotSuspendingTransaction();
    // Opens the transaction before the insert so that the write is applied whole or not at all.
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the Film, executes the REPLACE statement and returns the new row's
      // id.
      long _result = __insertionAdapterOfFilm.insertAndReturnId(data);
      // Reached only if the insert did not throw; without this mark, endTransaction rolls the
      // change back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction in every case: it commits when setTransactionSuccessful ran and rolls
      // back otherwise, while any exception still propagates to the caller.
      __db.endTransaction();
    }
  }

  // Inserts or replaces every Film in the list within one transaction and returns one row id per
  // element, in list order. If any element throws, the whole batch is rolled back.
  @Override
  public long[] insertOrReplace(final List<? extends Film> dataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The array has one slot per element. An empty list gives an empty array, and the
      // transaction commits with no change.
      long[] _result = __insertionAdapterOfFilm.insertAndReturnIdsArray(dataList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the IGNORE adapter over the list in one transaction. A conflicting element is skipped
  // without aborting the batch, and each element still gets its slot in the returned array.
  @Override
  public long[] insertOrIgnore(final List<? extends Film> dataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An element that was ignored gets -1 as its id, because Android's executeInsert reports -1
      // when no row was inserted. For example, inserting ids 4 and 5 when 4 is already stored
      // gives -1 for the first slot and a row id for the second.
      long[] _result = __insertionAdapterOfFilm_1.insertAndReturnIdsArray(dataList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Single-Film form of insertOrIgnore. A return of -1 means the row conflicted and the stored row
  // was left as it was.
  @Override
  public long insertOrIgnore(final Film data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the IGNORE adapter, not the REPLACE one, so existing data is never overwritten here.
      long _result = __insertionAdapterOfFilm_1.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row matching the Film's id within a transaction and returns the number of rows
  // removed.
  @Override
  public int delete(final Film data) {
    // _total receives a single addition below, so the result equals the adapter's count.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id, executes the delete and returns the affected row count, which is 0
      // when no row has that id.
      int _tmp = __deletionAdapterOfFilm.handle(data);
      _total +=_tmp;
      // Marks success only after the delete returned; if handle throws, endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<? extends Film> dataList) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A duplicated id in the list counts once: the second delete finds no row and adds 0.
      int _tmp = __deletionAdapterOfFilm.handleMultiple(dataList);
      _total +=_tmp;
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites every column of the row with this Film's id within a transaction and returns the
  // number of rows changed, 0 when the id is not stored.
  @Override
  public int update(final Film data) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all 47 placeholders through the update adapter and executes the statement
      // once.
      int _tmp = __updateAdapterOfFilm.handle(data);
      _total +=_tmp;
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each listed Film by id in one transaction and returns the summed row counts. An OR
  // ABORT failure on any element throws, and the finally block then rolls back the updates already
  // made in the batch.
  @Override
  public int update(final List<? extends Film> dataList) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple executes once per element; for three Films of which two are stored, the
      // result is 2.
      int _tmp = __updateAdapterOfFilm.handleMultiple(dataList);
      _total +=_tmp;
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Counts rows whose name equals the argument. Despite the parameter's name, the value is
  // compared with the name column, not with tip.
  @Override
  public long filmExist(final String fimoTip) {
    // LIMIT 1 limits the output rows, and the aggregate already yields a single row, so the count
    // covers every match: three rows with the same name give 3, not 1. COUNT(name) skips rows
    // whose name is NULL.
    final String _sql = "SELECT COUNT(name) FROM film WHERE name=? LIMIT 1";
    // acquire takes the SQL and the number of arguments, here 1. The query object comes from a
    // shared pool and goes back to it through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and name=NULL is never true in SQL, so the count is then 0.
    if (fimoTip == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fimoTip);
    }
    __db.assertNotSuspendingTransaction();
    // Reads run without opening a transaction; the write methods above are the only ones that
    // begin one.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      // An aggregate query always returns one row, so the else branch only covers an unexpected
      // empty cursor and yields 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally keeps both from leaking even
      // when reading the count throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row of the film table as a new Film, highest storeOrder first; rows with equal
  // storeOrder come in whatever order SQLite yields.
  @Override
  public List<Film> queryAll() {
    final String _sql = "SELECT * FROM film ORDER BY storeOrder DESC";
    // The argument count is 0, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indices are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing, so a table lacking any of the 46 columns fails here before any row
      // is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      // Sizing the list from getCount avoids regrowth; an empty table gives an empty list, never
      // null.
      final List<Film> _result = new ArrayList<Film>(_cursor.getCount());
      // The cursor starts before the first row, so each moveToNext advances one row and the loop
      // stops after the last.
      while(_cursor.moveToNext()) {
        final Film _item;
        // A fresh Film is created per row, so no two list entries share an object.
        _item = new Film();
        final int _tmpId;
        // The id is read back as an int and handed to setId.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _item.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final float _tmpPrice;
        // price, written with bindDouble, is read here with getFloat before it reaches setPrice.
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _item.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _item.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _item.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _item.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _item.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _item.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        // List columns come back as text and are turned into an ArrayList by
        // StringListConverter.fromString, the reverse of the fromArrayList call used when binding.
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _item.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _item.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _item.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _item.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _item.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _item.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _item.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _item.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _item.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _item.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _item.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _item.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        // isPurchase is read as a plain int, matching the direct numeric bind on the write side.
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        _item.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _item.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _item.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _item.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _item.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _item.setDoubleSize(_tmpDoubleSize);
        // The three flags come back as true for any nonzero value, so the 1 written for true reads
        // as true and 0 reads as false.
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        _tmpIsUse = _tmp_8 != 0;
        _item.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        _tmpIsBuy = _tmp_9 != 0;
        _item.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _item.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _item.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        // storeOrder is copied into the Film as well, so callers can see the value the list was
        // sorted by.
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _item.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _item.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _item.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _item.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _item.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _item.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _item.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _item.setImportVideo(_tmpImportVideo);
        // Rows are appended in cursor order, so the list keeps the storeOrder DESC ordering from
        // the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs even if a column read or a converter call throws partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose tip equals the argument, or null when none does.
  @Override
  public Film queryByTip(final String tip) {
    // There is no ORDER BY, so if several rows share a tip, the one returned is whichever SQLite
    // yields first.
    final String _sql = "SELECT * FROM film WHERE tip=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tip binds NULL; tip=NULL never matches, so the method then returns null.
    if (tip == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tip);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs as soon as the argument is bound; the column lookups that follow need the
    // open cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Index lookup by name, as in queryAll; a missing column throws before moveToFirst is tried.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      final Film _result;
      // moveToFirst returns false on an empty cursor, which leads to the null return in the else
      // branch.
      if(_cursor.moveToFirst()) {
        _result = new Film();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _result.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final float _tmpPrice;
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _result.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _result.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _result.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _result.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _result.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _result.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _result.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _result.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.setDesc(_tmpDesc);
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        // List fields are decoded with fromString, the same as in the list queries, so a Film read
        // here matches one read through queryAll.
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _result.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _result.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _result.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _result.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _result.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _result.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _result.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _result.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _result.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _result.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _result.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _result.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        // isPurchase goes through setIsPurchase as a number, with no conversion to boolean.
        _result.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _result.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _result.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _result.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _result.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _result.setDoubleSize(_tmpDoubleSize);
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        // isUse is true for any nonzero stored value.
        _tmpIsUse = _tmp_8 != 0;
        _result.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        _tmpIsBuy = _tmp_9 != 0;
        _result.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _result.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _result.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _result.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _result.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _result.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _result.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _result.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _result.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _result.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _result.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _result.setImportVideo(_tmpImportVideo);
      } else {
        // Callers get null, not an empty Film, when no row matched the tip.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and statement are released whether a Film, null or an exception comes out of the
      // try block.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose ofZipUrl equals the empty string, highest storeOrder first.
  @Override
  public List<Film> queryAllLocal() {
    // The condition compares with an empty string literal. A NULL ofZipUrl, which the adapters
    // write when the getter returns null, fails the comparison, so those rows are left out.
    final String _sql = "SELECT * FROM film WHERE ofZipUrl=\'\' ORDER BY storeOrder DESC";
    // The argument count is 0; the filter value is part of the SQL text itself.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Same name-based index lookup as queryAll; the SELECT * column set is identical, only the
      // WHERE clause differs.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      // An empty list comes back when no row has an empty ofZipUrl.
      final List<Film> _result = new ArrayList<Film>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Film _item;
        _item = new Film();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _item.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final float _tmpPrice;
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _item.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _item.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _item.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _item.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _item.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _item.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        // fromString rebuilds the previewImage list from its stored text, as in the other reads.
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _item.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _item.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _item.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _item.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _item.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _item.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _item.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _item.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _item.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _item.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _item.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _item.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        _item.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        // ofZipUrl is still copied into each Film; for every row in this result it holds the empty
        // string the query matched.
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _item.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _item.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _item.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _item.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _item.setDoubleSize(_tmpDoubleSize);
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        // Stored 1 or 0 becomes true or false here.
        _tmpIsUse = _tmp_8 != 0;
        _item.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        _tmpIsBuy = _tmp_9 != 0;
        _item.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _item.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _item.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _item.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _item.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _item.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _item.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _item.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _item.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _item.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _item.setImportVideo(_tmpImportVideo);
        // Appending in cursor order keeps the storeOrder DESC order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose isUse is stored as 1, or null when none is.
  @Override
  public Film queryUseFilm() {
    // The adapters write isUse only as 1 or 0, so =1 picks Films saved with isUse true. LIMIT 1
    // without ORDER BY means that when more than one row is marked, which one comes back is not
    // fixed.
    final String _sql = "SELECT * FROM film WHERE isUse=1 LIMIT 1";
    // The argument count is 0; the literal 1 is part of the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indices are resolved before the single-row check, so a missing column throws even
      // when no row matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      final Film _result;
      // moveToFirst is false when no row has isUse set, and the method then returns null.
      if(_cursor.moveToFirst()) {
        _result = new Film();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _result.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final float _tmpPrice;
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _result.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _result.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _result.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _result.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _result.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _result.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _result.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _result.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.setDesc(_tmpDesc);
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _result.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _result.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _result.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _result.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _result.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _result.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _result.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _result.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _result.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _result.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _result.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _result.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        _result.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _result.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _result.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _result.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _result.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _result.setDoubleSize(_tmpDoubleSize);
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        // isUse reads as true on every row this query can return, since the filter demands a
        // stored 1.
        _tmpIsUse = _tmp_8 != 0;
        _result.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        _tmpIsBuy = _tmp_9 != 0;
        _result.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _result.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _result.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _result.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _result.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _result.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _result.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _result.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _result.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _result.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _result.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _result.setImportVideo(_tmpImportVideo);
      } else {
        // null signals that no Film is marked in use.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup in finally covers both the found and the not-found branch.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose isBuy or isTry flag is stored as 1; a row with both flags set appears
  // once.
  @Override
  public List<Film> queryBought() {
    // There is no ORDER BY, so the list's order is whatever SQLite returns. A Film saved with both
    // flags false is never included.
    final String _sql = "SELECT * FROM film WHERE isBuy=1 OR isTry=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Same name-based column lookup as the other list queries.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      // The list has one entry per matching row, or is empty when no Film is bought or tried.
      final List<Film> _result = new ArrayList<Film>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Film _item;
        _item = new Film();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _item.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final float _tmpPrice;
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _item.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _item.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _item.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _item.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _item.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _item.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _item.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _item.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _item.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _item.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _item.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _item.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _item.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _item.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _item.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _item.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _item.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _item.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        _item.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _item.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _item.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _item.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _item.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _item.setDoubleSize(_tmpDoubleSize);
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        _tmpIsUse = _tmp_8 != 0;
        _item.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        // isBuy and isTry are decoded separately; a Film in this list may have either one true, or
        // both.
        _tmpIsBuy = _tmp_9 != 0;
        _item.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _item.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _item.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _item.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _item.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _item.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _item.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _item.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _item.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _item.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _item.setImportVideo(_tmpImportVideo);
        // Rows are added in cursor order with no extra sorting.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released in finally, as in every read here.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose order value is above 0, highest first.
  @Override
  public List<Film> queryLatestFilms() {
    // order is back-quoted because ORDER is an SQL keyword. Rows with order 0 or below are left
    // out, so with stored orders 5, 0 and 2 the result holds the 5 and then the 2.
    final String _sql = "SELECT * FROM film WHERE `order` > 0 ORDER BY `order` DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Index lookups match the other SELECT * queries; the quoting in the SQL does not change the
      // column name used here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      // Empty when no row has a positive order.
      final List<Film> _result = new ArrayList<Film>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Film _item;
        _item = new Film();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _item.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final float _tmpPrice;
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _item.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _item.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _item.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _item.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _item.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _item.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _item.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _item.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _item.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _item.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _item.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _item.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _item.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _item.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _item.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _item.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _item.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _item.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        _item.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _item.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _item.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _item.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _item.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _item.setDoubleSize(_tmpDoubleSize);
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        _tmpIsUse = _tmp_8 != 0;
        _item.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        _tmpIsBuy = _tmp_9 != 0;
        _item.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _item.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _item.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        // The order value read back is always above 0 for rows in this result.
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _item.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _item.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _item.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _item.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _item.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _item.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _item.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _item.setImportVideo(_tmpImportVideo);
        // Appending in cursor order keeps the order DESC sort.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose commonOrder is above 0, highest first.
  @Override
  public List<Film> queryCommonFilms() {
    // Rows with commonOrder 0 or below are left out: stored values 3, 0 and 8 give the 8 and then
    // the 3.
    final String _sql = "SELECT * FROM film WHERE commonOrder > 0 ORDER BY commonOrder DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      // An empty list comes back when no row has a positive commonOrder.
      final List<Film> _result = new ArrayList<Film>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Film _item;
        _item = new Film();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _item.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final float _tmpPrice;
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _item.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _item.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _item.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _item.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _item.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _item.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _item.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _item.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _item.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _item.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _item.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _item.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _item.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _item.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _item.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _item.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _item.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _item.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        _item.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _item.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _item.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _item.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _item.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _item.setDoubleSize(_tmpDoubleSize);
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        _tmpIsUse = _tmp_8 != 0;
        _item.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        _tmpIsBuy = _tmp_9 != 0;
        _item.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _item.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _item.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _item.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        // commonOrder is read back like the other ordering fields; here it is always above 0.
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _item.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _item.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _item.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _item.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _item.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _item.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _item.setImportVideo(_tmpImportVideo);
        // Rows keep the commonOrder DESC order in which the cursor returns them.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose tip or scene matches the key with LIKE, sorted by tip and then scene.
  @Override
  public List<Film> querySearchFilms(final String searchKey) {
    // LIKE uses the key itself as the pattern and no wildcards are added here, so a caller wanting
    // a substring match has to pass something like %key% itself. SQLite's LIKE ignores case for
    // ASCII letters. scene is matched against the text StringListConverter stored, not against
    // single list items.
    final String _sql = "SELECT * FROM film WHERE (tip like ?) or (scene like ?) ORDER BY tip,scene";
    // Two arguments, one for each LIKE placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same key goes to both placeholders. A null key binds NULL to both, LIKE NULL is never
    // true, and the result is then empty.
    int _argIndex = 1;
    if (searchKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchKey);
    }
    // The second placeholder belongs to the scene condition and receives the same value as the
    // first.
    _argIndex = 2;
    if (searchKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchKey);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs only after both placeholders are bound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Same name-based column lookup as the other list queries.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "material");
      final int _cursorIndexOfISO = CursorUtil.getColumnIndexOrThrow(_cursor, "ISO");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfColorTpt = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTpt");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfVendor = CursorUtil.getColumnIndexOrThrow(_cursor, "vendor");
      final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfPreviewImage = CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
      final int _cursorIndexOfAnimatic = CursorUtil.getColumnIndexOrThrow(_cursor, "animatic");
      final int _cursorIndexOfAnimaticName = CursorUtil.getColumnIndexOrThrow(_cursor, "animaticName");
      final int _cursorIndexOfCover2d = CursorUtil.getColumnIndexOrThrow(_cursor, "cover2d");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfTopPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "topPoster");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfShareTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTemplateType");
      final int _cursorIndexOfFilmNegativeType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmNegativeType");
      final int _cursorIndexOfFilmBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "filmBaseType");
      final int _cursorIndexOfIsPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isPurchase");
      final int _cursorIndexOfOfZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipUrl");
      final int _cursorIndexOfOfZipMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "ofZipMd5");
      final int _cursorIndexOfVideoFilterZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterZipUrl");
      final int _cursorIndexOfVideoFilterMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilterMd5");
      final int _cursorIndexOfDoubleSize = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSize");
      final int _cursorIndexOfIsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "isUse");
      final int _cursorIndexOfIsBuy = CursorUtil.getColumnIndexOrThrow(_cursor, "isBuy");
      final int _cursorIndexOfIsTry = CursorUtil.getColumnIndexOrThrow(_cursor, "isTry");
      final int _cursorIndexOfHasGet = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGet");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStoreOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "storeOrder");
      final int _cursorIndexOfCommonOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "commonOrder");
      final int _cursorIndexOfOf = CursorUtil.getColumnIndexOrThrow(_cursor, "of");
      final int _cursorIndexOfCameraIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraIndex");
      final int _cursorIndexOfAlbumIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIndex");
      final int _cursorIndexOfExpandJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expandJson");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final int _cursorIndexOfImportVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "importVideo");
      // Each matching row appears once even when both tip and scene match.
      final List<Film> _result = new ArrayList<Film>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Film _item;
        _item = new Film();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTip;
        _tmpTip = _cursor.getString(_cursorIndexOfTip);
        _item.setTip(_tmpTip);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final float _tmpPrice;
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpMaterial;
        _tmpMaterial = _cursor.getString(_cursorIndexOfMaterial);
        _item.setMaterial(_tmpMaterial);
        final String _tmpISO;
        _tmpISO = _cursor.getString(_cursorIndexOfISO);
        _item.setISO(_tmpISO);
        final String _tmpColor;
        _tmpColor = _cursor.getString(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final String _tmpColorTpt;
        _tmpColorTpt = _cursor.getString(_cursorIndexOfColorTpt);
        _item.setColorTpt(_tmpColorTpt);
        final String _tmpPicture;
        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        _item.setPicture(_tmpPicture);
        final String _tmpVendor;
        _tmpVendor = _cursor.getString(_cursorIndexOfVendor);
        _item.setVendor(_tmpVendor);
        final String _tmpPlace;
        _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
        _item.setPlace(_tmpPlace);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _item.setYear(_tmpYear);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final ArrayList<String> _tmpPreviewImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPreviewImage);
        _tmpPreviewImage = StringListConverter.fromString(_tmp);
        _item.setPreviewImage(_tmpPreviewImage);
        final ArrayList<String> _tmpAnimatic;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAnimatic);
        _tmpAnimatic = StringListConverter.fromString(_tmp_1);
        _item.setAnimatic(_tmpAnimatic);
        final ArrayList<String> _tmpAnimaticName;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAnimaticName);
        _tmpAnimaticName = StringListConverter.fromString(_tmp_2);
        _item.setAnimaticName(_tmpAnimaticName);
        final ArrayList<String> _tmpCover2d;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCover2d);
        _tmpCover2d = StringListConverter.fromString(_tmp_3);
        _item.setCover2d(_tmpCover2d);
        final ArrayList<String> _tmpCover;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfCover);
        _tmpCover = StringListConverter.fromString(_tmp_4);
        _item.setCover(_tmpCover);
        final ArrayList<String> _tmpTheme;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfTheme);
        _tmpTheme = StringListConverter.fromString(_tmp_5);
        _item.setTheme(_tmpTheme);
        final ArrayList<String> _tmpTopPoster;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTopPoster);
        _tmpTopPoster = StringListConverter.fromString(_tmp_6);
        _item.setTopPoster(_tmpTopPoster);
        final ArrayList<String> _tmpScene;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfScene);
        // scene is decoded back into a list with fromString, even though the search matched it as
        // stored text.
        _tmpScene = StringListConverter.fromString(_tmp_7);
        _item.setScene(_tmpScene);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        _item.setSpecial(_tmpSpecial);
        final int _tmpShareTemplateType;
        _tmpShareTemplateType = _cursor.getInt(_cursorIndexOfShareTemplateType);
        _item.setShareTemplateType(_tmpShareTemplateType);
        final int _tmpFilmNegativeType;
        _tmpFilmNegativeType = _cursor.getInt(_cursorIndexOfFilmNegativeType);
        _item.setFilmNegativeType(_tmpFilmNegativeType);
        final int _tmpFilmBaseType;
        _tmpFilmBaseType = _cursor.getInt(_cursorIndexOfFilmBaseType);
        _item.setFilmBaseType(_tmpFilmBaseType);
        final int _tmpIsPurchase;
        _tmpIsPurchase = _cursor.getInt(_cursorIndexOfIsPurchase);
        _item.setIsPurchase(_tmpIsPurchase);
        final String _tmpOfZipUrl;
        _tmpOfZipUrl = _cursor.getString(_cursorIndexOfOfZipUrl);
        _item.setOfZipUrl(_tmpOfZipUrl);
        final String _tmpOfZipMd5;
        _tmpOfZipMd5 = _cursor.getString(_cursorIndexOfOfZipMd5);
        _item.setOfZipMd5(_tmpOfZipMd5);
        final String _tmpVideoFilterZipUrl;
        _tmpVideoFilterZipUrl = _cursor.getString(_cursorIndexOfVideoFilterZipUrl);
        _item.setVideoFilterZipUrl(_tmpVideoFilterZipUrl);
        final String _tmpVideoFilterMd5;
        _tmpVideoFilterMd5 = _cursor.getString(_cursorIndexOfVideoFilterMd5);
        _item.setVideoFilterMd5(_tmpVideoFilterMd5);
        final int _tmpDoubleSize;
        _tmpDoubleSize = _cursor.getInt(_cursorIndexOfDoubleSize);
        _item.setDoubleSize(_tmpDoubleSize);
        final boolean _tmpIsUse;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsUse);
        _tmpIsUse = _tmp_8 != 0;
        _item.setUse(_tmpIsUse);
        final boolean _tmpIsBuy;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsBuy);
        _tmpIsBuy = _tmp_9 != 0;
        _item.setBuy(_tmpIsBuy);
        final boolean _tmpIsTry;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsTry);
        _tmpIsTry = _tmp_10 != 0;
        _item.setTry(_tmpIsTry);
        final int _tmpHasGet;
        _tmpHasGet = _cursor.getInt(_cursorIndexOfHasGet);
        _item.setHasGet(_tmpHasGet);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final int _tmpStoreOrder;
        _tmpStoreOrder = _cursor.getInt(_cursorIndexOfStoreOrder);
        _item.setStoreOrder(_tmpStoreOrder);
        final int _tmpCommonOrder;
        _tmpCommonOrder = _cursor.getInt(_cursorIndexOfCommonOrder);
        _item.setCommonOrder(_tmpCommonOrder);
        final String _tmpOf;
        _tmpOf = _cursor.getString(_cursorIndexOfOf);
        _item.setOf(_tmpOf);
        final int _tmpCameraIndex;
        _tmpCameraIndex = _cursor.getInt(_cursorIndexOfCameraIndex);
        _item.setCameraIndex(_tmpCameraIndex);
        final int _tmpAlbumIndex;
        _tmpAlbumIndex = _cursor.getInt(_cursorIndexOfAlbumIndex);
        _item.setAlbumIndex(_tmpAlbumIndex);
        final String _tmpExpandJson;
        _tmpExpandJson = _cursor.getString(_cursorIndexOfExpandJson);
        _item.setExpandJson(_tmpExpandJson);
        final String _tmpTagName;
        _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        _item.setTagName(_tmpTagName);
        final int _tmpImportVideo;
        _tmpImportVideo = _cursor.getInt(_cursorIndexOfImportVideo);
        _item.setImportVideo(_tmpImportVideo);
        // Rows are appended in the tip, scene order produced by the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs in finally, so the pooled statement goes back even when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
