/*
 * Plays a timed reveal-then-hide sequence over a container, a preview image and a text label, then
 * cross-fades to a RecyclerView. startShow runs a set that fades the container and image from 0 to
 * 1 while the text alpha rises from 0.3 to 0.7 over 1000 ms. When that set ends, the main-thread
 * handler posts startHide after 1500 ms. The hide set fades the container, image and text to 0
 * while raising the RecyclerView from 0 to 1, then sets the first three to GONE and makes the
 * status-bar image clickable again. All animators and listeners are built once in init and reused;
 * release cancels them and drops their listeners and pending callbacks.
 */
package drag.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.person.film.ViewLayoutUtils

/**
 * 淡入动画控制器
 * 负责管理容器和背景图片的淡入动画效果
 */
class FadeAnimationController(
    private var mActivity: AppCompatActivity?,
    private var mContainer: ConstraintLayout?,
    private var mBackgroundImage: ImageView?,
    private var mShowImage: ImageView?,
    private var mBackgroundText: TextView?,
    private var mRecyclerView: RecyclerView?,
    private var mHiddenStatusBar: ImageView?
) {

    companion object {
        /**
         * The text's alpha during the show runs between these two values, so it never becomes
         * fully opaque while shown.
         */
        const val COLOR_ANIMATION_END = 0.7f
        const val COLOR_ANIMATION_START = 0.3f
        const val MIN_COLOR_ALPHA = 0.3f
        const val ANIMATION_DURATION = 1000L
        /**
         * Pause between the end of the show and the start of the hide, so one full cycle lasts
         * 1000 + 1500 + 1000 = 3500 ms.
         */
        const val FADE_OUT_DELAY = 1500L
        const val HIDE_ANIMATION_DURATION = 1000L
    }

    /**
     * Bound to the main looper so the delayed startHide runs on the UI thread, where the views may
     * be touched.
     */
    private var mHandler: Handler? = null
    private val mFadeInAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    private val mColorAnimator: ValueAnimator = ValueAnimator.ofFloat(COLOR_ANIMATION_START, COLOR_ANIMATION_END)
    private val mFadeOutAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
    private val mShowAnimatorSet: AnimatorSet = AnimatorSet()
    private val mHideAnimatorSet: AnimatorSet = AnimatorSet()

    /**
     * Animators and listeners are wired here, before any call to startShow or startHide can run
     * them.
     */
    init {
        mHandler = Handler(Looper.getMainLooper())
        setupFadeInAnimator()
        setupFadeOutAnimator()
        loadHiddenStatusBar()
    }

    private fun setupFadeInAnimator() {
        mFadeInAnimator.addUpdateListener { animation ->
            onFadeUpdate(animation)
        }

        mColorAnimator.addUpdateListener { animation ->
            onColorUpdate(animation)
        }

        // 创建同时执行的动画集合
        mShowAnimatorSet.playTogether(mFadeInAnimator, mColorAnimator)
        // On start the overlays become visible, the list is removed from layout, and status-bar
        // clicks are blocked for the whole sequence.
        mShowAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                mContainer?.visibility = View.VISIBLE
                mShowImage?.visibility = View.VISIBLE
                mBackgroundText?.visibility = View.VISIBLE
                mRecyclerView?.visibility = View.GONE
                mHiddenStatusBar?.isClickable = false
            }

            // The hide is chained from here, so a caller only needs startShow to get the full
            // sequence.
            override fun onAnimationEnd(animation: Animator?) {
                // 播放完成后延迟1.5秒开始淡出动画
                mHandler?.postDelayed({
                    startHide()
                }, FADE_OUT_DELAY)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}
        })

        // Setting the duration on the set applies it to both child animators, so they run in step
        // for 1000 ms.
        mShowAnimatorSet.duration = ANIMATION_DURATION
    }

    private fun setupFadeOutAnimator() {
        mFadeOutAnimator.addUpdateListener { animation ->
            onFadeOutUpdate(animation)
        }

        mHideAnimatorSet.playTogether(mFadeOutAnimator)
        mHideAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                mRecyclerView?.alpha = 0.0f // 设置初始透明度为0
                // Made visible at alpha 0 so it can fade in during the hide instead of popping in.
                mRecyclerView?.visibility = View.VISIBLE
            }

            // Once faded out, the overlays leave the layout and the status-bar image accepts
            // clicks again.
            override fun onAnimationEnd(animation: Animator?) {
                mContainer?.visibility = View.GONE
                mShowImage?.visibility = View.GONE
                mBackgroundText?.visibility = View.GONE
                mHiddenStatusBar?.isClickable = true
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}
        })

        mHideAnimatorSet.duration = HIDE_ANIMATION_DURATION
    }

    /**
     * 设置背景图片的尺寸
     */
    fun loadHiddenStatusBar() {
        // Sized to screen width by status-bar height; skipped when no image was given.
        mBackgroundImage?.let {
            ViewLayoutUtils.setSize(it, ScreenUtils.getScreenWidth(), StatusBarUtils.getStatusBarHeight())
        }
    }

    fun startShow() {
        mShowAnimatorSet.start()
    }

    /**
     * Can be called directly; it is also posted FADE_OUT_DELAY after the show ends.
     */
    fun startHide() {
        mHideAnimatorSet.start()
    }

    /**
     * 淡入动画更新回调
     */
    private fun onFadeUpdate(anim: ValueAnimator) {
        // An update whose value is not a Float is ignored.
        val value = anim.animatedValue as? Float ?: return
        mContainer?.alpha = value
        mShowImage?.alpha = value
    }

    /**
     * 颜色动画更新
     */
    private fun onColorUpdate(anim: ValueAnimator) {
        val value = anim.animatedValue as? Float ?: return
        mBackgroundText?.alpha = value
    }

    /**
     * 淡出动画更新
     */
    private fun onFadeOutUpdate(anim: ValueAnimator) {
        val value = anim.animatedValue as? Float ?: return
        mContainer?.alpha = value
        mShowImage?.alpha = value
        // The list mirrors the overlays, e.g. at value 0.25 the container is 0.25 and the list
        // 0.75.
        mRecyclerView?.alpha = 1 - value // RecyclerView淡入
        mBackgroundText?.alpha = value // 背景文字同时淡出
    }

    /**
     * 释放资源
     */
    fun release() {
        mActivity = null
        mActivity = null
        mContainer = null
        mShowImage = null
        mBackgroundText = null
        mRecyclerView = null
        // Removes a pending delayed startHide so it cannot run after release.
        mHandler?.removeCallbacksAndMessages(null)

        // 释放动画监听器
        mFadeInAnimator.removeAllUpdateListeners()
        mColorAnimator.removeAllUpdateListeners()
        mFadeOutAnimator.removeAllUpdateListeners()

        // 释放动画集合监听器
        if (mShowAnimatorSet.isStarted || mShowAnimatorSet.isRunning) {
            // Cancelled only when started or running.
            mShowAnimatorSet.cancel()
        }
        // Listeners are removed so any later end event no longer changes visibility or posts
        // another hide.
        mShowAnimatorSet.removeAllListeners()

        if (mHideAnimatorSet.isStarted || mHideAnimatorSet.isRunning) {
            mHideAnimatorSet.cancel()
        }
        mHideAnimatorSet.removeAllListeners()
    }
}
