/*
 * Fetches configs over the network and reports the outcome through the caller's callbacks. It is
 * read-only: a request goes out through ConfigRespository, and updateConfigs throws.
 */
package tv.athena.config.manager.data

import tv.athena.config.http.ConfigRespository
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class CloudApiSource : IDataSource {
    override fun updateConfigs(response: ConfigResponse) {
        throw RuntimeException("Not Support operation")
    }

    override fun getConfigs(request: ConfigRequest, onResponse: ((ConfigResponse) -> Unit), onError: ((Throwable?) -> Unit)?) {
        ConfigRespository.requestConfigs(request).enqueue(object : ICallback<ConfigResponse> {
            override fun onFailure(request: IRequest<ConfigResponse>, t: Throwable?) {
                onError?.invoke(t)
            }

            override fun onResponse(response: IResponse<ConfigResponse>) {
                // A response whose result is null is turned into an error, so callers always get
                // one of the two callbacks, never neither.
                response.getResult()?.let {
                    onResponse.invoke(it)
                } ?: {
                    onError?.invoke(Exception("ConfigResponse is null"))
                }()
            }

        })
    }
}
