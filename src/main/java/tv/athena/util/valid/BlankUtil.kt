/*
 * Null-or-empty checks written as isBlank overloads, each exposed as a static method for Java
 * callers. Arrays, collections, sets, maps and char sequences count as blank when null or of size
 * zero, any other object only when null, and a Char only when null or a plain space. The String
 * overload also treats text made only of characters at or below a space as blank.
 */
package tv.athena.util.valid

import kotlin.jvm.JvmStatic

object BlankUtil {

    @JvmStatic
    fun isBlank(charSequence: CharSequence?): Boolean =
            charSequence == null || charSequence.isEmpty()

    @JvmStatic
    fun isBlank(objs: Array<Any?>?): Boolean =
            objs == null || objs.isEmpty()

    @JvmStatic
    fun isBlank(obj: Collection<Any?>?): Boolean =
            obj == null || obj.isEmpty()

    @JvmStatic
    fun isBlank(obj: Set<Any?>?): Boolean =
            obj == null || obj.isEmpty()

    @JvmStatic
    fun isBlank(obj: Map<Any?, Any?>?): Boolean =
            obj == null || obj.isEmpty()

    /**
     * 判断对象是否为空
     */
    @JvmStatic
    fun isBlank(obj: Any?): Boolean = obj == null

    /**
     * 判断字串是否为空,只包含各种空格时也视为空
     *
     * @param str String
     * @return Boolean
     */
    @JvmStatic
    fun isBlank(str: String?): Boolean {
        if (null == str) {
            return true
        }
        var end = str.length - 1
        var st = 0

        // Scanning starts from the front; once a non-space is found at st, the flag flips and the
        // loop moves end backwards until it meets another non-space.
        var first = true

        // trims characters <= ' ' from both ends
        while (st <= end) {
            val check = if (first) st else end
            if (str[check] <= ' ') {
                if (first) {
                    st ++
                } else {
                    end --
                }
            } else {
                if (first) {
                    first = false
                } else {
                    break
                }
            }
        }

        // For "  a ", st stops at 2 and end drops from 3 to 2, giving "a" and false; for "  " or
        // "", st passes end and the empty range gives true.
        return str.subSequence(st, end + 1).toString().isEmpty()
    }

    /**
     * 判断字符是否为空
     */
    @JvmStatic
    fun isBlank(cha: Char?): Boolean = cha == null || cha == ' '
 }
