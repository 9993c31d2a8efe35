/*
 * Receives calls the Flutter side makes on the video channel and turns them into native actions.
 * Construction makes the instance the channel's call handler and registers its VideoTaskListener
 * with the task listener manager found through Axis. dispose removes that listener again, so the
 * two calls pair up over the handler's life. Task updates, submits, downloads and deletes go on to
 * that manager. A share request opens the system share sheet for the finished video, and a
 * time-effect query is answered with a stored preference.
 */
package app.video.flutter

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import app.device.AppPreferences
import app.stats.StatisticsDispatcher
import app.util.FileProviderHelper
import app.flutter.video.VideoTaskListener
import com.pririvia.flutter.api.IVideoFlutterService
import com.pririvia.flutter.api.pojo.FlutterFilmEffect
import com.pririvia.flutter.imp.VideoFilterTask
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * 封装与 Flutter 的 MethodChannel 调用，使得 Flutter 调用安卓原生
 */
class FlutterCallHandler(private val channel: MethodChannel) : MethodChannel.MethodCallHandler {

    private val taskListener = VideoTaskListener()
    private val gson = Gson()

    /**
     * 处理来自 Flutter 的方法调用
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_VIDEO_TASK_UPDATE -> {
                // Arguments arrive as a map holding currIndex, totalCount and an optional nested
                // currTask map; both counts are cast to Int without a check.
                val currTask = call.arguments as Map<*, *>
                val currIndex = currTask["currIndex"] as Int
                val totalCount = currTask["totalCount"] as Int

                val msg = "currIndex:$currIndex, totalCount:$totalCount"
                val tasksMap = currTask["currTask"] as Map<*, *>?
                tasksMap?.let {
                    // The nested map is loosely typed, so it is turned into JSON and parsed again;
                    // that way Gson can build a typed VideoFilterTask from it.
                    val json = gson.toJson(tasksMap)
                    if (!json.isNullOrBlank()) {
                        val task = gson.fromJson(json, VideoFilterTask::class.java)
                        task?.let {
                            val videoFlutterService = Axis.getService(IVideoFlutterService::class.java)
                            val videoTaskListener = videoFlutterService?.videoTaskListenerManager()
                            videoTaskListener?.onTaskUpdate(task, currIndex, totalCount)
                        }
                    }
                }
                // Flutter receives true even when the map held no task or no manager was found.
                result.success(true)
            }
            METHOD_ON_VIDEO_TASK_SUBMIT -> {
                val tip = call.arguments as String?
                tip?.let {
                    val filmEffect = FlutterFilmEffect(tip, "", "")
                    val videoFlutterService = Axis.getService(IVideoFlutterService::class.java)
                    val videoTaskListener = videoFlutterService?.videoTaskListenerManager()
                    videoTaskListener?.onTaskSubmit()
                }
            }

            // The argument is the JSON of one VideoFilterTask, which is passed whole to
            // onTaskDownload.
            METHOD_VIDEO_DOWNLOAD -> {
                val tip = call.arguments as String?
                val task = gson.fromJson(tip, VideoFilterTask::class.java)
                val videoFlutterService = Axis.getService(IVideoFlutterService::class.java)
                val videoTaskListener = videoFlutterService?.videoTaskListenerManager()
                videoTaskListener?.onTaskDownload(task)
            }

            METHOD_VIDEO_DELETE -> {
                val tip = call.arguments as String?
                val task = gson.fromJson(tip, VideoFilterTask::class.java)
                val idList = arrayListOf<String>()
                // The manager's delete takes a list, so the single task's id is turned into text
                // and wrapped in a one-element list.
                idList.add(task.taskId.toString())
                val videoFlutterService = Axis.getService(IVideoFlutterService::class.java)
                val videoTaskListener = videoFlutterService?.videoTaskListenerManager()
                videoTaskListener?.onTaskDelete(idList)
            }

            METHOD_PLATFORM_SHARE -> {
                val tip = call.arguments as String?
                if (!tip.isNullOrBlank()) {
                    val task = gson.fromJson(tip, VideoFilterTask::class.java)
                    // A task with no destination path returns early and nothing is shared.
                    if (task?.videoDstPath == null) {
                        return
                    }
                    shareVideo(task)
                }
            }
            METHOD_TIME_EFFECT_ON -> {
                val showPhotoDateTime =
                    AppPreferences.instance.isShowPhotoDate
                KLog.i(TAG, "timeEffectOn:$showPhotoDateTime")
                // Flutter receives the stored preference as a boolean.
                result.success(showPhotoDateTime)
            }

            else -> {
            }
        }
    }

    /**
     * 分享合成视频。
     */
    private fun shareVideo(task: VideoFilterTask) {
        val appContext = RuntimeInfo.sAppContext
        val authority = FileProviderHelper.instance.getFileProvider()
        // The file is exposed as a content URI under the app's FileProvider authority, so other
        // apps can read it without access to the file path.
        val uri = FileProvider.getUriForFile(
            appContext, authority, File(
                task.videoDstPath!!
            )
        )
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "video/*"
        }

        val pm = RuntimeInfo.sAppContext.packageManager
        // Every activity that accepts this video ACTION_SEND is looked up first, so each of their
        // packages can be given access to the URI before the chooser opens. A null list stops the
        // share.
        val resolveInfoList = pm?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfoList == null) {
            return
        }
        for (info in resolveInfoList) {
            val packageName = info.activityInfo.packageName
            RuntimeInfo.sAppContext.grantUriPermission(packageName
                , uri
                , Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        // The same grant flags are also set on the intent for the app the user finally picks.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        //EXTRA_STREAM = android.intent.extra.STREAM
        intent.putExtra(Intent.EXTRA_STREAM, uri)

        //上报分享
        StatisticsDispatcher.getInstance().logEventWithParams("20006",
            "1002",
            hashMapOf(
                "key1" to task.filmEffect?.tip,
                "key2" to "Video"
            ))

        // NEW_TASK is needed because the chooser is started from the application context, not from
        // an activity.
        RuntimeInfo.sAppContext.startActivity(
            Intent.createChooser(
                intent, "FIMO"
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun getChannel(): MethodChannel {
        return channel
    }

    /**
     * Unregisters the same listener instance that init registered; the channel's call handler
     * stays in place.
     */
    fun dispose() {
        val videoFlutterService = Axis.getService(IVideoFlutterService::class.java)
        val videoTaskListener = videoFlutterService?.videoTaskListenerManager()
        videoTaskListener?.unRegisterListener(taskListener)
    }

    companion object {
        const val TAG = "FlutterCallAnd"
        const val METHOD_VIDEO_TASK_UPDATE = "videoTaskUpdate"
        const val METHOD_ON_VIDEO_TASK_SUBMIT = "onVideoTaskSubmit"
        const val METHOD_VIDEO_DOWNLOAD = "videoDownload"
        const val METHOD_VIDEO_DELETE = "videoDelete"
        const val METHOD_PLATFORM_SHARE = "platformShare"
        const val METHOD_TIME_EFFECT_ON = "timeEffectOn"
    }

    /**
     * Runs after the property initializers above, so taskListener already exists when it is
     * registered with the manager.
     */
    init {
        channel.setMethodCallHandler(this) // 初始化时注册方法调用处理
        val videoFlutterService = Axis.getService(IVideoFlutterService::class.java)
        val videoTaskListener = videoFlutterService?.videoTaskListenerManager()
        videoTaskListener?.registerListener(taskListener)
    }
}
