/*
 * Prepares the local film catalogue and effect resources at startup, with initFilmData as the
 * entry point. When the film table has no rows, it wipes the film cache dir, copies the
 * static/film assets into it, parses each copied film's data file and inserts or updates rows. On
 * every call it then recopies the realtime, pre_take or negative effect dir if any expected zip is
 * missing. It also reapplies each row's expandJson to its fields and asks DataService for a
 * default film when none is in use.
 */
package app.camera.core.startup

import android.content.Context
import app.camera.util.BuglyHelper
import app.camera.util.DeviceUtils
import app.camera.util.FileReadUtils
import app.config2.ConfigConstants
import app.device.AppPreferences
import app.device.AssetCopier
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.StaticData
import com.pririvia.camera.data.db.AppDataBase
import com.google.gson.Gson
import com.blankj.utilcode.util.FileUtils
import tv.athena.core.axis.Axis
import java.io.File
import java.io.IOException

private const val TAG = "initLocalData"

/**
 * Cache subdirectory that static/film is copied into; insertOrUpdateFilms builds each film's path
 * from it.
 */
private val filmDir = AppCacheFileUtils.getCacheDir("film")

private val realtimeDir = AppCacheFileUtils.getCacheDir("realtime")

private val preTakeDir = AppCacheFileUtils.getCacheDir("pre_take")

private val negativeDir = AppCacheFileUtils.getCacheDir("negative")

/**
 * A film at index i of a configured list gets order MAX_ORDER - i, so index 0 gets 999, index 2
 * gets 997, and unlisted films get 0.
 */
private const val MAX_ORDER = 999

// 检查资源文件是否匹配
@Throws(IOException::class)
private fun refreshResourceDirs() {
    // 检查实时特效目录是否一致：
    val dirStoredAtTarget = "realtime"
    // Zips that must be present in the realtime cache dir; a single missing one triggers a full
    // recopy of the assets realtime folder.
    val needUpdateZips = listOf("rl_blend.zip", "rl_blingbling.zip", "rl_color_filter.zip",
            "rl_focus.zip", "rl_pretend_depth_tse50.zip", "rl_unicolor125.zip")
    copyResourceDirIfChanged(realtimeDir, needUpdateZips, dirStoredAtTarget)

    // 检查预拍特效目录是否一致
    val dirStoredAtTarget2 = "pre_take"
    val needUpdateZips2 = listOf("pt_blend.zip", "pt_bokeh_custom_shape.zip",
            "pt_color_filter.zip", "pt_pretend_depth_tse50.zip")
    copyResourceDirIfChanged(preTakeDir, needUpdateZips2, dirStoredAtTarget2)

    // 检查底片特效目录是否一致
    val dirStoredAtTarget3 = "negative"
    val needUpdateZips3 = listOf("BW.zip", "Color.zip")
    copyResourceDirIfChanged(negativeDir, needUpdateZips3, dirStoredAtTarget3)
}

@Throws(IOException::class)
private fun copyResourceDirIfChanged(dir: File, needUpdateZips: List<String>, dirStoredAtTarget: String): Array<String>? {
    // A missing dir is not created here, so nothing is copied and null is returned.
    if (dir.isDirectory && dir.exists()) {
        val files = dir.listFiles()!!.map { it.name }
        // Expected names minus present names, so extra files never trigger a recopy. For example,
        // a dir holding only BW.zip against [BW.zip, Color.zip] leaves {Color.zip}.
        val missZips = needUpdateZips.subtract(files.toSet())
        if (missZips.isNotEmpty()) {
            // clear the dir before copying again
            FileUtils.delete(dir)
            dir.mkdir()
            LogUtils.i("initLocalData, 重新拷贝,dirInAsset$dirStoredAtTarget, targetDir:${dir.absolutePath}")
            val root = RuntimeContext.getContext()
            val targetDirPath = dir.absolutePath
            return AssetCopier.copyAssetFiles(root, dirStoredAtTarget, targetDirPath)
        }
    }
    return null
}

