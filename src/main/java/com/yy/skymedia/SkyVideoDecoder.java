/*
 * Java handle for a native video decoder whose pointer is stored in mNativeAddress. It reads
 * stream properties, pulls RGBA frames at a given time and can write such a buffer out as a PNG
 * for debugging. close() frees the native side once and zeroes the pointer. finalize is empty, so
 * an unclosed decoder is never freed by garbage collection, and calls after close pass 0 to
 * native.
 */
package com.yy.skymedia;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

// ================================================================================================
//
// SkyVideoDecoder
//
// ================================================================================================
public final class SkyVideoDecoder {
    //*********************************************************************************************
    //
    // 常量
    //
    //*********************************************************************************************
    public static final String TAG = "SkyVideoDecoder";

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
    public SkyVideoDecoder(long nativeAddress) {
        // Stores the pointer as given; nothing here checks that it is non-zero.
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

    public void close() {
        // The check makes close idempotent: a second call sees 0 and does nothing.
        if (mNativeAddress != 0) {
            native_close(mNativeAddress);
            mNativeAddress = 0;
        }
    }

    /**
     * Intentionally empty, so only an explicit close() releases the native decoder.
     */
    @Override
    public void finalize() {
    }

    public @NonNull SkyVideoStream getVideoStream() {
        // When native returns null, the caller gets a default stream with width and height 0 and
        // streamIndex -1.
        SkyVideoStream stream = native_getVideoStream(mNativeAddress);
        if (stream != null) {
            return stream;
        }
        else {
            return new SkyVideoStream();
        }
    }

    /**
     * 获取视频帧,像素格式为RGBA
     */
    public @Nullable ByteBuffer retrieveVideo(double time, int outWidth) {
        // time and outWidth go straight to native, and the result may be null.
        return native_retrieveVideo(mNativeAddress, time, outWidth);
    }

    public boolean debug_saveRGBAToPng(@NonNull ByteBuffer rgbaBuffer, @NonNull String pngFilePath) {
        // Rewinds so the copy starts at byte 0 even if the caller already read from the buffer.
        rgbaBuffer.rewind();

        SkyVideoStream stream = getVideoStream();
        // The bitmap is sized from the stream's width and height, not from any outWidth used when
        // retrieving; at 1920x1080 the buffer must hold at least 1920*1080*4 = 8,294,400 bytes or
        // copyPixelsFromBuffer throws, and a 0x0 default stream makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(stream.width, stream.height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(rgbaBuffer);
        try {
            FileOutputStream pngFile = new FileOutputStream(pngFilePath);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngFile);
            pngFile.close();
        }
        catch (IOException e) {
            // Failing to open or close the file is reported as false rather than thrown.
            return false;
        }

        return true;
    }

    //*********************************************************************************************
    //
    // native 接口
    //
    //*********************************************************************************************
    private native void native_close(long nativeAddress);
    private native SkyVideoStream native_getVideoStream(long nativeAddress);
    private native ByteBuffer native_retrieveVideo(long nativeAddress, double time, int outWidth);
}
