/*
 * Kotlin extension functions on Android views that start alpha, scale and move animations. Some
 * use the older view Animation classes, which only change how the view is drawn (fillAfter keeps
 * the end state on screen). Others use Animator classes, which change real properties and layout
 * params. The AnimatorSet started by animateScale is kept in a view tag, so getScaleAnimator,
 * isScaleAnimating and clearScaleAnimation can later find, check or cancel it. The shuttle and
 * move helpers measure views in global screen coordinates, turn them into positions inside the
 * parent plus DeviceInfo2 offsets, and return the started AnimatorSet so callers can cancel it or
 * listen to it.
 */
package app.device

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.ScaleAnimation

import com.pririvia.camera.common.R

/**
 * Durations are in milliseconds, as both Animation and Animator expect.
 */
const val longDuration = 800L

const val mediumDuration = 320L

const val shortDuration = 200L

const val defaultDuration = 300L

/**
 * 创建渐隐渐显动画
 */
fun View.animateAlpha(
        fromAlpha: Float = 1f,
        toAlpha: Float = 0.5f,
        duration: Long = shortDuration,
        listener: Animation.AnimationListener? = null
) {
    // Only the drawn alpha changes, not the view's alpha property; fillAfter keeps the final alpha
    // drawn until the animation is cleared. With the defaults the view fades from 1 to 0.5 in 200
    // ms.
    AlphaAnimation(fromAlpha, toAlpha).apply {
        this.duration = duration
        listener?.let { setAnimationListener(it) }
        fillAfter = true
        this@animateAlpha.startAnimation(this)
    }
}

/**
 * 梭形动画,需要一个额外的view
 */
fun View.startShuttleTransition(
            parentView: ViewGroup,
            shuttleView: View,
            toView: View,
            duration: Long,
            startDelay: Long,
            listener: Animator.AnimatorListener?
): AnimatorSet {

    val parentRectF = Rect()
    val shuttleRectF = Rect()
    val thisRectF = Rect()
    val toViewRectF = Rect()

    getGlobalVisibleRect(thisRectF)
    toView.getGlobalVisibleRect(toViewRectF)
    parentView.getGlobalVisibleRect(parentRectF)
    shuttleView.getGlobalVisibleRect(shuttleRectF)

    // The scale is reset to 1 so the shuttle is drawn at exactly the size copied from toView
    // below.
    shuttleView.scaleX = 1f
    shuttleView.scaleY = 1f

    // Fades shuttleView from fully transparent to opaque; the enclosing set's duration, delay and
    // interpolator override this animator's own.
    val alphaHideAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener { valueAnimator ->
            shuttleView.alpha = valueAnimator.animatedValue as Float
        }
    }

    // A vertical correction from DeviceInfo2, based on toView's visible height, which is added to
    // the shuttle's y below.
    val top = DeviceInfo2.computeOffset(toViewRectF.height().toInt())

    // Reassigning layoutParams makes the view request a new layout, so the copied width and height
    // take effect.
    shuttleView.layoutParams = shuttleView.layoutParams.also {
        it.width = toView.width
        it.height = toView.height
    }
    shuttleView.x = toView.x
    // Converts the screen position to one inside parentView: toView top at 400, parent top at 100
    // and an offset of 24 give y = 324.
    shuttleView.y = toViewRectF.top - parentRectF.top + top

    // The set is started at once and returned, so the caller can cancel it or attach more
    // listeners.
    return AnimatorSet().apply {
        interpolator = AccelerateInterpolator()
        this.duration = duration
        this.startDelay = startDelay

        playTogether(
                alphaHideAnimator
        )
        listener?.let {
            addListener(it)
        }
        start()
    }
}

/**
 * With resetScale true, cancels a running stored scale set and snaps the scale back to 1; with
 * false, only drops the tag and keeps the current scale. The tag is cleared in both cases.
 */
internal fun View.clearScaleAnimation(resetScale : Boolean = true){
    if(resetScale) {
        getScaleAnimator()?.let {
            if(it.isRunning) it.cancel()
        }
        scaleX = 1f
        scaleY = 1f
    }
    setTag(R.id.common_tag_scale_anim, null)
}

/**
 * Returns the tag only when it is an AnimatorSet; a missing tag or any other type gives null.
 */
fun View.getScaleAnimator() : AnimatorSet? {
    getTag(R.id.common_tag_scale_anim)?.let {
        return if(it is AnimatorSet) it else null
    }
    return null
}

