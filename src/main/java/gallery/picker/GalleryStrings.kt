/*
 * Shared tip constants; AVATAR_CIRCLE_TIP selects the avatar crop screen in CropLauncher.
 */
package gallery.picker

object GalleryStrings {
    const val EMPTY = ""
    const val AVATAR_CIRCLE_TIP = "AVATAR_CIRCLE"
}
