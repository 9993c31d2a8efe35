// Stand-in for the SVGA player library under its renamed package h.w.a (not served): SVGADrawable.
package h.w.a

import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAVideoEntity

class e(videoItem: SVGAVideoEntity, dynamicItem: SVGADynamicEntity) : SVGADrawable(videoItem, dynamicItem) {
    constructor(videoItem: SVGAVideoEntity) : this(videoItem, SVGADynamicEntity())
}
