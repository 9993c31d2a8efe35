package app.camera.core.gallery.picker.bean

import android.net.Uri

/** A picture of the device's media store: date taken, file path and content Uri. */
class PhotoInfo(
    @JvmField var date: String?,
    @JvmField var path: String?,
    @JvmField var uri: Uri?
)
