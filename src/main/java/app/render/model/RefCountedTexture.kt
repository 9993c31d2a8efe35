/*
 * Holds a texture that is freed once releaseRef brings its count to zero or below; release() frees
 * it whatever the count.
 */
package app.render.model

import app.gl.core.GlTexture2

class RefCountedTexture() : TextureHolder {
    private var refCount = 0
    private var texture: GlTexture2? = null

    override fun getTexture() = texture

    override fun setTexture(texture: GlTexture2) {
        this.texture = texture
    }

    override fun retain() {
        refCount++
    }

    override fun isInUse() = refCount > 0

    override fun releaseRef() {
        // Example: two retain calls followed by two releaseRef calls take the count 2, 1, 0, and
        // the second releaseRef frees the texture.
        if (--refCount <= 0) {
            release()
        }
    }

    override fun release() {
        refCount = 0
        texture?.release()
        texture = null
    }
}
