// Stand-in for the SVGA player library under its renamed package h.w.a (not served):
// SVGADynamicEntity; v is setDynamicImage.
package h.w.a

import android.graphics.Bitmap
import com.opensource.svgaplayer.SVGADynamicEntity

class f_2 : SVGADynamicEntity() {
    fun v(bitmap: Bitmap, forKey: String) = setDynamicImage(bitmap, forKey)
}
