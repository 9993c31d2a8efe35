/*
 * Maps push vendor names to channel id strings, filled once in init; get returns null for any
 * vendor not listed.
 */
package com.pririvia.push

// Push vendor name to channel id
class ChannelIdMap : HashMap<String, String>() {

    override fun get(key: String): String? {
        return super.get(key)
    }

    init {
        // Keys match case-sensitively, so "HUAWEI" finds "huawei" but "Huawei" returns null.
        put("Xiaomi", "mi");
        put("Umeng", "youmeng")
        put("HUAWEI", "huawei")
        put("FCM", "fcm")
        put("OPPO", "oppo")
        put("vivo", "vivo")
        put("Meizu", "meizu")
        put("JiGuang", "jiguang")
        put("GeTui", "getui")
    }
}
