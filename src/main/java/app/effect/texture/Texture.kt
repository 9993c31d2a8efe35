/*
 * The base of the texture kinds, holding a bitmap that may be null; the index and resource
 * subclasses always pass null.
 */
package app.effect.texture

import android.graphics.Bitmap

open class Texture(val bitmap: Bitmap?)
