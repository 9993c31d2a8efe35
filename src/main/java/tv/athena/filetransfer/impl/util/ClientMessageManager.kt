/*
 * Client side of a Messenger link to the file-transfer service process. bindService connects to
 * FileTransferProcess, sendMessageToService forwards request bundles to it, and replies come back
 * on the main thread through ClientHandler. Each reply carries a url, a job code and a result, and
 * dispatchClientMessage uses the url to find the registered IFileTransferCallback. A callback is
 * dropped when its task fails, completes or is cancelled. If the service disconnects, every
 * pending callback is failed with a timeout and the service is bound again.
 */
package tv.athena.filetransfer.impl.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import java.util.concurrent.ConcurrentHashMap
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

internal object ClientMessageManager {
    private var TAG = ClientMessageManager::class.java.simpleName
    private var mServiceMessenger: Messenger? = null
    /**
     * Passed as replyTo on every outgoing message so that the service's replies reach
     * ClientHandler.
     */
    private var mClientMessenger: Messenger = Messenger(ClientHandler())
    private var running: Boolean = false
    /**
     * Keyed by transfer url and holding one callback per url; see addIFileTransferCallback.
     */
    private var callbacks = ConcurrentHashMap<String, IFileTransferCallback>()
    /**
     * Job codes are read from the reply bundle under BUNDLE_RESPOND3, while the other keys hold
     * the url and the result value.
     */
    private const val TASK_CREATE = 1001
    private const val PAUSE_TASK = 1003
    private const val CANCEL_TASK = 1004
    private const val UPLOAD_IS_OK_NETWORK = 1005
    private const val COMPLETE_TASK = 1006
    private const val FAIL_TASK = 1007
    private const val BUNDLE_RESPOND1 = "bundle_respond1"
    private const val BUNDLE_RESPOND3 = "bundle_respond3"
    private const val BUNDLE_RESPOND_MSG = "bundle_respond_msg"

    @SuppressLint("HandlerLeak")
    internal class ClientHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            msg?.let {
                dispatchClientMessage(it)
            }
        }
    }

    private fun dispatchClientMessage(msg: Message) {
        msg.data?.also {
            val tempUrl: String = it.getString(BUNDLE_RESPOND1) ?: ""
            val callback = callbacks[tempUrl]
            val job = it.getInt(BUNDLE_RESPOND3)
            when (job) {
                // 创建任务
                TASK_CREATE -> if (!it.getBoolean(BUNDLE_RESPOND_MSG)) {
                    callback?.onFailure(ErrorCode.CREATE_TASK_FAIL, "传输任务创建失败！")
                    callbacks.remove(tempUrl)
                }
                UPLOAD_IS_OK_NETWORK ->
                    callback?.onProgressChange(it.getInt(BUNDLE_RESPOND_MSG))
                COMPLETE_TASK -> {
                    callback?.onComplete(it.getString(BUNDLE_RESPOND_MSG) ?: "")
                    callbacks.remove(tempUrl)
                }
                CANCEL_TASK -> if (it.getBoolean(BUNDLE_RESPOND_MSG)) {
                    callback?.onCanceled()
                    callbacks.remove(tempUrl)
                }
                // The callback is kept after a pause so that a later continue reports to the same
                // listener.
                PAUSE_TASK -> {
                    if (it.getBoolean(BUNDLE_RESPOND_MSG) && callback != null) {
                        callback.onPaused()
                    }
                }
                FAIL_TASK -> {
                    // Falls back to a fixed message when the service sends no error text.
                    callback?.onFailure(ErrorCode.TRANSFER_FAIL, it.getString(BUNDLE_RESPOND_MSG)
                            ?: "文件传输失败！")
                    callbacks.remove(tempUrl)
                }
                MessageDef.HEART ->
                    heartCount--
            }
        }
    }

    private val clientServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            KLog.i(TAG, name.className)
            mServiceMessenger = Messenger(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mServiceMessenger = null
            // Any pending transfer is treated as lost, because rebind fails it with TIMEOUT before
            // binding again.
            rebind()
        }
    }

    fun bindService() {
        val intent = Intent(RuntimeInfo.sAppContext, FileTransferProcess::class.java)
        intent.action = "tv.athena.filetransfer.impl.service.FileTransferProcess"
        intent.addCategory("android.intent.category.DEFAULT")
        RuntimeInfo.sAppContext?.bindService(intent, clientServiceConnection, Context.BIND_AUTO_CREATE)
        running = true
    }

    fun unbindService() {
        // The running flag stops unbindService from being called on a connection that is not
        // bound, which Android rejects.
        if (running) {
            RuntimeInfo.sAppContext?.unbindService(clientServiceConnection)
            running = false
        }
    }

    fun rebind() {
        unbindService()
        for (key in callbacks.keys) {
            val callback = callbacks[key]
            callback?.onFailure(ErrorCode.TIMEOUT, "filetransfer timeout exception!!!")
        }
        callbacks.clear()
        bindService()
        heartCount = 0
    }

    fun sendMessageToService(bundle: Bundle, what: Int) {
        // Keeps reposting the same bundle and what every 50 ms until onServiceConnected sets
        // mServiceMessenger.
        if (mServiceMessenger == null) {
            // not connected yet: retry shortly on the main thread
            Handler(Looper.getMainLooper()).postDelayed({
                sendMessageToService(bundle, what)
            }, 50L)
        } else {
            send(bundle, what)
        }
    }

    private fun send(bundle: Bundle, what: Int) {
        KLog.v(TAG, "send msg to service")
        val message = Message.obtain()
        message.data = bundle
        message.what = what
        message.replyTo = mClientMessenger
        // A RemoteException is only logged, so that message is not retried and this call gets no
        // reply for it.
        try {
            mServiceMessenger?.send(message)
        } catch (e: RemoteException) {
            KLog.e(TAG, "send error", e)
        }
    }

    fun addIFileTransferCallback(url: String, callBack: IFileTransferCallback): Boolean {
        var result = false
        // Refuses a second callback for a url that still has one and returns false; entries are
        // freed when the task fails, completes or is cancelled.
        if (callbacks[url] == null) {
            callbacks[url] = callBack
            result = true
        }
        return result
    }

    fun addContinueCallback(url: String, callBack: IFileTransferCallback) {
        // Unlike addIFileTransferCallback, this replaces any callback already stored for the url.
        callbacks[url] = callBack
    }

    private var heartCount = 0
}
