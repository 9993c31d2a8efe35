/*
 * Describes a media source by its path and its first audio and video streams, whose fields native
 * code fills in. native_fillFields handles a path, and the static factories build a gap, a solid
 * color or an input/output pair. Durations and availability are worked out from those stream
 * fields, and the native library is loaded when the class is initialised.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final public class SkyResource {

    static {
        NativeLibraryLoader.load();
    }

    public String mPath = "";
    public boolean mIsStatic = false;
    public SkyAudioStream mFirstAudioStream;
    public SkyVideoStream mFirstVideoStream;

    @NonNull
    public static native SkyResource native_makeSolidColor(SkyColor color, int width, int height);

    @NonNull
    public static native SkyResource native_makeGap();

    @NonNull
    public static native SkyResource native_makeIO(@NonNull String intputFile,
                                                   @NonNull String outputFile);

    @NonNull
    public static SkyResource makeGap() {
        return native_makeGap();
    }

    @NonNull
    public static SkyResource makeIO(@NonNull String inputFile, @NonNull String outputFile) {
        return native_makeIO(inputFile, outputFile);
    }

    @NonNull
    public static SkyResource makeSolidColor(@NonNull SkyColor color, int width, int height) {
        return native_makeSolidColor(color, width, height);
    }

    /**
     * Leaves both streams null, so durations are 0 and isAvailable is false until the fields are
     * filled.
     */
    public SkyResource() {}

    public SkyResource(@NonNull String path) {
        mPath = path;
        native_fillFields(mPath);
    }

    public double getAudioDuration() {
        if (mFirstAudioStream != null) {
            return mFirstAudioStream.duration;
        }

        return 0.0;
    }

    /**
     * Takes the longer of the two: video 4.0 s and audio 4.5 s give 4.5, and a missing stream
     * counts as 0.
     */
    public double getDuration() {
        return Math.max(getVideoDuration(), getAudioDuration());
    }

    @NonNull
    public String getPath() {
        return mPath;
    }

    public double getVideoDuration() {
        if (mFirstVideoStream != null) {
            return mFirstVideoStream.duration;
        }

        return 0.0;
    }

    /**
     * A stream object with a negative index counts as absent.
     */
    public boolean hasAudioStream() {
        return mFirstAudioStream != null && mFirstAudioStream.streamIndex >= 0;
    }

    public boolean hasVideoStream() {
        return mFirstVideoStream != null && mFirstVideoStream.streamIndex >= 0;
    }

    public boolean isAvailable() {
        return hasVideoStream() || hasAudioStream();
    }

    public boolean isStatic() {
        return mIsStatic;
    }

    @Nullable
    public SkyAudioStream firstAudioStream() {
        return mFirstAudioStream;
    }

    @Nullable
    public SkyVideoStream firstVideoStream() {
        return mFirstVideoStream;
    }

    private native void native_fillFields(String path);
}
