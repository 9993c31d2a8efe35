/*
 * Null-tolerant emptiness check: a null map counts as empty.
 */
package app.stats.core.metric.util;

import java.util.Map;

public final class MapUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
