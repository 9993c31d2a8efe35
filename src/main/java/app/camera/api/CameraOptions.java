package app.camera.api;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.AudioCodec;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.controls.WhiteBalance;
import com.otaliastudios.cameraview.gesture.GestureAction;

import com.otaliastudios.cameraview.controls.Control;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.Size;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains available values, or ranges of values, for
 * the camera controls on this device.
 *
 * @see CameraListener#onCameraOpened(CameraOptions)
 */
public abstract class CameraOptions {

    /**
     * Subclasses fill these public sets directly. The capacities are only sizing hints, and the
     * sets grow as needed.
     */
    public Set<WhiteBalance> supportedWhiteBalances = new HashSet<>(5);
    public Set<Facing> supportedFacings = new HashSet<>(2);
    public Set<Flash> supportedFlashes = new HashSet<>(4);
    public Set<Hdr> supportedHdrModes = new HashSet<>(2);

    public Set<Size> supportedPreviewSizes = new HashSet<>(15);
    public Set<Size> supportedPictureSizes = new HashSet<>(5);
    public Set<AspectRatio> supportedPreviewFpsRanges = new HashSet<>(4);
    public Set<AspectRatio> supportedVideoFpsRanges = new HashSet<>(3);
    public Set<PictureFormat> supportedPictureFormats = new HashSet<>(2);
    public Set<Integer> supportedJpegQualities = new HashSet<>(2);

    /**
     * Until a subclass sets them, these hold 0 and the flags hold false.
     */
    public float minZoom, maxZoom;
    public float minExposureCorrection, maxExposureCorrection;

    public boolean zoomSupported;
    public boolean exposureCorrectionSupported;
    public boolean autoFocusSupported;

    public final float getMaxZoom() {
        return maxZoom;
    }

    public final float getMinZoom() {
        return minZoom;
    }

    public final float getMaxExposureCorrection() {
        return maxExposureCorrection;
    }

    public final float getMinExposureCorrection() {
        return minExposureCorrection;
    }

    /**
     * Returns the values supported on this device
     * for the given option type.
     *
     * Returns an empty collection if the option class is
     * not handled.
     *
     * @param optionClass a control class
     * @param <T> whichever control class you want
     * @return a collection of options
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public final <T extends Control> Collection<T> getSupportedValues(@NonNull Class<T> optionClass) {
        // Matching uses equals on the exact class. A constant with its own body has a different
        // runtime class and matches none of these branches.
        if (optionClass.equals(Audio.class)) {
            // Audio, Grid, Mode, the codecs, Engine and Preview report every enum value, whatever
            // the device supports.
            return (Collection<T>) Arrays.asList(Audio.values());
        } else if (optionClass.equals(Facing.class)) {
            // Device-dependent controls return read-only views of the fields filled by a subclass.
            return (Collection<T>) getSupportedFacings();
        } else if (optionClass.equals(Flash.class)) {
            return (Collection<T>) getSupportedFlashes();
        } else if (optionClass.equals(Grid.class)) {
            return (Collection<T>) Arrays.asList(Grid.values());
        } else if (optionClass.equals(Hdr.class)) {
            return (Collection<T>) getSupportedHdrModes();
        } else if (optionClass.equals(Mode.class)) {
            return (Collection<T>) Arrays.asList(Mode.values());
        } else if (optionClass.equals(VideoCodec.class)) {
            return (Collection<T>) Arrays.asList(VideoCodec.values());
        } else if (optionClass.equals(AudioCodec.class)) {
            return (Collection<T>) Arrays.asList(AudioCodec.values());
        } else if (optionClass.equals(WhiteBalance.class)) {
            return (Collection<T>) getSupportedWhiteBalances();
        } else if (optionClass.equals(Engine.class)) {
            return (Collection<T>) Arrays.asList(Engine.values());
        } else if (optionClass.equals(Preview.class)) {
            return (Collection<T>) Arrays.asList(Preview.values());
        } else if (optionClass.equals(PictureFormat.class)) {
            return (Collection<T>) getSupportedPictureFormats();
        }
        // Any other Control class gets an empty list, so isSupported returns false for its values.
        return Collections.emptyList();
    }

    /**
     * Returns the supported JPEG qualities.
     *
     * @return supported jpeg qualities
     */
    @NonNull
    public final Collection<Integer> getSupportedJpegQualities() {
        // This is an unmodifiable view, not a copy. It reflects later changes to the field, but
        // callers cannot modify it. Integer is not a Control, so qualities are only reachable
        // through this getter.
        return Collections.unmodifiableSet(supportedJpegQualities);
    }

    @NonNull
    public final Collection<Facing> getSupportedFacings() {
        return Collections.unmodifiableSet(supportedFacings);
    }

    @NonNull
    public final Collection<Flash> getSupportedFlashes() {
        return Collections.unmodifiableSet(supportedFlashes);
    }

    @NonNull
    public final Collection<Hdr> getSupportedHdrModes() {
        return Collections.unmodifiableSet(supportedHdrModes);
    }

    @NonNull
    public final Collection<AspectRatio> getSupportedPreviewFpsRanges() {
        return Collections.unmodifiableSet(supportedPreviewFpsRanges);
    }

    @NonNull
    public final Collection<AspectRatio> getSupportedVideoFpsRanges() {
        return Collections.unmodifiableSet(supportedVideoFpsRanges);
    }

    @NonNull
    public final Collection<PictureFormat> getSupportedPictureFormats() {
        return Collections.unmodifiableSet(supportedPictureFormats);
    }

    @NonNull
    public final Collection<Size> getSupportedPreviewSizes() {
        return Collections.unmodifiableSet(supportedPreviewSizes);
    }

    @NonNull
    public final Collection<Size> getSupportedPictureSizes() {
        return Collections.unmodifiableSet(supportedPictureSizes);
    }

    @NonNull
    public final Collection<WhiteBalance> getSupportedWhiteBalances() {
        return Collections.unmodifiableSet(supportedWhiteBalances);
    }

    /**
     * Returns true if auto focus is supported on this device.
     *
     * @return true if supported
     */
    public final boolean getAutoFocusSupported() {
        return autoFocusSupported;
    }

    /**
     * Returns true if exposure correction is supported on this device.
     *
     * @return true if supported
     */
    public final boolean getExposureCorrectionSupported() {
        return exposureCorrectionSupported;
    }

    /**
     * Returns true if zoom is supported on this device.
     *
     * @return true if supported
     */
    public final boolean getZoomSupported() {
        return zoomSupported;
    }

    /**
     * Returns true if the given option is supported.
     * @param option an option
     * @return true if supported
     */
    public final boolean isSupported(@NonNull Control option) {
        // Looks up the option by its runtime class. An option whose class is not listed in
        // getSupportedValues always reports false.
        return getSupportedValues(option.getClass()).contains(option);
    }

    /**
     * Returns true if the given gesture is supported.
     *
     * @param gesture a gesture
     * @return true if supported
     */
    public final boolean isGestureSupported(@NonNull GestureAction gesture) {
        // A null gesture throws here. Taking a picture, the filter controls and NONE are reported
        // supported regardless of the device.
        switch (gesture) {
            case TAKE_PICTURE: return true;
            case ZOOM: return getZoomSupported();
            case EXPOSURE_CORRECTION: return getExposureCorrectionSupported();
            case FILTER_CONTROL_1: return true;
            case FILTER_CONTROL_2: return true;
            case AUTO_FOCUS: return getAutoFocusSupported();
            case NONE: return true;
        }
        // Reached only by a GestureAction constant not listed above, which is then reported as
        // unsupported.
        return false;
    }
}
