/*
 * Bridges remote config keys from AppConfig into local storage and push settings.
 * registerSavedKeys subscribes three keys. Each changed value is parsed by the key's declared type
 * and written to SharedPrefsStore. initPushCustomHost and initPushRegType each apply their key's
 * current value at once, then apply it again on every change. For the saved keys, only changes
 * made after registration are stored.
 */
package app.camera.core.startup

import app.prefs.SharedPrefsStore
import com.blankj.utilcode.util.LogUtils
import app.push2.PushConfig.PushSettings
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.klog.api.KLog

private const val TAG = "AppConfigUtils"
private const val PUSH_CUSTOM_HOST_KEY = "push_custom_host"
private const val PUSH_REG_TYPE_KEY = "push_reg_type"

/**
 * Only listeners are registered here, so a key's value present at this moment is not written until
 * the key changes.
 */
internal fun registerSavedKeys() {
    // 设置用户注册时间
    registerConfigListener(Long::class.java, "user_register_time_base_line")
    // 设置绑定弹窗次数限制(int)
    registerConfigListener(Int::class.java, "bind_phone_dlg_count_limit")
    // 打包下载地址
    registerConfigListener(String::class.java, "key_download_pkg_url")
}

fun initPushCustomHost() {
    setPushCustomHost()
    AppConfig.registerKeyChanged(PUSH_CUSTOM_HOST_KEY, object : ConfigKeyChangedCallBack {
        override fun keyChanged(valuse: String) {
            setPushCustomHost()
        }
    })
}

fun initPushRegType() {
    setPushRegType()
    AppConfig.registerKeyChanged(PUSH_REG_TYPE_KEY, object : ConfigKeyChangedCallBack {
        override fun keyChanged(valuse: String) {
            setPushRegType()
        }
    })
}

/**
 * The Class token is captured by the callback and later picks how the raw string is parsed.
 */
private fun <T> registerConfigListener(type: Class<T>, key: String) {
    AppConfig.registerKeyChanged(key, object : ConfigKeyChangedCallBack {
        override fun keyChanged(valuse: String) {
            saveConfigKeyValue(type, key, valuse)
        }
    })
}

private fun saveConfigKeyValue(type: Class<*>, key: String, value: String) {
    try {
        LogUtils.iTag(TAG, "saveConfigKeyValue  $key : $value")
        // Matching is by canonical name, and Kotlin's Long::class.java is the primitive long.
        // Callers must therefore pass the same primitive class tokens used below.
        when (type.canonicalName) {
            Boolean::class.java.canonicalName -> SharedPrefsStore.putBoolean(key, value.toBoolean())
            // A value such as "3.5" or "" for an Int key throws NumberFormatException. The catch
            // below logs it, and the stored value stays as it was.
            Int::class.java.canonicalName -> SharedPrefsStore.putInt(key, value.toInt())
            Long::class.java.canonicalName -> SharedPrefsStore.putLong(key, value.toLong())
            Float::class.java.canonicalName -> SharedPrefsStore.putFloat(key, value.toFloat())
            String::class.java.canonicalName -> SharedPrefsStore.putString(key, value)
            else -> {
                val tp = type.canonicalName
                throw IllegalArgumentException("Not support save this config type $tp")
            }
        }
    } catch (ex: Exception) {
        // Parse failures and unsupported types end here and are logged and swallowed, so the
        // change callback never throws.
        LogUtils.eTag(TAG, "saveConfigKeyValue exception ${ex.message}")
        ex.printStackTrace()
    }
}

private fun setPushCustomHost() {
    val customHost = AppConfig.getString(PUSH_CUSTOM_HOST_KEY, "push.example")
    // A blank configured host leaves PushSettings untouched.
    if (!customHost.isBlank()) {
        KLog.i(TAG, "setPushCustomHost:$customHost")
        PushSettings.setCustomHost(customHost)
    }
}

private fun setPushRegType() {
    val regType = AppConfig.getInt(PUSH_REG_TYPE_KEY, 1)
    // Negative values are ignored. With the key absent, the default 1 is applied.
    if (regType >= 0) {
        KLog.i(TAG, "setRegType:$regType")
        PushSettings.regType = regType
    }
}
