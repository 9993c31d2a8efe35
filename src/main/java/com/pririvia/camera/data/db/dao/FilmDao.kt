/*
 * Room DAO whose queries read the film table, while insert, update and delete come from
 * IBaseDao<Film>. Most list queries sort descending by storeOrder, order or commonOrder.
 */
package com.pririvia.camera.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.db.IBaseDao

@Dao
interface FilmDao : IBaseDao<Film> {
    @Query("SELECT * FROM film ORDER BY storeOrder DESC")
    fun queryAll(): MutableList<Film>

    /**
     * Only rows whose ofZipUrl equals the empty string match; rows where ofZipUrl is NULL fail the
     * = test in SQL and are left out.
     */
    @Query("SELECT * FROM film WHERE ofZipUrl='' ORDER BY storeOrder DESC")
    fun queryAllLocal(): MutableList<Film>

    @Query("SELECT * FROM film WHERE isBuy=1 OR isTry=1")
    fun queryBought(): MutableList<Film>

    @Query("SELECT * FROM film WHERE tip=:filmTip LIMIT 1")
    fun queryByTip(filmTip: String): Film?

    @Query("SELECT * FROM film WHERE `order` > 0 ORDER BY `order` DESC")
    fun queryLatestFilms(): MutableList<Film>

    @Query("SELECT * FROM film WHERE commonOrder > 0 ORDER BY commonOrder DESC")
    fun queryCommonFilms(): MutableList<Film>

    /**
     * Returns null when no row has isUse=1; if several do, which one comes back is not fixed.
     */
    @Query("SELECT * FROM film WHERE isUse=1 LIMIT 1")
    fun queryUseFilm(): Film?

    @Query("SELECT * FROM film WHERE (tip like :keyWord) or (scene like :keyWord) ORDER BY tip,scene")
    fun querySearchFilms(keyWord: String): MutableList<Film>

    /**
     * LIMIT 1 caps the single aggregate row, not the count, so two films with the same name give
     * 2; a missing name gives 0.
     */
    @Query("SELECT COUNT(name) FROM film WHERE name=:filmName LIMIT 1")
    fun filmExist(filmName: String): Long
}
