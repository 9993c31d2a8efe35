/*
 * Fetches a film's zip, verifies its md5 and unpacks it into filmDir/<tip>/of, reporting to a
 * FilmDownloadZipListener. downloadAndUnZip tries the cheapest source first: an unpacked directory
 * already holding uiinfo.conf, then a cached zip whose md5 matches, and only then a fresh download
 * whose d.e branch checks md5 and unpacks. One busy flag, one in-flight tip and one listener are
 * shared by all calls. The Download KvStore group records the last requested tip with a success
 * flag that only a finished unzip of that same tip sets true.
 */
package com.pririvia.camera.data.api

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.data.api.bean.Film
import app.support.common.storage.KvStore
import com.blankj.utilcode.util.ZipUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.build3.c
import app.build3.d
import app.file.Md5Util as MD5Utils
import java.io.File
import java.util.Locale

/****************  打包的怎么处理如何下载  */
object FilmZipManager {
    private const val TAG = "FilmZipManager"

    /**
     * Callbacks read downloadingListener when each event fires, so whichever listener was set last
     * receives them, even for an earlier film.
     */
    private var isDownloading: Boolean = false
    private var downloadingListener: FilmDownloadZipListener? = null
    private var downloadFilmTip: String = ""//正在下载的film

    init {
        //下载组件初始化配置
        t.a.b.g.c.d(false)
    }

    private val filmDir = AppCacheFileUtils.getDir("film")

    /**
     * A null or blank expected md5 skips hashing and accepts the file; otherwise the file hash
     * must equal the expected string exactly.
     */
    private fun checkMd5(zipFile: File, ofZipMd5: String?): Boolean {
        return if (ofZipMd5.isNullOrBlank()) {
            true
        } else {
            MD5Utils.fileMd5(zipFile) == ofZipMd5
        }
    }

    /**
     * 本地用zip文件名
     */
    fun localZipFileNameByFilm(film: Film): String =
        File(File(localFilmOfDir(film)), film.tip + ".zip").absolutePath

    /**
     * zip包解压的本地胶片目录，注意，本地胶片目录是当前zip包名字，of值覆盖到这层上面
     * 本地path:/filmDir/fiomPolaroid01/of
     */
    fun localFilmOfDir(film: Film): String {
        return localFilmOfDir(film.tip)
    }

    /**
     * 本地的胶片文件夹
     */
    fun localFilmOfDir(tip: String): String {
        // For tip t1 this gives filmDir/t1/of, and the downloaded zip sits inside that same
        // directory as filmDir/t1/of/t1.zip.
        return File(filmDir, tip).let {
            File(it, "of").absolutePath
        }
    }

