/*
 * Holds the app's single Room database of film and photo tables, built by init and then read
 * through getInstance, which throws until init has run. The schema is at version 11, and init
 * registers one migration for each step from 1 to 11, so Room can upgrade an older file by running
 * the steps in order, for example 5→6 through 10→11 for a version 5 file. Most steps only add film
 * columns with defaults, while 6→7 also back-fills photo rows from the film table.
 */
package com.pririvia.camera.data.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.db.dao.FilmDao
import com.pririvia.camera.data.db.dao.PhotoDao

/**
 * Room数据库
 */
@Database(entities = [Film::class, Photo::class], version = 11, exportSchema = false)
@TypeConverters(StringListConverter::class)
abstract class AppDataBase : RoomDatabase() {
    abstract val filmDao: FilmDao
    abstract val photoDao: PhotoDao

    companion object {
        const val DATA_BASE_NAME = "fimodb"
        /**
         * Set only by init; calling init again replaces it with a newly built database object.
         */
        private var instance: AppDataBase? = null

        /**
         * Callers must run init first, normally with the Application; until then every call throws
         * RuntimeException.
         */
        @JvmStatic
        fun getInstance(): AppDataBase? {
            if (instance == null)
                throw RuntimeException("You should call AppDataBase.init() first.")
            return instance
        }

        /**
         * 初始化Room数据库, 在这个方法中传入Application的Context
         */
        @JvmStatic
        fun init(context: Application) {
            // Room opens the file and runs migrations on first access, not at build time. A new
            // schema version needs a matching Migration added here, or Room fails to open older
            // files.
            instance = Room.databaseBuilder(
                context.applicationContext,
                AppDataBase::class.java,
                DATA_BASE_NAME
            ).addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11
            ).build()
        }

        /**
         * SQLite allows ADD COLUMN with NOT NULL only when a default is given, so existing film
         * rows get isPurchase 1.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD COLUMN isPurchase INTEGER NOT NULL DEFAULT 1")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD COLUMN animaticName TEXT NOT NULL DEFAULT \"[]\"")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD COLUMN commonOrder INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD COLUMN previewImage TEXT NOT NULL DEFAULT \"[]\"")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unlike the other added columns, tagName is nullable.
                database.execSQL("ALTER TABLE film ADD COLUMN tagName TEXT NULL DEFAULT \"\"")
            }
        }

        /**
         * 数据库升级后, 把之前的photo的filmTip补上, 只有这个版本需要用ID去搜索胶片Tip
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            // Adds filmTip to photo, then for each film row copies its tip onto every photo whose
            // film equals that film's id; a null tip is stored as an empty string.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE photo ADD filmTip TEXT NOT NULL DEFAULT \"\"")

                // Example: a film row with id 3 and tip t runs UPDATE photo SET filmTip=t WHERE
                // film=3; bound parameters keep the tip text out of the SQL string.
                database.query("SELECT * FROM film")?.let {
                    while (it.moveToNext()) {
                        val id = it.getColumnIndex("id")
                        val tip = it.getColumnIndex("tip")

                        val filmId = it.getInt(id)
                        val filmTip = it.getString(tip) ?: ""



                        val updateFilmTipSql = "UPDATE photo SET filmTip=? WHERE film=?"
                        LogUtils.d("Update database.[filmId: $filmId, filmTip: $filmTip] sql: $updateFilmTipSql")
                        database.execSQL(updateFilmTipSql, arrayOf<Any>(filmTip, filmId))
                    }
                    it.close()
                }
                // Photos still left with an empty filmTip had no film row with a matching id; they
                // are only counted and logged, not changed.
                database.query("SELECT * FROM photo WHERE filmTip=\"\"")?.let {
                    if(it.count > 0){
                        LogUtils.i("数据库升级[6->7]: 有空的照片 ${it.count}")
                    }
                    it.close()
                }
            }
        }

        /**
         * Both new text columns start empty for existing films.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD ofZipUrl TEXT NOT NULL DEFAULT \"\"")
                database.execSQL("ALTER TABLE film ADD ofZipMd5 TEXT NOT NULL DEFAULT \"\"")
            }
        }

        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD COLUMN doubleSize INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Adds two empty text columns and an importVideo flag of 0 for existing films.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD videoFilterZipUrl TEXT NOT NULL DEFAULT \"\"")
                database.execSQL("ALTER TABLE film ADD videoFilterMd5 TEXT NOT NULL DEFAULT \"\"")
                database.execSQL("ALTER TABLE film ADD COLUMN importVideo INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Last step, matching version 11 in the Database annotation; existing films start with
         * hasGet 0.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE film ADD COLUMN hasGet INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