fun View.startCombinedAnimation(fromAlpha: Float,
                                toAlpha: Float,
                                fromScaleX: Float,
                                toScaleX: Float,
                                fromScaleY: Float,
                                toScaleY: Float,
                                pivotX: Float,
                                pivotY: Float,
                                duration: Long = shortDuration ,
                                listener: Animation.AnimationListener?,
                                pivotXType: Int = Animation.RELATIVE_TO_SELF,
                                pivotYType: Int = Animation.RELATIVE_TO_SELF
) {
    val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha).apply {
        this.duration = shortDuration
    }
    // How pivotX and pivotY are read depends on the pivot types; with RELATIVE_TO_SELF, 0.5f is
    // the view's center. The listener is attached to the scale part only, so its callbacks follow
    // the scale timing.
    val scaleAnimation = ScaleAnimation(
            fromScaleX, toScaleX, fromScaleY,
            toScaleY, pivotXType, pivotX, pivotYType, pivotY
    ).apply {
        this.duration = duration
        listener?.let {
            setAnimationListener(it)
        }
    }
    // Passing true makes the children share the set's interpolator; fillAfter keeps the final
    // alpha and scale drawn.
    val animationSet = AnimationSet(true).apply {
        addAnimation(alphaAnimation)
        addAnimation(scaleAnimation)
        fillAfter = true
    }
    startAnimation(animationSet)
}

fun View.animateAlphaWithListener(
        alpha: Float =  .8f,
        duration: Long = defaultDuration,
        interpolator: Interpolator? = null,
        adapterListener: AnimatorListenerAdapter? = null,
        listener: ValueAnimator.AnimatorUpdateListener? = null
): ViewPropertyAnimator =  animate().apply {
    alpha(alpha)
    setDuration(duration)
    setInterpolator(interpolator)
    // Each view has one ViewPropertyAnimator, so this replaces any listener set earlier on it. The
    // view is made VISIBLE at start so a hidden view can fade in.
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator?) {
            adapterListener?.onAnimationCancel(animation)
        }

        override fun onAnimationEnd(animation: Animator?) {
            adapterListener?.onAnimationEnd(animation)
        }

        override fun onAnimationRepeat(animation: Animator?) {
            adapterListener?.onAnimationRepeat(animation)
        }

        override fun onAnimationStart(animation: Animator?) {
            adapterListener?.onAnimationStart(animation)
            visibility = View.VISIBLE
        }

    })

    // setUpdateListener needs API 19, so on older devices the update listener is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        setUpdateListener(listener)
    }

    start()
}

/**
 * True only while the stored set is running; false if the tag is missing, holds another type, or
 * the set has finished.
 */
fun View.isScaleAnimating() : Boolean{
    getTag(R.id.common_tag_scale_anim)?.let {
        return (it as?AnimatorSet)?.isRunning ?:false
    }
    return false
}

internal fun View.animateScale(
         scale: Float,
         duration: Long = defaultDuration,
         listener: AnimatorListenerAdapter? = null
) {
    // Each axis starts from its current scale, so a new call carries on from wherever an earlier
    // one stopped, for example 0.8 to 1.2.
    val sX  = ObjectAnimator.ofFloat(this, "scaleX" , scaleX, scale)
    val sY  = ObjectAnimator.ofFloat(this, "scaleY" , scaleY, scale)

    AnimatorSet().apply {
        play(sX).with(sY)
        this.duration = duration
        // The set is stored before it starts, so isScaleAnimating sees it at once.
        setTag(R.id.common_tag_scale_anim, this)
        if(listener!=null) {
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator?) {
                    listener.onAnimationCancel(animation)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    listener.onAnimationEnd(animation)
                    // Drops the tag but keeps the reached scale instead of snapping back to 1.
                    clearScaleAnimation(false)
                }

                override fun onAnimationRepeat(animation: Animator?) {
                    listener.onAnimationRepeat(animation)
                }

                override fun onAnimationStart(animation: Animator?) {
                    listener.onAnimationStart(animation)
                }
            })
        }
    }.also {
        // Removes any view Animation, such as a fillAfter scale from startScaleAnimation, so its
        // drawn transform does not stack on the property changes.
        this.clearAnimation()
        it.start()
    }
}

internal fun View.startScaleAnimation(
        fromScale: Float = 1f,
        toScale: Float,
        duration: Long = 150L,
        listener: Animation.AnimationListener? = null
) {
    // Scales both axes equally around the view's center and keeps the end scale drawn; 150 ms by
    // default.
    ScaleAnimation(
            fromScale, toScale, fromScale,
            toScale, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        fillAfter = true
        setAnimationListener(listener)
        this.duration = duration
    }.also {
        startAnimation(it)
    }
}

/**
 * 移动到另外一个view的位置,并且缩小
 * @param duration 动画时长
 * @param verticalOffset 指定动画偏移位置
 */
