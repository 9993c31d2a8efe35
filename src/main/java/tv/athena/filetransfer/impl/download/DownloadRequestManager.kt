/*
 * Runs HTTP file downloads with at most five requests in flight and holds any extra tasks in three
 * waiting lists by priority. startDownLoad either starts a fresh download (downloadRequest) or
 * resumes one (downloadContinueRequest). Each of these enqueues an async request and records it in
 * requestQueue under its URL. The response body is streamed into "<fileName>.tmp" inside filePath,
 * which is renamed to fileName when the stream ends. The request callbacks report errors, progress
 * and success to the constructor's callback, and most end paths call startNextTask, which frees
 * the URL's slot and starts the next waiting task.
 */
package tv.athena.filetransfer.impl.download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile

import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.impl.iface.FileTransferApi
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.HiidoRepoprt
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.klog.api.KLog

internal class DownloadRequestManager(var callback: IDownloadRequestCallback) {

    /**
     * Requests in flight, keyed by URL; its size is what the five-slot limit counts, so a finished
     * URL must be removed here or its slot stays taken. A second task with the same URL replaces
     * the earlier entry.
     */
    private var requestQueue: MutableMap<String, IRequest<InputStream>> = mutableMapOf()
    /**
     * Each waiting list is first-in first-out; startNextTask drains the high list first, then the
     * middle list, then this one.
     */
    private var waitingQueue: MutableList<FileTransferTask> = mutableListOf()
    private var waitingQueuePriority: MutableList<FileTransferTask> = mutableListOf()
    private var waitingQueueHighPri: MutableList<FileTransferTask> = mutableListOf()


    companion object {
        private var TAG = DownloadRequestManager::class.java.simpleName

        // Bytes read from the response stream per loop pass.
        const val BUFFER = 2048
        const val SAME_TIME_LOAD = 5
        // Suffix of the partial file; the finished file drops it by rename.
        const val TMP = ".tmp"

    }

    /**
     * 开始下载接口，符合意愿的超过5个的会放入等待队列。
     * return true 表示开始下载了或者放入等待队列。false的表示下载Model错误无法启动。
     */
    fun startDownLoad(fileTransferTask: FileTransferTask?): Boolean {
        fileTransferTask?.let {
            // A task without downloadInfo is rejected and is not queued.
            val downloadInfo = fileTransferTask.downloadInfo ?: return false
            //正在下载的数量达到5，放入等待队列。
            if (requestQueue.size >= SAME_TIME_LOAD) {
                // Only MIDDLE and HIGH get their own lists; any other priority, null included,
                // goes to waitingQueue.
                when (fileTransferTask.downloadInfo?.priority) {
                    Prioritylevel.MIDDLE -> {
                        waitingQueuePriority.add(fileTransferTask)
                    }
                    Prioritylevel.HIGH -> {
                        waitingQueueHighPri.add(fileTransferTask)
                    }
                    else -> {
                        waitingQueue.add(fileTransferTask)
                    }
                }
                // Queuing counts as accepted, so callers get true for both queued and started
                // tasks.
                return true
            }
            KLog.d(TAG, "start task ====== ")
            // isContinuing must be set; the !! throws if it is null.
            if (!downloadInfo.isContinuing!!) {
                KLog.d(TAG, "start download--------${fileTransferTask.downloadInfo?.isContinuing}")
                downloadRequest(downloadInfo)
            } else {
                downloadContinueRequest(downloadInfo)
            }
            return true
        }
        return false
    }


    /**
     * 有下载完成的或者失败的情况，无论如何都移除下当前任务，启动下一个等待的任务。
     */
    internal fun startNextTask(url: String) {
        // Removing first lowers the in-flight count, e.g. from 5 to 4, so the startDownLoad below
        // passes the limit check and starts a task instead of requeueing it.
        requestQueue.remove(url)
        try {
            // When all three lists are empty, waitingQueue.removeAt(0) throws
            // IndexOutOfBoundsException, which the catch below only logs, so an empty queue ends
            // quietly.
            when {
                waitingQueueHighPri.size > 0 -> {
                    startDownLoad(waitingQueueHighPri.removeAt(0))
                }
                waitingQueuePriority.size > 0 -> {
                    startDownLoad(waitingQueuePriority.removeAt(0))
                }
                else -> {
                    startDownLoad(waitingQueue.removeAt(0))
                }
            }
        } catch (t: Throwable) {
            KLog.e(TAG, t.message ?: "")
        }
    }


