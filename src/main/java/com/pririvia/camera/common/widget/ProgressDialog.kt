/*
 * Shows a wrap-content toast with a progress bar scaled to 0..10000 and a status text. Every
 * progress change runs through one ObjectAnimator whose listener is the dialog itself. Starting an
 * animation sets the in-progress text, and ending at the full value switches to the finished text
 * and dismisses one second later. showNow comes first because it resets the bar and picks the
 * texts that the animator callbacks later display.
 */
package com.pririvia.camera.common.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R

class ProgressDialog internal constructor(context: Context) :
    BaseDialog(context, R.layout.common_toast_progress_dialog), Animator.AnimatorListener {

    private val mText: TextView
    private val mProgressBar: ProgressBar
    private val MAX = 10000
    private val DURATION = 1000L

    private var startRes = R.string.common_saving
    private var endRes = R.string.common_save_success
    private var progressAnim: ObjectAnimator? = null

    init {
        setSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setBackgroundAlpha(0f)
        mText = rootView.findViewById(R.id.toast_txt)
        mProgressBar = rootView.findViewById(R.id.toast_progress)
        mProgressBar.max = MAX
    }

    private fun dismissSelf() {
        dismiss()
    }

    fun close() {
        // Without an animator there is nothing to cancel
        val running = progressAnim?.isRunning ?: false
        if (running || (progressAnim?.isStarted ?: false)) {
            progressAnim?.cancel()
        }
        dismiss()
    }

    override fun onAnimationCancel(animation: Animator?) {
        // Clearing the reference lets close and the setters treat the dialog as idle.
        progressAnim=null
    }

    override fun onAnimationEnd(animation: Animator?) {
        progressAnim = null
        // Only a run that lands exactly on MAX finishes the dialog; partial steps from setIndex
        // just stop.
        if (mProgressBar.progress == MAX) {
            mText.setText(endRes)
            Handler().postDelayed({ dismissSelf() }, DURATION)
        }
    }

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationStart(animation: Animator?) {
        mText.setText(startRes)
    }

    fun setIndex(index: Int, count: Int) {
        progressAnim?.cancel()
        val progress = mProgressBar.progress
        // Maps a zero-based index out of count items onto the bar. For example, index 1 of 4 gives
        // 10000 * 2 / 4 = 5000, and the last index gives MAX. count must be positive.
        val current = (MAX.toFloat() * (index + 1) / count).toInt()
        val anim = ObjectAnimator.ofInt(mProgressBar, "progress", progress, current)
        anim.duration = DURATION
        anim.interpolator = DecelerateInterpolator()
        anim.addListener(this)
        anim.start()
        progressAnim = anim
    }

    /**
     * With the ten-second default, the bar creeps to MAX and the dialog then finishes on its own,
     * unless close or another setter cancels the animation first.
     */
    fun setMaxWaiting(duration: Long = 10 * 1000) {
        setProgress(MAX, duration)
    }

    fun setProgress(goalProgress: Int, duration: Long = 200L) {
        val progress = mProgressBar.progress
        progressAnim?.cancel()
        progressAnim = ObjectAnimator.ofInt(mProgressBar, "progress", progress, goalProgress).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addListener(this@ProgressDialog)
            start()
        }
    }

    fun showNow(
        saving: Int = R.string.common_saving,
        saved: Int = R.string.common_save_success
    ) {
        super.show()
        this.startRes = saving
        this.endRes = saved
        mProgressBar.progress = 0
    }
}
