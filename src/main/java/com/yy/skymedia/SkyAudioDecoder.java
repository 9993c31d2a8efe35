/*
 * Wraps a native audio decoder identified by the address given to the constructor. Each method
 * passes that address to a native call. close releases the native side and zeroes the address, so
 * a second close does nothing and the instance is not reused afterwards. getAudioStream replaces a
 * null native result with a default SkyAudioStream, while retrieveAudio passes null through to the
 * caller.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public final class SkyAudioDecoder {
    /**
     * 0 means no native decoder, either never given or already closed.
     */
    public long mNativeAddress = 0;

    static {
        NativeLibraryLoader.load();
    }

    private native ByteBuffer native_retrieveAudio(long nativeAddress, int pTS, int length, SkyAudioParams params);
    private native void native_close(long nativeAddress);
    private native SkyAudioStream native_getAudioStream(long nativeAddress);

    public SkyAudioDecoder(long nativeAddress) {
        mNativeAddress = nativeAddress;
    }

    /***
     * 获取音频流信息
     *
     * Return: SkyAudioStream
     *         获取失败时返回默认实例
     */
    @NonNull
    public SkyAudioStream getAudioStream() {
        SkyAudioStream stream = native_getAudioStream(mNativeAddress);
        if (stream != null) {
            return stream;
        } else {
            return new SkyAudioStream();
        }
    }

    /**
     * 检索音频数据
     *
     * Param:  int
     *         起始时间戳
     * Param: int
     *         音频时长
     * Param: SkyAudioParams
     *         音频格式描述
     *
     * Return: ByteBuffer
     *         返回所需的 pcm 数据
     */
    @Nullable
    public ByteBuffer retrieveAudio(int pTS, int length, @NonNull SkyAudioParams params) {
        return native_retrieveAudio(mNativeAddress, pTS, length, params);
    }

    /**
     * 关闭解码器
     * 关闭后，需要重新生成实例
     */
    public void close() {
        // Zeroing after the native close turns repeat calls into no-ops.
        if (mNativeAddress != 0) {
            native_close(mNativeAddress);
            mNativeAddress = 0;
        }
    }

    /***
     * 获取 Native Address
     *
     */
    public long getNativeAddress() {
        return mNativeAddress;
    }

    /**
     * Left empty, so garbage collection of this object does not release the native decoder; owners
     * must call close themselves.
     */
    @Override
    public void finalize() {

    }
}
