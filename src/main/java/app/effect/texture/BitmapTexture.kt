/*
 * A texture that holds an optional bitmap, passed straight to the base class and null by default.
 */
package app.effect.texture

import android.graphics.Bitmap

class BitmapTexture(bitmap: Bitmap? = null) : Texture(bitmap)
