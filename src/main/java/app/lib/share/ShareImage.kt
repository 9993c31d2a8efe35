/*
 * Subclasses UMImage from the Umeng library. Each of its five constructors (file, URL string,
 * resource id, byte array or bitmap) passes its arguments unchanged to the matching super
 * constructor.
 */
package app.lib.share

import android.content.Context
import android.graphics.Bitmap
import com.umeng.socialize.media.UMImage
import java.io.File

class ShareImage : UMImage {
    constructor(context: Context?, file: File?) : super(context, file)
    constructor(context: Context?, imgurl: String?) : super(context, imgurl)
    constructor(context: Context?, resId: Int) : super(context, resId)
    constructor(context: Context?, data: ByteArray?) : super(context, data)
    constructor(context: Context?, bm: Bitmap?) : super(context, bm)
}
