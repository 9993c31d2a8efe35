/*
 * Picasso Transformation that redraws a bitmap with rounded corners; the radius is given in dp and
 * converted to pixels with the system display density.
 */
package com.yy.pushsvc.template;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundTransform implements Transformation {
    public int width;
    public int height;
    public float radius=0;

    /**
     * @param dp corner radius in dp
     */
    public RoundTransform(int dp) {
        if(dp<0)dp=0;
        // Example: 8 dp at density 2.0 gives a 16 px radius; negative input becomes 0, which keeps
        // square corners.
        this.radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private Bitmap roundCrop(Bitmap source) {
        if(source==null)return null;
        if(width==0)width=source.getWidth();
        if(height==0)height=source.getHeight();
        int mwidth = source.getWidth();
        int mheight = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(mwidth, mheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The CLAMP shader paints the source inside the rounded rectangle; pixels outside the
        // corners stay transparent in the new bitmap.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, mwidth, mheight);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The rounded pixel radius in the key keeps cached results for different radii apart.
        return RoundTransform.class.getName()+Math.round(radius);
    }

    @Override
    public Bitmap transform(Bitmap source) {
         return roundCrop(source);
    }
}
