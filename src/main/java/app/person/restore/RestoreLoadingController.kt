/*
 * Shows a loading dialog with an animation while a restore runs. It reports the outcome only once
 * the restore result has arrived and the animation callback has fired, in either order. Each event
 * sets its own flag, and whichever comes second calls finishIfReady, which dismisses the dialog,
 * shows a success or error toast and resets both flags. The activity reference can be read,
 * cleared or replaced, and the dialog is built from it.
 */
package app.person.restore

import androidx.appcompat.app.AppCompatActivity
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.person.R
import h.w.a.c
import tv.athena.core.axis.Axis
import ui.toast.FimoToast

class RestoreLoadingController(activity: AppCompatActivity?) {
    private var loadingDialog: LoadingDialog? = null
    private var activity: AppCompatActivity? = activity

    /**
     * A null result dismisses the dialog without a toast; restoreResult itself is not reset.
     */
    private fun onAnimationEnd() {
        loadingDialog?.dismiss()
        if(restoreResult == true){
            FimoToast.show(R.string.person_page_restore_success)
        }else if(restoreResult == false){
            FimoToast.show(R.string.person_page_restore_error)
        }
        // Resets only the two flags, so the next round again waits for both events.
        resultReady = false
        animationDone = false
    }
    private var resultReady = false
    private var animationDone = false
    private var restoreResult: Boolean ? = null
    /**
     * If showLoadingDialog returned early because the activity was null, animationDone never
     * becomes true and this result is never shown.
     */
    public fun onRestoreResult(result: Boolean ?) {
        this.restoreResult = result
        resultReady = true
        finishIfReady()
    }

    /**
     * 动画和返回结果都已经完成后，关闭弹窗并提示结果
     */
    private fun finishIfReady(){
        if(resultReady && animationDone){
            onAnimationEnd()
        }
    }
    fun getActivity(): AppCompatActivity? {
        return activity
    }
    fun clearActivity() {
        activity = null
    }
    fun setActivity(activity: AppCompatActivity?) {
        this.activity = activity
    }
    fun showLoadingDialog() {
        // The dialog is created once and reused; later calls only show it again.
        if (loadingDialog == null) {
            // With a null activity the whole method returns before creating or showing anything; a
            // missing service or a dialog of another type leaves loadingDialog null, so show()
            // does nothing.
            loadingDialog = Axis.getService(CommonService::class.java)?.getLoadingDialog(
                activity ?: return, "svga/restore_purchase_loading.svga",
                R.layout.person_restore_loading_dialog
            ) as? LoadingDialog
            loadingDialog?.getTextView()?.text = activity?.getString(R.string.person_page_restoring)
            loadingDialog?.mSvgaImg?.clearsAfterStop = false
            loadingDialog?.mSvgaImg?.clearsAfterDetached = false
            loadingDialog?.mSvgaImg?.setCallback(object :
                c {
                // The only callback override with a body: it marks the animation done and checks
                // whether the result is ready.
                override fun a() {
                    animationDone = true
                    finishIfReady()
                }

                override fun c(loopIndex: Int, stageIndex: Double) {

                }

                override fun b() {
                }

                override fun onPause() {
                }

            })
        }
        loadingDialog?.show()
    }
}
