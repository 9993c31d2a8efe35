/*
 * Clips a LinearLayout, with its background and children, to a rounded rectangle the size of the
 * view. The corner radius is kept in dp in mRadius and converted with ScreenUtil.dpToPx on every
 * draw, so a value given to setRadius is used from the next draw pass.
 */
package com.yy.pushsvc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.yy.pushsvc.util.ScreenUtil;

public class ClipLinearview extends LinearLayout {

    /**
     * Default corner radius in dp.
     */
    public static final int RADIUS = 5;

    public int mRadius = RADIUS;

    public ClipLinearview(Context context) {
        super(context);
    }

    public ClipLinearview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipLinearview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on each draw from the current width, height and radius, so size and
        // radius changes are picked up; clipping before super.draw cuts everything the layout
        // draws.
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), ScreenUtil.dpToPx(mRadius),
                ScreenUtil.dpToPx(mRadius), Path.Direction.CW);
        canvas.clipPath(path);
        super.draw(canvas);
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }
}
