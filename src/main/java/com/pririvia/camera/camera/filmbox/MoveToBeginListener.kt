/*
 * Waits for the film list to be measured, then smooth-scrolls it back toward the start once and
 * unregisters itself.
 */
package com.pririvia.camera.camera.filmbox

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.camera.R

/**
 * 将胶卷栏移动至开头位置监听器
 */
class MoveToBeginListener(private val anchor: View, private val owner: FilmBoxListView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Layout passes before the anchor has a size are ignored, and the listener stays
        // registered.
        if (anchor.measuredWidth <= 0 || anchor.measuredHeight <= 0) {
            return
        }

        anchor.apply {
            findViewById<RecyclerView>(R.id.mFilmList)?.apply {
                // Mirrors listMoveToTheEnd with a negative distance. For example, 5 films at 300px
                // each scroll by −900px.
                smoothScrollBy(-(owner.data.size - 2) * findViewById<RecyclerView>(R.id.mFilmList).getChildAt(0).measuredWidth, 0)

            }
        }



        anchor.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
