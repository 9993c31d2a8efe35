/*
 * Groups PhotoInfo entries under one folder with a cover picture. Equality and hash use only path,
 * so all albums with a null path count as equal.
 */
package app.camera.core.gallery.picker.bean

/** A folder of pictures; two albums are the same folder when their paths are equal. */
class PhotoAlbum {
    @JvmField var name: String? = null
    @JvmField var path: String? = null
    @JvmField var cover: PhotoInfo? = null
    @JvmField var photoInfoList: MutableList<PhotoInfo> = mutableListOf()

    override fun equals(other: Any?): Boolean = other is PhotoAlbum && other.path == path

    override fun hashCode(): Int = path?.hashCode() ?: 0
}
