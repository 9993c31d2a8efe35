/*
 * Abstracts a source that may or may not currently supply a Callback2.
 */
package app.callback.registry

interface CallbackProvider {

    fun getCallback() :Callback2?
}
