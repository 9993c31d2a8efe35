/*
 * Keeps a process-wide registry from list position to DragTarget, created on the first
 * getInstance. registerView ignores null targets and replaces any target already at that position,
 * and getView returns null for a position with no target.
 */
package app.drag;

import java.util.concurrent.ConcurrentHashMap;

public class DragManager {
    public static DragManager instance;
    public ConcurrentHashMap<Integer,DragTarget> views = new ConcurrentHashMap<>();

    public static DragManager getInstance() {
        if(instance == null) {
            synchronized (DragManager.class) {
                if(instance == null) {
                    instance = new DragManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the raw stored target as DragTarget<T> without a check, so T is whatever the caller
     * asks for.
     */
    public <T> DragTarget<T> getView(int position) {
        return views.get(position);
    }

    public void unregisterView(int position) {
        views.remove(position);
    }

    public void registerView(int position, DragTarget target) {
        if(target!=null) {
            views.put(position,target);
        }
    }

}
