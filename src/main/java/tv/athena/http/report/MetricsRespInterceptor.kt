/*
 * A response interceptor that reports each request's status code and cost, tagged with appScode,
 * through HiidoUtils.reportReturnCode inside a CoroutinesTask.
 */
package tv.athena.http.report

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.util.hiido.HiidoUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class MetricsRespInterceptor constructor(appScode: Int) : IResponseInterceptor {

    var appScode = 0

    init {
        this.appScode = appScode
    }

    override fun intercept(
        request: IRequest<*>,
        response: IResponse<*>?,
        cost: Long,
        t: Throwable?
    ) {
        CoroutinesTask(
            {
                // With no response, for example after a failure, the status is reported as "-1".
                val statusCode = response?.getStatusCode()?.toString() ?: "-1"
                var url = request.getUrl()
                // report the url without its query string
                url?.let {
                    if (it.contains("?")) {
                        url = it.substring(0, it.indexOf("?"))
                    }
                } ?: let {
                    // Reached only when the request has no url.
                    url = "unKnow"
                }
                HiidoUtils.reportReturnCode(appScode, url, cost, statusCode)
            }
        ).run()
    }
}
