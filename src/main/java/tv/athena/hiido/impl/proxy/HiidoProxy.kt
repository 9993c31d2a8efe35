/*
 * Implements IHiidoApi on top of a HiidoImpl, which init installs into HiidoUtils. Most methods
 * pass their arguments through unchanged, and reportStatisticContent first packs its typed maps
 * into a StatisContent.
 */
package tv.athena.hiido.impl.proxy

import com.yy.hiidostatis.api.StatisContent

import tv.athena.hiido.impl.HiidoImpl
import tv.athena.util.hiido.IHiidoApi

class HiidoProxy(private val hiidoImpl: HiidoImpl) : IHiidoApi {
    override fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long, times: Int) {
        hiidoImpl.reportMatrixCount(sCode, uri, countName, count, times)
    }

    override fun reportReturnCode(sCode: Int, uri: String, timeConsumption: Long, retCode: String) {
        hiidoImpl.reportReturnCode(sCode, uri, timeConsumption, retCode)
    }

    /**
     * Copies the int, long and string maps into one StatisContent in that order, each with the
     * putter that matches its type, and then reports it under act.
     */
    override fun reportStatisticContent(act: String, intFields: Map<String, Int>, longFields: Map<String, Long>, stringFields: Map<String, String>) {
        val content = StatisContent()
        for (entry in intFields) {
            content.putInt(entry.key, entry.value)
        }
        for (entry in longFields) {
            content.putLong(entry.key, entry.value)
        }
        for ((key, value) in stringFields) {
            content.putString(key, value)
        }
        hiidoImpl.reportStatisticContent(act, content)
    }

    override fun reportTimesEvent(uid: Long, eventId: String) {
        hiidoImpl.reportTimesEvent(uid, eventId)
    }

    // 以下方法直接透传
    override fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long) {
        hiidoImpl.reportMatrixCount(sCode, uri, countName, count)
    }

    override fun reportTimesEvent(uid: Long, eventId: String, label: String) {
        hiidoImpl.reportTimesEvent(uid, eventId, label)
    }

    /**
     * A MutableMap fits the Map overload, which converts the entries into a Property as described
     * there.
     */
    override fun reportTimesEvent(uid: Long, eventId: String, label: String, properties: MutableMap<String, *>) {
        hiidoImpl.reportTimesEvent(uid, eventId, label, properties)
    }
}
