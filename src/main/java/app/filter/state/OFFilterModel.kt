package app.filter.state

import app.config.MaskLayer
import app.effect.texture.BitmapTexture
import app.render.model.FilterParam

data class OFFilterModel(
    val name: String,
    val path: String,
    var params: List<FilterParam>? = null,
    var masks: List<BitmapTexture>? = null
) {

    /**
     * Body properties are left out of equals, hashCode and copy.
     */
    var index: Int = -1

    var label: String? = null

    var maskLayers: Map<Int, MaskLayer>? = null

    /** MD5 of the effect package file. */
    var md5: String? = null

    /** What the renderer reads: the OrangeFilter effect made from this package, keyed by its MD5. */
    var effectId: Int = -1
    val effectKey: String? get() = md5
    val packagePath: String get() = path
    val effectPath: String get() = name
}
