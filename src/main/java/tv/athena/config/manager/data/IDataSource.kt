/*
 * A config source returns responses for a ConfigRequest through callbacks and accepts
 * ConfigResponse updates.
 */
package tv.athena.config.manager.data

/**
 * DESC：数据源
 */
interface IDataSource {

    fun getConfigs(request: ConfigRequest , onSuccess: (ConfigResponse) -> Unit , onError: ((Throwable?) -> Unit)? = null)

    fun updateConfigs(response: ConfigResponse)
}
