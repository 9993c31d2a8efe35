/*
 * Keeps a map of transfer tasks keyed by URL and hands each to a download or upload manager
 * according to its type. Every state change goes out through the SendMessageClient as a URL, a
 * status code and a payload. Both managers share one callback object, which forwards error,
 * progress and success as 1007, 1005 and 1006. The first registration of a URL acquires the CPU
 * wake lock and deleting a tracked task releases it, so each map entry holds one acquire. Pausing
 * keeps the entry so continuing can restart it, while cancelling removes it.
 */
package tv.athena.filetransfer.impl.download

import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.iface.IFileTransferCenter
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.iface.SendMessageClient
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.uplaod.UploadRequestManager
import tv.athena.klog.api.KLog

internal class FileTransferCenter(
    private var callBack: IFileTransferProcessCallback,
    var listener: SendMessageClient
) : IFileTransferCenter {
    /**
     * Keyed by URL; if a URL is already present, its stored task stays in the map even though
     * createTask starts the task it was given.
     */
    private var tasks = mutableMapOf<String, FileTransferTask>()
    /**
     * One instance serves both managers, so upload events reach the listener with the same codes
     * as download events.
     */
    private val iDownloadRequestCallback = object : IDownloadRequestCallback {
        override fun onError(url: String, error: String) {
            // 1007: error
            send(url, 1007, error)
        }

        override fun onProgress(url: String, progress: Int) {
            // 1005: progress
            send(url, 1005, progress)
        }

        override fun onSuccess(url: String, response: String) {
            // 1006: success
            send(url, 1006, response)
        }
    }
    private var downloadRequestManager: DownloadRequestManager? = null
    private var uploadRequestManager: UploadRequestManager? = null

    init {
        // Both managers get the shared callback at construction.
        downloadRequestManager = DownloadRequestManager(iDownloadRequestCallback)
        uploadRequestManager = UploadRequestManager(iDownloadRequestCallback)
    }

    private fun send(url: String, status: Int, response: Any) {
        listener.sendMessage(url, status, response)
    }

    // task type 2001 is a download, 2002 an upload; status 1004 reports a cancel
    override fun cancelTask(url: String) {
        // For an unknown URL neither branch runs, and 1004 is still sent with false.
        val task = tasks[url]
        var result = false
        if (task != null && task.type == 2001) {
            result = downloadRequestManager?.cancelTask(task) ?: false
            // A cancelled task is removed from the map and releases its wake lock.
            deleteTask(task.url, true)
        } else if (task != null && task.type == 2002) {
            // Nothing is assigned to result here, so an upload cancel reports false, and no temp
            // file is deleted.
            uploadRequestManager?.uploadCancel(url)
            deleteTask(task.url, false)
        }
        send(url, 1004, result)
    }

    /**
     * Restarts a paused task through createTask; because the entry still exists, no second wake
     * lock is acquired. An unknown URL gets a 1007 error instead.
     */
    override fun continuing(url: String) {
        val task: FileTransferTask? = tasks[url]
        if (task == null) {
            send(url, 1007, "任务不存在,无法继续执行任务，请尝试开始任务。")
        } else {
            createTask(task)
        }
    }


    //将任务添加到任务列表中
    override fun createTask(task: FileTransferTask) {
        KLog.i("FileTransferCenter", "createTask ....")
        var result = false
        // Only the first registration of a URL acquires the wake lock, which matches the single
        // release in deleteTask.
        if (tasks[task.url] == null) {
            callBack.acquireCpuWakeLock()
            tasks[task.url] = task
        }
        // A type other than 2001 or 2002 starts nothing, and 1001 is sent with false.
        if (task.type == 2001) {
            KLog.i("FileTransferCenter", "download  start ....")
            result = downloadRequestManager?.startDownLoad(task) ?: false
        } else if (task.type == 2002) {
            result = uploadRequestManager?.uploadStart(task) ?: false
        }
        // 1001: start
        send(task.url, 1001, result)
    }

    //查找任务是否存在, 存在的话删除.
    override fun deleteTask(url: String, isDeleteFile: Boolean) {
        // An unknown URL is ignored, so a repeated delete releases nothing twice.
        if (tasks[url] != null) {
            callBack.releaseCpuWakeLock()
            if (isDeleteFile) {
                // The path and name come from downloadInfo; null is passed when the task has none.
                downloadRequestManager?.deleteTempFile(tasks[url]?.downloadInfo?.filePath, tasks[url]?.downloadInfo?.fileName)
            }
            tasks.remove(url)
        }
    }

    override fun pauseTask(url: String) {
        var task: FileTransferTask? = tasks[url]
        // Only a download whose downloadInfo has isContinuing set can pause: the manager stops it,
        // but the entry stays with status 1003. Everything else, including uploads and unknown
        // URLs, falls through to cancelTask.
        if (task != null && task.type == 2001) {
            if (task.downloadInfo?.isContinuing == true) {
                KLog.i("FileTransferCenter", "暂停任务")
                val result = downloadRequestManager?.cancelTask(task) ?: false
                // 1003: paused
                task.status = 1003
                send(url, 1003, result)
            } else {
                KLog.i("FileTransferCenter", "上传或者不支持断点续传任务只能取消")
                cancelTask(url)
            }
        } else {
            KLog.i("FileTransferCenter", "上传或者不支持断点续传任务只能取消")
            cancelTask(url)
        }
    }
}
