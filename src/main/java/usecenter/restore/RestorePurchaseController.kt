/*
 * Shows a loading dialog with an SVGA animation while a purchase restore runs. The dialog closes
 * only when the restore result has arrived and the animation has finished a cycle, whichever comes
 * second. onRestoreResult and the SVGA completion callback each set their flag and call
 * finishIfReady. finishIfReady dismisses the dialog, shows a success or failure toast, and resets
 * both flags for the next round.
 */
package usecenter.restore

import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.usecenter.R
import h.w.a.c
import tv.athena.core.axis.Axis
import ui.toast.FimoToast

/**
 * @Description: 恢复购买流程控制器。
 *
 * 负责加载弹窗 (loading SVGA) 的展示与关闭:
 * 恢复结果到达且 SVGA 播放完一轮后, 关闭弹窗并提示恢复结果。
 */

class RestorePurchaseController(activity: androidx.fragment.app.FragmentActivity?) {

    /**
     * Read only when the dialog is first built, so changing it later does not affect an existing
     * dialog.
     */
    private var activity: androidx.fragment.app.FragmentActivity? = activity

    // ── 加载弹窗 ──
    private var loadingDialog: com.pririvia.camera.common.widget.LoadingDialog? = null

    /** 恢复结果是否已到达 */
    var resultReceived = false

    /** 最后一次收到的恢复结果 (true=成功, false=失败, null=不提示) */
    var restoreResult: Boolean? = null

    /** svga 是否已播放完一轮 */
    var svgaFinished = false

    /** Activity 引用 */
    fun getActivity(): androidx.fragment.app.FragmentActivity? = activity

    fun clearActivity() {
        activity = null
    }

    fun setActivity(activity: androidx.fragment.app.FragmentActivity?) {
        this.activity = activity
    }

    /**
     * 记录恢复结果, 并在 svga 也已播放完时关闭弹窗并提示结果。
     */
    fun onRestoreResult(result: Boolean?) {
        // Stored before the flag is set, so finishIfReady picks up the toast choice for this
        // result.
        restoreResult = result
        resultReceived = true
        finishIfReady()
    }

    // ══════════════════════════════════════
    //  结果与 svga 播放都完成后才关闭弹窗并提示结果
    // ══════════════════════════════════════

    private fun finishIfReady() {
        // If the result arrives first, this check fails. When the animation then completes,
        // svgaFinished turns true and the block runs.
        if (resultReceived && svgaFinished) {
            loadingDialog?.dismiss()
            when (restoreResult) {
                true -> FimoToast.show(R.string.usercenter_subscription_restore_success)
                false -> FimoToast.show(R.string.usercenter_subscription_restore_fail)
                null -> { }
            }
            // Reset so the next round waits for both events again. restoreResult is kept until the
            // next onRestoreResult overwrites it.
            resultReceived = false
            svgaFinished = false
        }
    }

    /**
     * 展示加载弹窗; 首次调用时创建弹窗并监听 svga 播放。
     */
    fun showLoading() {
        // Built once and reused. With a null activity it returns without showing anything, and a
        // later call tries again.
        if (loadingDialog == null) {
            loadingDialog = Axis.getService(CommonService::class.java)
                ?.getLoadingDialog(
                    activity ?: return,
                    "svga/restore_purchase_loading.svga",
                    R.layout.usercenter_restore_loading_dialog
                ) as? com.pririvia.camera.common.widget.LoadingDialog
            // 文本设为恢复中文案
            loadingDialog?.getTextView()?.text = activity?.getString(R.string.usercenter_restore)
            loadingDialog?.mSvgaImg?.clearsAfterStop = false
            loadingDialog?.mSvgaImg?.clearsAfterDetached = false
            // 监听 svga 播放完成回调, 通过 svgaFinished 标志判断是否可以收尾
            loadingDialog?.mSvgaImg?.setCallback(object : c {
                // 播放完成
                override fun a() {
                    // Only marks the flag; the dialog closes here only if the result already
                    // arrived.
                    svgaFinished = true
                    finishIfReady()
                }
                override fun b() {}
                override fun c(frame: Int, percentage: Double) {}
                override fun onPause() {}
            })
        }
        loadingDialog?.show()
    }
}
