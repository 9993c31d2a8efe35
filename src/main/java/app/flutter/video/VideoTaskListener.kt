/*
 * Turns video filter task updates into notification changes through SynthesisVideoNotificationMgr;
 * every other callback in this listener is empty.
 */
package app.flutter.video

import com.pririvia.flutter.api.listener.IVideoTaskListener
import com.pririvia.flutter.imp.VideoFilterTask
import com.pririvia.flutter.imp.notification.SynthesisVideoNotificationMgr

class VideoTaskListener : IVideoTaskListener {
    override fun onTaskSubmit() {

    }

    /**
     * A null task is ignored. State type 3 shows progress while count is below total - 1 and the
     * processed notification at exactly total - 1. For example, with total 4, counts 0 to 2 show
     * progress, 3 shows processed and 4 shows nothing. Types 1 and 2 always show progress.
     */
    override fun onTaskUpdate(task: VideoFilterTask?, count: Int, total: Int) {
        if (task == null) return
        val stateType = task.taskState?.stateType
        when (stateType) {
            3 -> {
                if (count < total - 1) {
                    showProgressNotification(task, count, total)
                } else if (count == total - 1) {
                    SynthesisVideoNotificationMgr.showProcessedNotification()
                }
            }
            1, 2 -> {
                showProgressNotification(task, count, total)
            }
        }
    }

    override fun onTaskDownload(task: VideoFilterTask?) {

    }

    override fun onTaskDelete(idList: List<String>) {

    }

    override fun onTaskDeleted() {

    }

    /**
     * The percent is scaled by 100 and truncated, so 0.456 gives 45, and null gives 0. Adding 1 to
     * count makes the shown step one-based, and a missing film effect leaves the tip empty.
     */
    private fun showProgressNotification(task: VideoFilterTask, count: Int, total: Int) {
        var progress = task.taskState?.progress?.percent
        val currPercent = if (progress != null) {
            (progress * 100).toInt()
        } else {
            0
        }
        val tip = task.filmEffect?.tip ?: ""
        SynthesisVideoNotificationMgr.updateProgressNotification(tip, count + 1, total, currPercent)
    }
}
