/*
 * Overrides both startScroll forms so that scrolls use mDuration unless paused. attachToViewPager
 * then installs this scroller into a ViewPager's private mScroller field by reflection.
 * setDuration and setPaused only store values that the next scroll reads.
 */
package app.widget.banner.scroller

import android.content.Context
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * Scroller put into a ViewPager so the banner's page steps take the set duration; while paused
 * (a finger is on the banner) the pager's own duration is used.
 */
class JBannerScroller(context: Context) : Scroller(context) {

    private var mDuration = 500

    private var mPaused = false

    fun setDuration(duration: Int) {
        mDuration = duration
    }

    fun setPaused(paused: Boolean) {
        mPaused = paused
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // While paused, the caller's duration passes through, e.g. a pager request of 250 stays
        // 250 instead of becoming 500.
        super.startScroll(startX, startY, dx, dy, if (mPaused) duration else mDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        // This form passes mDuration on, so it gets mDuration whether or not the scroller is
        // paused.
        startScroll(startX, startY, dx, dy, mDuration)
    }

    /**
     * Replaces the pager's private scroller; the pager keeps its own if the field can't be set.
     */
    fun attachToViewPager(viewPager: ViewPager?) {
        if (viewPager == null) return
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            // The replacement affects only scrolls the pager starts after this call.
            field.set(viewPager, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