    /**
     * 检查zip目录是否存在，并且检查文件夹里面是否由配置文件uiinfo.conf格式的存在哈
     */
    fun localFilmOfDirCheck(film: Film): Boolean {
        // Ready only when the of directory lists an entry named uiinfo.conf in any letter case; a
        // missing directory lists null and, like an empty one or any exception, yields false.
        try {
            File(localFilmOfDir(film)).list()?.let {
                if (it.isNotEmpty()) {
                    it.forEach {
                        //文件名做个转小写看看
                        if (it.lowercase(Locale.getDefault()) == "uiinfo.conf") {
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return false
    }

    /**
     * 删除本地胶片目录
     */
    private fun delOldOfDir(film: Film) {
        // Removing the whole of directory deletes the zip together with any unpacked content, so
        // the next call downloads again.
        val ofDir = File(localFilmOfDir(film))
        if (ofDir.exists()) {
            ofDir.deleteRecursively()
        }
    }

    /**
     * 解压文件
     */
    private fun unZipFilm(film: Film, listener: FilmDownloadZipListener?, scope: CoroutineScope) {
        //检查解压，并且回调处理
        val localZipFileName = localZipFileNameByFilm(film)
        val localFilmDir = localFilmOfDir(film)

        LogUtils.i("FilmZipManager, unZipFilm start, localFilmDir:$localFilmDir")

        try {
            ZipUtils.unzipFile(localZipFileName, localFilmDir)

            // The flag is set only if the recorded tip still matches, e.g. after requesting t1
            // then t2 the record belongs to t2 and a late t1 unzip leaves it unchanged.
            KvStore.group(SP_NAME_DOWNLOAD).let {
                if (it.getString(SP_KEY_LAST_DOWNLOAD_TIP, "") == film.tip) {
                    it.put(SP_KEY_LAST_DOWNLOAD_IS_SUCCESS, true)
                }
            }

            listener?.onUnZipSuccess(film)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.i("FilmZipManager, unZipFilm failed, localFilmDir:$localFilmDir")
            LogUtils.i(TAG, "unZipFilm exception ${e.message}, ${e.stackTrace}")
            // A failed unpack wipes the of directory, zip included, so a bad zip is never reused.
            delOldOfDir(film)
            listener?.onUnZipFail(film, "unzip failed:$e")
        }
    }

    /**
     * 下载zip并且解压，先检查解压后目录，再检查zip
     */
    fun downloadAndUnZip(film: Film, listener: FilmDownloadZipListener?) {
        // The listener is replaced before the duplicate check, so repeating a call for the
        // in-flight tip moves its remaining callbacks to the new listener.
        downloadingListener = listener

        if (downloadFilmTip == film.tip && isDownloading) {
            return
        }
        downloadFilmTip = film.tip

        isDownloading = true

        val scope = GlobalScope

        if (!filmDir.exists()) {
            if (!filmDir.mkdirs()) {
                downloadingListener?.onDownloadFail(
                    film,
                    "dir:AppCacheConstants.FILMV2 make failed!",
                )
                isDownloading = false
                return
            }
        }

        //创建本地目录，并且检查数据是否可用，不用下载直接回调
        if (localFilmOfDirCheck(film)) {
            downloadingListener?.onUnZipSuccess(film)
            isDownloading = false
            return
        }

        //判断zip包是否存在，并且检查数据完整性
        File(localZipFileNameByFilm(film)).let {
            if (it.exists()) {
                // A cached zip with a matching md5 is unpacked synchronously on the caller's
                // thread; a mismatch is only logged and falls through to a fresh download.
                if (checkMd5(it, film.ofZipMd5)) {
                    unZipFilm(film, downloadingListener, scope)
                    isDownloading = false
                    return
                }

                LogUtils.i(TAG, "check md5 fail:${it.absoluteFile}")
            }
        }

        KvStore.group(SP_NAME_DOWNLOAD).let {
            it.putString(SP_KEY_LAST_DOWNLOAD_TIP, film.tip)
            it.put(SP_KEY_LAST_DOWNLOAD_IS_SUCCESS, false)
        }

        //下载zip解压到文件
        val task = scope.c(
            film.ofZipUrl,
            "${film.tip}.zip",
            File(localFilmOfDir(film)).absolutePath,
        )
        // The event flow is collected in GlobalScope and attached before task.D() is called; only
        // d.e and d.b events act, each clearing the busy flag, and others are ignored.
        task.F().onEach {
            when (it) {
                is d.e -> {
                    //检查zip包md5值
                    File(localZipFileNameByFilm(film)).let { file ->
                        val zipFileMd5 = MD5Utils.fileMd5(file)
                        // Like the cached zip check, a null or blank server md5 accepts the fresh
                        // download.
                        if (!checkMd5(file, film.ofZipMd5)) {
                            // A mismatched download is deleted with its of directory and reported
                            // as a failure carrying both md5 values; no unzip follows.
                            delOldOfDir(film)
                            downloadingListener?.onDownloadFail(
                                film,
                                "md5 checkFail,local:" + zipFileMd5 + ", server md5:" + film.ofZipMd5
                            )
                        } else {
                            // Success is reported before unpacking, so the listener sees
                            // onDownloadSuccess and then onUnZipSuccess or onUnZipFail.
                            downloadingListener?.onDownloadSuccess(film)
                            //下载之余解压
                            unZipFilm(film, downloadingListener, scope)
                        }
                    }

                    isDownloading = false
                }

                is d.b -> {
                    delOldOfDir(film)
                    downloadingListener?.onDownloadFail(
                        film,
                        "download Failed"
                    )
                    isDownloading = false
                }

                else -> {}
            }
        }.launchIn(scope)
        //开始下载
        task.D()
    }
}
