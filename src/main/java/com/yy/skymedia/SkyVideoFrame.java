/*
 * Java handle for a native video frame, such as the snapshots SkyTimeline passes to its callbacks.
 * Width, height and RGBA8 pixel data are each read through a native call on mNativeAddress.
 * release() frees the native frame once and zeroes the pointer; with no finalizer, a frame that is
 * never released is never freed, and getters called after release pass 0 to native.
 */
package com.yy.skymedia;

import java.nio.ByteBuffer;

public final class SkyVideoFrame {

    //*********************************************************************************************
    //
    // 常量
    //
    //*********************************************************************************************
    public static final String TAG = "SkyVideoFrame";

    static {
        NativeLibraryLoader.load();
    }

    //*********************************************************************************************
    //
    // 成员变量
    //
    //*********************************************************************************************
    //
    // native 层对象指针
    //
    public long mNativeAddress = 0;

    //*********************************************************************************************
    //
    // 创建接口
    //
    //*********************************************************************************************
    public SkyVideoFrame(long nativeAddress) {
        // Stores the pointer as given, without validation.
        mNativeAddress = nativeAddress;
    }

    //*********************************************************************************************
    //
    // 公共接口
    //
    //*********************************************************************************************
    public long getNativeAddress() {
        return mNativeAddress;
    }

    public void release() {
        // The zero check makes release idempotent.
        if (mNativeAddress != 0) {
            native_release(mNativeAddress);
            mNativeAddress = 0;
        }
    }

    public int getWidth() {
        return native_getWidth(mNativeAddress);
    }

    public int getHeight() {
        return native_getHeight(mNativeAddress);
    }

    /**
     * Returns the buffer native produces for this pointer, with no Java-side copy or null check.
     */
    public ByteBuffer getRGBA8Data() {
        return native_getRGBA8Data(mNativeAddress);
    }

    //*********************************************************************************************
    //
    // native 接口
    //
    //*********************************************************************************************
    private native void native_release(long nativeAddress);
    private native int native_getWidth(long nativeAddress);
    private native int native_getHeight(long nativeAddress);
    private native ByteBuffer native_getRGBA8Data(long nativeAddress);

}
