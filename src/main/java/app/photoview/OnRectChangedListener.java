/*
 * Callback that receives the new rectangle as a RectF.
 */
package app.photoview;

import android.graphics.RectF;

public interface OnRectChangedListener {

    void onRectChanged(RectF newRect);
}
