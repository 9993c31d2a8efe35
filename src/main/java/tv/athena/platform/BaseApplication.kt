/*
 * Provides an abstract Application base that sets up process info, crash reporting, optional
 * multidex loading and logging in a fixed order. attachBaseContext runs in every process. It first
 * records runtime info, then starts the crash service, then calls LoadDexHelper.installMultiDex
 * when enableMultiDex returns true. onCreate does more only in the process whose name equals the
 * package name: initService configures KLog and routes ULog to it, and delayTask is scheduled five
 * seconds later on a Handler. Subclasses must supply isDebugger, enableMultiDex, crashAppId and
 * delayTask, and may override the other open hooks.
 */
package tv.athena.platform

import android.app.Application
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.platform.multidex.LoadDexActivity
import tv.athena.platform.multidex.LoadDexHelper
import tv.athena.util.FP
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.diskcache.DiskCacheUtils
import tv.athena.util.log.UILog
import tv.athena.util.log.ULog

abstract class BaseApplication : Application() {

    companion object {
        const val TAG = "BaseApplication"
    }

    /**
     * Created during construction, so it binds to the looper of the thread that builds the
     * Application, which is the main thread; tasks posted here run on that thread.
     */
    private val mHandler = Handler()

    /**
     * Delay before delayTask runs, in milliseconds: 1000 * 5 = 5000 ms.
     */
    private val delayTime = 1000 * 5L

    /**
     * 当前是否为调试模式
     */
    abstract fun isDebugger(): Boolean

    private fun initRuntimeInfo() {
        // isMainProcess compares the package and process names stored earlier in this same chain,
        // so those calls must come first. An unknown process name is stored as an empty string,
        // and the process then counts as main only if it matches the package name.
        RuntimeInfo.appContext(this).packageName(packageName)
                .processName(ProcessorUtils.getMyProcessName() ?: "")
                .isDebuggable(isDebugger())
                .isMainProcess(FP.eq(RuntimeInfo.sPackageName, RuntimeInfo.sProcessName))
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        initRuntimeInfo()
        // Crash reporting starts before installMultiDex, so it is already active while the
        // secondary dex files load.
        initCrash()

        if (enableMultiDex()) {
            LoadDexHelper.installMultiDex(this, base, this.getMultiDexActivity(), getMultiDexProcess())
        }
    }

    /**
     * 启用MultiDex
     * note:谨慎启用
     * 当需要MultiDex是请听从主管指令，开启multiDex并覆盖getMultiDexActivity()修改activity显示UI
     */
    abstract fun enableMultiDex(): Boolean

    /**
     * 在执行dex加载的时候，有时需要使用接收方任务，默认提供使用Activity接收处理
     */
    open fun getMultiDexActivity(): Class<*> {
        return LoadDexActivity::class.java
    }

    /**
     * 执行crash的初始化工作
     */
    open fun initCrash() {
        //启动Crash服务
        val service = Axis.getService(ICrashService::class.java)
        service?.start(crashAppId(),"")
    }

    open fun initService() {
        // Subclasses that return false keep their own KLog configuration; the ULog routing below
        // is installed either way.
        if (userLogDefaultConfig()) {
            //设置KLOG的默认配置
            val service = Axis.getService(ILogService::class.java)
            // Logs go to the "tv.athena.log" directory under the disk cache at debug level.
            // Nothing is configured if the service or its config is null.
            service?.config()
                ?.logPath(DiskCacheUtils.getCacheDir(this, false, "tv.athena.log").absolutePath)
                ?.logLevel(LogLevel.LEVEL_DEBUG)?.apply()
        }

        // Every ULog call, both the lambda and the format variants, is forwarded unchanged to the
        // matching KLog method, so ULog output follows the KLog settings above.
        ULog.mLogImpl = object : UILog {
            override fun d(tag: String, message: () -> Any) {
                KLog.d(tag, message)
            }

            override fun e(tag: String, message: () -> Any, e: Throwable?) {
                KLog.e(tag, message, e)
            }

            override fun i(tag: String, message: () -> Any) {
                KLog.i(tag, message)
            }

            override fun v(tag: String, message: () -> Any) {
                KLog.v(tag, message)
            }

            override fun w(tag: String, message: () -> Any) {
                KLog.w(tag, message)
            }

            override fun d(tag: String, format: String, vararg args: Any) {
                KLog.d(tag, format, *args)
            }

            override fun e(tag: String, format: String, e: Throwable?, vararg args: Any) {
                KLog.e(tag, format, e, *args)
            }

            override fun i(tag: String, format: String, vararg args: Any) {
                KLog.i(tag, format, *args)
            }

            override fun v(tag: String, format: String, vararg args: Any) {
                KLog.v(tag, format, *args)
            }

            override fun w(tag: String, format: String, vararg args: Any) {
                KLog.w(tag, format, *args)
            }
        }
    }

    open fun userLogDefaultConfig(): Boolean {
        return true
    }

    open fun initSdk() {
        //sdk 初始化工作
    }

    abstract fun crashAppId(): String

    override fun onCreate() {
        super.onCreate()
        // Other processes, such as the multidex loader process, skip logging setup and the delayed
        // task.
        if (TextUtils.equals(packageName, ProcessorUtils.getMyProcessName())) {
            initService()
            // Because it is posted to mHandler, delayTask runs on the main thread about five
            // seconds after onCreate.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    delayTask()
                }
            }, delayTime)
            KLog.v(TAG) { "log init finished" }
        }
    }

    /**
     * default dex multi Process
     */
    open fun getMultiDexProcess(): String = ":athena_async_multiDex_load"

    /**
     * 延迟执行的任务
     */
    abstract fun delayTask()
}
