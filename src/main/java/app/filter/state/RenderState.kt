/*
 * Holds one render pass's GL program, size, texture and framebuffer; program -1 means none, and
 * the two flags record which parts are built.
 */
package app.filter.state

import com.otaliastudios.opengl.texture.GlFramebuffer
import com.otaliastudios.opengl.texture.GlTexture

class RenderState {
    var program: Int = -1
    var size: com.otaliastudios.cameraview.size.Size? = null

    var texture: GlTexture? = null
    var framebuffer: GlFramebuffer? = null

    var programReady = false
    var bufferReady = false
}
