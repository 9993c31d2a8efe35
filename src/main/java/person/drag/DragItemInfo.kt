/*
 * Groups a dragged film, its view size and its touch coordinates.
 */
package person.drag

data class DragItemInfo(
    val filmWrapper: FilmWrapper,
    val dragViewInfo: DragViewInfo,
    val motionEventInfo: MotionEventInfo,
)
