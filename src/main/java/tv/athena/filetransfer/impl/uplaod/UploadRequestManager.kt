/*
 * Runs multipart uploads through the HTTP service, with at most SAME_TIME_LOAD requests at once,
 * keyed by URL in requestQueue. Tasks over the limit wait in one of three lists. Whenever a
 * request succeeds, fails or is cancelled, its entry is removed and the next waiting task starts:
 * high priority first, then middle, then the rest. Progress, errors and results go to the
 * callback, keyed by the upload URL.
 */
package tv.athena.filetransfer.impl.uplaod

import java.io.File
import java.util.ArrayList

import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.iface.FileTransferApi
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.HiidoRepoprt
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.MultipartBody
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener
import tv.athena.klog.api.KLog

internal class UploadRequestManager(var callback: IDownloadRequestCallback) {

    private var waitingQueue = mutableListOf<FileTransferTask>()
    /**
     * Running requests by URL. A second upload to the same URL replaces the first entry, so the
     * two count only once against the limit.
     */
    private var requestQueue = mutableMapOf<String?, IRequest<String>?>()
    private var waitingQueuePriority = mutableListOf<FileTransferTask>()
    private var waitingQueueHighPri = mutableListOf<FileTransferTask>()

    /**
     * Takes the first task of the first non-empty list. If uploadStart finds the limit still
     * reached, it puts that task back at the end of its list. When all lists are empty, removeAt
     * throws and the exception is only logged.
     */
    private fun startNextTask(url: String?) {
        requestQueue?.remove(url)
        try {
            if (waitingQueueHighPri.size > 0) {
                uploadStart(waitingQueueHighPri.removeAt(0))
            } else if (waitingQueuePriority.size > 0) {
                uploadStart(waitingQueuePriority.removeAt(0))
            } else {
                uploadStart(waitingQueue.removeAt(0))
            }
        } catch (e: Throwable) {
            KLog.e(TAG, "${e.message ?: ""}")
        }
    }

    /**
     * If the HTTP service or the API object is null, nothing is registered in requestQueue and no
     * callback ever fires for this URL.
     */
    private fun uploadRequest(uploadInfo: UploadInfo) {
        val multiArr = uploadInfo.multipart
        val arrayList = ArrayList<MultipartBody>()
        // A missing content type falls back to application/octet-stream, and a missing part name
        // falls back to "file".
        multiArr.forEach {
            val file = File(it.mFile)
            arrayList.add(
                    MultipartBody(
                            it.mContentType ?: "application/octet-stream",
                            it.mName ?: "file",
                            it.mFileName,
                            file
                    )
            )
        }

        HiidoRepoprt.reportStartTask(false)
        Axis.getService(IHttpService::class.java)?.create(FileTransferApi::class.java)?.uploadFile(
                uploadInfo.url, arrayList, uploadInfo.params ?: hashMapOf()
        )?.also {
            requestQueue[uploadInfo.url] = it
            it.addHeaders(uploadInfo.header)
            it.setProgressListener(object : IProgressListener {
                override fun onProgressChange(totalSize: Long, currentSize: Long) {
                    // The percentage is computed in Long before narrowing, so 512 of 2048 bytes
                    // gives 51200 / 2048 = 25.
                    callback.onProgress(uploadInfo.url, (currentSize * 100 / totalSize).toInt())
                }
            })
            it.enqueue(object : ICallback<String> {
                override fun onFailure(request: IRequest<String>, t: Throwable?) {
                    callback.onError(uploadInfo.url, t?.message ?: "网络联接失败")
                    startNextTask(uploadInfo.url)
                    HiidoRepoprt.reportTaskFai(false)
                }

                override fun onResponse(response: IResponse<String>) {
                    val code = response.getStatusCode()
                    if (!HttpUtil.checkStatusCode(code)) {
                        callback.onError(uploadInfo.url,"网络情况异常，http Status Code:${code}")
                        // A non-success status code reports an error and moves the queue on to
                        // the next task.
                        startNextTask(uploadInfo.url)
                        return
                    }
                    callback.onSuccess(uploadInfo.url, response.getResult()?: "后返回数据为空")
                    startNextTask(uploadInfo.url)
                    HiidoRepoprt.reportTaskSuc(false)
                }
            })
        }
    }

    fun uploadCancel(url: String) {
        // startNextTask runs even when no request is registered for url, so a waiting task may
        // still be started.
        requestQueue?.get(url)?.cancel()
        startNextTask(url)
    }

    /**
     * Returns false only when the task has no uploadInfo. A task that is queued counts as accepted
     * and returns true.
     */
    fun uploadStart(task: FileTransferTask): Boolean {
        val uploadInfo = task.uploadInfo
        return if (uploadInfo!=null) {
            // When the concurrency limit is reached, the task is added to a waiting list by its
            // download priority. Otherwise the upload runs right away.
            if (requestQueue.size >= SAME_TIME_LOAD) {
                // A null downloadInfo, or any level other than MIDDLE or HIGH, puts the task in
                // the normal list.
                when (task.downloadInfo?.priority) {
                    Prioritylevel.MIDDLE -> {
                        waitingQueuePriority.add(task)
                    }
                    Prioritylevel.HIGH -> {
                        waitingQueueHighPri.add(task)
                    }
                    else -> {
                        waitingQueue.add(task)
                    }
                }
            } else {
                uploadRequest(uploadInfo)
            }
            true
        }else{
            false
        }
    }

    companion object {
        var TAG = UploadRequestManager::class.java.simpleName
        const val SAME_TIME_LOAD = 5
    }
}
