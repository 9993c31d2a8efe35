/*
 * Keeps per-index TextureHolder slots for inputs and outputs, without caching textures by bitmap.
 * getOrCreate*Info makes a RefCountedTexture slot on first use and returns the same slot after
 * that. save*Texture stores a GL texture in an existing slot only while that slot reports isInUse,
 * and releases it otherwise. releaseAll releases every slot and empties both maps.
 */
package h.e0.a.a.render.support

import app.log.logSimpleName
import app.gl.core.GlTexture2
import app.render.model.RefCountedTexture
import app.render.model.TextureHolder

class TextureInfoCache {

    private val inputInfos = HashMap<Int, TextureHolder>()
    private val outputInfos = HashMap<Int, TextureHolder>()

    fun getInputInfos(): HashMap<Int, TextureHolder> {
        return inputInfos
    }

    fun getOutputInfos(): HashMap<Int, TextureHolder> {
        return outputInfos
    }

    fun getOrCreateInputInfo(index: Int): TextureHolder {
        val cachedValue = inputInfos[index]
        // Unlike TextureCache, input slots here are also RefCountedTexture.
        val textureInfo = cachedValue ?: RefCountedTexture()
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
     * @return 引用计数器
     */
    fun saveInputTexture(index: Int, inputTexture: GlTexture2): TextureHolder? {
        // With no slot, the call only logs and returns null; the texture is neither stored nor
        // released.
        val textureInfo: TextureHolder? = inputInfos[index]
        if (textureInfo != null) {
            if (textureInfo.isInUse()) {
                textureInfo.setTexture(inputTexture)
            } else {
                logSimpleName(this, "Don't need to save the texture.")
                // Once the slot reports it is not in use, the passed texture is released here and
                // must not be used by the caller.
                inputTexture.release()
            }
        } else {
            logSimpleName(this, "Input texture info is null.")
        }
        return textureInfo

    }

    fun saveOutputTexture(index: Int, outputTexture: GlTexture2) {
        // With no slot, the texture is left as it is and only a log line is written.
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

    /**
     * 释放所有缓存纹理
     */
    fun releaseAll() {
        // Unlike TextureCache.releaseUnusedTextures, input slots are released here too, not just
        // dropped.
        for (entry in inputInfos.entries) {
            entry.value.release()
        }
        inputInfos.clear()

        for (entry in outputInfos.entries) {
            entry.value.release()
        }
        outputInfos.clear()
    }
}
