/*
 * Touch coordinates, both raw (screen) and view-relative, as floats.
 */
package person.drag

data class MotionEventInfo(val rawX: Float, val rawY: Float, val x: Float, val y: Float){
}
