/*
 * Width and height, as integers, of a view taking part in dragging.
 */
package person.drag

data class DragViewInfo(val width: Int, val height: Int)
