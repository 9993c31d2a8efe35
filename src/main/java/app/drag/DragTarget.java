/*
 * Contract for a draggable item: position updates, a drag switch, and ViewData creation.
 */
package app.drag;

import com.dralavo.draglayout.ViewData;

public interface DragTarget<T> {
  void onPositionChanged(int position);
  void setDraggable(boolean draggable);
  boolean isDraggable();
  ViewData createViewData(T t);
}
