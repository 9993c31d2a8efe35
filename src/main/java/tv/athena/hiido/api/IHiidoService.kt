package tv.athena.hiido.api

import android.content.Context
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiidostatis.defs.obj.Property

/**
 * Statistics reporting entry point, where each overload group adds optional detail to the same
 * kind of report.
 */
interface IHiidoService {
    /**
     * Init HiidoCore.
     *
     * @param context the application
     * @param config  HiidoSDK config
     */
    fun init(context: Context, config: HiidoConfig)

    /**
     * Init HiidoCore.
     *
     * @param context Application Context
     * @param config  application config
     */
    fun init(context: Context, config: HiidoConfig, sdkConfig: HiidoSDK.SdkConfig?)
    /**
     * Device identifiers; deviceId is a property, while the other two are method calls.
     */
    fun getMac(): String
    fun getHdid(): String
    val deviceId: String

    /**
     * Reports content under the given act name.
     */
    fun reportStatisticContent(act: String, content: StatisContent)

    /**
     * report receive http return info.
     *
     * @param sCode           the service code
     * @param uri             the service name
     * @param timeConsumption the service request time cost
     * @param retCode         the return code.
     */
    fun reportReturnCode(sCode: Int, uri: String, timeConsumption: Long, retCode: String)

    /**
     * Report Matrix matrix data.
     *
     * @param sCode     the service code
     * @param uri       the service  name
     * @param countName the service  type
     * @param count     metric value
     */
    fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long)

    /**
     * Report Matrix matrix data.
     *
     * @param sCode     the service code
     * @param uri       the service  name
     * @param countName the service  type
     * @param count     metric value
     */
    fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long, times: Int)

    /**
     * Reports a count event for a user; later overloads add a label, then properties as a Property
     * or a plain map.
     */
    fun reportTimesEvent(uid: Long, eventId: String)

    fun reportTimesEvent(uid: Long, eventId: String, label: String)

    /**
     * @param properties property for event.
     */
    fun reportTimesEvent(uid: Long, eventId: String, label: String, properties: Property)

    /**
     * @param properties property for event.
     */
    fun reportTimesEvent(uid: Long, eventId: String, label: String, properties: Map<String, *>)

    /**
     * Gives access to the underlying HiidoSDK for calls this interface does not cover.
     */
    fun getHiidoSdk(): HiidoSDK

}
