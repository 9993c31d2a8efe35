/*
 * Sends native requests to the Flutter side over one MethodChannel given at construction, and
 * serializes each FlutterFilmEffect argument to JSON with Gson; deleteTask sends its id list as it
 * is. Replies come back later in MethodChannel.Result callbacks. getTaskList parses a JSON string
 * into VideoFilterData for its listener, and retry suspends until a reply and turns it into an
 * Int. deleteTask reports the outcome to its listener and to the video task listener manager, and
 * the preview and pick calls only log the reply. An error or not-implemented reply is thrown as an
 * exception in every method except retry.
 */
package app.video.flutter

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.pririvia.flutter.api.IAndCallFlutter
import com.pririvia.flutter.api.IVideoFlutterService
import com.pririvia.flutter.api.listener.IVideoTaskListListener
import com.pririvia.flutter.api.listener.IVideoTasksDeleteListener
import com.pririvia.flutter.api.pojo.FlutterFilmEffect
import com.pririvia.flutter.imp.VideoFilterData
import com.pririvia.flutter.imp.notification.SynthesisVideoNotificationMgr
import com.pririvia.flutter.imp.ui.FlutterBizActivity
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import tv.athena.core.axis.Axis

/**
 * 安卓调用Flutter的接口实现类
 *
 */
class AndCallFlutterImpl(private val channel: MethodChannel) : IAndCallFlutter {
    /**
     * Serializer for outgoing arguments; openVideoPreview and the reply parsing in getTaskList
     * create their own Gson instances instead.
     */
    private val gson = Gson()

    override fun getTaskList(context: Context, filmEffect: FlutterFilmEffect, listener: IVideoTaskListListener) {
        val jsonStr = gson.toJson(filmEffect)
        LogUtils.i("AndCallFlutter jsonStr:$jsonStr")
        channel.invokeMethod(METHOD_GET_TASK_LIST, jsonStr, object : MethodChannel.Result {
            override fun success(data: Any?) {
                // Only a string reply reaches the listener; a reply of any other type is dropped
                // and the listener is not called.
                if (data is String?) {
                    // The reply is read as the JSON form of VideoFilterData, and the size of its
                    // data list is logged before it is handed on.
                    val filterData: VideoFilterData = Gson().fromJson(data as String?, VideoFilterData::class.java)
                    LogUtils.i("AndCallFlutter data size:${filterData.data?.size}")
                    listener.videoTaskList(filterData)
                }

            }

            // An error reply is rethrown with its code, message and details in the text; the
            // listener hears nothing in this case.
            override fun error(s: String, s1: String?, o: Any?) {
                throw Exception("getTaskList 执行时出现错误！errorCode:$s, errorMessage:$s1, errorDetails:$o")
            }

            override fun notImplemented() {
                throw Exception("getTaskList 方法未实现")
            }

        })
    }

    /**
     * Sends the effect to Flutter and then opens FlutterBizActivity.
     */
    override fun openVideoPreview(context: Context, filmEffect: FlutterFilmEffect) {
        channel.invokeMethod(METHOD_OPEN_VIDEO_PREVIEW, Gson().toJson(filmEffect), object : MethodChannel.Result {
            override fun success(p0: Any?) {
                LogUtils.i("AndCallFlutter get data from flutter success:$p0")
            }

            override fun error(p0: String, p1: String?, p2: Any?) {
                throw Exception("执行时出现错误！errorCode:$p0, errorMessage:$p1, errorDetails:$p2")
            }

            override fun notImplemented() {
                throw Exception("方法未实现")
            }

        })
        // The activity starts as soon as invokeMethod returns, not inside success, so it opens
        // even if Flutter later answers with an error.
        FlutterBizActivity.start(context, "")
    }

    /**
     * Same flow as openVideoPreview under a different channel method: send the effect, then open
     * FlutterBizActivity without waiting for the reply.
     */
    override fun videoPick(context: Context, filmEffect: FlutterFilmEffect) {
        channel.invokeMethod(METHOD_VIDEO_PICK, gson.toJson(filmEffect), object : MethodChannel.Result {
            override fun success(result: Any?) {
                LogUtils.i("AndCallFlutter get data from flutter success:$result")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                throw Exception("videoPick 执行时出现错误！errorCode:$errorCode, errorMessage:$errorMessage, errorDetails:$errorDetails")
            }

            override fun notImplemented() {
                throw Exception("videoPick 方法未实现")
            }

        })
        FlutterBizActivity.start(context, "")
    }

    /**
     * Suspends the caller until Flutter answers. A success reply is resumed as its Int value, an
     * error reply resumes with -101 and a missing handler with -100. The caller gets a number back
     * in each case instead of an exception.
     */
    override suspend fun retry(context: Context, effect: FlutterFilmEffect): Int = suspendCoroutine {
        // 协程只恢复一次
        var continued = false
        channel.invokeMethod(METHOD_RETRY, gson.toJson(effect), object : MethodChannel.Result {
            override fun success(p0: Any?) {
                LogUtils.i("AndCallFlutter retry get data from flutter success:$p0")
                if (!continued) {
                    // The success payload is cast straight to Int with no type check.
                    val result = p0 as Int
                    it.resume(result)
                    continued = true
                }
            }

            override fun error(p0: String, p1: String?, p2: Any?) {
                if (!continued) {
                    it.resume(-101)
                    continued = true
                }
                // The log line sits outside the guard, so the error text is recorded even if the
                // coroutine was already resumed.
                LogUtils.i("AndCallFlutter retry 执行时出现错误！errorCode:$p0, errorMessage:$p1, errorDetails:$p2")
            }

            override fun notImplemented() {
                if (!continued) {
                    it.resume(-100)
                    continued = true
                }
            }
        })
    }

    override fun deleteTask(taskIdList: List<String>, listener: IVideoTasksDeleteListener) {
        // The id list goes over the channel as a plain list, not as JSON.
        channel.invokeMethod(METHOD_DELETE_TASK, taskIdList, object : MethodChannel.Result {
            override fun success(data: Any?) {
                // The caller's listener hears true first. Then the shared task listener manager is
                // told that tasks were deleted, and notifications held by
                // SynthesisVideoNotificationMgr are cancelled.
                listener.onTaskDelete(true)
                val videoFlutterService = Axis.getService(IVideoFlutterService::class.java)
                val videoTaskListener = videoFlutterService?.videoTaskListenerManager()
                videoTaskListener?.onTaskDeleted()
                LogUtils.i("AndCallFlutter get data from flutter success:$data")
                SynthesisVideoNotificationMgr.instance.cancelNotifications()
            }

            override fun error(p0: String, p1: String?, p2: Any?) {
                // The listener is given false before the exception is thrown, so it is informed
                // even though the callback then fails.
                listener.onTaskDelete(false)
                throw Exception("执行时出现错误！errorCode:$p0, errorMessage:$p1, errorDetails:$p2")
            }

            override fun notImplemented() {
                listener.onTaskDelete(false)
                throw Exception("方法未实现")
            }

        })
    }

    fun clear() {
        //empty
    }

    companion object {
        const val TAG = "AndCallFlutter"

        /**
         * These strings are the method names sent through invokeMethod, so they must match the
         * names the Flutter side handles on this channel.
         */
        const val METHOD_GET_TASK_LIST = "getTaskList"
        const val METHOD_OPEN_VIDEO_PREVIEW = "openVideoPreview"
        const val METHOD_RETRY = "retry"
        const val METHOD_DELETE_TASK = "deleteTask"
        const val METHOD_VIDEO_PICK = "videoPick"
    }
}
