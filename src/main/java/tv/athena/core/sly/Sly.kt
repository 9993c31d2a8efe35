/*
 * Static facade that forwards message posting and observer subscription to SlyBridge.
 */
package tv.athena.core.sly

class Sly {

    companion object {
        fun postMessage(message: SlyMessage) = SlyBridge.sendMessage(message)

        fun subscribe(observer: Any): Boolean = SlyBridge.subscribe(observer)

        fun unSubscribe(observer: Any): Boolean = SlyBridge.unSubscribe(observer)
    }


}
