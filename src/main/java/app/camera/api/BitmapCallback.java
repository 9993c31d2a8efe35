package app.camera.api;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

/**
 * Receives a decoded bitmap, which may be null.
 */
public interface BitmapCallback {

    /**
     * Runs on the UI thread; implementations must handle a null bitmap.
     */
    @UiThread
    void onBitmapReady(@Nullable Bitmap bitmap);
}
