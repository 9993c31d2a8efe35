/*
 * Bundles an effect's path, name, optional parameter and texture lists, and a texture size
 * defaulting to (-1, -1).
 */
package app.effect.config

import app.effect.size.Size2
import app.effect.texture.Texture
import app.render.model.FilterParam

open class Effect2(
    var path: String,
    var effectName: String,
    var parameters: ArrayList<FilterParam>? = null,
    var textures: ArrayList<Texture>? = null,
    var textureSize: Size2 = Size2(-1, -1)
)
