/*
 * A texture identified by an integer index that gives the base class no bitmap.
 */
package app.effect.texture

class IndexTexture(val index: Int) : Texture(null)
