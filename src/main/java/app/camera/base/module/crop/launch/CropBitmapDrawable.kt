package app.camera.base.module.crop.launch

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/** The drawable a crop view shows: the decoded (and EXIF-rotated) source bitmap. */
class CropBitmapDrawable(res: Resources, bitmap: Bitmap) : BitmapDrawable(res, bitmap)
