/*
 * Every method forwards to the film or photo DAO of the current database instance and returns the
 * DAO's result unchanged, adding no caching, mapping or threading of its own.
 */
package core.kit.app.data.repository

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.db.AppDataBase
import com.pririvia.camera.data.db.dao.FilmDao
import com.pririvia.camera.data.db.dao.PhotoDao

/**
 * Films and photos from the Room database; AppDataBase.init must have run first. Callers run these
 * off the main thread.
 */
class FilmPhotoRepositoryImpl : IFilmPhotoRepository {

    /**
     * The DAO is looked up on each access rather than stored, so the repository can be built
     * before the database exists; the !! throws NullPointerException if getInstance still gives
     * null.
     */
    private val filmDao: FilmDao
        get() = AppDataBase.getInstance()!!.filmDao

    private val photoDao: PhotoDao
        get() = AppDataBase.getInstance()!!.photoDao

    override fun insertPhoto(photo: Photo): Long = photoDao.insertOrReplace(photo)

    override fun deletePhoto(photo: Photo): Int = photoDao.delete(photo)

    override fun updatePhoto(photo: Photo): Int = photoDao.update(photo)

    override fun queryPhotoAll(): List<Photo>? = photoDao.queryAll()

    override fun queryPhotoByFilmTip(tip: String): List<Photo>? = photoDao.queryByFilmTip(tip)

    /**
     * Runs the same query as the one-argument overload and passes the row limit through to the DAO
     * untouched.
     */
    override fun queryPhotoByFilmTip(tip: String, limit: Int): List<Photo>? =
        photoDao.queryByFilmTip(tip, limit)

    override fun updateFilm(film: Film): Int = filmDao.update(film)

    override fun queryFilmAll(): List<Film> = filmDao.queryAll()

    override fun queryFilmByTip(tip: String): Film? = filmDao.queryByTip(tip)

    /**
     * The key word is used as the LIKE pattern as given; callers add the wildcards.
     */
    override fun querySearchFilms(keyWord: String): List<Film> = filmDao.querySearchFilms(keyWord)

    override fun queryFilmByCommon(): List<Film> = filmDao.queryCommonFilms()

    override fun queryCurrentFilm(): Film? = filmDao.queryUseFilm()

    override fun queryFilmByBought(): List<Film> = filmDao.queryBought()

    override fun queryFilmByLatest(): List<Film> = filmDao.queryLatestFilms()
}
