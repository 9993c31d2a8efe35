/*
 * Monitors this process's memory by polling Debug.getMemoryInfo on a per-task QueueExecutor that
 * is created on first use. MemoryController builds MemoryTask instances under the "memory" name.
 * Each task runs two self-rescheduling chains on that executor. sampleTask collects PSS samples
 * every 10 seconds from start() until sample(), which averages them and hands the result to sink.
 * checkTask, started by logConfig(), tests every 30 seconds whether total PSS is over a configured
 * limit and reports to dataCallback. In this code the samples list is used only from tasks on that
 * executor, so clearing, collecting and averaging happen in queue order.
 */
package app.monitor.controller;

import android.os.Build;
import android.os.Debug;
import android.os.Debug.MemoryInfo;

import app.executor.ExecutorHub;
import app.executor.ExecutorHub.ExecutorTask;
import app.stat.task.QueueExecutor;
import app.log.PerfLog;
import app.perf.stat.PerfUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存监控管理.
 */
public class MemoryController extends MonitorManager {
    /**
     * Log print tag.
     */
    public static final String TAG = "MemoryController";

    public MemoryController(ManagerCallback callback) {
        super("memory", callback);
    }

    @Override
    public BaseMonitor createMonitor(String name, HashMap<String, String> config) {
        return new MemoryTask(name, config);
    }

    /**
     * 内存监控任务.
     */
    public static class MemoryTask extends BaseMonitor {

        public static final int DEFAULT_LIMIT_KB = 350;

        /**
         * Fallback total-PSS limit for checkOverflow when config overflownum does not parse to a
         * positive value. It is compared with totalPss as readSample stores it, which is the kB
         * figure divided by 1024.
         */
        public static final int DEFAULT_OVERFLOW_KB = 1024;

        /**
         * Subdirectory under PerfUtils.getLocalPerfDir() where heap dumps are written and later
         * pruned.
         */
        public static final String DIR_NAME = "memory";
        /**
         * 采样周期.
         * 10秒一次
         */
        public static final int SAMPLE_PERIOD_MS = 1000 * 10;

        /**
         * 采样线程.
         */
        public volatile QueueExecutor executor;
        // 样本
        public ArrayList<MemorySample> samples = new ArrayList<MemorySample>();
        // 控制是否继续收集样本
        public volatile boolean paused = false;
        // 采样点定时收集
        public ExecutorTask sampleTask = new ExecutorTask() {
            // Reuses this same task instance for every run, so removeTask(sampleTask) can cancel
            // whichever run is pending.
            @Override
            public void run() {
                collectSample();
            }
        };

        /**
         * Overflow watchdog started by logConfig(). It re-queues itself every 30 seconds while not
         * stopped and while checkOverflow() has sent nothing. After an overflow report the chain
         * ends until logConfig() queues it again.
         */
        public ExecutorTask checkTask = new ExecutorTask() {

            @Override
            public void run() {
                if (!stopped && !checkOverflow()) {
                    getExecutor().execute(checkTask, 30 * 1000);
                }
            }
        };

        public MemoryTask(String name, HashMap<String, String> config) {
            super(name, config);
        }

        /**
         * 收集内存使用样本.
         */
        private void collectSample() {
            // readSample returns null for readings with non-positive dalvik or total PSS. Such a
            // tick adds nothing to samples but still reschedules.
            MemorySample currentSample = currentSample();
            if (currentSample != null) {
                samples.add(currentSample);
            }

            // sample() sets paused, so the run it queues adds one last sample and then ends the
            // chain. start() clears paused and restarts the chain.
            if (!paused && !stopped) {
                getExecutor().execute(sampleTask, SAMPLE_PERIOD_MS);
            }
        }

        /**
         * Creates the executor lazily. Every task of this monitor goes through this single queue,
         * which keeps access to samples in order.
         */
        private QueueExecutor getExecutor() {
            if (executor == null) {
                executor = ExecutorHub.getInstance().createAQueueExcuter();
            }
            return executor;
        }

        @Override
        public void stop() {
            // Cancels pending runs of both chains before marking the monitor stopped. Both chains
            // also check stopped before re-queuing.
            getExecutor().removeTask(sampleTask);
            getExecutor().removeTask(checkTask);
            super.stop();
        }

