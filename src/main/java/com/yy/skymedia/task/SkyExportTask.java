/*
 * Wraps a native export object whose address is kept in mNativeAddress; each Java method forwards
 * to the matching native call with that address. The static block loads the native library before
 * any native method can run. After destory the address is 0, so any further call hands 0 to native
 * code.
 */
package com.yy.skymedia.task;

import com.yy.skymedia.NativeLibraryLoader;
import com.yy.skymedia.SkyEncodingCallback;
import com.yy.skymedia.SkyEncodingParams;
import com.yy.skymedia.SkyObject;

/**
 * One video export of a native timeline. start and resume run the export on the calling thread
 * until it succeeds, fails or is paused; getState tells which.
 */
public class SkyExportTask extends SkyObject {

    static {
        NativeLibraryLoader.load();
    }

    /**
     * getState returns the native int unchanged, and callers compare it against these constants.
     */
    public static final int TaskState_Idle = 0;
    public static final int TaskState_Running = 1;
    public static final int TaskState_Paused = 2;
    public static final int TaskState_Success = 3;
    public static final int TaskState_Error = 4;

    public SkyExportTask(long timelineAddress) {
        // The timeline is identified by its native address.
        mNativeAddress = native_create(timelineAddress);
    }

    public void start(String filePath, SkyEncodingParams params, SkyEncodingCallback callback) {
        // The file path, params and callback go straight to native code; the export reports
        // through the callback.
        native_start(mNativeAddress, filePath, params, callback);
    }

    public void pause() {
        native_pause(mNativeAddress);
    }

    public void resume() {
        native_resume(mNativeAddress);
    }

    public int getState() {
        return native_getState(mNativeAddress);
    }

    public void destory() {
        native_destroy(mNativeAddress);
        // Resetting the address marks the native object as gone for getNativeAddress callers.
        mNativeAddress = 0;
    }

    private native long native_create(long timelineAddress);
    private native void native_start(long nativeAddress, String filePath, SkyEncodingParams params, SkyEncodingCallback callback);
    private native void native_pause(long nativeAddress);
    private native void native_resume(long nativeAddress);
    private native int native_getState(long nativeAddress);
    private native void native_destroy(long nativeAddress);
}
