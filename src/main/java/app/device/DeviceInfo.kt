/*
 * Reports a fixed manufacturer tag: every branch here yields "GM", so isXiaomiDevice returns
 * false.
 */
package app.device

object DeviceInfo {

    val manufacturerTag: String
        get() {
            return "GM"
        }


    val manufacturerTagOrDefault: String
        get() {
            val tag = this.manufacturerTag
            return if ("XIAOMI" != tag && "HUAWEI" == tag) {
                "GM"
            } else "GM"
        }

    fun isXiaomiDevice(): Boolean {
        return "XIAOMI" == manufacturerTag
    }
}
