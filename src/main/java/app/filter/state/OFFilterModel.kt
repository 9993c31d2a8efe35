package app.filter.state

import app.config.MaskLayer
import app.effect.texture.BitmapTexture
import app.render.model.FilterParam

data class OFFilterModel(
    val name: String,
    val path: String,
    var effectParams: List<FilterParam>? = null,
    var texturePreviews: List<BitmapTexture>? = null
) {

    /**
     * Body properties are left out of equals, hashCode and copy.
     */
    var index: Int = -1

    var label: String? = null

    var paramValues: Map<Int, MaskLayer>? = null

    /** MD5 of the effect package file. */
    var md5: String? = null
}
