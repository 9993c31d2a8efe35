/*
 * A Robolectric shadow of the cameraview library's CameraView that replaces opening and shooting,
 * switched on by a test's @Config shadows list. install() registers two cameras and grants the
 * permissions the camera screens request. Two static fields are shared: input must be set before
 * the view opens, since Options reads its size, and shots counts takePicture calls. install()
 * resets shots, so each test calls it before opening a camera screen. Both shadowed methods report
 * through the view's own mCameraCallbacks field, so the listeners get the same callbacks an engine
 * would send.
 */
package com.pririvia.camera.camera.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.size.Size;
import java.io.ByteArrayOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands for the camera device, which Robolectric does not have: the cameraview library's camera
 * opens at once, offering the input image's size, and its takePicture hands the listeners the
 * test's input image as the JPEG a device would deliver.
 */
@Implements(CameraView.class)
public class CameraDevice extends ShadowViewGroup {

    /**
     * Must be non-null before open or takePicture runs, since both read its size and pixels.
     */
    public static Bitmap input;
    /**
     * Package-private so CameraShotTest can read how many pictures were taken.
     */
    static int shots;

    @RealObject
    private CameraView view;

    /**
     * The back and front cameras with the characteristics the camera screens read, and the user's
     * grant of the permissions those screens ask for before a shot.
     */
    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CameraManager manager = (CameraManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Two camera ids, each with a maximum digital zoom of 8.
        for (String id : new String[] {"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f);
            shadowOf(manager).addCamera(id, characteristics);
        }
        // Resets the count, so each test sees only its own shots.
        shots = 0;
    }

    @Implementation
    protected void open() {
        // The callback field is private in CameraView, so it is read by reflection.
        CameraEngine.Callback callbacks = ReflectionHelpers.getField(view, "mCameraCallbacks");
        // Reports the camera as opened at once, with no engine start.
        callbacks.dispatchOnCameraOpened(new Options());
    }

    @Implementation
    protected void takePicture() {
        // Counts every call, before the image is encoded.
        shots++;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 95.
        input.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // PictureResult.Stub has no public constructor, so it is built by reflection.
        PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        stub.data = jpeg.toByteArray();
        // The size is the input's own; a 300x420 bitmap gives Size(300, 420).
        stub.size = new Size(input.getWidth(), input.getHeight());
        stub.facing = Facing.BACK;
        stub.format = PictureFormat.JPEG;
        CameraEngine.Callback callbacks = ReflectionHelpers.getField(view, "mCameraCallbacks");
        callbacks.dispatchOnPictureTaken(stub);
    }

    /** What the device offers: pictures of the input image's size, back and front. */
    private static final class Options extends CameraOptions {
        Options() {
            // Exactly one picture size is offered, so the screen can only pick the input's size.
            supportedPictureSizes.add(new Size(input.getWidth(), input.getHeight()));
            supportedFacing.add(Facing.BACK);
            supportedFacing.add(Facing.FRONT);
        }
    }
}
