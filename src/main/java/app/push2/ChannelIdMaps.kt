/*
 * Holds one ChannelIdMap and one ChannelIdMapAbroad at top level, and both getters return those
 * same instances each time.
 */
package app.push2

import com.pririvia.push.ChannelIdMap
import com.pririvia.push.ChannelIdMapAbroad

/**
 * 消息通道渠道值ID  映射
 */
val CHANNEL_IDS: ChannelIdMap = ChannelIdMap()

val ABROAD_CHANNEL_IDS: ChannelIdMapAbroad = ChannelIdMapAbroad()

fun getChannelIdMap(): ChannelIdMap {
    return CHANNEL_IDS
}

fun getAbroadChannelIdMap(): ChannelIdMapAbroad {
    return ABROAD_CHANNEL_IDS
}
