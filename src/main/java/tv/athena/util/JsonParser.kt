/*
 * Converts between objects and JSON text through Gson, building a new Gson instance on every call,
 * so no parser state is shared between calls.
 */
package tv.athena.util

import com.google.gson.Gson
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.jvm.JvmStatic

object JsonParser {

    @JvmStatic
    fun toJSONString(any: Any): String? {
        return Gson().toJson(any)
    }

    @JvmStatic
    fun <T> parseObject(jsonStr: String, clazz: Class<T>): T? {
        return Gson().fromJson(jsonStr, clazz)
    }

    /**
     * Used for JSON String -> generic type.
     */
    @JvmStatic
    fun <T> parseObject(jsonStr: String, type: Type): T? {
        // A Type, unlike a Class, can describe a generic type such as a parameterized list.
        return Gson().fromJson(jsonStr, type)
    }

    @JvmStatic
    fun <T> parseObject(byteArray: ByteArray, clazz: Class<T>): T? {
        // The bytes are decoded as UTF-8 text before Gson parses them.
        return Gson().fromJson(String(byteArray, Charset.forName("utf-8")), clazz)
    }
}
