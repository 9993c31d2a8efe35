/*
 * Declares the report calls only, with no behaviour of its own; the count, return-code and
 * times-event calls come in overloads that differ only by their trailing arguments.
 */
package tv.athena.util.hiido

/**
 * The statistics calls that tv.athena utilities make; the hiido service installs its
 * implementation through HiidoUtils.setHiidoProxy.
 */
interface IHiidoApi {
    fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long, times: Int)

    fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long)

    fun reportReturnCode(sCode: Int, uri: String, timeConsumption: Long, retCode: String)

    /**
     * Takes the fields of one report split by value type into three maps.
     */
    fun reportStatisticContent(
        act: String,
        intFields: Map<String, Int>,
        longFields: Map<String, Long>,
        stringFields: Map<String, String>
    )

    fun reportTimesEvent(uid: Long, eventId: String)

    fun reportTimesEvent(uid: Long, eventId: String, label: String)

    fun reportTimesEvent(uid: Long, eventId: String, label: String, properties: MutableMap<String, *>)
}
