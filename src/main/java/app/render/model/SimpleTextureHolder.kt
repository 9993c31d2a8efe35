/*
 * Holds a texture without counting references. retain and releaseRef do nothing, isInUse is always
 * true, and only release() frees the texture.
 */
package app.render.model

import app.gl.core.GlTexture2

class SimpleTextureHolder : TextureHolder {
    private var texture: GlTexture2? = null

    override fun getTexture(): GlTexture2? {
        return texture
    }

    override fun setTexture(texture: GlTexture2) {
        this.texture = texture
    }

    override fun retain() {}

    override fun isInUse() = true

    override fun releaseRef() {}

    override fun release() {
        texture?.release()
        texture = null
    }
}
