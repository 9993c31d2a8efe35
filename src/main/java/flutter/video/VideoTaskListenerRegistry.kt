/*
 * Fans each task event out to every registered listener, in the map's iteration order. Listeners
 * are kept in a ConcurrentHashMap keyed by their hashCode.
 */
package flutter.video

import com.pririvia.flutter.api.listener.IVideoTaskListener
import com.pririvia.flutter.api.listener.IVideoTaskListenerManager
import com.pririvia.flutter.imp.VideoFilterTask
import java.util.concurrent.ConcurrentHashMap

class VideoTaskListenerRegistry : IVideoTaskListenerManager {
    private val listeners = ConcurrentHashMap<Int, IVideoTaskListener>()


    override fun onTaskDelete(idList: List<String>) {
        for (listener in listeners.values) {
            listener.onTaskDelete(idList)
        }
    }

    override fun onTaskDeleted() {
        for (listener in listeners.values) {
            listener.onTaskDeleted()
        }
    }

    override fun onTaskDownload(task: VideoFilterTask?) {
        for (listener in listeners.values) {
            listener.onTaskDownload(task)
        }
    }

    override fun onTaskSubmit() {
        for (listener in listeners.values) {
            listener.onTaskSubmit()
        }
    }

    override fun onTaskUpdate(task: VideoFilterTask?, type: Int, progress: Int) {
        for (listener in listeners.values) {
            listener.onTaskUpdate(task, type, progress)
        }
    }

    override fun registerListener(listener: IVideoTaskListener) {
        // Registering the same listener twice keeps one entry, and a different listener with an
        // equal hashCode replaces the earlier one.
        listeners[listener.hashCode()] = listener
    }

    override fun unRegisterListener(listener: IVideoTaskListener) {
        // Removes whatever is stored under that hashCode; an unregistered listener changes
        // nothing.
        listeners.remove(listener.hashCode())
    }
}
