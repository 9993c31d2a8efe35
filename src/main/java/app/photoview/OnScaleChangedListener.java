/*
 * Callback receiving a scale factor and the x and y coordinates of its focus point.
 */
package app.photoview;

public interface OnScaleChangedListener {

    void onScaleChanged(float scaleFactor, float focusX, float focusY);
}
