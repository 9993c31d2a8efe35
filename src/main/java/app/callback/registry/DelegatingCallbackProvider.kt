/*
 * A singleton provider that forwards every getCallback lookup to a replaceable delegate.
 */
package app.callback.registry

object DelegatingCallbackProvider : CallbackProvider {

    private var delegate: CallbackProvider? = null

    /**
     * Yields null while no delegate is set.
     */
    override fun getCallback(): Callback2? = delegate?.getCallback()

    fun setDelegate(provider: CallbackProvider?) {
        delegate = provider
    }
}
