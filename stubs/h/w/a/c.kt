// Stand-in for the SVGA player library under its renamed package h.w.a (not served): SVGACallback
// under its short names: a is onRepeat, b is onFinished, c is onStep.
package h.w.a

import com.opensource.svgaplayer.SVGACallback

interface c : SVGACallback {
    fun a()

    fun b()

    fun c(frame: Int, percentage: Double)

    override fun onRepeat() = a()

    override fun onFinished() = b()

    override fun onStep(frame: Int, percentage: Double) = c(frame, percentage)
}
