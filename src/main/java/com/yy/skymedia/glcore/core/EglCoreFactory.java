/*
 * Builds an EglCore with a null shared context, so its GL objects are shared with no other
 * context.
 */
package com.yy.skymedia.glcore.core;

public class EglCoreFactory {

    /**
     * A new EGL context of its own, GLES 3 where the device has it, else GLES 2.
     */
    public static EglCore createEGL() {
        return new EglCore(null, EglCore.FLAG_TRY_GLES3);
    }
}
