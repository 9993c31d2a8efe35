/*
 * Scales each pager page by its distance from the center. A page at position 0 is full size, one a
 * whole page away (±1) is at minScale, scale is linear in between, and pages further away stay at
 * minScale.
 */
package com.yy.pushsvc.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ZoomOutPagerTransformer implements ViewPager.PageTransformer {

    /**
     * Smallest scale, reached at position -1 or 1.
     */
    public float minScale = 0.7f;

    public ZoomOutPagerTransformer(){
    }

    public ZoomOutPagerTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        if (position < -1 || position > 1) {
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        } else if (position <= 1) {
            if (position < 0) {
                // Example with minScale 0.7: position -0.5 gives 0.3 × -0.5 + 1 = 0.85, and
                // position 0.5 in the other branch gives 1 - 0.15 = 0.85, so both sides shrink
                // alike.
                float scaleXValue = (1 - minScale) * position + 1;
                String log = "transformPage: scaleX:" + scaleXValue;
                view.setScaleX(scaleXValue);
                view.setScaleY(scaleXValue);
            } else {
                float scaleXValue = 1 - (1 - minScale) * position;
                view.setScaleX(scaleXValue);
                view.setScaleY(scaleXValue);
            }
        }
    }
}
