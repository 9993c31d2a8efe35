/*
 * A texture identified by resourceId, -1 by default, that gives the base class no bitmap.
 */
package app.effect.texture

class ResourceTexture(val resourceId: Int = -1) : Texture(null)
