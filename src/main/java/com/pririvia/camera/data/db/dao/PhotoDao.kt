/*
 * Room DAO that lists photos with the largest id first, either all of them or only those with a
 * given filmTip, optionally capped at limit rows.
 */
package com.pririvia.camera.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.db.IBaseDao

@Dao
interface PhotoDao : IBaseDao<Photo> {

    /**
     * The filmTip overloads below use the same id-descending order, so the limit overload returns
     * the top rows of the unlimited one.
     */
    @Query("SELECT * FROM photo ORDER BY id DESC")
    fun queryAll(): MutableList<Photo>?

    @Query("SELECT * FROM photo where filmTip=:filmTip ORDER BY id DESC")
    fun queryByFilmTip(filmTip: String): MutableList<Photo>?

    @Query("SELECT * FROM photo where filmTip=:filmTip ORDER BY id DESC LIMIT :limit")
    fun queryByFilmTip(filmTip: String, limit: Int): MutableList<Photo>?

}
