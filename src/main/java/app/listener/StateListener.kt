/*
 * Callback contract signalling readiness to start and each change of enabled state.
 */
package app.listener

interface StateListener {

    /**
     * 可以启动了
     */
    fun onStart()

    /**
     * 状态发生变化
     */
    fun onEnabledChanged(enabled: Boolean)

}
