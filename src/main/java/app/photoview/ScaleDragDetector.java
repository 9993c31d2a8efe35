/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on an OnGestureListener.
 * onTouchEvent passes every event first to an Android ScaleGestureDetector, whose onScale forwards
 * the factor and focus, and then to processTouchEvent. processTouchEvent tracks one active pointer
 * in screen coordinates, starts a drag once movement passes the touch slop, and on release
 * measures velocity to decide on a fling. Drag state, last position and the VelocityTracker carry
 * over between events of one gesture and are reset on down, up and cancel.
 */
package app.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragDetector {

    public static final int INVALID_POINTER_ID = -1;
    public final ScaleGestureDetector scaleDetector;
    public OnGestureListener listener;
    /**
     * ID of the pointer whose motion drives drags; it goes back to INVALID_POINTER_ID after up or
     * cancel.
     */
    public int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the active pointer in the latest event, recomputed at the end of each processed
     * event; findPointerIndex yields -1 when the ID is absent.
     */
    public int activePointerIndex = 0;
    /**
     * Last position in raw screen coordinates; it is updated only while dragging, so the first
     * drag delta covers all movement since the down event.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Both values come from ViewConfiguration scaled for screen density: the slop in pixels and
     * the velocity in pixels per second.
     */
    public final float touchSlop;
    public final float minimumVelocity;
    /**
     * Obtained on down, then recycled and set to null on up or cancel.
     */
    public VelocityTracker velocityTracker;
    public boolean dragging;

    public ScaleDragDetector(Context context, OnGestureListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // Returning false tells the detector the event was not handled, so it keeps
                // accumulating span change instead of resetting.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                // Negative factors are dropped but the event is still reported as handled.
                if (scaleFactor >= 0) {
                    // Goes through the outer field, so a listener assigned later still receives
                    // scale events.
                    ScaleDragDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on tracking this scale gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // NO-OP
            }
        });
    }

    /**
     * Reads the active pointer's local X; if the stored index is invalid, such as -1, the
     * exception is caught and the primary pointer's X is used.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    /**
     * Same fallback as getActiveX, applied to the Y axis.
     */
    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    private boolean processTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture starts with the first pointer active and no drag.
                activePointerId = ev.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }

                // Raw coordinates keep deltas independent of the view moving under the finger.
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float rx = ev.getRawX();
                final float ry = ev.getRawY();
                final float dx = rx - lastTouchX, dy = ry - lastTouchY;

                // Once dragging starts, the slop test is skipped for the rest of the gesture; with
                // slop 8, dx 6 and dy 6 give about 8.49, so dragging begins and the full 6,6 delta
                // is delivered.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(rx, ry, dx, dy);
                    lastTouchX = rx;
                    lastTouchY = ry;

                    // Movements made before the slop is crossed are not fed to the tracker.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Cancel discards the tracker without any fling or drag-end callback.
                activePointerId = INVALID_POINTER_ID;

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                if (dragging) {
                    if (null != velocityTracker) {
                        lastTouchX = ev.getRawX();
                        lastTouchY = ev.getRawY();
                        velocityTracker.addMovement(ev);
                        // Units of 1000 give pixels per second, matching minimumVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity is greater than minVelocity, perform
                        // a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                            // The fling starts from the release point in screen coordinates, and
                            // both velocities are passed negated.
                            listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                        }
                    }

                    // Drag end is withheld while a pinch is still in progress.
                    if (!isScaling()) {
                        listener.onDragEnd();
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Unpacks the index of the lifted pointer from the combined action value.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // If index 0 lifted, index 1 becomes active; otherwise index 0 does.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    // Converts the new pointer's local X to screen space using the primary
                    // pointer's raw offset; with pointer 0 at local 100 and raw 300 and pointer 1
                    // at local 50, lastTouchX becomes 250.
                    lastTouchX = ev.getX(newPointerIndex) + ev.getRawX() - ev.getX();
                    lastTouchY = ev.getY(newPointerIndex) + ev.getRawY() - ev.getY();
                }
                break;
            }
        }

        // When no pointer is active, the index of pointer ID 0 is looked up instead.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        return true;
    }

    /**
     * Feeds the scale detector before the drag logic; an IllegalArgumentException from either,
     * such as a bad pointer index, is swallowed and the event is still reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            scaleDetector.onTouchEvent(ev);
            return processTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