fun View.moveToAnotherViewPosition(
          parentView: ViewGroup,
          toView:  View,
          duration: Long,
          adapter: AnimatorListenerAdapter? = null,
          verticalOffset : Int = -1,
          scale:Float = 1.0f,
          hideTarget : Boolean = false
): AnimatorSet {
    val topViewRect = Rect()
    val thisVisibleRect = Rect()
    val toViewRect = Rect()

    this.getGlobalVisibleRect(thisVisibleRect)
    toView.getGlobalVisibleRect(toViewRect)
    parentView.getGlobalVisibleRect(topViewRect)

    // Falls back to the layout param size when toView has not been measured yet.
    val imageViewWidth = if (toView.measuredWidth == 0 ) toView.layoutParams.width else toView.measuredWidth
    val imageViewHeight = if (toView.measuredHeight == 0)  toView.layoutParams.height else toView.measuredHeight

    // Shrinks the target size and centers it inside toView: width 200 and scale 0.5 give dx 100
    // and toScaleDX 50, so the left edge lands 50 px inside toView.
    val dx  = imageViewWidth * scale
    val toScaleDX = (imageViewWidth-dx)/2f

    val dy = imageViewHeight * scale
    val toScaleDY = (imageViewHeight-dy)/2f

    val toWidth = dx
    val toHeight = dy
    val toX =  toViewRect.left + toScaleDX
    // The value -1 means no offset; any other value is subtracted from toView's top.
    val toY = (if(verticalOffset == -1) toViewRect.top else (toViewRect.top -verticalOffset)) + toScaleDY

    //将缩小后的大小修改为destView的大小
    val moveWAnimator = ValueAnimator.ofInt(measuredWidth, toWidth.toInt()).apply {
        // Each frame writes the animated int into the layout width, starting from the current
        // measured width.
        addUpdateListener {
            updateViewWidth(this@moveToAnotherViewPosition, it)
        }
    }
    val moveHAnimator = ValueAnimator.ofInt(measuredHeight, toHeight.toInt()).apply {
        addUpdateListener {
            updateViewHeight(this@moveToAnotherViewPosition,it)
        }
    }

    // toX and toY are screen coordinates, while the X and Y properties are relative to the parent.
    // The DeviceInfo2 values are taken off x and added to y: toX 150 with a value of 30 moves X to
    // 120.
    val statusBarS = DeviceInfo2.verticalOffset
    val devY = DeviceInfo2.computeOffset(0)

    val moveToXAnimator = ObjectAnimator.ofFloat(this, "X", x, toX - statusBarS)
    val moveToYAnimator = ObjectAnimator.ofFloat(this, "Y", y, toY +devY)

    // The scale goes back to 1 because the layout param animators already carry the size change.
    val scaleAnimatorX  = ObjectAnimator.ofFloat(this, "scaleX", this@moveToAnotherViewPosition.scaleX, 1f)
    val scaleAnimatorY  = ObjectAnimator.ofFloat(this, "scaleY" , this@moveToAnotherViewPosition.scaleY, 1f)


    // toView is hidden at once, before the animation starts, not when it ends.
    if(hideTarget){
        toView.visibility = View.INVISIBLE
    }

    // Decelerates into place; the set is started and returned.
    return AnimatorSet().apply {
        interpolator = DecelerateInterpolator()
        this.duration = duration
        this.playTogether(
                moveWAnimator,
                moveHAnimator,
                moveToXAnimator,
                moveToYAnimator,
                scaleAnimatorX,
                scaleAnimatorY
        )
        adapter?.let {
            addListener(it)
        }
        start()
    }
}

private fun updateViewWidth(view: View, animator: ValueAnimator):Unit {
    // The cast holds because the caller's animator was built with ofInt.
    val v = animator.animatedValue as Int
    view.layoutParams = view.layoutParams.also {
        it.width = v
    }
}

private fun updateViewHeight(view: View, animator: ValueAnimator):Unit {
    val v = animator.animatedValue as Int
    view.layoutParams = view.layoutParams.also {
        it.height = v
    }
}

/**
 * Fades alpha to 0 and sets endVisibility only in the end callback; alpha stays 0 afterwards, and
 * fadeInAndShow resets it.
 */
fun View.fadeOutAndHide(duration: Long=defaultDuration,
                        interpolator: Interpolator? = null,
                        animatorListener: Animator.AnimatorListener? = null,
                        updateListener: ValueAnimator.AnimatorUpdateListener? = null,
                        endVisibility: Int = View.GONE) {
    val animate = animate()

    animate.apply {
        alpha(0f)
        setDuration(duration)
        setInterpolator(interpolator)
        setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator?) {
                animatorListener?.onAnimationCancel(animation)
            }

            override fun onAnimationEnd(animation: Animator?) {
                animatorListener?.onAnimationEnd(animation)
                visibility = endVisibility
            }

            override fun onAnimationRepeat(animation: Animator?) {
                animatorListener?.onAnimationRepeat(animation)
            }

            override fun onAnimationStart(animation: Animator?) {
                animatorListener?.onAnimationStart(animation)
            }

        })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setUpdateListener(updateListener)
        }
    }

    animate.start()
}

/**
 * Shows the view from transparent and fades it in to toAlpha.
 */
fun View.fadeInAndShow(toAlpha: Float = 1f, duration: Long = defaultDuration) {
    // Alpha is set to 0 before the view becomes visible, so it never shows at its old alpha for a
    // frame.
    alpha = 0f
    visibility = View.VISIBLE
    // setListener(null) removes a listener left on this view's shared animator, such as the one
    // from fadeOutAndHide, whose end callback would otherwise hide the view again.
    animate().alpha(toAlpha).setDuration(duration).setListener(null).start()
}
