/*
 * Fills the whole view with a rounded rectangle whose color runs left to right through four
 * colors. The colors and the corner radius come from the MyGradient XML attributes, with the field
 * values as defaults. onSizeChanged builds the rectangle and the gradient shader from the new
 * width and height, and onDraw puts that shader on the paint and draws. Changing a color field
 * after layout has no visible effect until the size changes again, because only onSizeChanged
 * builds the shader.
 */
package com.pririvia.camera.album.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pririvia.camera.album.R;

import app.camera.util.ScreenUtils;

import java.util.List;

public class GradualColor extends View {
    public List<Integer> colorlist;
    public float round = 0f;
    public int colorStart = Color.parseColor("#FFDDBB");
    public int colorAfterStart = Color.parseColor("#FFC0CD");
    public int colorBeforeEnd = Color.parseColor("#B5BBFF");
    public int colorEnd = Color.parseColor("#AADCFF");
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public LinearGradient backGradient;
    public RectF mBackGroundRect;

    public Paint mPaintText = new Paint();

    public GradualColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyGradient);
            colorStart = a.getColor(R.styleable.MyGradient_GradientcolorStart, colorStart);
            colorEnd = a.getColor(R.styleable.MyGradient_GradientcolorEnd, colorEnd);
            colorAfterStart = a.getColor(R.styleable.MyGradient_GradientcolorafterStart, colorAfterStart);
            colorBeforeEnd = a.getColor(R.styleable.MyGradient_GradientcolorbeforeEnd, colorBeforeEnd);

            // Without the attribute the radius is 0 px, so the corners are square.
            round = a.getDimension(R.styleable.MyGradient_Gradientround, ScreenUtils.dpToPxWithContext(context, 0.0f));
        }

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);

        mPaintText.setAntiAlias(true);
        mPaintText.setDither(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShader(backGradient); // 添加线性渐变
        // The rect stays null until the first onSizeChanged, so a view that has never been sized
        // draws nothing.
        if (null != mBackGroundRect) {
            canvas.drawRoundRect(mBackGroundRect, round, round, mPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBackGroundRect = new RectF(0, 0, w, h);
        int[] colors = {
                colorStart,
                colorAfterStart,
                colorBeforeEnd,
                colorEnd};

        // The gradient runs along x from 0 to the width and is the same at every y. With null
        // positions the four colors sit evenly at 0, 1/3, 2/3 and 1, and CLAMP only matters
        // outside that span.
        backGradient = new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP);
    }
}
