// Stand-in for the SVGA player library under a renamed package (not served): SVGADrawable.
package svga.render

typealias SvgaDrawable = com.opensource.svgaplayer.SVGADrawable