private fun resetFilmInUseIfMissing() {
    // Does nothing when there is no database instance or film dao.
    AppDataBase.getInstance()?.let {
        val filmDao = it.filmDao
        if (filmDao != null && filmDao.queryUseFilm() == null) {
            // 没有设置正在使用中胶卷
            LogUtils.d("初始化本地数据时，发现当前没有设置正在使用中胶卷")
            // 执行设置默认使用胶卷
            val serviceData = Axis.getService(DataService::class.java)
            // The choice of default film is left to DataService.resetFilmInUse; if that service is
            // not registered, nothing happens.
            serviceData?.resetFilmInUse()
        }
    }
}

private fun deleteOldFilmFiles(context: Context) {
    val oldDatas = arrayOf(
            File("${context.getExternalFilesDir(null)!!.absolutePath}${File.separator}.film"),
            File("${context.getExternalFilesDir(null)!!.absolutePath}${File.separator}.temp"),
            File("${context.getExternalFilesDir(null)!!.absolutePath}${File.separator}.negative"),
            File("${context.getExternalFilesDir(null)!!.absolutePath}${File.separator}camera_photo")
    )
    oldDatas.filter { it.exists() }.forEach {
        FileUtils.delete(it)
    }
}

/**
 * Returns a map whose only possible key is "film", holding the copied folder names. If copying
 * returns null, the entry is an empty array. If copying throws, the error is reported and the map
 * stays empty.
 */
private fun copyStaticFilmResources(): HashMap<String, Array<String>> {
    val copyFilmIds = hashMapOf<String, Array<String>>()
    try {
        // Previous film resources are wiped first, so every copy starts from an empty dir.
        FileUtils.delete(filmDir)
        filmDir.mkdir()

        val root = RuntimeContext.getContext()
        val targetDirPath = filmDir.absolutePath
        val dirStoredAtTarget = "static/film"
        val filmDirs = AssetCopier.copyAssetDir(root, dirStoredAtTarget, targetDirPath)
        copyFilmIds["film"] = filmDirs ?: arrayOf()
    } catch (e: Exception) {
        BuglyHelper.reportException(e)
        LogUtils.d("本地胶卷资源复制错误，$e")
    }
    LogUtils.i("本地胶卷 资源已复制到 /data 存储")
    return copyFilmIds
}

/**
 * When the app version name contains "3.1", clears isBuy on any film whose isPurchase is not 1.
 * Other versions leave the film unchanged.
 */
private fun fixBuyStatusForVersion(film: Film) {
    val vname = DeviceUtils.getVersionName(RuntimeContext.getContext())
    if (!vname.isNullOrBlank()) {
        // 3.1 版本下，非付费胶卷不标记为已购买
        if (vname.contains("3.1") && film.isPurchase != 1) {
            film.isBuy = false
        }
    }
}

// 使用 static/film 目录里的静态数据配置胶卷。
fun initFilmData(context: Context): Boolean {
    LogUtils.i("开始初始化胶卷")
    try {
        // Only existence matters here: any row at all means the static films are not recopied.
        val filmsInit = AppDataBase.getInstance()?.filmDao?.queryAll()?.map { it.tip }
        // Static films are copied and inserted only when the table has no rows. Later launches go
        // straight to the checks below.
        if (filmsInit == null || filmsInit.isEmpty()) {
            // insert all new and refresh resources
            val copyFilmIds = copyStaticFilmResources()["film"]!!
            // With isFirst false, a row that already matches a tip only gets its path, version buy
            // fix and store order refreshed.
            insertOrUpdateFilms(copyFilmIds, isFirst = false)
            LogUtils.i("刷新资源成功")
        }

        // check if resource dir is same
        refreshResourceDirs()

        // 用 expandJson 刷新扩展字段
        refreshExpandFields()

        // check if used film exists
        resetFilmInUseIfMissing()
    } catch (e: Exception) {
        // An exception escaping any step stops the remaining steps. This includes a missing
        // database hitting the !! calls. The error is reported, recorded as a FILM error and turns
        // the result into false.
        BuglyHelper.reportException(e)
        AppPreferences.instance.unknownError = ErrorType.FILM
        LogUtils.w("error, $e")
        return false
    }

    LogUtils.i("完成")
    return true
}


