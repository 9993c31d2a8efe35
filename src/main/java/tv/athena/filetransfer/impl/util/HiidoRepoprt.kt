/*
 * Sends file-transfer usage events to a statistics SDK. init must run before any report method,
 * because it sets the lateinit impl that each report call uses; a second call to init only logs.
 * When the system property filetransfer.hiido.disabled is "true", impl is a Report whose default
 * methods do nothing, so every report is dropped. Otherwise impl wraps a ClassicStatisApi set up
 * with the app's package name and version. Each report method picks an upload or download event
 * name and sends it with uid 0 and type "FileTransfer".
 */
package tv.athena.filetransfer.impl.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import statis.sdk.core.api.AppInfo
import statis.sdk.core.api.ClassicStatisApi
import statis.sdk.core.api.StatisApi
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

internal object HiidoRepoprt {
    /**
     * Both methods have empty default bodies, so an object that implements Report with no
     * overrides does nothing.
     */
    interface Report {
        fun init(){}
        fun reportCustomContent(uid: Long, type: String?, content: String?){}
    }

    private var init = AtomicBoolean(false)
    private var TAG = "HiidoReport"
    private lateinit var impl: Report

    fun init() {
        // getAndSet lets only the first call build impl, even when several threads call init at
        // once.
        if (init.getAndSet(true)) {
            KLog.i(TAG, "HiidoReport has init, please check!")
            return
        }
        val disabled = System.getProperty("filetransfer.hiido.disabled")
        // toBoolean is true only for "true", ignoring case; any other value, or an unset property,
        // leaves reporting on.
        val report: Report = if (disabled != null && disabled.toBoolean()) object:Report{} else object : Report {

            private var statisAPI: StatisApi? = null

            override fun init() {
                val statisInitParam = AppInfo()
                statisInitParam.setAppKey("YOUR_HIIDO_APP_KEY")
                statisInitParam.setAppId(RuntimeInfo.sAppContext.packageName)
                statisInitParam.setChannel("FileTransferFrom")
                statisInitParam.setVersion(getAppVersion())
                statisAPI = ClassicStatisApi()
                statisAPI?.init(RuntimeInfo.sAppContext, statisInitParam, null)
            }


            override fun reportCustomContent(uid: Long, type: String?, content: String?) {
                statisAPI?.reportCustomContent(uid, type, content)
            }
        }
        // The wrapper is initialised before it is assigned to impl, so report calls never reach a
        // statistics API that has not been set up.
        report.init()
        impl = report
    }

    /**
     * Returns "unknown" when there is no PackageManager or when any Throwable is thrown, such as
     * the package not being found.
     */
    private fun getAppVersion(): String {
        return try {
            val pm: PackageManager? = RuntimeInfo.sAppContext.packageManager
            val packageInfo: PackageInfo = pm?.getPackageInfo(RuntimeInfo.sAppContext.packageName, 0)
                ?: return "unknown"
            packageInfo.versionName
        } catch (e: Throwable) {
            KLog.i(TAG, e.toString())
            "unknown"
        }
    }

    fun reportTaskPause(isDownload: Boolean) {
        val params = if (isDownload) {
            PAUSE_TASK_DOWNLOAD
        } else PAUSE_TASK_UPLOAD
        // For example, reportTaskPause(true) sends the content "{FileTransfer:taskPauseDownload}".
        // Calling this before init throws UninitializedPropertyAccessException, because impl is
        // lateinit.
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    fun reportTaskContinue(isDownload: Boolean) {
        val params = if (isDownload) {
            CONTINUE_TASK_DOWNLOAD
        } else CONTINUE_TASK_UPLOAD
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    fun reportTaskCancel(isDownload: Boolean) {
        val params = if (isDownload) {
            CANCEL_TASK_DOWNLOAD
        } else CANCEL_TASK_UPLOAD
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    fun reportTaskSuc(isDownload: Boolean) {
        val params = if (isDownload) {
            SUC_TASK_DOWNLOAD
        } else SUC_TASK_UPLOAD
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    fun reportTaskFai(isDownload: Boolean) {
        val params = if (isDownload) {
            FAI_TASK_DOWNLOAD
        } else FAI_TASK_UPLOAD
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    //重试上传,上传完成
    fun reportTaskRetrySuc(isDownload: Boolean) {
        // Uses the retry event names, which differ from the plain success names, for example
        // taskRetrySuUpload.
        var params: String
        params = if (isDownload) {
            RETRY_SUC_TASK_DOWNLOAD
        } else RETRY_SUC_TASK_UPLOAD
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    //重试上传,上传失败
    fun reportTaskRetryFai(isDownload: Boolean) {
        var params: String
        params = if (isDownload) {
            RETRY_FAI_TASK_DOWNLOAD
        } else RETRY_FAI_TASK_UPLOAD
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    //首次开始上传
    fun reportStartTask(isDownload: Boolean) {
        val params = if (isDownload) {
            INIT_TASK_DOWNLOAD
        } else INIT_TASK_UPLOAD
        impl.reportCustomContent(0, "FileTransfer", "{FileTransfer:" + params + "}")
    }

    //统计数据上报
    private const val INIT_TASK_UPLOAD = "initTaskUpload"
    /**
     * Event names placed inside the braces of the content string; the two names in each pair
     * differ only in their Upload or Download suffix.
     */
    private const val INIT_TASK_DOWNLOAD = "initTaskDownload"
    private const val PAUSE_TASK_UPLOAD = "taskPauseUpload"
    private const val PAUSE_TASK_DOWNLOAD = "taskPauseDownload"
    private const val CONTINUE_TASK_UPLOAD = "taskContinueUpload"
    private const val CONTINUE_TASK_DOWNLOAD = "taskContinueDownload"
    private const val CANCEL_TASK_UPLOAD = "taskCancelUpload"
    private const val CANCEL_TASK_DOWNLOAD = "taskCancelDownload"
    private const val SUC_TASK_UPLOAD = "taskSucUpload"
    private const val SUC_TASK_DOWNLOAD = "taskSucDownload"
    private const val FAI_TASK_UPLOAD = "taskFaiUpload"
    private const val FAI_TASK_DOWNLOAD = "taskFaiDownload"
    private const val RETRY_SUC_TASK_UPLOAD = "taskRetrySuUpload"
    private const val RETRY_SUC_TASK_DOWNLOAD = "taskRetrySuDownload"
    private const val RETRY_FAI_TASK_UPLOAD = "taskRetryFaiUpload"
    private const val RETRY_FAI_TASK_DOWNLOAD = "taskRetryFaiDownload"
}