    /**
     * Returns true whenever a task is given, even if no request was in flight for its URL. It does
     * not start a waiting task itself; a read loop that sees the cancel calls startNextTask.
     */
    fun cancelTask(fileTransferTask: FileTransferTask?): Boolean {
        if (fileTransferTask == null) {
            return false
        }
        val request = requestQueue[fileTransferTask.url]
        request?.cancel()
        requestQueue.remove(fileTransferTask.url)
        return true


    }

    fun deleteTempFile(fileDir: String?, filename: String?) {
        // String concatenation turns a null fileDir or filename into the text "null".
        val tempFile = File(fileDir + File.separator + filename + TMP)
        if (tempFile.exists() && tempFile.isFile) {
            tempFile.delete()
        }
    }


    /**
     * 断点续载
     */
    private fun downloadContinueRequest(task: DownloadInfo) {
        KLog.i(TAG, "start continue  download")
        val url = task.url
        val path = task.filePath
        val file = File(path)
        // filePath is the target directory, created with any missing parents.
        if (!file.exists()) {
            file.mkdirs()
        }

        //临时文件 ，下载完成后重命名为fileName
        var downloadLength = 0L
        val filePath = path + File.separator + task.fileName
        var tempFile = File(filePath + TMP)
        if (tempFile.exists()) {
            // The length of the existing partial file becomes the resume offset.
            downloadLength = tempFile.length()
            KLog.i(TAG, "downloadLength:$downloadLength")
        }

        //获取大文件传输服务
        KLog.d(TAG, "downlaod:$url")
        val httpService = Axis.getService(IHttpService::class.java) ?: return

        val downloadService = httpService.create(FileTransferApi::class.java)
        // The Range value asks for everything from the offset on: with 1000 bytes on disk it is
        // "bytes=1000-".
        val request = downloadService?.downloadContinueFile(url, "bytes=$downloadLength-") ?: return
        var rad: RandomAccessFile? = null
        request.enqueue(object : ICallback<InputStream> {
            override fun onFailure(request: IRequest<InputStream>, t: Throwable?) {
                callback.onError(url, t?.message ?: "网络链接失败！")
                startNextTask(url)
            }

            override fun onResponse(response: IResponse<InputStream>) {
                KLog.i(TAG, "网络情况异常，http Status Code:${response.getStatusCode()}")
                if (!HttpUtil.checkStatusCode(response.getStatusCode())) {
                    callback.onError(url, "网络情况异常，http Status Code:${response.getStatusCode()}")
                    startNextTask(url)
                    return
                }
                // A 200 rather than a partial response means the whole body is coming, so the
                // partial file is discarded and writing restarts at zero.
                if (response.getStatusCode() == 200) {
                    tempFile.delete()
                    downloadLength = 0L
                }
                // The full size is the remaining content-length plus the bytes already held: 1000
                // on disk and a content-length of 4000 give 5000. Without the header, totalSize
                // equals downloadLength.
                val totalSize = (response.getHeader("content-length")?.toLong() ?: 0) + downloadLength
                val hasLength = response.getHeader("content-length") != null
                KLog.i(TAG, "totalSize:$totalSize")
                if (totalSize == 0L) {
                    //文件长度错误
                    callback.onError(url, "下载文件大小异常")
                    startNextTask(url)
                    return
                } else if (totalSize == downloadLength && hasLength) {
                    tempFile.renameTo(File(filePath))
                    callback.onSuccess(url, filePath)
                    startNextTask(url)
                    return
                } else if (totalSize < downloadLength) {
                    tempFile.delete()
                    tempFile = File("$filePath$TMP")
                } else {
                    // Also reached without a content-length header, where totalSize equals
                    // downloadLength. Mode "rwd" writes each change synchronously to storage, and
                    // the seek places new bytes after the held ones.
                    rad = RandomAccessFile(tempFile, "rwd")
                    rad?.seek(downloadLength)
                }

                var inputStream = response.getResult()

                val buffer = ByteArray(BUFFER)
                var len = 0
                var process: Long = 0
                // Progress starts at the held bytes so percentages cover the whole file: 1000
                // held, 2048 read and 5000 total give 3048 * 100 / 5000 = 60.
                process += downloadLength
                try {
                    while (true) {
                        if (inputStream != null) {
                            len = inputStream.read(buffer, 0, BUFFER)
                            if (len == -1) {
                                break
                            }
                        }

                        //如果请求有取消的话。
                        if (request.isCanceled()) {
                            startNextTask(url)
                            return
                        }
                        rad?.write(buffer, 0, len)

                        process += len.toLong()
                        // With no content-length header the size is unknown, so no progress is
                        // reported.
                        if (totalSize == 0L || !hasLength) {
                            continue
                        }
                        KLog.i(TAG, "progress:$process   totalSize:$totalSize")
                        callback.onProgress(url, ((process * 100) / totalSize).toInt())

                    }

                } catch (t: Throwable) {
                    callback.onError(url, t.message ?: "文件读写流异常！")
                    KLog.e(TAG, { t })
                    startNextTask(url)
                    return
                } finally {
                    inputStream?.close()
                    rad?.close()
                }

                // The rename runs after finally has closed both streams, so the data is flushed
                // before the file takes its final name.
                tempFile.renameTo(File(filePath))
                callback.onSuccess(url, filePath)
                startNextTask(url)
            }

        })
        // The request is recorded only after enqueue, keyed by the task's URL.
        requestQueue[url] = request

    }


