/*
 * Downloads a film's video filter zip into filmDir/<tip>/videoFilter, checks it against the film's
 * video filter md5 and reports to a DownloadListener. Nothing is unpacked, so a verified zip on
 * disk is the finished result. download reuses a cached zip when its md5 matches. Otherwise it
 * records the tip in the videoFilterDownload SPUtils store and starts a fresh download. One busy
 * flag, in-flight tip and listener are shared by all calls, and a repeat call for the tip already
 * downloading only swaps the listener.
 */
package com.pririvia.camera.data.api

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.data.api.bean.Film
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.build3.c
import app.build3.d
import app.file.Md5Util as MD5Utils
import java.io.File

/**
 * 视频滤镜下载
 */
object VideoFilterDownloadManager {
    private const val TAG = "FilmZipManager"
    /**
     * Callbacks read downloadingListener when each event fires, so the latest listener set
     * receives them, whichever film the event belongs to.
     */
    private var downloadingListener: DownloadListener? = null
    private var downloadFilmTip: String = ""//正在下载的film
    private var isDownloading: Boolean = false

    init {
        //下载组件初始化配置
        t.a.b.g.c.d(false)
    }

    private val filmDir = AppCacheFileUtils.getDir("film")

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
    private fun localZipFileName(film: Film) =
        if (film.videoFilterMd5.isNullOrBlank()) {
            // For tip t1 with no md5 the name is t1_video_filter.zip; with md5 m1 it is t1_m1.zip,
            // so a changed md5 points at a new file and an older zip is not picked up.
            film.tip + "_video_filter.zip"
        } else {
            film.tip + "_" + film.videoFilterMd5 + ".zip"
        }

    /**
     * 视频滤镜资源包的本地路径
     */
    private fun localVideoFilterAbsPathByTip(tip: String) =
        File(filmDir, tip).let {
            File(it, "videoFilter").absolutePath
        }

    /**
     *  此zip包的本地路径
     */
    fun localZipFileAbsPath(film: Film): String {
        val localName = localZipFileName(film)
        return File(File(localVideoFilterAbsPathByFilm(film))
            , localName).absolutePath
    }

    /**
     * 视频滤镜资源包的本地路径
     */
    private fun localVideoFilterAbsPathByFilm(film: Film) =
        localVideoFilterAbsPathByTip(film.tip)

    /**
     * 本地zip包检查
     */
    fun localVideoFilterZipCheck(film: Film): Boolean {
        // This checks existence only; no md5 is compared, so any file at that path counts.
        return File(localZipFileAbsPath(film)).exists()
    }

    fun download(film: Film, listener: DownloadListener?) {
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

        val videoBundleFile = File(localZipFileAbsPath(film))

        //判断zip包是否存在，md5验证
        if (videoBundleFile.exists()) {
            // A cached zip passing the md5 check, which always passes when no md5 is expected, is
            // reported as onDownloadSuccess without downloading; a mismatch is logged and falls
            // through to a fresh download.
            if (checkMd5(videoBundleFile, film.videoFilterMd5)) {
                isDownloading = false
                downloadingListener?.onDownloadSuccess(film)
                return
            }

            LogUtils.i(TAG, "check md5 fail:${videoBundleFile.absoluteFile}")
        }

        // Records this tip as last requested, with its success flag false, before the download
        // starts.
        SPUtils.getInstance(SP_FILTER_NAME_DOWNLOAD).let {
            it.put(SP_FILTER_LAST_DOWNLOAD_TIP, film.tip)
            it.put(SP_FILTER_LAST_DOWNLOAD_IS_SUCCESS, false)
        }

        //下载zip到本地目录
        val task = scope.c(
            film.videoFilterZipUrl,
            localZipFileName(film),
            File(localVideoFilterAbsPathByFilm(film)).absolutePath,
        )
        // The flow is collected in GlobalScope before task.D() is called. The d.e branch re-checks
        // md5 on the path fixed above and reports success or failure, the d.b branch reports
        // failure, and both clear the busy flag.
        task.F().onEach {
            when (it) {
                is d.e -> {
                    //检查zip包md5值
                    videoBundleFile.let { file ->
                        val zipFileMd5 = MD5Utils.fileMd5(file)
                        // Same rule as the cached file: a null or blank md5 accepts the fresh
                        // download.
                        if (!checkMd5(file, film.videoFilterMd5)) {
                            delOldOfDir(film)
                            downloadingListener?.onDownloadFail(
                                film,
                                "md5 checkFail,local:" + zipFileMd5 + ", server md5:" + film.videoFilterMd5
                            )
                        } else {
                            downloadingListener?.onDownloadSuccess(film)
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

    /**
     * Deletes the film's whole videoFilter directory, so a failed or mismatched download leaves no
     * zip behind and the next call downloads again.
     */
    private fun delOldOfDir(film: Film) {
        val videoBundleFile = File(localVideoFilterAbsPathByFilm(film))
        if (videoBundleFile.exists()) {
            videoBundleFile.deleteRecursively()
        }
    }
}
