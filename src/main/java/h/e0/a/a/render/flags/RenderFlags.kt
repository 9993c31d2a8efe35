package h.e0.a.a.render.flags

/**
 * Both flags start false and are plain mutable fields with no validation or coupling between them.
 */
class RenderFlags {

    var isTransitionEffect: Boolean = false
    var isContentEffect: Boolean = false

    /** Pixel buffer objects come with OpenGL ES 3.0, which the caller checks beside this. */
    fun isPboSupported(): Boolean = true
}
