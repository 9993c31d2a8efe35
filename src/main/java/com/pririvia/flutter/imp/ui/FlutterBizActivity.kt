/*
 * Hosts a Flutter route on a cached engine and also acts as a video task listener for the Flutter
 * video service. The listener is registered in onCreate and removed in onDestroy, so task events
 * reach this screen only while it exists. A delete request shows a confirmation dialog and logs a
 * statistic right away. Confirming the dialog sends the ids to the Flutter API's deleteTask. A
 * download request copies a finished task's output file to a new .mp4 path and adds it to the
 * media store.
 */
package com.pririvia.flutter.imp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.device.VideoUtils
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.FimoDialog
import com.pririvia.camera.common.widget.ProgressDialog
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.flutter.api.IVideoFlutterService
import com.pririvia.flutter.api.listener.IVideoTaskListener
import com.pririvia.flutter.api.listener.IVideoTaskListenerManager
import com.pririvia.flutter.api.listener.IVideoTasksDeleteListener
import com.pririvia.flutter.imp.R
import com.pririvia.flutter.imp.VideoFilterTask
import flutter.video.FlutterInitializer
import io.flutter.embedding.android.FlutterActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import ui.toast.FimoToast

class FlutterBizActivity : FlutterActivity(), IVideoTaskListener {

    companion object {
        const val TAG = "FlutterBizActivity"

        /**
         * Builds the intent around the engine returned by FlutterInitializer.ensureEngine, so the
         * activity reuses that engine rather than creating its own. The route to open is carried
         * in the "RouteName" extra.
         */
        fun start(context: Context, routeName: String) {
            val intent = FlutterActivity.CachedEngineIntentBuilder(
                FlutterBizActivity::class.java,
                FlutterInitializer.ensureEngine()
            )
                .build(context)
                .putExtra("RouteName", routeName)
            context.startActivity(intent)
        }

        /**
         * Runs from the dialog's positive button. The whole idList goes out in one deleteTask
         * call. The dialog is dismissed as soon as the call is issued, not when the listener
         * reports back. The toast is shown from inside that listener.
         */
        private fun confirmDelete(
            idList: List<String>,
            mDeleteDialog: FimoDialog,
            view: View?
        ) {
            LogUtils.i("视频页：点击确认删除")
            // If the service is absent, the safe calls skip the delete entirely, but the dialog is
            // still dismissed below.
            val filterService = Axis.getService(IVideoFlutterService::class.java)
            filterService?.andCallFlutterAPI()?.deleteTask(idList, object : IVideoTasksDeleteListener {
                override fun onTaskDelete(success: Boolean) {
                    FimoToast.show(RuntimeInfo.sAppContext, R.string.video_delete_success)
                }
            })
            mDeleteDialog.dismiss()
        }
    }

    /**
     * The film lookup and the event dispatch run on the IO dispatcher inside lifecycleScope, so
     * they are cancelled if the activity is destroyed first. If either the repository or the
     * current film is null, key1 is sent as an empty string.
     */
    private fun deleteStat() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val filmPhotoRepository = Axis.getService(IFilmPhotoRepository::class.java)
                val filmTip = filmPhotoRepository?.queryCurrentFilm()?.tip ?: ""
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "20006", "1004", mapOf(
                        "key1" to filmTip,
                        "key2" to "Video"
                    )
                )
            }
        }
    }

    /**
     * The title is formatted with the fixed count 1 whatever the size of idList. The negative
     * button gets a null listener, so it only closes the dialog.
     */
    private fun showDeleteDialog(idList: List<String>) {
        val mDeleteDialog = FimoDialog(this@FlutterBizActivity)
        mDeleteDialog.setTitle(getString(R.string.video_delete_video_detail, 1))
        mDeleteDialog.setPositive(R.string.video_confirm_and_delete,
            View.OnClickListener { view ->
                confirmDelete(idList, mDeleteDialog, view)
            })
        mDeleteDialog.setNegative(R.string.base_cancel, null)
        mDeleteDialog.show()
        //埋点
        deleteStat()
    }

    /**
     * 保存已下载的任务到本地
     */
    private fun saveDownloadedVideo(task: VideoFilterTask?) {
        // The dialog is created before any checks but shown only once the output file is known to
        // exist.
        val loadingDialog = ProgressDialog(this@FlutterBizActivity)
        // A null task or a null videoDstPath returns here, before any dialog appears.
        val downloadedFile = File(task?.videoDstPath ?: return)
        if (!downloadedFile.exists()) {
            return
        }
        loadingDialog.show()
        val taskState = task?.taskState
        // Every early return after show() dismisses the dialog so it does not stay on screen.
        if (task == null || taskState == null) {
            loadingDialog.dismiss()
            return
        }
        // Only a task whose stateType equals 3 is saved. Any other state closes the dialog and
        // stops.
        if (taskState.stateType != 3) {
            loadingDialog.dismiss()
            return
        }
        // The file is copied to a fresh .mp4 path before the media store insert, so the insert
        // refers to the copy and not to the task's own output.
        val destPath: String = VideoUtils.getVideoPath(
            ".mp4"
        )
        VideoUtils.copyFile(
            File(task.videoDstPath).absolutePath,
            destPath
        )
        // When progress is null the media store insert is skipped, and the flow still reaches the
        // success steps below.
        val progress = task.taskState!!.progress
        if (progress != null) {
            val result: Boolean = VideoUtils.insertVideoToMediaStore(destPath, this, progress.total)
            if (!result) {
                LogUtils.d("视频页：保存视频失败,")
                loadingDialog.dismiss()
                return
            }
        }
        // On success the dialog is updated to index 1 of 1 rather than dismissed at this point.
        loadingDialog.setIndex(1, 1)
        LogUtils.i("视频页：保存视频成功")
    }

    /**
     * Pairs with the unregister call in onDestroy, so the manager does not keep a reference to a
     * destroyed activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KLog.i(TAG, "onCreate FlutterBizActivityA")
        val service = Axis.getService(IVideoFlutterService::class.java)
        val listenerManager: IVideoTaskListenerManager? = service?.videoTaskListenerManager()
        listenerManager?.registerListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        val service = Axis.getService(IVideoFlutterService::class.java)
        val listenerManager: IVideoTaskListenerManager? = service?.videoTaskListenerManager()
        listenerManager?.unRegisterListener(this)
        KLog.i(TAG, "onDestroy")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        KLog.i(TAG, "onPause isFinishing: $isFinishing")
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    /**
     * This screen takes no action on deleted, submitted or updated tasks.
     */
    override fun onTaskDeleted() {
    }

    override fun onTaskSubmit() {
    }

    override fun onTaskUpdate(currTask: VideoFilterTask?, currIndex: Int, totalCount: Int) {
    }

    /**
     * Task events from the service are routed to the dialog and save flows above.
     */
    override fun onTaskDelete(idList: List<String>) {
        showDeleteDialog(idList)
    }

    override fun onTaskDownload(task: VideoFilterTask?) {
        saveDownloadedVideo(task)
    }

}
