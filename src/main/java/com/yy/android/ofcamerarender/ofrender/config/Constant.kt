/*
 * Only the TIMING keys live here; each value is the label paired with its step's elapsed time.
 */
package com.yy.android.ofcamerarender.ofrender.config

object Constant {

    /**
     * The render steps TimingTracker measures; value is the key logged with the elapsed time.
     */
    enum class TIMING(val value: String) {
        TOTAL_TIME("total"),
        CREATE_EGL_TIME("createEgl"),
        CREATE_OF_TIME("createOf"),
        COPY_OF_TIME("copyOf"),
        RENDER_TIME("render"),
        OBTAIN_RENDER_PIC_TIME("obtainRenderPic")
    }
}
