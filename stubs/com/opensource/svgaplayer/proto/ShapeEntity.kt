// Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): the shape kinds of
// the movie format, as app/svga/proto/ShapeSwitchMap names them.
package com.opensource.svgaplayer.proto

class ShapeEntity {
    enum class ShapeType { SHAPE, RECT, ELLIPSE, KEEP }

    class ShapeStyle {
        enum class LineCap { LineCap_BUTT, LineCap_ROUND, LineCap_SQUARE }

        enum class LineJoin { LineJoin_MITER, LineJoin_ROUND, LineJoin_BEVEL }
    }
}
