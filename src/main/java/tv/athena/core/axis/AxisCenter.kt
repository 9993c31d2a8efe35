/*
 * Caches one lazily built instance per service interface. Each instance is created by reflection
 * from a class named after the interface with a "$$AxisBinder" suffix. A lookup checks the map
 * first, then checks again under a lock on the class object before building. Lifecycle-aware
 * instances get init() when they are built, and removal drops the entry and calls unInit().
 */
package tv.athena.core.axis

import java.util.concurrent.ConcurrentHashMap

class AxisCenter {

    companion object {

        private const val TAG = "AxisCenter"

        private val mCenter = ConcurrentHashMap<Class<*>, Any?>()

        fun <T> getAxisPoint(clazz: Class<T>): T? {
            var point: Any? = mCenter[clazz]
            if (point == null) {
                synchronized(clazz) {
                    try {
                        // Rechecked inside the lock so that two threads missing at once build and
                        // init only one instance.
                        point = mCenter[clazz]
                        if (point == null) {
                            point = (Class.forName("${clazz.canonicalName}\$\$AxisBinder").newInstance() as? AxisProvider<T>)
                                ?.buildAxisPoint(clazz)
                            if (point is AxisLifecycle) {
                                (point as? AxisLifecycle)?.init()
                            }

                            mCenter[clazz] = point
                        }
                    } catch (e: Exception) {
                        // On any reflection or build failure, nothing is cached and null is
                        // returned, so the next call tries again.
                        return null
                    }
                }
            }

            return point as? T
        }

        fun <T> removeAxisPoint(clazz: Class<T>) {
            val point = mCenter.remove(clazz)
            if (point is AxisLifecycle) {
                (point as? AxisLifecycle)?.unInit()
            }
        }
    }


}
