/*
 * Defines the short string keys used in the result maps that monitors pass to their callbacks,
 * grouped by metric kind. MemoryKeys extends CommonKeys, so num, nnum and dnum are reachable
 * through either class. ThreadKeys repeats the same three strings for thread counts and adds delta
 * and detail keys.
 */
package app.monitor.controller;

/**
 * 上报时用的key.
 */
public class ReportKeys {
    /**
     * Used for averaged, snapshot and overflow memory results alike.
     */
    public static class CommonKeys {
        /**
         * 总的数.
         */
        public static final String NUM = "num";

        /**
         * 原生层数据.
         */
        public static final String NATIVE_NUM = "nnum";

        /**
         * dalvik层.
         */
        public static final String DALVIK_NUM = "dnum";
    }

    public static class ProcessKeys {
        /**
         * 独占内存大小.
         */
        public static final String UNIQUE_SET_PSS = "usp";
    }

    /**
     * threads.
     */
    public static class ThreadKeys {
        /**
         * 总的thread数量.
         */
        public static final String NUM = "num";

        public static final String NATIVE_NUM = "nnum";

        public static final String DALVIK_NUM = "dnum";

        /**
         * 总的增量.
         */
        public static final String NUM_DELTA = "numa";

        /**
         * Each delta is the current count minus the start() baseline, so it can be negative.
         */
        public static final String NATIVE_NUM_DELTA = "nnuma";

        public static final String DALVIK_NUM_DELTA = "dnuma";

        /**
         * Carries the name:count lines from formatThreadNames and appears only in overflow
         * reports.
         */
        public static final String OTHER_THREAD_DETAILS = "otdi";
    }

    /**
     * 内存上报key.
     */
    public static class MemoryKeys extends CommonKeys {
        // hprof path
        public static final String HPROF_PATH = "hprofpath";
        // all mem info
        public static final String ALL_INFO = "allinfo";
    }

    /**
     * 流量上报key.
     */
    public static class TrafficKeys {
        public static final String TOTAL_BYTES = "tlbytes";

        public static final String RX_BYTES = "rxbytes";

        public static final String TX_BYTES = "txbytes";
    }

}