        /**
         * 计算样本平均值，得到结果.
         */
        @Override
        public void sample() {
            // remove unfinished task
            paused = true;
            // Replacing any pending sampleTask with one 10 seconds out lets one more sample be
            // taken. After that run, collectSample sees paused and does not reschedule.
            getExecutor().removeTask(sampleTask);
            getExecutor().execute(sampleTask, SAMPLE_PERIOD_MS);

            // caculate result
            getExecutor().execute(new ExecutorTask() {
                @Override
                public void run() {
                    // Rechecked inside the task because stop() may arrive while this run waits in
                    // the queue.
                    if (stopped) {
                        return;
                    }
                    HashMap<String, String> result = null;
                    // With no samples the result stays null, and sink is still called with a null
                    // map.
                    if (samples != null && samples.size() > 0) {
                        int num = 0;
                        int nNum = 0;
                        int dNum = 0;

                        // Integer sums are averaged with truncating division. For example, totals
                        // of 100, 101 and 103 give 304 / 3 = 101.
                        for (MemorySample sample : samples) {
                            num += sample.totalPss;
                            nNum += sample.nativePss;
                            dNum += sample.dalvikPss;
                        }

                        result = new HashMap<String, String>();
                        result.put(ReportKeys.CommonKeys.NUM, String.valueOf(num / samples.size()));
                        result.put(ReportKeys.CommonKeys.NATIVE_NUM,
                                String.valueOf(nNum / samples.size()));
                        result.put(ReportKeys.CommonKeys.DALVIK_NUM,
                                String.valueOf(dNum / samples.size()));
                    }

                    if (sink != null && !stopped) {
                        sink.onData(name, config, result);
                    }
                }
            }, 0);
        }

        @Override
        public void start() {
            // Both flags are reset before any work is queued, so the first sampleTask run will
            // reschedule itself.
            stopped = false;
            paused = false;
            // Drops any pending sampleTask, such as the one sample() left 10 seconds out, so only
            // one sampling chain runs.
            getExecutor().removeTask(sampleTask);
            // The clear runs on the executor and is queued ahead of the first sampleTask. This way
            // old samples go before new ones are added, and the clear never interleaves with
            // collection or averaging.
            getExecutor().execute(new ExecutorTask() {
                @Override
                public void run() {
                    samples.clear();
                }
            }, 0);
            getExecutor().execute(sampleTask, 0);
        }

        @Override
        public void report() {
            // Takes one fresh reading with no averaging and passes it to eventCallback. The map is
            // null when readSample rejects the reading.
            getExecutor().execute(new ExecutorTask() {

                @Override
                public void run() {
                    MemorySample sample = currentSample();
                    HashMap<String, String> result = null;

                    if (sample != null) {
                        int num = 0;
                        int nNum = 0;
                        int dNum = 0;

                        num += sample.totalPss;
                        nNum += sample.nativePss;
                        dNum += sample.dalvikPss;

                        result = new HashMap<String, String>();
                        result.put(ReportKeys.CommonKeys.NUM, String.valueOf(num));
                        result.put(ReportKeys.CommonKeys.NATIVE_NUM, String.valueOf(nNum));
                        result.put(ReportKeys.CommonKeys.DALVIK_NUM, String.valueOf(dNum));
                    }

                    if (eventCallback != null) {
                        eventCallback.onReport(name, config, result);
                    }
                }
            }, 0);
        }

        @Override
        public void logConfig() {
            super.logConfig();
            // Removes any pending check before queuing one to run at once, so repeated logConfig()
            // calls leave a single watchdog chain.
            getExecutor().removeTask(checkTask);
            getExecutor().execute(checkTask, 0);
        }

        /**
         * 样本.
         */
        public static class MemorySample {
            /**
             * All three fields hold kB figures from MemoryInfo divided by 1024 with truncation.
             */
            public int totalPss;
            public int nativePss;
            public int dalvikPss;
            /**
             * Filled only when readSample is called with needFullInfos, as checkOverflow does, to
             * build the allinfo text.
             */
            public MemoryInfo memoryInfo;
        }

        /**
         * 删除dump文件.
         */
        public void deleteDumpFiles() {
            // Deletes .hprof files whose modified time is 0 or below, or more than 72 hours old
            // (72 * 60 * 60 * 1000 = 259,200,000 ms). All other files are kept.
            long now = System.currentTimeMillis();
            String subDir = PerfUtils.getLocalPerfDir();
            File dir = new File(subDir, DIR_NAME);
            if (dir.isDirectory()) {
                try {
                    // A null listing throws inside the try block and is logged instead of
                    // propagating.
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        // Matches any name that contains .hprof, not only names that end with it.
                        if (file != null && file.getName() != null
                                && file.getName().contains(".hprof")) {
                            //3天前 或者 为0的 hprof需要删除掉
                            if (file.lastModified() <= 0 ||
                                    now - file.lastModified() > 72 * 60 * 60 * 1000L) {
                                file.delete();
                            }
                        }
                    }
                } catch (Throwable e) {
                    PerfLog.logError(TAG, "deleteDumpHprofFile", e);
                }
            }
        }

