/*
 * Lists the frame kinds for the 120, IMAX67, 135 and XPAN formats.
 */
package com.pririvia.camera.data.api.bean

enum class Frame {
    FRAME_120,
    FRAME_IMAX67,
    FRAME_135,
    FRAME_XPAN
}
