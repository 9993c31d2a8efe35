/*
 * A ScrollView that passes each new vertical offset to a single listener; every call to
 * setOnScrollListener replaces the previous one.
 */
package com.pririvia.camera.film.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * Film detail page scroll container that reports its vertical scroll offset to one listener.
 */
class FilmDetailScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private var onScrollListener: ((Int) -> Unit)? = null

    fun setOnScrollListener(listener: (scrollY: Int) -> Unit) {
        onScrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Called after super, so the listener sees the updated position; t is the new top,
        // reported for drags, flings and scrollTo calls alike.
        onScrollListener?.invoke(t)
    }
}
