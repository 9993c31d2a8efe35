/*
 * Assigns each finder view kind a fixed integer code, from 0 to 11.
 */
package com.pririvia.camera.camera.finderView

enum class FinderViewType(val value:Int) {
    NORMAL(0),
    PIC120(1),
    XPAN(2),
    HALF(3),
    DE200(4),
    TSE50(5),
    XMAS2019(6),
    UNICOLOR125(7),
    IMAX67(8),
    PRISM100(9),
    POLAROID(10),
    TEAR(11)
}
