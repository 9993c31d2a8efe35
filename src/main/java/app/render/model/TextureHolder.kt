/*
 * Contract for holding a texture, with reference counting and explicit release.
 */
package app.render.model

import app.gl.core.GlTexture2

interface TextureHolder {
    fun getTexture(): GlTexture2?
    fun setTexture(texture: GlTexture2)
    fun retain()
    fun isInUse(): Boolean
    fun releaseRef()
    fun release()
}
