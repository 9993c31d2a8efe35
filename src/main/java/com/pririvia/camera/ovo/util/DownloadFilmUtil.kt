/*
 * Runs a single, app-wide job that downloads and unzips films. startDownloadFilm checks the status
 * and finds films whose local folder is missing. It then hands them to FilmZipManager one at a
 * time. Each listener callback starts the next step, so downloadFilm and reportProgress call each
 * other through one shared ArrayDeque until it is empty. Progress, the failed and unzipped tip
 * lists and downloadType are object fields shared by every call, so a new run resets them first.
 */
package com.pririvia.camera.ovo.util

import android.annotation.SuppressLint
import app.stats.StatisticsDispatcher
import app.support.common.storage.KvStore
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmDownloadZipListener
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem
import com.pririvia.camera.netcenter.api.createFilmFromRspDto
import com.pririvia.camera.ovo.api.DownloadOriginType
import com.pririvia.camera.ovo.api.DownloadType
import com.pririvia.camera.ovo.api.OvoService
import com.pririvia.camera.usecenter.api.UserCenterService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import tv.athena.core.axis.Axis

object DownloadFilmUtil {

    /**
     * While this is DOWNLOADING, startDownloadFilm returns at once and getDownloadStatus returns
     * it unchanged.
     */
    private var downloadType = DownloadType.NONE
    /**
     * Serves as the denominator for calcPercent. It stays null until updateFilmList or
     * getDownloadStatus fills it.
     */
    private var filmList: MutableList<FilmInfoRspItem>? = null
    private var progress = 0 // 0-100
    private var refreshProgressCallBack: ((Int) -> Unit) = {}
    private var failedTips = mutableListOf<String>() // 记录失败的胶卷
    private var unzippedTips = mutableListOf<String>() // 记录已经下载并解压成功的胶卷
    private var totalCount = 0 // 记录总共要下载的胶卷数量
    /**
     * Set when a download chain starts or restarts after a failure. The completion event reports
     * the milliseconds elapsed since this time.
     */
    private var startTime = 0L

