/*
 * Callback invoked with the ImageView that received a tap.
 */
package app.photoview;

import android.widget.ImageView;

public interface OnImageTapListener {
    void onImageTap(ImageView view);
}
