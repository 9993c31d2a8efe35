/*
 * Runs after a short delay from StartEnterAnimListener and passes the film list's first child to
 * the entrance listener. That child is made invisible first, with the captured view used as a
 * fallback. The offset it receives is halved.
 */
package com.pririvia.camera.camera.filmbox

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.camera.R

/**
 * 通知首个条目执行进场动画
 */
class ItemHighlightTask(private val recyclerView: RecyclerView, private val listener: FilmBoxListView.ItemAnimationListener?, private val view: View, private val scale: Float, private val offset: Int) : Runnable {
    override fun run() {
        // Looks the list up by id from the given view, which can match that view itself.
        val first = recyclerView.findViewById<RecyclerView>(R.id.mFilmList).getChildAt(0)

        if (first == null) {
            // With no child attached, the view captured at layout time is passed instead. The
            // offset is halved, for example an 18dp line becomes 9dp.
            listener?.onAnimate(view, scale, offset / 2)
        } else {
            first.visibility = View.INVISIBLE
            listener?.onAnimate(first, scale, offset / 2)
        }
    }
}
