/*
 * Tracks a batch of downloads by URL and turns per-file events into IMultipleFileTransferCallback
 * calls, followed by one group-level onComplete. Each URL waits in waitQueue until its first
 * complete or fail removes it. Later events for that URL produce no per-file callback. Failed URLs
 * collect in failQueue. A fair read-write lock guards the queues, and callbacks run outside it.
 */
package tv.athena.filetransfer.impl.group

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IMultipleFileTransferCallback

internal class DownloadTaskGroup(
    downloadInfoList: List<DownloadInfo>,
    private var callback: IMultipleFileTransferCallback
) {
    /**
     * Duplicate URLs in the input collapse to one entry, with the last one kept.
     */
    private val waitQueue = mutableMapOf<String, DownloadInfo>()
    private val failQueue = ArrayList<String>()
    private val mLock = ReentrantReadWriteLock(true)
    private var groupCompleted = false

    init {
        downloadInfoList.forEach {
            waitQueue[it.url] = it
        }
    }

    private fun popDownloadInfo(url: String): DownloadInfo? {
        mLock.writeLock().withLock { return waitQueue.remove(url) }
    }

    /**
     * Checks and marks the group under the write lock, so onComplete is called only once.
     */
    private fun tryCompleteGroup() {
        // With an empty input list, the first complete or fail call finds the queue empty and
        // reports onComplete(true).
        val failed = mLock.writeLock().withLock {
            // withLock is inline, so this return exits tryCompleteGroup itself.
            if (groupCompleted || waitQueue.isNotEmpty()) return
            groupCompleted = true
            // The copy is taken under the lock so that the list handed to the callback cannot
            // change afterwards.
            ArrayList(failQueue)
        }
        if (failed.isEmpty()) {
            callback.onComplete(true, ArrayList())
        } else {
            callback.onComplete(false, failed)
        }
    }

    fun complete(url: String, filePath: String) {
        // An unknown or already finished URL skips onSingleComplete, but group completion is still
        // checked.
        popDownloadInfo(url)?.let {
            callback.onSingleComplete(url, filePath)
        }
        tryCompleteGroup()
    }

    fun fail(url: String, errorCode: Int, errorInfo: String) {
        val info = mLock.writeLock().withLock {
            waitQueue.remove(url)?.also { failQueue.add(url) }
        }
        info?.let {
            callback.onSingleFail(url, errorCode, errorInfo)
            // failQueue is changed under the write lock together with the removal.
        }
        tryCompleteGroup()
    }

    /**
     * 只对仍在等待队列中的文件发起进度回调
     */
    fun progress(url: String, progress: Int) {
        val info = mLock.read {
            waitQueue[url]
        }
        info?.let {
            callback.onSingleProgressChange(url, progress)
        }
    }
}
