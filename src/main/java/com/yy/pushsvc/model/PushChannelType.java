/*
 * Maps channel names to one-bit masks and back, using each name's position in a fixed array.
 */
package com.yy.pushsvc.model;

/** Channel names and the bit each one has in the server's channel mask. */
public class PushChannelType {
    /**
     * The order of this array fixes each name's bit: index 0 is mask 1 and index 3 is 1 << 3 = 8,
     * so reordering it changes every mask.
     */
    private static final String[] CHANNELS = {"Xiaomi", "HUAWEI", "Umeng", "yypush", "Meizu", "OPPO", "vivo", "FCM", "GeTui", "JiGuang"};

    /** The mask bit of a channel name, -1 for an unknown one. */
    public static int toMask(String channel) {
        // The match is exact and case-sensitive, and a null channel simply finds nothing and gets
        // -1.
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(channel)) {
                return 1 << i;
            }
        }
        return -1;
    }

    /** The channel name of a mask bit, "" for an unknown one. */
    public static String toChannel(int mask) {
        for (int i = 0; i < CHANNELS.length; i++) {
            // Only a single exact bit matches, so a combined mask such as 3 finds no name and
            // yields the empty string.
            if ((1 << i) == mask) {
                return CHANNELS[i];
            }
        }
        return "";
    }
}
