package com.pririvia.camera.gallery.crop.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.pririvia.camera.gallery.crop.bean.FilterColor

/** One radio button a filter colour (red, yellow, green, blue) of the colour-filter film. */
class FilterColorSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {

    private val ids = HashMap<Int, FilterColor>()

    init {
        orientation = HORIZONTAL
        for (color in FilterColor.values()) {
            val button = RadioButton(context).apply {
                id = View.generateViewId()
                text = color.colorName
                setTextColor(Color.WHITE)
                buttonTintList = ColorStateList.valueOf(COLORS[color.ordinal])
            }
            ids[button.id] = color
            addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun getColorByResId(id: Int): FilterColor = ids[id] ?: FilterColor.RED

    fun setSelectedViewByColor(color: FilterColor) {
        ids.entries.firstOrNull { it.value == color }?.let { check(it.key) }
    }

    companion object {
        private val COLORS = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE)
    }
}
