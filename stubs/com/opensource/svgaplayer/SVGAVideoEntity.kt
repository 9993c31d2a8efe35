// Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): the decoded movie's
// parameters only; sprites and images are not decoded.
package com.opensource.svgaplayer

class SVGAVideoEntity(val videoWidth: Double, val videoHeight: Double, val FPS: Int, val frames: Int)
