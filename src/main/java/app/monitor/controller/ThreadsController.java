/*
 * Watches this process's thread count by counting entries under /proc/<pid>/task and comparing
 * them with Thread.activeCount(). ThreadsController builds ThreadsTask instances under the
 * "threads" name. Each task records a baseline at start(), reports totals and deltas from that
 * baseline on sample(), and sends a plain snapshot on report(). Once logConfig() is called, it
 * polls every 20 seconds and sends an overflow report with per-name thread counts when the total
 * passes a configured limit. All of this runs on a per-task QueueExecutor created on first use,
 * which is also where lastSample is written and read.
 */
package app.monitor.controller;

import app.executor.ExecutorHub;
import app.executor.ExecutorHub.ExecutorTask;
import app.stat.task.QueueExecutor;
import app.log.PerfLog;
import app.perf.stat.PerfUtils;

import java.io.File;
import java.util.HashMap;

public class ThreadsController extends MonitorManager {
    /**
     * Log print tag.
     */
    public static final String TAG = "ThreadsController";

    public ThreadsController(ManagerCallback callback) {
        super("threads", callback);
    }

    @Override
    public BaseMonitor createMonitor(String name, HashMap<String, String> config) {
        return new ThreadsTask(name, config);
    }

    /**
     * Thread泄露监控.
     */
    public static class ThreadsTask extends BaseMonitor {

        /**
         * 默认线程数上限.
         */
        public static final int DEFAULT_OVERFLOW_NUM = 300;

        /**
         * 采样样本.
         */
        public static class ThreadsSample {
            /**
             * totalNum is the /proc task count, dalvikNum is Thread.activeCount(), and nativeNum
             * is their difference.
             */
            public int totalNum;
            public int nativeNum;
            public int dalvikNum;
        }

        /**
         * 采样线程.
         */
        public volatile QueueExecutor executor;

        // 上次的采样值
        public volatile ThreadsSample lastSample;

        /**
         * Overflow watchdog that re-queues itself every 20 seconds while not stopped and while
         * checkOverflow() has sent nothing. After a report the chain ends until logConfig() queues
         * it again.
         */
        public ExecutorTask sampleTask = new ExecutorTask() {

            @Override
            public void run() {
                if (!stopped && !checkOverflow()) {
                    getExecutor().execute(sampleTask, 20000);
                }
            }
        };

        public ThreadsTask(String name, HashMap<String, String> config) {
            super(name, config);
        }

        /**
         * Created lazily; every task of this monitor runs on this one queue.
         */
        private QueueExecutor getExecutor() {
            if (executor == null) {
                executor = ExecutorHub.getInstance().createAQueueExcuter();
            }
            return executor;
        }

        /**
         * Returns /proc/<pid>/task for the pid from ExecutorHub.getPid(), or null when that
         * directory is missing or unreadable. In that case callers end up with a zero total or an
         * empty name map.
         */
        public static File getTaskDir() {
            String dir = "/proc/" + ExecutorHub.getPid() + "/task";
            File taskDir = new File(dir);
            if (taskDir.exists() && taskDir.canRead()) {
                return taskDir;
            }
            return null;
        }

        /**
         * Always returns a new sample; totalNum stays 0 when the task directory can't be read.
         */
        public static ThreadsSample currentSample2() {
            ThreadsSample sample = new ThreadsSample();
            // Thread.activeCount() estimates the live threads in the calling thread's group, which
            // here is the executor thread's group.
            sample.dalvikNum = Thread.activeCount();
            File taskDir = getTaskDir();
            if(taskDir != null) {
                try {
                    // Each entry is one kernel thread of the process. A null listing throws here
                    // and is logged, leaving totalNum at 0.
                    sample.totalNum = taskDir.list().length;
                } catch (Exception e) {
                    PerfLog.logError(TAG, "", e);
                }
            }
            // For example, 120 task entries and 45 Java threads give nativeNum 75.
            sample.nativeNum = sample.totalNum - sample.dalvikNum;
            if(PerfUtils.isDebuggable()) {
                PerfLog.log("ThreadController", "totalNum:" + sample.totalNum + " dalvikNum:" + sample.dalvikNum
                    + " nativeNum:" + sample.nativeNum);
            }

            return sample;
        }

