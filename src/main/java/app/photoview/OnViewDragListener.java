/*
 * Declares a single onTap callback that takes no arguments.
 */
package app.photoview;

public interface OnViewDragListener {
    void onTap();
}
