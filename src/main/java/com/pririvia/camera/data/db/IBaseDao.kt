/*
 * Generic insert, update and delete methods that Room implements for each DAO extending this
 * interface.
 */
package com.pririvia.camera.data.db

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface IBaseDao<T> {

    /**
     * REPLACE deletes any row with a clashing key, then inserts, returning the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(obj: List<T>): LongArray

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(obj: T): Long

    /**
     * IGNORE keeps the existing row and returns -1 for each skipped object.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrIgnore(obj: List<T>): LongArray

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrIgnore(obj: T): Long

    /**
     * Rows are matched by primary key; the result counts changed rows, 0 when none matched.
     */
    @Update
    fun update(obj: T): Int

    @Update
    fun update(objList: List<T>): Int

    @Delete
    fun delete(obj: T): Int

    @Delete
    fun delete(objList: List<T>): Int
}
