/*
 * Passes the end of an animation, including an end caused by cancel, to the dismiss listener the
 * DragView holds at that moment; nothing is called if it is null.
 */
package com.pririvia.camera.person.widget

import android.animation.Animator

class DismissEndListener(private val dragView: DragView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) = Unit
    override fun onAnimationRepeat(animation: Animator?) = Unit
    override fun onAnimationCancel(animation: Animator?) = Unit

    override fun onAnimationEnd(animation: Animator?) {
        dragView.listener?.onDismiss()
    }
}
