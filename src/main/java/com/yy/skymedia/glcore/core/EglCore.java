package com.yy.skymedia.glcore.core;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

import com.yy.skymedia.SkyLog;

/**
 * Core EGL state (display, context, config).
 * <p>
 * The EGLContext must only be attached to one thread at a time. This class is not thread-safe.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class EglCore {
    /**
     * Log tag shared by both static and instance logging in this class.
     */
    public static final String TAG;

    static {
        TAG = "EglCore";
    }

    /**
     * Constructor flag: surface must be recordable.  This discourages EGL from using a
     * pixel format that cannot be converted efficiently to something usable by the video
     * encoder.
     */
    public static final int FLAG_RECORDABLE = 0x01;

    /**
     * Constructor flag: ask for GLES3, fall back to GLES2 if not available.  Without this
     * flag, GLES2 is used.
     */
    public static final int FLAG_TRY_GLES3 = 0x02;

    // Android-specific extension.
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Stays EGL_NO_DISPLAY until eglInitialize succeeds. release() and several methods use it as
     * the "not set up / already released" marker.
     */
    public EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    public EGLConfig mEGLConfig = null;
    /**
     * -1 until the constructor settles on 2 or 3. getGlVersion() reports which one was created.
     */
    public int mGlVersion = -1;

    /**
     * Prepares EGL without a shared context and with default flags.
     */
    public EglCore() {
        this(null, 0);
    }

    /**
     * Prepares EGL on the default display.  If a shared context is provided, the new context will share resources with it.
     * @param sharedContext The context to share, or null if sharing is not desired.
     * @param flags Configuration bit flags, e.g. FLAG_RECORDABLE.
     */
    public EglCore(EGLContext sharedContext, int flags) {
        if (!(sharedContext instanceof EGLContext) && sharedContext != null) {
            throwEglException("shared context is not valid");
        }
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            throwEglException("EGL already set up");
        }
        SkyLog.info(TAG, "egl core flags:" + flags);
        EGLContext ownContext;
        // EGL_NO_CONTEXT asks EGL for a context that shares nothing.
        ownContext = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext;

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throwEglException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
            throwEglException("unable to initialize EGL14");
        }

        // Try to get a GLES3 context, if requested.
        if ((flags & FLAG_TRY_GLES3) != 0) {
            EGLConfig config = getConfig(flags, 3);
            if (config != null) {
                int[] attrib3_list = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    3,
                    EGL14.EGL_NONE
                };
                EGLContext newContext = EGL14.eglCreateContext(mEGLDisplay, config, ownContext, attrib3_list, 0);

                // eglGetError both reads and clears the error flag. On any failure here the fields
                // stay unset, so the GLES2 branch below runs as the fallback.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    mEGLConfig = config;
                    mEGLContext = newContext;
                    mGlVersion = 3;
                }
            }
        }
        // Reached when GLES3 was not requested, no GLES3 config matched, or GLES3 context creation
        // failed.
        if (mEGLContext == EGL14.EGL_NO_CONTEXT) {  // GLES 2 only, or GLES 3 attempt failed
            EGLConfig config = getConfig(flags, 2);
            if (config == null) {
                throwEglException("Unable to find a suitable EGLConfig");
            }
            int[] attrib2_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION,
                2,
                EGL14.EGL_NONE
            };
            EGLContext newContext = EGL14.eglCreateContext(mEGLDisplay, config, ownContext, attrib2_list, 0);
            checkEglError("eglCreateContext");
            mEGLConfig = config;
            mEGLContext = newContext;
            mGlVersion = 2;
        }
        // Confirm with query.
        int[] values = new int[1];
        // The queried version is only logged. mGlVersion keeps the value chosen above.
        EGL14.eglQueryContext(mEGLDisplay, mEGLContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
        SkyLog.info(TAG, "EGLContext created, client version " + values[0]);
    }

    /**
     * Finds a suitable EGLConfig. @param flags Bit flags from constructor. @param version Must be 2 or 3.
     */
    private EGLConfig getConfig(int flags, int version) {
        // A GLES3 request adds the ES3 bit on top of ES2 rather than replacing it.
        int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
        if (version >= 3) {
            renderableType |= EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }

        // Fifteen entries: the EGL_NONE at index 12 ends the list unless FLAG_RECORDABLE is set.
        // In that case length-3 = 12 becomes EGL_RECORDABLE_ANDROID, length-2 = 13 becomes 1, and
        // the EGL_NONE at index 14 terminates.
        int[] attribList = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, renderableType,
            EGL14.EGL_NONE, 0,      // placeholder for recordable [@-3]
            EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }

        // Only one config is requested. When nothing matches, eglChooseConfig can still succeed
        // with numConfigs 0, and configs[0] stays null. Callers therefore get null in that case
        // too.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            SkyLog.error(TAG, "unable to find RGB8888 / " + version + " EGLConfig");
            return null;
        }
        return configs[0];
    }

    /**
     * Discard all resources held by this class, notably the EGL context.  */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Android is unusual in that it uses a reference-counted EGLDisplay.
            // So for every eglInitialize() we need an eglTerminate().
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglTerminate(mEGLDisplay);
        }
        // Resetting the fields makes a second release() a no-op and lets finalize() skip the
        // cleanup.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // After an explicit release() the display is EGL_NO_DISPLAY, so this does nothing.
            if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                // The caller may have forgotten to call EglCore#release, do it for them.
                SkyLog.warn(TAG, "EglCore was not explicitly released -- state may be leaked");
                release();
            }
        } finally {
            super.finalize();
        }
    }

    /** Destroys the specified surface.  Note the EGLSurface won't actually be destroyed if it's still current in a context.  */
    public void releaseSurfaceInner(EGLSurface eglSurface) {
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            SkyLog.info(TAG, "releaseSurface w/o display");
            return;
        }
        // Exceptions from eglDestroySurface are logged, not propagated. A failed destroy only
        // shows up as false in the log.
        try {
            boolean eglSuccess = EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
            SkyLog.info(this, "[GlUtil] releaseSurface success? " + eglSuccess);
        } catch (Exception eglException) {
            SkyLog.error(TAG, "eglDestroySurface exception:" + eglException.getMessage());
        }
    }

    /**
     * A null surface is ignored silently.
     */
    public void setPresentationTime(EglSurface drawSurface, long nsecs) {
        if (drawSurface != null && drawSurface instanceof EglSurface) {
            setPresentationTimeInner(drawSurface.getEGLSurface(), nsecs);
        } else if (drawSurface != null) {
            throwEglException("EGL version error, drawSurface is not getInstance of EglSurfaceBase");
        }
    }

    /**
     * eglPresentationTimeANDROID needs API 18 while the class targets 17. Callers must ensure the
     * device level, because this method does not check it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setPresentationTimeInner(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs);
    }

    /**
     * Makes our context current with the given surface, or with no surface if it is null.
     */
    public void makeCurrent(EGLSurface eglSurface) {
        // Null means "bind the context with no surface", the same as makeNoSurface().
        if (eglSurface == null) {
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        // Without a display or context this only logs and returns, leaving whatever was current
        // untouched.
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY && mEGLContext != EGL14.EGL_NO_CONTEXT) {
            if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
                throwEglException("eglMakeCurrent failed");
            }
            return;
        }
        SkyLog.error(TAG, "no display or context");
    }

    /**
     * Makes the specified surface current.  */
    public void makeCurrentInner(EGLSurface eglSurface) {
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            SkyLog.error(TAG, "makeCurrent w/o display");
            return;
        }
        // Unlike makeCurrent(EGLSurface), EGL_NO_SURFACE is refused here. Use makeNoSurface() to
        // bind without a surface.
        if (eglSurface == EGL14.EGL_NO_SURFACE || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            SkyLog.error(TAG, "makeCurrent error no_surface and haveContext");
            return;
        }

        if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
            throwEglException("eglMakeCurrent failed");
        }
    }

    private void makeCurrentInner(EGLSurface drawSurface, EGLSurface readSurface) {
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            SkyLog.error(TAG, "makeCurrent w/o display");
            return;
        }
        if (drawSurface == EGL14.EGL_NO_SURFACE || readSurface == EGL14.EGL_NO_SURFACE || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            SkyLog.error(TAG, "makeCurrent error no_surface and haveContext");
            return;
        }
        if (!EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, readSurface, mEGLContext)) {
            throwEglException("eglMakeCurrent(draw,read) failed");
        }
    }

    /** Keeps our context current but with no surface bound. */
    public void makeNoSurface() {
        // No display check here, so this must be called while the core is set up.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, mEGLContext)) {
            throwEglException("eglMakeCurrent failed");
        }
    }

    /** Makes no context current. */
    public void makeUnCurrent() {
        if (!EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throwEglException("eglMakeCurrent failed");
        }
    }

    /**
     * Queries an attribute value of the given EGL surface.
     */
    public int querySurfaceInner(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        // The result is only logged. On failure value[0] keeps its initial 0, which is returned.
        boolean result = EGL14.eglQuerySurface(mEGLDisplay, eglSurface, what, value, 0);
        SkyLog.info(this, "[Encoder] [double-check] query surface result:" + result);
        return value[0];
    }

    /** Returns true if our context and the specified surface are current. */
    private boolean isCurrentInner(EGLSurface eglSurface) {
        // Only the draw surface is compared. A different read surface still counts as current.
        return mEGLContext.equals(EGL14.eglGetCurrentContext()) && eglSurface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
    }

    /**
     * Creates an EGL surface associated with an offscreen buffer.
     */
    public EGLSurface createOffscreenSurfaceInner(int width, int height) {
        int[] surfaceAttribs = {
            EGL14.EGL_WIDTH, width,
            EGL14.EGL_HEIGHT, height,
            EGL14.EGL_NONE
        };
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs, 0);
        // checkEglError only logs and clears the error. The null check below is the only failure
        // gate here.
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throwEglException("surface was null");
        }
        return eglSurface;
    }

    /**
     * Creates an EGL surface associated with a Surface.
     *  If this is destined for MediaCodec, the EGLConfig should have the "recordable" attribute.
     */
    public EGLSurface createWindowSurfaceInner(Object surface) {
        // Only Surface and SurfaceTexture are accepted.
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throwEglException("invalid surface: " + surface);
        }
        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
            EGL14.EGL_NONE
        };
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        // An IllegalArgumentException is caught, leaving EGL_NO_SURFACE. That is then logged by
        // the check below, and EGL_NO_SURFACE is returned to the caller.
        try {
            eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, surfaceAttribs, 0);
        } catch (IllegalArgumentException ex) {
            SkyLog.error(TAG, "eglCreateWindowSurface" + ex.toString());
        }
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throwEglException("surface was null");
        }
        return eglSurface;
    }

    /**
     * Queries a surface attribute value.
     */
    public int querySurface(EglSurface drawSurface, int what) {
        if (drawSurface != null && drawSurface instanceof EglSurface) {
            return querySurfaceInner(drawSurface.getEGLSurface(), what);
        } else if (drawSurface != null) {
            throwEglException("EGL version error, surface is not opengl.EGLSurface");
        }
        // -1 for a null surface, the same value EglSurface uses for "size unknown".
        return -1;
    }

    /**
     * Creates a new surface wrapper bound to this core.
     */
    public EglSurface createSurfaceBase() {
        return new EglSurface(this);
    }

    public void makeCurrent(EglSurface eglSurfaceBase) {
        // A null wrapper is ignored without logging.
        if (eglSurfaceBase == null) {
            return;
        }
        if (eglSurfaceBase instanceof EglSurface) {
            makeCurrentInner(eglSurfaceBase.getEGLSurface());
        } else {
            throwEglException("EGL version error,  eglSurfaceBase is not EglSurfaceBaseKhronos ");
        }
    }

    public void makeCurrent(EglSurface drawSurface, EglSurface readSurface) {
        EGLSurface eglDrawSurface = null;
        EGLSurface eglReadSurface = null;

        if (drawSurface != null && drawSurface instanceof EglSurface) {
            eglDrawSurface = drawSurface.getEGLSurface();
        } else if (drawSurface != null) {
            throwEglException("EGL version error,  drawSurface is not getInstance of  EglSurfaceBase");
            return;
        }

        if (readSurface != null && readSurface instanceof EglSurface) {
            eglReadSurface = readSurface.getEGLSurface();
        } else if (readSurface != null) {
            throwEglException("EGL version error,  readSurface is not getInstance of  EglSurfaceBase");
            return;
        }

        makeCurrentInner(eglDrawSurface, eglReadSurface);
    }

    /** Returns true if our context and the specified surface are current.  */
    public boolean isCurrent(EglSurface drawSurface) {
        if (drawSurface != null && drawSurface instanceof EglSurface) {
            return isCurrentInner(drawSurface.getEGLSurface());
        } else if (drawSurface != null) {
            throwEglException("EGL version error, surface is not opengl.EGLSurface");
        }
        return false;
    }

    /**
     * Calls eglSwapBuffers on the given surface.
     */
    public boolean swapBuffersInner(EGLSurface eglSurface) {
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            SkyLog.info(TAG, "releaseSurface w/o display");
            return false;
        }
        boolean result = EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
        return result;
    }

    /**
     * A null wrapper logs and yields false.
     */
    public boolean swapBuffers(EglSurface eglSurfaceBase) {
        if (eglSurfaceBase != null && eglSurfaceBase instanceof EglSurface) {
            return swapBuffersInner(eglSurfaceBase.getEGLSurface());
        } else {
            throwEglException("EGL version error, drawSurface is not getInstance of EglSurfaceBase");
            return false;
        }
    }

    /**
     * Logs any pending EGL error.
     */
    private void checkEglError(String msg) {
        // eglGetError resets the error to EGL_SUCCESS, so a later check sees only newer errors.
        int error = EGL14.eglGetError();
        // EGL14.EGL_SUCCESS; 0x3000
        if ((error != EGL14.EGL_SUCCESS)) {
            SkyLog.error(TAG, msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    public int getGlVersion() {
        return mGlVersion;
    }

    public EGLContext getEglContext() {
        return mEGLContext;
    }

    public static String formatEglError(String function, int error) {
        return function + " failed, error:" + error;
    }

    /**
     * This only logs and returns. No exception is raised, so every caller continues past the call.
     */
    public static void throwEglException(String function, int error) {
        String message = formatEglError(function, error);
        SkyLog.error(TAG, "throwEglException tid=" + Thread.currentThread().getId() + " " + message);
    }

    /**
     * Logs the given failure together with the current EGL error.
     */
    private void throwEglException(String function) {
        // Reads the error now, so call it right after the failing EGL call, before any other EGL
        // call clears it.
        throwEglException(function, EGL14.eglGetError());
    }
}
