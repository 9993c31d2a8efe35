/*
 * Sends a GET to /config/get through the HTTP service from Axis, passing the ConfigRequest as a
 * map of query parameters.
 */
package tv.athena.config.http

import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.data.ConfigRequest
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParamMap

/**
 * Requests a business's configs from the config centre, whose host AppConfig puts under
 * [AppConfig.BASE_URL_KEY].
 */
object ConfigRespository {

    interface ConfigApi {
        @Get(url = "/config/get", baseUrlMapping = AppConfig.BASE_URL_KEY)
        fun requestConfigs(@GetParamMap params: Map<String, String>): IRequest<ConfigResponse>
    }

    fun requestConfigs(request: ConfigRequest): IRequest<ConfigResponse> {
        // The !! throws NullPointerException when no IHttpService is registered with Axis.
        return Axis.getService(IHttpService::class.java)!!.create(ConfigApi::class.java)
            .requestConfigs(request.praseRequestMap())
    }
}
