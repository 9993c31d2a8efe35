/*
 * Callback receiving a View and the x and y deltas of its drag.
 */
package app.photoview;

import android.view.View;

public interface OnViewDragListener2 {
    void onViewDrag(View v, float deltaX, float deltaY);
}
