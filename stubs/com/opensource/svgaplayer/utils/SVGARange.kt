// Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): the frames to play,
// from location on, length frames.
package com.opensource.svgaplayer.utils

class SVGARange(val location: Int, val length: Int)
