/*
 * Caches GL textures made from Texture bitmaps, and keeps input and output TextureHolder objects
 * keyed by index. getTexture marks each key it hands out as used. releaseUnusedTextures then
 * releases every texture not requested since the last call, clears the marks and empties both
 * holder maps. A texture therefore has to be requested in each round to stay cached. releaseAll
 * does that sweep and then releases what is left.
 */
package h.e0.a.a.render.support

import app.effect.texture.Texture
import app.log.logSimpleName
import app.log.logSimpleNameInfo
import app.gl.core.GlTexture2
import app.render.model.SimpleTextureHolder
import app.render.model.RefCountedTexture
import app.render.model.TextureHolder

class TextureCache {

    /**
     * The lookup uses Texture's equals and hashCode, so equal Texture keys share one GlTexture2.
     */
    private val textureByKey = HashMap<Texture, GlTexture2>()
    private val usedKeys = HashSet<Texture>()

    private val inputInfos = HashMap<Int, TextureHolder>()
    private val outputInfos = HashMap<Int, TextureHolder>()

    fun getInputInfos(): HashMap<Int, TextureHolder> {
        return inputInfos
    }

    fun getOutputInfos(): HashMap<Int, TextureHolder> {
        return outputInfos
    }

    fun getTexture(ofTexture: Texture): GlTexture2 {
        var texture = textureByKey[ofTexture]
        if (texture == null) {
            texture = GlTexture2()
            // On a miss, a new GlTexture2 is set up from the key's bitmap and stored; on a hit,
            // the cached one is returned unchanged.
            texture.setup(bitmap = ofTexture.bitmap)
            textureByKey[ofTexture] = texture
            logSimpleNameInfo(this, "【Cache】No cache for of texture.[${ofTexture.bitmap}]")
        } else {
            logSimpleNameInfo(this, "【Cache】Find cache for of texture.[${ofTexture.bitmap}]")
        }
        // Keys are marked on both a hit and a miss, which keeps the texture through the next
        // releaseUnusedTextures.
        usedKeys.add(ofTexture)
        return texture
    }

    fun getOrCreateInputInfo(index: Int): TextureHolder {
        val cachedValue = inputInfos[index]
        // Input slots get a SimpleTextureHolder, while output slots below get a RefCountedTexture.
        val textureInfo = cachedValue ?: SimpleTextureHolder()
        inputInfos[index] = textureInfo
        return textureInfo
    }

    fun getOrCreateOutputInfo(index: Int): TextureHolder {
        val cachedValue = outputInfos[index]
        val textureInfo = cachedValue ?: RefCountedTexture()
        outputInfos[index] = textureInfo
        return textureInfo
    }

    /**
     * The texture is stored only when the holder at that index reports isInUse. Otherwise it is
     * released at once, so the caller must not use it afterwards. The holder, or null when no slot
     * exists, is returned.
     */
    fun saveInputTexture(index: Int, inputTexture: GlTexture2): TextureHolder? {
        val textureInfo: TextureHolder? = inputInfos[index]
        if (textureInfo != null) {
            if (textureInfo.isInUse()) {
                textureInfo.setTexture(inputTexture)
            } else {
                logSimpleName(this, "Don't need to save the texture.")
                inputTexture.release()
            }
        } else {
            logSimpleName(this, "Input texture info is null.")
        }
        return textureInfo

    }

    /**
     * This follows the same rule as saveInputTexture but returns nothing; with no slot for the
     * index, the texture is neither stored nor released.
     */
    fun saveOutputTexture(index: Int, outputTexture: GlTexture2) {
        val textureInfo: TextureHolder? = outputInfos[index]
        if (textureInfo != null) {
            if (textureInfo.isInUse()) {
                textureInfo.setTexture(outputTexture)
            } else {
                logSimpleName(this, "Don't need to save the texture.")
                outputTexture.release()
            }
        } else {
            logSimpleName(this, "Output texture info is null.")
        }
    }

    fun releaseAll() {
        // The sweep runs first so holders and unused textures go away; the loop below then
        // releases the textures that were still marked as used.
        releaseUnusedTextures()

        for (entry in textureByKey.entries) {
            entry.value.release()
        }
        textureByKey.clear()
    }

    fun releaseUnusedTextures() {
        val itr: MutableIterator<MutableMap.MutableEntry<Texture, GlTexture2>> = textureByKey.entries.iterator()
        while (itr.hasNext()) {
            val entry: MutableMap.MutableEntry<Texture, GlTexture2> = itr.next()
            if (!usedKeys.contains(entry.key)) {
                entry.value.release()
                // Removing through the iterator avoids changing textureByKey while iterating it.
                itr.remove()
            }
        }
        usedKeys.clear()

        // Input holders are dropped without a release call, while each output holder is released
        // before its map is cleared.
        inputInfos.clear()

        for (entry in outputInfos.entries) {
            entry.value.release()
        }
        outputInfos.clear()
    }
}