        /**
         * 统计线程名.
         */
        public static HashMap<String, Integer> countThreadNames() {
            // Maps each thread name read from /proc/<pid>/task/<tid>/comm to the number of threads
            // that carry it. The map is empty when the directory is missing or lists nothing.
            HashMap<String, Integer> result = new HashMap<String, Integer>();
            File taskDir = getTaskDir();
            File[] files = null;
            if(taskDir != null) {
                try {
                    files = taskDir.listFiles();
                } catch (Exception e) {
                    PerfLog.logError(TAG, "", e);
                }
            }
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Any error for a single thread is swallowed, so the remaining threads are
                    // still counted.
                    try {
                        if (file.exists()) {
                            // get thread name
                            File commFile = new File(file.getAbsolutePath(), "comm");
                            String name = PerfUtils.readFirstLine(commFile);
                            // Drops the last two characters of names longer than two, so abcdef
                            // becomes abcd. Shorter names are kept whole.
                            if (name != null && name.length() > 2) {
                                name = name.substring(0, name.length() - 2);
                            }
                            if (name != null) {
                                if (result.containsKey(name)) {
                                    int num = result.get(name) + 1;
                                    // Restarts at 1 if the count wraps past Integer.MAX_VALUE.
                                    if (num <= 0) {
                                        num = 1;
                                    }
                                    result.put(name, num);
                                } else {
                                    result.put(name, 1);
                                }
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }
            return result;
        }

        /**
         * Renders each non-empty name as name:count plus a newline; for example, {main=1} gives
         * main:1 followed by a newline. Order follows HashMap iteration and is not fixed. Null or
         * empty input gives an empty string.
         */
        public static String formatThreadNames(HashMap<String, Integer> threadNames) {
            StringBuilder retBuilder = new StringBuilder();
            if (threadNames != null && threadNames.size() > 0) {
                for (String name : threadNames.keySet()) {
                    if (name != null && name.length() != 0) {
                        retBuilder.append(name).append(":").append(String.valueOf(threadNames.get(name)));
                        retBuilder.append("\n");
                    }
                }
            }
            return retBuilder.toString();
        }

        @Override
        public void stop() {
            // Cancels the pending watchdog run before marking the monitor stopped.
            getExecutor().removeTask(sampleTask);
            super.stop();
        }

        /**
         * 采样，得到结果.
         */
        @Override
        public void sample() {
            // Skips queuing work after stop(). The task checks again because stop() can come while
            // it waits in the queue.
            if (stopped) {
                return;
            }

            // caculate result
            getExecutor().execute(new ExecutorTask() {

                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }
                    ThreadsSample sample = currentSample2();
                    HashMap<String, String> result = null;
                    if (sample != null) {
                        result = new HashMap<String, String>();
                        result.put(ReportKeys.ThreadKeys.NUM, String.valueOf(sample.totalNum));
                        result.put(ReportKeys.ThreadKeys.DALVIK_NUM, String.valueOf(sample.dalvikNum));
                        result.put(ReportKeys.ThreadKeys.NATIVE_NUM, String.valueOf(sample.nativeNum));
                        // lastSample is set only by start(), so deltas are measured from that
                        // baseline, not from the previous sample(). For example, 40 threads at
                        // start and 55 now give numa 15.
                        if (lastSample != null) {
                            result.put(ReportKeys.ThreadKeys.NUM_DELTA,
                                    String.valueOf(sample.totalNum - lastSample.totalNum));
                            result.put(ReportKeys.ThreadKeys.DALVIK_NUM_DELTA,
                                    String.valueOf(sample.dalvikNum - lastSample.dalvikNum));
                            result.put(ReportKeys.ThreadKeys.NATIVE_NUM_DELTA,
                                    String.valueOf(sample.nativeNum - lastSample.nativeNum));
                        }
                    }
                    if (sink != null && !stopped) {
                        sink.onData(name, config, result);
                    }
                }
            }, 0);
        }

        @Override
        public void start() {
            stopped = false;
            getExecutor().execute(new ExecutorTask() {

                @Override
                public void run() {
                    // Taken on the executor, so the baseline is in queue order with later sample()
                    // tasks.
                    lastSample = currentSample2();
                }
            }, 0);
        }

        @Override
        public void report() {
            // Sends a one-off snapshot to eventCallback, without deltas.
            getExecutor().execute(new ExecutorTask() {

                @Override
                public void run() {
                    ThreadsSample sample = currentSample2();
                    if (sample == null) {
                        if (eventCallback != null) {
                            eventCallback.onReport(name, config, null);
                        }
                    } else {
                        final HashMap<String, String> ret = new HashMap<String, String>(5);
                        ret.put(ReportKeys.ThreadKeys.NUM, String.valueOf(sample.totalNum));
                        ret.put(ReportKeys.ThreadKeys.DALVIK_NUM, String.valueOf(sample.dalvikNum));
                        ret.put(ReportKeys.ThreadKeys.NATIVE_NUM, String.valueOf(sample.nativeNum));
                        if (eventCallback != null) {
                            eventCallback.onReport(name, config, ret);
                        }
                    }
                }
            }, 0);
        }

        @Override
        public void logConfig() {
            super.logConfig();
            // Removes any pending watchdog run before queuing one to run at once, so repeated
            // calls leave a single chain.
            getExecutor().removeTask(sampleTask);
            getExecutor().execute(sampleTask, 0);
        }

        /**
         * Check thread count overflow.
         * 
         * @return true if an overflow was reported, false otherwise.
         */
        public boolean checkOverflow() {
            // Without dataCallback nothing is read and false is returned, so the watchdog keeps
            // polling every 20 seconds.
            if (dataCallback == null) {
                return false;
            }
            ThreadsSample sample = currentSample2();
            if (sample != null) {
                int threadLimit = 0;
                if (config != null) {
                    // The limit comes from config key overflownum and falls back to 300 when the
                    // parsed value is not positive. The test is strict: 300 threads do not trigger
                    // and 301 do.
                    threadLimit = PerfUtils.parseInteger(config.get("overflownum"));
                }
                if (threadLimit <= 0) {
                    threadLimit = DEFAULT_OVERFLOW_NUM;
                }
                if (sample.totalNum > threadLimit) {
                    HashMap<String, String> result = new HashMap<String, String>();
                    result.put(ReportKeys.ThreadKeys.NUM, String.valueOf(sample.totalNum));
                    result.put(ReportKeys.ThreadKeys.DALVIK_NUM, String.valueOf(sample.dalvikNum));
                    result.put(ReportKeys.ThreadKeys.NATIVE_NUM, String.valueOf(sample.nativeNum));
                    // Per-name counts are gathered only over the limit, since this reads one comm
                    // file per thread.
                    HashMap<String, Integer> countThreadNames = countThreadNames();
                    String threadsInfos = formatThreadNames(countThreadNames);
                    result.put(ReportKeys.ThreadKeys.OTHER_THREAD_DETAILS, threadsInfos);
                    if (dataCallback != null) {
                        dataCallback.onFinished(name, config, result);
                    }
                    if(PerfUtils.isDebuggable()) {
                        PerfLog.log(TAG, "overflow : " + result.toString());
                    }
                    return true;
                }
            }
            return false;
        }

    }

}
