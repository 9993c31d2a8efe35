/*
 * Pauses JBannerView's auto-advance while the user touches the pager and restarts it when the
 * touch ends, using isNeedResumeLoop to remember that a loop was running.
 */
package com.norvino.ued.banner

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

class TouchListener(private val bannerView: JBannerView): View.OnTouchListener {

    //按下或滑动时暂停自动轮播，抬起时恢复
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        var action: Int? = null
        event?.action?.toString()

        event?.apply {
            action =  this.action
        }
        when (action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE        -> {
                // Only the first event seen while looping is consumed by returning true; after
                // stopLoop, isLoop is false, so later moves fall through to false.
                if (bannerView.isLoop) {
                    bannerView.stopLoop()
                    bannerView.isNeedResumeLoop = true
                    bannerView.mJBannerScroller?.setPaused(true)
                    return true
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL      -> {
                // The loop resumes on ACTION_UP or ACTION_CANCEL.
                if (bannerView.isNeedResumeLoop) {
                    bannerView.startLoop()
                    bannerView.isNeedResumeLoop = false
                }
            }
        }
        // A null event has no action and also ends here.
        return false
    }
}
