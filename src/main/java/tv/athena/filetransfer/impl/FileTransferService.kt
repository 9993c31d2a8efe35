/*
 * Forwards file transfer requests as Bundle messages to a separate transfer service through
 * ClientMessageManager. Downloads and uploads first register a callback under the request url.
 * Only a successful registration leads to the request being parcelled and sent; otherwise the
 * caller is told at once, with ErrorCode.EXITED, that the task is already queued. Batch downloads
 * wrap each item so that its progress, completion and failure feed one shared DownloadTaskGroup.
 * Cancel, pause and continue send only the url and a status code, and init and unInit bind and
 * unbind the service connection.
 */
package tv.athena.filetransfer.impl

import android.os.Bundle
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.IMultipleFileTransferCallback
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.constants.MessageDef.BUNDLE_SEND_DOWNLOAD
import tv.athena.filetransfer.impl.constants.MessageDef.BUNDLE_SEND_STATUS
import tv.athena.filetransfer.impl.constants.MessageDef.BUNDLE_SEND_UPLOAD
import tv.athena.filetransfer.impl.constants.MessageDef.BUNDLE_SEND_URL
import tv.athena.filetransfer.impl.group.DownloadTaskGroup
import tv.athena.filetransfer.impl.util.ClientMessageManager
import tv.athena.filetransfer.impl.util.ClientMessageManager.bindService
import tv.athena.filetransfer.impl.util.ClientMessageManager.sendMessageToService
import tv.athena.filetransfer.impl.util.ClientMessageManager.unbindService
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IFileTransferService::class)
class FileTransferService : IFileTransferService, AxisLifecycle {

    companion object {
        /**
         * Log tag used by every KLog call in this class.
         */
        const val TAG = "DownloadService"
    }

    /**
     * 下载任务
     */
    override fun downloadFile(downloadInfo: DownloadInfo, callback: IFileTransferCallback) {
        // A false return is treated as a callback already being held for this url, so a repeat
        // request for the same url is refused and not sent again.
        if (ClientMessageManager.addIFileTransferCallback(downloadInfo.url, callback)) {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_SEND_DOWNLOAD, downloadInfo)
            sendMessageToService(bundle, MessageDef.DOWNLOAD)
        } else {
            callback.onFailure(ErrorCode.EXITED, "任务以存在队列中，请勿重复执行任务。")
            KLog.e(TAG, "任务以存在队列中，请耐心等候。")
        }
    }

    /**
     * 多个文件批量下载任务
     */
    override fun downloadMultipleFiles(downloadInfoList: MutableList<DownloadInfo>, callback: IMultipleFileTransferCallback) {
        // One group is built from the whole list before any item is registered, so every per-item
        // callback reports into the same group.
        val downloadTaskGroup =
            DownloadTaskGroup(downloadInfoList, callback)

        // Each url is handled on its own: a refused registration fails only that entry through
        // onSingleFail, and the loop goes on to send the rest.
        downloadInfoList.forEach { downloadInfo ->
            if (ClientMessageManager.addIFileTransferCallback(downloadInfo.url, object : IFileTransferCallback {
                    override fun onProgressChange(progress: Int) {
                        downloadTaskGroup.progress(downloadInfo.url, progress)
                    }

                    override fun onComplete(jsonString: String) {
                        downloadTaskGroup.complete(downloadInfo.url, jsonString)
                    }

                    override fun onFailure(errorCode: Int, errorInfo: String) {
                        downloadTaskGroup.fail(downloadInfo.url, errorCode, errorInfo)
                    }

                    // Cancel and pause events of a batch item are not forwarded to the group, so
                    // the batch callback never hears of them.
                    override fun onCanceled() {

                    }

                    override fun onPaused() {

                    }
                })) {
                val bundle = Bundle()
                bundle.putParcelable(BUNDLE_SEND_DOWNLOAD, downloadInfo)
                sendMessageToService(bundle, MessageDef.DOWNLOAD)
            } else {
                callback.onSingleFail(downloadInfo.url, ErrorCode.EXITED, "任务以存在队列中，请勿重复执行任务。")
                KLog.e(TAG, "任务以存在队列中，请耐心等候。")
            }
        }
    }

    /**
     * 上传文件
     */
    override fun uploadFile(uploadInfo: UploadInfo, callback: IFileTransferCallback) {
        KLog.d(TAG, "接收上传任务")
        if (ClientMessageManager.addIFileTransferCallback(uploadInfo.url, callback)) {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_SEND_UPLOAD, uploadInfo)
            sendMessageToService(bundle, MessageDef.UPLOAD)
        } else {
            callback.onFailure(ErrorCode.EXITED, "任务以存在队列中，请勿重复执行任务。")
            KLog.e(TAG, "任务以存在队列中，请耐心等候。")
        }
    }

    override fun cancel(url: String) {
        val bundle = Bundle()
        // The status stored in the Bundle is the same code that is used as the message type, here
        // CANCEL_TASK (1004); pause and continue follow the same pattern with 1003 and 1008.
        bundle.putInt(BUNDLE_SEND_STATUS, MessageDef.CANCEL_TASK)
        bundle.putString(BUNDLE_SEND_URL, url)
        sendMessageToService(bundle, MessageDef.CANCEL_TASK)
    }

    override fun pause(url: String) {
        val bundle = Bundle()
        bundle.putInt(BUNDLE_SEND_STATUS, MessageDef.PAUSE_TASK)
        bundle.putString(BUNDLE_SEND_URL, url)
        sendMessageToService(bundle, MessageDef.PAUSE_TASK)
    }

    override fun continuing(url: String, callback: IFileTransferCallback?) {
        // A continue callback is registered only when one is given, but the CONTINUE message is
        // sent either way, so resuming without a callback still reaches the service.
        if (null != callback) {
            ClientMessageManager.addContinueCallback(url, callback)
        }
        val bundle = Bundle()
        bundle.putInt(BUNDLE_SEND_STATUS, MessageDef.CONTINUE)
        bundle.putString(BUNDLE_SEND_URL, url)
        sendMessageToService(bundle, MessageDef.CONTINUE)
    }

    override fun init() {
        KLog.i(TAG, "--------------------FileTransferService init --------------")
        bindService()
    }

    override fun unInit() {
        unbindService()
    }
}
