/*
 * Supplies IHttpService to AxisProvider, building a new HttpService on each buildAxisPoint call.
 */
package tv.athena.http.api

import tv.athena.core.axis.AxisProvider
import tv.athena.http.HttpService

class `IHttpService$$AxisBinder` : AxisProvider<IHttpService> {
    override fun buildAxisPoint(clz: Class<IHttpService>): IHttpService {
        return HttpService()
    }
}
