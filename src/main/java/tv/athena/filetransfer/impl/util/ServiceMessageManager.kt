/*
 * Serves file-transfer requests that arrive as Messages. It records each message's replyTo
 * messenger and dispatches on msg.what to FileTransferCenter to create upload or download tasks,
 * or to pause, continue or cancel one by url. Heartbeat messages get an echo. FileTransferCenter
 * reports back through sendMessage, which packs url, status and a status-dependent payload into a
 * Bundle for the messenger stored last. Since each incoming message overwrites serviceMessenger,
 * replies go to the latest sender; with no messenger yet, sends are skipped.
 */
package tv.athena.filetransfer.impl.util

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.download.FileTransferCenter
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.iface.SendMessageClient
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.klog.api.KLog

internal class ServiceMessageManager: SendMessageClient {

    var serviceMessenger: Messenger? = null
    private var fileTransferCenter: FileTransferCenter?

    constructor(callback: IFileTransferProcessCallback) {
        fileTransferCenter = FileTransferCenter(callback, this)
    }

    fun handleMessage(msg: Message?) {

        if (msg == null) {
            return
        }
        serviceMessenger = msg.replyTo
        KLog.e("ServiceMessageManager", "---------" + msg.what)
        val bundle = msg.data
        // 2002: upload request, 2001: download request, 1003: pause, 1008: continue, 1004: cancel
        if (msg.what == 2002) {
            // The class loader is set before getParcelable so the Bundle can unmarshal UploadInfo
            // from another process.
            bundle.classLoader = UploadInfo::class.java.classLoader
            val uploadInfo = bundle.getParcelable<Parcelable>("upload_info") as UploadInfo
            KLog.e("ServiceMessageManager", "upload url-----:${uploadInfo.url}")
            // Uploads pass null in the fourth slot and the UploadInfo fifth; downloads below put
            // DownloadInfo fourth.
            fileTransferCenter?.createTask(FileTransferTask(uploadInfo.url, 1001, 2002, null, uploadInfo))
        } else if (msg.what == 2001) {
            bundle.classLoader =  DownloadInfo::class.java.classLoader
            val downLoadInfo = bundle.getParcelable<Parcelable>("download_info") as DownloadInfo
            KLog.e("ServiceMessageManager", downLoadInfo.url)
            fileTransferCenter?.createTask(FileTransferTask(downLoadInfo.url, 1001, 2001, downLoadInfo))
        } else if (msg.what == 1003) {
            // A missing "url" key yields null, which is handed straight to the center.
            val url = bundle.getString("url")
            fileTransferCenter?.pauseTask(url)
        } else if (msg.what == 1008) {
            val url = bundle.getString("url")
            fileTransferCenter?.continuing(url)
        } else if (msg.what == 1004) {
            val url = bundle.getString("url")
            fileTransferCenter?.cancelTask(url)
        }else if (msg.what == MessageDef.HEART) {
            // The heartbeat reply carries only bundle_respond3 set to HEART, with no url.
            val backBundle = Bundle()
            backBundle.putInt("bundle_respond3", MessageDef.HEART)
            val newMsg = Message.obtain()
            newMsg.data = backBundle
            try {
                serviceMessenger?.send(newMsg)
            } catch (throwable: Throwable) {
                KLog.e("ServiceMessageManager", "send error", throwable)
            }
        }

    }

    override fun sendMessage(url: String, status: Int, response: Any) {
        val backBundle = Bundle()
        backBundle.putString("bundle_respond1", url)
        backBundle.putInt("bundle_respond3", status)
        // The type of the payload depends on the status code
        when (status) {
            1001, 1003, 1004 -> backBundle.putBoolean("bundle_respond_msg", response as Boolean)
            1005 -> backBundle.putInt("bundle_respond_msg", response as Int)
            1006, 1007 -> backBundle.putString("bundle_respond_msg", response as String)
        }
        val newMsg = Message.obtain()
        newMsg.data = backBundle
        // Send failures, such as a dead remote, are logged and dropped.
        try {
            serviceMessenger?.send(newMsg)
        } catch (throwable: Throwable) {
            KLog.e("ServiceMessageManager", "send error", throwable)
        }
    }
}
