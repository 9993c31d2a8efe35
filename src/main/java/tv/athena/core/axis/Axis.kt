/*
 * Static entry point that forwards service lookup and removal to AxisCenter, keyed by the
 * interface class.
 */
package tv.athena.core.axis

class Axis {
    companion object {
        fun <T> getService(serviceInterface: Class<T>) = AxisCenter.getAxisPoint(serviceInterface)

        fun <T> destroyService(serviceInterface: Class<T>) = AxisCenter.removeAxisPoint(serviceInterface)
    }


}
