/*
 * Receives drag, fling, scale and drag-end callbacks, which ScaleDragDetector in this package
 * calls as touch events arrive.
 */
package app.photoview;

public interface OnGestureListener {
    void onDrag(float x, float y, float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactorDiff, float focusX, float focusY);

    void onDragEnd();
}