    /**
     * Downloads and unzips one item, then lets the listener continue with the rest of queue.
     * isFirst marks a first attempt. A failed first attempt is pushed back to the front of the
     * queue and retried once with isFirst false. A failed retry is not requeued, and the chain
     * moves on to the next item.
     */
    private fun downloadFilm(
        item: FilmInfoRspItem?,
        queue: ArrayDeque<FilmInfoRspItem>,
        isFirst: Boolean = false,
        originType: DownloadOriginType
    ) {
        // Nothing is left, so the chain ends. If any failures remain, downloadType goes back to
        // NONE, so a later start is not blocked.
        if (queue.isEmpty() && item == null) {
            if (failedTips.size != 0) {
                downloadType = DownloadType.NONE
            }
            return
        }
        // A null item while the queue still has entries starts the next entry as a first attempt.
        if (item == null) {
            downloadFilm(queue.removeFirstOrNull(), queue, true, originType)
            return
        }
        // Stores the persisted flag that autoStartDownloadFilm requires before it resumes
        // downloads.
        KvStore.getInstance("Download").put("hadStartDownload", true)
        LogUtils.i("开始下载胶卷：${item.tip}")
        FilmZipManager.downloadAndUnZip(createFilmFromRspDto(item), object : FilmDownloadZipListener {
            override fun onDownloadProgress(film: Film, progress: Int) {
            }

            override fun onDownloadFail(film: Film, reason: String?) {
                LogUtils.i("下载胶卷失败：${film.tip}")
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "90002",
                    "9003",
                    hashMapOf(
                        "key1" to originType.name, "key2" to (reason ?: "")
                    )
                )
                // Only a first attempt is requeued. If the tip is already in failedTips, the chain
                // stops here without a retry.
                if (isFirst) {
                    if (failedTips.contains(film.tip)) {
                        return
                    }
                    queue.addFirst(item)
                    failedTips.add(film.tip)
                }
                // After any failure, the counters restart from what is left in queue.
                totalCount = queue.size
                startTime = System.currentTimeMillis()
                unzippedTips.clear()
                StatisticsDispatcher.getInstance().logEventWithParams("90002", "9004", hashMapOf("key1" to "Restart"))
                // Continues with the head of queue. After a first-attempt failure, that head is
                // the same item with isFirst false. After a retry failure, it is the next item as
                // a first attempt.
                reportProgress(queue, !isFirst, DownloadOriginType.Auto)
            }

            override fun onDownloadSuccess(film: Film) {
                LogUtils.i("下载胶卷成功：${film.tip}")
            }

            override fun onUnZipFail(film: Film, reason: String?) {
                LogUtils.i("解压胶卷失败：${film.tip}")
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "90002",
                    "9003",
                    hashMapOf(
                        "key1" to originType.name, "key2" to (reason ?: "")
                    )
                )
                // Follows the same retry rule as a download failure, but without the duplicate-tip
                // check.
                if (isFirst) {
                    queue.addFirst(item)
                    failedTips.add(film.tip)
                }
                totalCount = queue.size
                startTime = System.currentTimeMillis()
                unzippedTips.clear()
                StatisticsDispatcher.getInstance().logKeyValue("90002", "Restart")
                reportProgress(queue, !isFirst, DownloadOriginType.Auto)
            }

            // Removing the tip means a successful retry no longer counts as failed in the progress
            // formula.
            override fun onUnZipSuccess(film: Film) {
                failedTips.remove(film.tip)
                unzippedTips.add(film.tip)
                reportProgress(queue, true, originType)
                LogUtils.i("解压胶卷成功：${film.tip}")
                // This check runs after reportProgress has already taken the next item off queue.
                if (queue.size == 0) {
                    StatisticsDispatcher.getInstance().logEventWithParams(
                        "90002",
                        "9002",
                        hashMapOf(
                            "key1" to originType.name,
                            "key2" to (System.currentTimeMillis() - startTime).toString(),
                            "key3" to totalCount.toString()
                        )
                    )
                }
            }
        })
    }

    /**
     * Publishes progress, then takes the next queued item (null when the queue is empty) and
     * starts it.
     */
    private fun reportProgress(
        queue: ArrayDeque<FilmInfoRspItem>,
        isFirst: Boolean = false,
        originType: DownloadOriginType
    ) {
        // The remaining count is totalCount minus unzipped plus failed. For example, totalCount 5
        // with 2 unzipped and 1 failed gives 4, and with 10 films calcPercent(4) returns 60.
        progress = calcPercent(totalCount - unzippedTips.size + failedTips.size)
        refreshProgressCallBack.invoke(progress)
        downloadFilm(queue.removeFirstOrNull(), queue, isFirst, originType)
        // Progress reaches 100 only when the remaining count is zero or less.
        if (progress == 100) {
            downloadType = DownloadType.HAD_DONE
        }
    }

    /**
     * Converts a remaining count into the finished share of filmList as (1 - count / size) * 100,
     * truncated and clamped to 0..100. For example, 3 left out of 8 gives 62.
     */
    private fun calcPercent(count: Int): Int {
        // A null filmList returns 0 instead of dividing.
        val progress = if (filmList == null) {
            0
        } else {
            ((1 - (count.toDouble() / filmList!!.size)) * 100).toInt()
        }
        return when {
            progress < 0 -> 0
            progress > 100 -> 100
            else -> progress
        }
    }

    /**
     * Starts Glide preloads for every image list of a film that was found.
     */
    private fun preloadImages(film: Film?) {
        if (film == null) {
            return
        }
        // 预加载图片
        film.cover.forEach {
            Glide.with(RuntimeContext.getContext()).load(it).preload()
        }
        film.cover2d.forEach {
            Glide.with(RuntimeContext.getContext()).load(it).preload()
        }
        film.previewImage.forEach {
            Glide.with(RuntimeContext.getContext()).load(it).preload()
        }
        film.topPoster.forEach {
            Glide.with(RuntimeContext.getContext()).load(it).preload()
        }
        film.animatic.forEach {
            Glide.with(RuntimeContext.getContext()).load(it).preload()
        }
    }

    /**
     * Resumes downloading in the background only when the device is online, a download was started
     * before, and the user service reports VIP. A missing service counts as not VIP.
     */
    @SuppressLint("MissingPermission")
    fun autoStartDownloadFilm() {
        if (!NetworkUtils.isConnected()) {
            return
        }
        // 从未开始过下载胶卷，直接return
        if (!KvStore.getInstance("Download").getBoolean("hadStartDownload")) {
            return
        }
        if (Axis.getService(UserCenterService::class.java)?.isVIP != true) {
            return
        }
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "9004", hashMapOf("key1" to "Update"))
        CoroutineScope(Dispatchers.Default).launch {
            // Replaces any UI callback with a no-op, so progress from this run is not shown.
            setProgressCallBack {}
            startDownloadFilm(DownloadOriginType.Auto)
        }
    }

    fun getDownloadProgress() = progress

    /**
     * Works out whether films still need downloading. From NONE, it reloads filmList from
     * OvoService when the list is empty and then checks each film's folder. NEED_DOWNLOAD and
     * HAD_DONE are returned as cached. Any other value is forced to HAD_DONE with progress 100.
     */
    suspend fun getDownloadStatus(): DownloadType {
        if (downloadType == DownloadType.DOWNLOADING) {
            return downloadType
        }
        if (downloadType == DownloadType.NONE) {
            if (filmList.isNullOrEmpty()) {
                val filmList = Axis.getService(OvoService::class.java)?.getFilmInfoRspData()
                if (filmList.isNullOrEmpty()) {
                    downloadType = DownloadType.NONE
                    return downloadType
                }
                updateFilmList(filmList)
            }
        } else if (downloadType == DownloadType.NEED_DOWNLOAD || downloadType == DownloadType.HAD_DONE) {
            return downloadType
        } else {
            downloadType = DownloadType.HAD_DONE
            progress = 100
            return downloadType
        }
        // The first film that has a database entry but no local folder makes the result
        // NEED_DOWNLOAD. Films with no entry are skipped in this check.
        filmList?.forEach {
            val film = Axis.getService(DataService::class.java)?.queryFilmAsync(it.tip ?: "")?.await()
            film ?: return@forEach
            val filmDir = FilmZipManager.localFilmOfDir(film)
            if (!File(filmDir).exists()) {
                downloadType = DownloadType.NEED_DOWNLOAD
                return downloadType
            }
        }
        downloadType = DownloadType.HAD_DONE
        progress = 100
        return downloadType
    }

    /**
     * Replaces the contents of filmList in place. A null argument leaves the list unchanged.
     */
    fun updateFilmList(filmList: Collection<FilmInfoRspItem>?) {
        if (filmList == null) {
            return
        }
        if (this.filmList == null) {
            this.filmList = mutableListOf()
        }
        this.filmList?.clear()
        this.filmList?.addAll(filmList)
    }

    fun setProgressCallBack(callback: (Int) -> Unit) {
        refreshProgressCallBack = callback
    }

    /**
     * Refreshes the status, then splits filmList into films with no database entry and films whose
     * folder is missing. It reports the starting percentage and begins the sequential download of
     * the second group.
     */
    suspend fun startDownloadFilm(originType: DownloadOriginType) {
        if (downloadType == DownloadType.DOWNLOADING) {
            return
        }
        getDownloadStatus()
        // Nothing to do here, but the current progress is still pushed to the callback.
        if (filmList.isNullOrEmpty() || downloadType == DownloadType.HAD_DONE || downloadType == DownloadType.DOWNLOADING) {
            refreshProgressCallBack.invoke(progress)
            return
        }
        downloadType = DownloadType.DOWNLOADING
        progress = 0
        // Clears tips from an earlier run so the progress formula starts fresh.
        failedTips.clear()
        unzippedTips.clear()

        val needUpdateDatabase = ArrayDeque<FilmInfoRspItem>()
        val needDownloadAndUnzipDeque = ArrayDeque<FilmInfoRspItem>()
        filmList?.forEach {
            val film = Axis.getService(DataService::class.java)?.queryFilmAsync(it.tip ?: "")?.await()
            preloadImages(film)
            // Films with no database entry count as unfinished in progress but are never
            // downloaded here.
            film ?: run {
                needUpdateDatabase.add(it)
                return@forEach
            }
            val filmDir = FilmZipManager.localFilmOfDir(film)
            if (!File(filmDir).exists()) {
                needDownloadAndUnzipDeque.add(it)
            }
        }
        // Both groups count as unfinished. For example, 1 missing entry and 2 missing folders out
        // of 10 films gives 70.
        progress = calcPercent(needUpdateDatabase.size + needDownloadAndUnzipDeque.size)
        refreshProgressCallBack.invoke(progress)
        if (needDownloadAndUnzipDeque.size > 0) {
            totalCount = needDownloadAndUnzipDeque.size
            startTime = System.currentTimeMillis()
            downloadFilm(needDownloadAndUnzipDeque.removeFirstOrNull(), needDownloadAndUnzipDeque, true, originType)
        } else {
            // With no folder missing, the state goes back to NONE rather than HAD_DONE, whatever
            // the progress value.
            downloadType = DownloadType.NONE
        }
    }

}
