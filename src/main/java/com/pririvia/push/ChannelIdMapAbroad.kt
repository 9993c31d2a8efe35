package com.pririvia.push

// Push vendor name to numeric channel id used abroad
class ChannelIdMapAbroad : HashMap<String, Int>() {
    /**
     * Same vendor keys as ChannelIdMap, each with its own id from 3 to 11; an unknown vendor gives
     * null.
     */
    init {
        put("Xiaomi", 3);
        put("Umeng", 4);
        put("HUAWEI", 5);
        put("FCM", 6);
        put("OPPO", 7);
        put("vivo", 8);
        put("Meizu", 9);
        put("JiGuang", 10);
        put("GeTui", 11);
    }
}
