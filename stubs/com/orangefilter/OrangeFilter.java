/*
 * Contexts and effects take ids from one shared counter, so an effect id never equals a context
 * id. Each effect is remembered with its context until destroyEffect or destroyContext drops it.
 * Only getEffectInfo and destroyEffect look at that record, and they answer -1 for an id they do
 * not hold.
 */
package com.orangefilter;

import android.opengl.GLES20;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OrangeFilter native effect renderer, which is not rebuilt here: only the calls
 * the app makes. A context and an effect are plain ids (an effect needs its package folder);
 * effects have no filters or parameters, and applyFrame hands the first input texture on to the
 * output unchanged.
 */
public final class OrangeFilter {

    public static class OF_Texture {
        public int width;
        public int height;
        public int format;
        public int target;
        public int textureID;
    }

    public static class OF_FrameData {
    }

    public static class OF_EffectInfo {
        public int filterCount;
        public int[] filterList = new int[0];
    }

    public static class OF_Param {
        public int type;
    }

    public static class OF_Paramf extends OF_Param {
        public float val;
    }

    public static class OF_Parami extends OF_Param {
        public int val;
    }

    public static class OF_ParamBool extends OF_Param {
        public boolean val;
    }

    public static class OF_ParamString extends OF_Param {
        public String val;
    }

    private static int nextId = 1;
    private static final Map<Integer, Integer> effectContext = new HashMap<>();

    private OrangeFilter() {
    }

    public static synchronized int createContext() {
        return nextId++;
    }

    public static synchronized int destroyContext(int context) {
        effectContext.values().removeIf(c -> c == context);
        return 0;
    }

    /** Returns a new effect id, or 0 when the package folder does not exist. */
    public static synchronized int createEffectFromPackage(int context, String path, String name, String version) {
        if (path == null || !new File(path).exists()) return 0;
        int id = nextId++;
        effectContext.put(id, context);
        return id;
    }

    public static synchronized int destroyEffect(int context, int effectId) {
        return effectContext.remove(effectId) != null ? 0 : -1;
    }

    public static int getEffectInfo(int context, int effectId, OF_EffectInfo info) {
        info.filterCount = 0;
        info.filterList = new int[0];
        return effectContext.containsKey(effectId) ? 0 : -1;
    }

    public static OF_Param getFilterParamData(int context, int filterId, String key) {
        return null;
    }

    public static int setFilterParamData(int context, int filterId, String key, OF_Param param) {
        return -1;
    }

    public static int prepareFrameData(int context, int width, int height, OF_FrameData data) {
        return 0;
    }

    /** Copies the first input texture into the output texture on the current GL context. */
    public static int applyFrame(int context, int effectId, OF_Texture[] in, OF_Texture[] out) {
        if (in == null || in.length == 0 || in[0] == null || out == null || out.length == 0 || out[0] == null) {
            return -1;
        }
        OF_Texture src = in[0];
        OF_Texture dst = out[0];
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, src.textureID, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dst.textureID);
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0,
                Math.min(src.width, dst.width), Math.min(src.height, dst.height));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fbo, 0);
        return 0;
    }
}
