/*
 * Implementers get only the new value, not which key changed.
 */
package tv.athena.config.manager.event

/**
 * Told the new value when the config under a registered key changes.
 */
interface ConfigKeyChangedCallBack {
    fun keyChanged(valuse: String)
}
