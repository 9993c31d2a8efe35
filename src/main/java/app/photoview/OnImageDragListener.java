/*
 * Callback reporting a drag on an ImageView together with its x and y values.
 */
package app.photoview;

import android.widget.ImageView;

public interface OnImageDragListener {
    void onImageDrag(ImageView view, float x, float y);
}
