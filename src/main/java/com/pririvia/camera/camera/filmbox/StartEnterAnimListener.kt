/*
 * Runs on layout passes until the film list has a first child. It then scrolls to the first film
 * in use, picks a scale and offset by device type and format, and posts ItemHighlightTask after
 * 100 ms. It unregisters only after that first successful pass.
 */
package com.pririvia.camera.camera.filmbox

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.thread2.DelayedTasks
import app.device.DeviceInfo2
import com.pririvia.camera.camera.R
import com.pririvia.camera.data.api.bean.Film

/**
 * 胶卷栏进场动画监听器
 */
class StartEnterAnimListener(private val anchor: View, private val owner: FilmBoxListView, private val itemListener: FilmBoxListView.ItemAnimationListener?) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unmeasured passes return early so a later layout can retry.
        if (anchor.measuredWidth <= 0 || anchor.measuredHeight <= 0) {
            return
        }
        var measured = false
        anchor.apply {
            findViewById<RecyclerView>(R.id.mFilmList).apply {
                // Without a child yet, measured stays false and the listener remains registered.
                if (getChildAt(0) != null) {

                    val child = findViewById<RecyclerView>(R.id.mFilmList).getChildAt(0)
                    var index = 0
                    var film: Film? = null
                    for (item in owner.data) {
                        if (item.film?.isUse == true) {
                            film = item.film

                            // Scrolls by index × item width to reach the first in-use film; the
                            // third item at 300px scrolls 600px. If no film is in use, there is no
                            // scroll and film stays null.
                            scrollBy(index++ * child.measuredWidth, 0)

                            break
                        }

                        index++
                    }


                    // On a pad the offset depends on whether the in-use film is 120-class; a null
                    // film counts as not.
                    if (DeviceInfo2.isPad()) {
                        val offset = if (owner.is120Span(film)) {
                            FilmBoxListView.heightLineLong120
                        } else {
                            FilmBoxListView.heightLineLong135
                        }
                        // The 100 ms delay lets the scroll settle before the first child is read.
                        DelayedTasks.postDelayed(ItemHighlightTask(this, itemListener, child, FilmBoxListView.SCALE_LONG, offset), 100)
                    } else {
                        DelayedTasks.postDelayed(ItemHighlightTask(this, itemListener, child, FilmBoxListView.SCALE_NORMAL, FilmBoxListView.heightLineNormal), 100)
                    }
                    measured = true
                }
            }
        }

        if (measured) {
            anchor.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
