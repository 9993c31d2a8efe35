/*
 * Static entry point to the native media SDK. Loading the class runs NativeLibraryLoader.load, so
 * the library is loaded before any native method here is called. Most public methods pass straight
 * to a native counterpart: debug logging, the last error code and its message, the SDK version,
 * the hardware decoder count, custom stream input, ffmpeg commands and the Venus model path lists.
 * getMaxGPUTextureSize is done in Java: it queries OpenGL's largest texture size once, caches it
 * in a static field under the class lock, and makes a temporary EGL context when the calling
 * thread has none.
 */
package com.yy.skymedia;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglCoreFactory;

import java.nio.IntBuffer;

public final class SkyApi {
    public static String OrangeEffectClassName = "SkyOrangeEffect";
    public static String OrangeTransitionClassName = "SkyOrangeTransition";

    static {
        NativeLibraryLoader.load();
    }

    /**
     * 设置调试模式
     */
    public static native void natvie_setDebugMode(boolean isDebug);
    public static native void native_setLastError(int lastError);

    public static native int natvie_getLastError();
    public static native String natvie_stringFromError(int err);

    /**
     * 获取 sdk 版本
     */
    public static native String natvie_getSDKVersion();

    /**
     * 设置硬件解码器的个数
     */
    public static native void natvie_setMaxNumberOfHardwareDecoder(int number);

    /**
     * 注册自定义的流输入
     */
    public static native void native_registerIOContext(String prefix, SkyIOContextClass c);

    /**
     * 执行 ffmpeg 命令
     */
    public static native int native_runFFmpegCommand(String command, SkyFFmpegCommandCallback callback);

    /**
     * 设置模型的路径
     */
    public static native void natvie_setVenusFaceModelPaths(String[] paths);
    public static native void natvie_setVenusSegmentModelPaths(String[] paths);
    public static native void natvie_setVenusSkyModelPaths(String[] paths);
    public static native void natvie_setVenusHairModelPaths(String[] paths);
    public static native void natvie_setVenusClothesModelPaths(String[] paths);

    /**
     * 是否打印详细日志
     *
     * Param: boolean
     *        true 表示打印日志; false 反之
     */
    public static void setDebugMode(boolean isDebug) {
        natvie_setDebugMode(isDebug);
    }

    /**
     * 设置最近一次错误码
     *
     * Param: int
     *        错误码
     */
    public static void setLastError(int lastError) {
        native_setLastError(lastError);
    }

    /**
     * 获取最近发生的错误
     *
     * Return: int
     *        错误码
     */
    public static int getLastError() {
        return natvie_getLastError();
    }

    /**
     * 根据错误码，定位具体错误信息
     *
     * Param: int
     *        错误码
     *
     * Return: String
     *        错误码对应的信息
     */
    public static String stringFromError(int err) {
        return natvie_stringFromError(err);
    }

    /**
     * 获取 sdk 版本
     */
    public static String getSDKVersion() {
        return natvie_getSDKVersion();
    }

    /**
     * 设置硬件解码器的个数
     *
     * Param: int
     *        设置硬件解码器数量
     */
    public static void setMaxNumberOfHardwareDecoder(int number) {
        natvie_setMaxNumberOfHardwareDecoder(number);
    }

    /**
     * 注册自定义的流输入
     *
     * Param: String
     *        scheme
     * Param: SkyIOContextClass
     *        回调类
     */
    public static void registerIOContext(String prefix, SkyIOContextClass c) {
        native_registerIOContext(prefix, c);
    }

    /***
     * 执行 ffmpeg 命令
     *
     * Return: int
     *         错误码
     */
    public static int runFFmpegCommand(@NonNull String cmdLine, @Nullable SkyFFmpegCommandCallback callback) {
        return native_runFFmpegCommand(cmdLine, callback);
    }

    /**
     * 设置模型的路径
     */
    public static void setVenusFaceModelPaths(@NonNull String[] paths) {
        natvie_setVenusFaceModelPaths(paths);
    }
    public static void setVenusSegmentModelPaths(@NonNull String[] paths) {
        natvie_setVenusSegmentModelPaths(paths);
    }
    public static void setVenusSkyModelPaths(@NonNull String[] paths) {
        natvie_setVenusSkyModelPaths(paths);
    }
    public static void setVenusHairModelPaths(@NonNull String[] paths) {
        natvie_setVenusHairModelPaths(paths);
    }
    public static void setVenusClothesModelPaths(@NonNull String[] paths) {
        natvie_setVenusClothesModelPaths(paths);
    }

    /**
     * 获取 opengl 支持的最大纹理宽/高的值
     */
    public static int maxTextureSize = 0;

    /**
     * Needs a current GL context on the calling thread. GL_MAX_TEXTURE_SIZE is read into a
     * one-element buffer, and a result of 0 falls back to 4096.
     */
    public static int getMaxGPUTextureSizeInternal() {
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intBuffer);
        if (intBuffer.get(0) == 0) {
            return 4096;
        }
        return intBuffer.get(0);
    }

    public static int getMaxGPUTextureSize() {
        // Holding the class lock means concurrent first calls make at most one temporary EGL
        // context and all see the same cached value.
        synchronized (SkyApi.class) {
            if (maxTextureSize > 0) {
                return maxTextureSize;
            }

            // EGL14 needs API 17; older devices get 4096 without it being cached, so each call
            // there repeats this check.
            if (Build.VERSION.SDK_INT < 17) {
                // API 17 以下直接返回 4096
                return 4096;
            }

            // The GL query returns meaningful values only with a current context on this thread.
            if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
                // 当前线程没有 EGL 上下文，临时创建一个
                EglCore malloc  =  EglCoreFactory.createEGL();
                // Made current with no surface, which is enough for the query; afterwards it is
                // detached and released, so the thread is left with no context, as before the
                // call.
                malloc.makeCurrent(EGL14.EGL_NO_SURFACE);
                maxTextureSize = getMaxGPUTextureSizeInternal();
                malloc.makeUnCurrent();
                malloc.release();
            } else {
                // The caller's own context is used and left current.
                maxTextureSize = getMaxGPUTextureSizeInternal();
            }
            return maxTextureSize;
        }
    }
}
