package com.dralavo.draglayout

/**
 * Where a dragged preview flies back to: the thumbnail's visible bounds on screen and its full
 * size. The one-letter names are the ones the callers use.
 */
class ViewData {
    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0
    private var width = 0
    private var height = 0

    fun i(value: Int) { left = value }
    fun k(value: Int) { top = value }
    fun j(value: Int) { right = value }
    fun g(value: Int) { bottom = value }
    fun l(value: Int) { width = value }
    fun h(value: Int) { height = value }

    fun c() = left
    fun e() = top
    fun a() = bottom
    fun f() = width
    fun b() = height
}
