package com.midaza.push.lockscreen

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Shrinks side pages of a ViewPager so the centred page shows at full size and the neighbours at
 * 80%.
 */
class CardTransformer : ViewPager.PageTransformer {
    private var currentPosition = 0F
    override fun transformPage(page: View, position: Float) {
            currentPosition = position
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                currentPosition = -1f
            } else if (position > 1) { // (1,+Infinity]
                currentPosition = 1f
                // This page is way off-screen to the right.

            }
            // The closer the page is to the center, the closer its scale is to MAX_SCALE
            val realCurrentOffSet = 1 - Math.abs(currentPosition)
            // Pages beyond one width either side are clamped to ±1, so they stay at MIN_SCALE.
            // Example: position 0.5 gives offset 0.5 and scale 0.8 + 0.2 * 0.5 = 0.9.
            val scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * realCurrentOffSet
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
    }
    companion object {
        private const val MAX_SCALE = 1.0f
        private const val MIN_SCALE = 0.8f
    }
}
