/*
 * A plain mutable holder of six pixel ints, all 0 until set.
 */
package com.dralavo.draglayout

/**
 * Where a dragged preview flies back to: the thumbnail's visible bounds on screen and its full
 * size.
 */
class ViewData {
    var left = 0
    var top = 0
    var right = 0
    var bottom = 0
    var width = 0
    var height = 0
}
