/*
 * Supplies IHiidoService to axis lookup, building a new HiidoImpl on every buildAxisPoint call.
 */
package tv.athena.hiido.api

import tv.athena.core.axis.AxisProvider
import tv.athena.hiido.impl.HiidoImpl

class `IHiidoService$$AxisBinder`: AxisProvider<IHiidoService> {
    override fun buildAxisPoint(
        clazz: Class<IHiidoService>
    ): IHiidoService {
        return HiidoImpl()
    }
}
