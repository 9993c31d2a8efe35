package app.camera.api;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;

/**
 * Main public API for camera events.
 */
public abstract class CameraListener {

    /**
     * Called when a picture has been taken and the result is ready.
     *
     * @param result the picture result
     */
    @UiThread
    public void onPictureTaken(@NonNull PictureResult result) {}

    /**
     * Called when a video has been taken and the result is ready.
     *
     * @param result the video result
     */
    @UiThread
    public void onVideoTaken(@NonNull VideoResult result) {}

    /**
     * Called when a video has started recording.
     */
    @UiThread
    public void onVideoRecordingStart() {}

    /**
     * Called when a video recording has ended.
     */
    @UiThread
    public void onVideoRecordingEnd() {}

    /**
     * Called when the camera has been opened.
     * The {@link CameraOptions} object allows to inspect camera capabilities.
     *
     * @param options camera options
     */
    @UiThread
    public void onCameraOpened(@NonNull CameraOptions options) {}

    /**
     * Called when the camera has been closed.
     */
    @UiThread
    public void onCameraClosed() {}

    /**
     * Notifies that a camera error occurred.
     *
     * @param exception a CameraException
     */
    @UiThread
    public void onCameraError(@NonNull CameraException exception) {}

    /**
     * Notifies that the zoom level has changed.
     *
     * @param zoomLevel the new zoom level
     * @param bounds the available zoom bounds
     * @param fingers the finger points, may be null
     */
    @UiThread
    public void onZoomChanged(float zoomLevel, @NonNull float[] bounds, @Nullable PointF[] fingers) {}

    /**
     * Notifies that the exposure correction level has changed.
     *
     * @param EVvalue the new exposure correction level
     * @param bounds the available exposure correction bounds
     * @param fingers the finger points, may be null
     */
    @UiThread
    public void onExposureCorrectionChanged(float EVvalue, @NonNull float[] bounds, @Nullable PointF[] fingers) {}

    /**
     * Notifies that autofocus has started at the given point.
     *
     * @param point the focus point
     */
    @UiThread
    public void onAutoFocusStart(@NonNull PointF point) {}

    /**
     * Notifies that autofocus has ended.
     *
     * @param success the triggered action result
     * @param point the focus point
     */
    @UiThread
    public void onAutoFocusEnd(boolean success, @NonNull PointF point) {}

    /**
     * Notified when the orientation changed.
     *
     * @param orientation the new orientation value
     */
    @UiThread
    public void onOrientationChanged(int orientation) {}
}