    private fun downloadRequest(task: DownloadInfo) {
        KLog.i(TAG, "start download")
        val url = task.url
        val path = task.filePath


        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }

        //临时文件 ，下载完成后重命名为fileName
        val filePath = path + File.separator + task.fileName
        // A fresh download ignores any existing partial file; FileOutputStream below truncates it.
        val tempFile = File(filePath + TMP)

        HiidoRepoprt.reportStartTask(true)


        //获取大文件传输服务
        val httpService = Axis.getService(IHttpService::class.java) ?: return
        val downloadService = httpService.create(FileTransferApi::class.java)
        val request = downloadService?.downloadFile(url) ?: return
        KLog.d(TAG, "-------> HeaderUrl:${request.getUrl()}")

        request.enqueue(object : ICallback<InputStream> {
            override fun onFailure(request: IRequest<InputStream>, t: Throwable?) {
                callback.onError(url, t?.message ?: "网络联接失败！")
                startNextTask(url)
                HiidoRepoprt.reportTaskFai(true)
            }

            override fun onResponse(response: IResponse<InputStream>) {
                var inputStream: InputStream? = null
                var os: BufferedOutputStream? = null
                try {
                    KLog.e("Download:", "code:${response.getStatusCode()}")
                    if (!HttpUtil.checkStatusCode(response.getStatusCode())) {
                        callback.onError(url, "网络情况异常，http Status Code:${response.getStatusCode()}")
                        startNextTask(url)
                        return
                    }
                    val buffer = ByteArray(BUFFER)
                    // Null when the header is missing, which turns off progress reports below.
                    val totalSize = response.getHeader("content-length")?.toLong()
                    inputStream = response.getResult()

                    os = BufferedOutputStream(FileOutputStream(tempFile))
                    var process: Long = 0
                    var len = 0
                    while (true) {
                        if (inputStream != null) {
                            len = inputStream!!.read(buffer, 0, BUFFER)
                            if (len == -1) {
                                break
                            }
                        }
                        //如果请求有取消的话。
                        if (request.isCanceled()) {
                            startNextTask(url)
                            return
                        }
                        // os is assigned before the loop, so the !! holds here.
                        os!!.write(buffer, 0, len)
                        process += len.toLong()
                        if (totalSize == null || totalSize == 0L) {
                            continue
                        }
                        // e.g. 2048 bytes of 8192 report 2048 * 100 / 8192 = 25.
                        callback.onProgress(url, ((process * 100) / totalSize).toInt())
                    }


                } catch (t: Throwable) {
                    callback.onError(url, t.message ?: "")
                    startNextTask(url)
                    return
                } finally {
                    inputStream?.close()
                    os?.close()
                }
                // Unlike the resume path, success and startNextTask are followed by a success
                // report, matching the start report above.
                tempFile.renameTo(File(filePath))
                callback.onSuccess(url, filePath)
                startNextTask(url)
                HiidoRepoprt.reportTaskSuc(true)
            }

        })
        // As in the resume path, the slot is taken only once the request is enqueued.
        requestQueue[url] = request

    }


}