        /**
         * Dump heap.
         */
        public String dumpHprof() {
            // Writes a heap dump to <perf dir>/memory/<formatted time>.hprof and returns its
            // absolute path. If dumpHprofData throws IOException, it returns an empty string
            // instead.
            long now = System.currentTimeMillis();
            String subDir = PerfUtils.getLocalPerfDir();
            String fileName = PerfUtils.formatTime(now) + ".hprof";

            File dir = new File(subDir, DIR_NAME);
            // create directory if missing.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            // create recent file.
            File hprofFile = new File(dir, fileName);
            try {
                Debug.dumpHprofData(hprofFile.getAbsolutePath());
                PerfLog.log(TAG, "dump hprof file done!");
            } catch (IOException e) {
                PerfLog.log(TAG, "dump hprof file error " + e);
                return "";
            }
            String filePath = hprofFile.getAbsolutePath();
            return filePath;
        }

        /**
         * Light reading for periodic sampling; the MemoryInfo object is not kept.
         */
        public MemorySample currentSample() {
            MemorySample memorySample = readSample(false);
            return memorySample;
        }

        /**
         * Returns null when dalvik or total PSS is not positive, or native PSS is negative.
         * Otherwise it converts each kB figure by integer division by 1024.
         */
        public MemorySample readSample(boolean needFullInfos) {
            MemoryInfo currentMem = new MemoryInfo();
            Debug.getMemoryInfo(currentMem);
            if (currentMem.dalvikPss <= 0 || currentMem.getTotalPss() <= 0
                || currentMem.nativePss < 0) {
                return null;
            }
            MemorySample sample = new MemorySample();
            // For example, 153,600 kB becomes 150, and any value below 1024 kB becomes 0.
            sample.dalvikPss = currentMem.dalvikPss / 1024;
            sample.totalPss = currentMem.getTotalPss() / 1024;
            sample.nativePss = currentMem.nativePss / 1024;
            if(PerfUtils.isDebuggable()) {
                PerfLog.log("CpuController", "totalPss:" + sample.totalPss + " nativePss:" + sample.nativePss
                        + " dalvikPss:" + sample.dalvikPss);
            }
            if (needFullInfos) {
                sample.memoryInfo = currentMem;
            }
            return sample;
        }

        /**
         * Returns true only after sending an over-limit reading to dataCallback. With no
         * dataCallback it returns false without reading, so checkTask keeps polling.
         */
        public boolean checkOverflow() {
            if (dataCallback == null) {
                return false;
            }
            MemorySample sample = readSample(true);
            if (sample != null) {
                int totalLimit = 0;
                int dalvikLimit = 0;
                // The limit comes from config key overflownum. A missing config or a non-positive
                // parsed value falls back to DEFAULT_OVERFLOW_KB (1024).
                if (config != null) {
                    totalLimit = PerfUtils.parseInteger(config.get("overflownum"));
                    dalvikLimit = PerfUtils.parseInteger(config.get("doverflownum"));
                }
                if (totalLimit <= 0) {
                    totalLimit = DEFAULT_OVERFLOW_KB;
                }
                // The comparison is strict: with the default limit, 1024 does not trigger and 1025
                // does.
                if (sample.totalPss > totalLimit) {
                    int dalvikPss = sample.dalvikPss;
                    HashMap<String, String> result = new HashMap<String, String>();
                    result.put(ReportKeys.CommonKeys.NUM, String.valueOf(sample.totalPss));
                    result.put(ReportKeys.CommonKeys.NATIVE_NUM, String.valueOf(sample.nativePss));
                    result.put(ReportKeys.CommonKeys.DALVIK_NUM, String.valueOf(sample.dalvikPss));
                    // hprofpath is sent as an empty value here because this method takes no dump.
                    result.put(ReportKeys.MemoryKeys.HPROF_PATH, "");
                    String allInfo = null;
                    if (sample.memoryInfo != null) {
                        // Debug.MemoryInfo.getMemoryStats() exists from API 23. Older devices get
                        // only the otherPss figure.
                        if(android.os.Build.VERSION.SDK_INT >= 23) {
                            Map<String, String> memoryStats = sample.memoryInfo.getMemoryStats();
                            if(memoryStats != null) {
                                allInfo = memoryStats.toString();
                            }
                        } else {
                            allInfo = "other: " + sample.memoryInfo.otherPss;
                        }
                    }
                    if(allInfo != null && allInfo.length() > 0) {
                        result.put(ReportKeys.MemoryKeys.ALL_INFO, allInfo);
                    }
                    if(PerfUtils.isDebuggable()) {
                        PerfLog.log(TAG, "overflow : " + result.toString());
                    }
                    if (dataCallback != null) {
                        dataCallback.onFinished(name, config, result);
                    }
                    return true;
                }
            }
            return false;
        }

    }
}
