/*
 * Coordinates multidex installation across processes on API levels below 21. In the main process,
 * on the first start of each app version, waitForSyncLoadDex starts a LoadDexThread that launches
 * the loader activity and blocks attachBaseContext until a Messenger reply arrives; the main
 * process then calls MultiDex.install itself. In the loader, executeLoadDex installs multidex in
 * the background, messages the main process, then finishes and calls System.exit. A per-version
 * CommonPref flag, set by LoadDexThread, skips the wait on later starts of the same version.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.text.TextUtils
import androidx.multidex.MultiDex
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.VersionUtil
import tv.athena.util.pref.CommonPref
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

object LoadDexHelper {
    private var Tag = "LoadDexHelper"
    /**
     * Intent extra key under which the Messenger for the main process reaches the loader activity.
     */
    val LOAD_DEX_MESSAGE = "LOAD_DEX_MESSAGE"

    /**
     * This is a substring match. The default ":athena_async_multiDex_load" matches a full name
     * like "package:athena_async_multiDex_load". An unknown process name gives false.
     */
    private fun isMultiDexProcess(processName: String): Boolean {
        return ProcessorUtils.getMyProcessName()?.contains(processName) ?: false
    }

    /**
     * Shared monitor: the main thread waits on it, and LoadDexThread's handler notifies it when
     * the loader replies.
     */
    private val mLoadDexLock = Any()

    /**
     * 启动加载线程并阻塞等待其通知dex加载完成
     */
    private fun waitForSyncLoadDex(base: Context?,activityClass: Class<*>) {
        // The thread gets the lock so its handler can wake this thread, which then blocks in wait
        // until notified.
        val thread = LoadDexThread(base,activityClass,mLoadDexLock)
        thread.start()
        synchronized(mLoadDexLock) {
            try {
                "mLoadDexLock.wait() in process ${Process.myPid()}"
                (mLoadDexLock as Object).wait()
            } catch (e: InterruptedException) {
                // An interrupt ends the wait early. It is only logged, and installMultiDex goes on
                // to MultiDex.install.
                KLog.e(Tag, "$e")
            }
        }
        "mLoadDexLock notify in process ${Process.myPid()}"
        // Quits the helper thread's looper once this thread is woken, which ends its run.
        thread.exit()
    }

    fun executeLoadDex(activity: Activity) {
        // The Messenger comes from the intent built by LoadDexThread; sending it any Message wakes
        // the waiting main process.
        activity.intent.getParcelableExtra<Messenger>(LOAD_DEX_MESSAGE).run {
            heavy {
                // Runs on the background dispatcher set by runOn(BG), so dex installation does not
                // block the activity's main thread.
                MultiDex.install(activity.applicationContext)
                "MultiDex.install success in process ${Process.myPid()}"
                this@run.send(Message())
            }.onError {
                "MultiDex.install fail in process ${Process.myPid()}"
                // The main process is released on failure too; it then installs multidex itself.
                this@run?.send(Message())
            }.runOn(CoroutinesTask.BG)
                .onResponse {
                    // After the reply is sent, the loader activity closes and System.exit(0) ends
                    // its whole process.
                    activity.finish()
                    System.exit(0)
                }.run()
        }
    }

    /**
     * 当multiDex开启的时候启用
     * 处理流程：
     * 1.hook Ams的Activity的生命周期，在onCreate中的回调中执行dex的加载。
     */
    fun installMultiDex(application: Application, base: Context?,
                        activityClass: Class<*>,processName: String) {
        // From API 21 the platform loads secondary dex files itself, so there this method does
        // nothing.
        if (Build.VERSION.SDK_INT < 21) {
            if (TextUtils.equals(application.packageName, ProcessorUtils.getMyProcessName())) {
                // The flag is keyed by app version name and stays false until LoadDexThread
                // records a finished load, so only the first launch of each version waits. A null
                // CommonPref gives null, which is not equal to false, so the wait is skipped.
                if (CommonPref.instance()?.getBoolean(
                        VersionUtil.getAppVersionName(base!!),
                        false
                    ) == false
                ) {
                    "waitForSyncLoadDex in process ${Process.myPid()}"
                    waitForSyncLoadDex(base,activityClass)
                }

                "MultiDex.install in process ${Process.myPid()}"
                // Reached whether or not the wait ran, so the main process always installs
                // multidex itself.
                MultiDex.install(base)
            } else if (isMultiDexProcess(processName) && activityClass != LoadDexActivity::class.java) {
                application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                        // Compares the exact class, so subclasses of activityClass do not trigger
                        // loading.
                        if (activity != null && activity.javaClass == activityClass) {
                            executeLoadDex(activity)
                        }
                    }
                    override fun onActivityPaused(activity: Activity?) {}
                    override fun onActivityStarted(activity: Activity?) {}
                    override fun onActivityDestroyed(activity: Activity?) {}
                    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
                    override fun onActivityStopped(activity: Activity?) {}
                    override fun onActivityResumed(activity: Activity?) {}
                })
                "MultiDex.install in process ${Process.myPid()}"
                MultiDex.install(base)
            } else {
                "MultiDex.install in process ${Process.myPid()}"
                // Any other process installs multidex directly, without coordination.
                MultiDex.install(base)
            }
        }
    }
}
