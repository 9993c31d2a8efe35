// Stand-in for the SVGA player library under its renamed package app.svga (not served): SVGADrawable.
package app.svga.drawable

typealias SvgaDrawable = com.opensource.svgaplayer.SVGADrawable
