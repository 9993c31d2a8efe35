/*
 * Implements every AnimatorListener callback as a no-op, for places where a listener object is
 * required but no reaction is wanted; DragView adds one to its bounce set.
 */
package com.pririvia.camera.person.widget

import android.animation.Animator

/** No op {@link android.animation.Animator.AnimatorListener}.  */
class NoOpAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) = Unit
    override fun onAnimationEnd(animation: Animator?) = Unit
    override fun onAnimationCancel(animation: Animator?) = Unit
    override fun onAnimationRepeat(animation: Animator?) = Unit
}
