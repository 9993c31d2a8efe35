/*
 * Groups string constants: the four performance type names that addStat matches data against, and
 * the overflow count keys.
 */
package app.perf.stat;

/**
 * 性能常量定义
 */
public class PerfConstants {

    /**
     * 性能类型
     */
    public static class PerfType {
        /**
         * These exact strings are compared case-sensitively with the incoming perfType in addStat
         * to choose which data field carries the reported value.
         */
        public static final String cpuType = "cpu";
        public static final String memoryType = "memory";
        public static final String threadsType = "threads";
        public static final String flowType = "flow";
    }

    public static class PlaceholderKeys {
    }

    public static class ReservedKeys {
    }

    public static class OverflowCountKey {
        public static final String overflowNum = "overflownum";
    }

    public static class OverflowKeys {
        public static final String overflowNum = "overflownum";
        public static final String doubleOverflowNum = "doverflownum";
    }
}