private fun refreshExpandFields() {
    // Every row is rewritten: its expandJson is applied to its fields and the row is saved back,
    // one update per film.
    AppDataBase.getInstance()!!.filmDao.queryAll().forEach {
        it.setExpandJsonToField(it.expandJson)
        AppDataBase.getInstance()!!.filmDao.update(it)
    }
}


/**
 * For each copied folder name, reads the film's JSON data file, then either inserts a new row or
 * refreshes the existing row with the same tip. Order values come from the two configured lists.
 */
private fun insertOrUpdateFilms(filmIds: Array<String>, isFirst: Boolean) {
    val config = ConfigConstants.config
    val filmConfiguredOrderList = config.filmInitCanUseList

    val filmOrderList = config.filmOrderList
    LogUtils.i("已购买胶卷列表", filmConfiguredOrderList)

    val gson = Gson()
    val dbAll = AppDataBase.getInstance()?.filmDao?.queryAllLocal()
    // This is decided once before the loop, so the isUse and order seeding applies to every film
    // inserted in this run, not just the first.
    var isInitEmpty = dbAll == null || dbAll.isEmpty()
    filmIds.forEach { filmId ->
        // copy result:
        val path = "${filmDir.absolutePath}${File.separator}${filmId}"
        // Each copied folder must hold a JSON file named data; its id and tip identify the film.
        val content = FileReadUtils.readFile("${path}${File.separator}data")
        val staticData = gson.fromJson(content, StaticData::class.java)

        val id = staticData.id
        val tip = staticData.tip

        // Existing rows are matched by tip, not by id.
        val filmDb = AppDataBase.getInstance()?.filmDao?.queryByTip(tip)
        if (filmDb == null) {
            val film = Film(id, tip, path)
            film.setExpandJsonToField(content ?: "")
            if (isInitEmpty) {
                // Only the film at index 0 of filmInitCanUseList becomes the film in use.
                if (filmConfiguredOrderList.indexOf(tip) == 0) {
                    film.isUse = true
                }
                // For example, with the list [a, b, c], a gets 999, c gets 997 and any other tip
                // gets 0.
                film.order = if (filmConfiguredOrderList.indexOf(tip) >= 0) {
                    MAX_ORDER - filmConfiguredOrderList.indexOf(tip)
                } else {
                    0
                }
            }
            // 设置胶卷商店排序
            val storeOrder = filmOrderList.indexOf(film.tip)
            if (storeOrder >= 0) {
                film.storeOrder = MAX_ORDER - storeOrder
            } else {
                film.storeOrder = 0
            }
            // 胶卷册，随机分配
            film.albumIndex = (Math.random() * 8).toInt() + 1
            LogUtils.i("新增胶卷: ${film.tip} isPurchase:${film.isPurchase} isBuy:${film.isBuy} isTry:${film.isTry}")
            AppDataBase.getInstance()!!.filmDao.insertOrIgnore(film)
        } else {
            filmDb.path = path
            fixBuyStatusForVersion(filmDb)
            // 设置胶卷商店排序
            val storeOrder = filmOrderList.indexOf(filmDb.tip)
            if (storeOrder >= 0) {
                filmDb.storeOrder = MAX_ORDER - storeOrder
            } else {
                filmDb.storeOrder = 0
            }
            if (isFirst) {
                // Films with isPurchase 1 are reset to not bought. Others are marked bought and
                // re-ranked from filmInitCanUseList.
                if (filmDb.isPurchase == 1) {
                    filmDb.isTry = false
                    filmDb.isBuy = false
                    filmDb.isUse = false
                    filmDb.commonOrder = 0
                    filmDb.order = 0
                } else {
                    filmDb.isTry = false
                    filmDb.isBuy = true
                    filmDb.isUse = false
                    filmDb.commonOrder = 0
                    filmDb.order = if (filmConfiguredOrderList.indexOf(filmDb.tip) >= 0) {
                        MAX_ORDER - filmConfiguredOrderList.indexOf(filmDb.tip)
                    } else {
                        0
                    }
                    // Only the film ranked first, with order 999, ends up in use.
                    filmDb.isUse = filmDb.order == MAX_ORDER
                }

            }
            AppDataBase.getInstance()!!.filmDao.update(filmDb)
        }
    }
}
