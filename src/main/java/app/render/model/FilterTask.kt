/*
 * Copies an effect's settings into per-task state and owns the GL effect and textures made for it
 * until they are released.
 */
package app.render.model

import app.effect.config.Effect2
import app.effect.size.Size2
import app.filter.orange.OrangeFilterApi
import app.gl.core.GlTexture2
import app.log.logSimpleNameInfo

class FilterTask(ofFilter: Effect2) {
    val path = ofFilter.path
    var effect = ofFilter.effectName
    var textureSize = Size2(ofFilter.textureSize.width, ofFilter.textureSize.height)
    val textures = ArrayList<GlTexture2>()
    /**
     * -1 means no effect exists; releaseEffect relies on this.
     */
    var effectId = -1
    val outputTexture = GlTexture2()
    var realPath = path
    /**
     * Both lists are new copies, so clearing them in releaseAll leaves the source effect's lists
     * intact.
     */
    val params = ofFilter.parameters?.let { ArrayList(it) }
    var textureSpecs = ofFilter.textures?.let { ArrayList(it) }

    fun releaseAll(contextId: Int, releaseTextures: Boolean) {
        logSimpleNameInfo(this, "【Release】Release effect.[path: $path, ofRealPath: $realPath, ofEffect: $effect, params: $params, textures size: ${textureSpecs?.size}, textureSize: $textureSize, effect id: $effectId, texture id: ${outputTexture.textureId}, ]")
        params?.clear()
        textureSize = Size2(-1, -1)
        releaseEffect(contextId)
        // Input textures are released only when asked, but the list is always emptied, and the
        // output texture is always released.
        if (releaseTextures) {
            for (texture in textures) texture.release()
        }
        textures.clear()
        textureSpecs?.clear()
        outputTexture.release()
    }

    fun releaseEffect(contextId: Int) {
        if (effectId == -1) {
            return
        }
        OrangeFilterApi.instance.destroyEffect(contextId, effectId)
        // Reset so that a second call does nothing.
        effectId = -1
    }
}
