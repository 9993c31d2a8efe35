/*
 * Runs file transfer commands in a service reached through a Messenger: onBind hands out the
 * Messenger's binder, IncomingHandler passes each Message to a ServiceMessageManager, and that
 * manager calls back into this service to hold a CPU wake lock while transfers run. onCreate
 * builds the manager and wake lock, and starts a timer that sends a heartbeat every 2 seconds
 * until onDestroy cancels it. Foreground state follows the wake lock count: the first acquire
 * turns it on and the last release turns it off.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager

import java.util.Timer
import java.util.TimerTask

import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.util.HiidoRepoprt
import tv.athena.filetransfer.impl.util.ServiceForegroundHelper
import tv.athena.filetransfer.impl.util.ServiceMessageManager
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

class FileTransferProcess : Service(), IFileTransferProcessCallback {

    //Wakelock
    private var mCpuWakeLock: PowerManager.WakeLock? = null
    /**
     * Number of outstanding acquire calls. Only the change from 0 to 1 and from 1 to 0 touches the
     * wake lock and the foreground state.
     */
    private var mWakeLockCount = 0

    /** 传递消息Messenger **/
    private val mMessenger: Messenger = Messenger(IncomingHandler())
    /** 消息管理类 **/
    private var serviceMessageManager: ServiceMessageManager? = null

    private var mForegroundHelper: ServiceForegroundHelper? = null

    private var mHeartTimer: Timer? = null

    /**
     * Until this runs in onCreate, serviceMessageManager and mCpuWakeLock are null, so the safe
     * calls skip incoming messages and wake lock calls.
     */
    private fun initManager() {
        serviceMessageManager = ServiceMessageManager(this)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        mCpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FileTransferProcess::class.java.canonicalName)
    }

    @SuppressLint("HandlerLeak")
    inner class IncomingHandler : Handler() {
        /**
         * Runs on the looper of the thread that constructed the service, so messages are handled
         * one at a time in arrival order.
         */
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            KLog.i(TAG, "收到文件传输命令")
            serviceMessageManager?.handleMessage(msg)
        }
    }

    /**
     * The helper is created on first use and then reused. A stop request before any start does
     * nothing.
     */
    private fun setServiceForeground(foreground: Boolean) {
        if (foreground) {
            if (mForegroundHelper == null) {
                mForegroundHelper = ServiceForegroundHelper(this@FileTransferProcess)
            }
            mForegroundHelper?.startForeground(ForegroundAssistService::class.java)
        } else {
            mForegroundHelper?.stopForeground()
        }
    }

    /**
     * Makes onCreate switch to foreground only the first time for this instance.
     */
    private var mNeedSetServiceForeground: Boolean = true
    override fun acquireCpuWakeLock() {
        mWakeLockCount++
        if (mWakeLockCount == 1) {
            try {
                // The lock times out after 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes,
                // even if no release arrives.
                mCpuWakeLock?.acquire(30 * 60 * 1000L)
                setServiceForeground(true)
            } catch (e: Throwable) {
                KLog.e(TAG, "error ignore ${e.message}")
            }
        }
    }

    override fun releaseCpuWakeLock() {
        mWakeLockCount--
        if (mWakeLockCount == 0) {
            try {
                mCpuWakeLock?.release()
                setServiceForeground(false)
            } catch (e: Throwable) {
                KLog.e(TAG, "error ignore ${e.message}")
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        KLog.i(TAG, "service bind:$intent")
        return mMessenger.binder
    }

    override fun onCreate() {
        KLog.i(TAG, "FileTransmissionService onCreate")
        HiidoRepoprt.init()
        initManager()
        if (mNeedSetServiceForeground){
            setServiceForeground(true)
            mNeedSetServiceForeground = false
        }
        Axis.getService(IHttpService::class.java)?.config()?.apply()
        Axis.getService(ILogService::class.java)?.config()?.apply()
        stopForeground(true)

        //每2秒向服务端Messenger发送一次心跳
        mHeartTimer = Timer()
        // Starts at once (delay 0) and repeats every 2000 ms on the Timer's own thread. If the
        // manager has no serviceMessenger yet, the tick sends nothing, and a failed send is only
        // logged so later ticks still run.
        mHeartTimer?.schedule(object : TimerTask() {
            override fun run() {
                val msg = Message.obtain()
                val data = Bundle()
                data.putInt("bundle_respond3", MessageDef.HEART)
                msg.data = data
                try {
                    serviceMessageManager?.serviceMessenger?.send(msg)
                } catch (e: Exception) {
                    KLog.w(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${e.message}")
                }
            }
        }, 0, 2000)
    }

    override fun onDestroy() {
        // Cancelling the timer stops further heartbeats once the service is destroyed.
        mHeartTimer?.cancel()
        mHeartTimer = null
        super.onDestroy()
    }

    companion object {
        const val TAG: String = "FileTransmissionService"
    }
}
