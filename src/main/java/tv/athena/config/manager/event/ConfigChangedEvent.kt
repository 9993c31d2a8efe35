package tv.athena.config.manager.event

import android.text.TextUtils
import tv.athena.core.sly.SlyMessage

/**
 * 当某些配置更改时会发送通知
 *
 * @param bssCode 更改配置的服务标识
 * @param keys 更改配置的key
 */
class ConfigChangedEvent(var bssCode: String , var keys: List<String>) : SlyMessage {
    /**
     * 配置是否与指定的bssCode和key一致
     *
     * @param changeBssCode 服务标识
     * @param key 更改配置的key
     */
    fun hadChanged(changeBssCode: String , key: String): Boolean = TextUtils.equals(changeBssCode , bssCode) && keys.contains(key)
}
