/*
 * Front end that stores the app identity in AppContext and has each public method delegate to one
 * NormalCollector, which keeps one MonitorManager per performance type and passes every business
 * to them. Watches are recorded in watches, replaced on restart, and moved to ended_watches by
 * endWatch; data that managers send through onData is reported only for businesses found there.
 * Reporter monitors are recorded in monitors and their onReport data is looked up there. Both
 * paths end in addStat, which pulls one numeric field per type and sends it with the stored scene
 * code. Overflow configs go to each manager's startOverflow, and onOverflowDone passes results to
 * the registered MonitorCallback.
 */
package app.perf.stat;

import android.app.Application;

import app.monitor.controller.MonitorFactory;
import app.monitor.controller.MonitorManager;
import com.yy.hiidostatis.api.HiidoSDK;
import perf.common.log.PerfLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PerfFacade {

    /**
     * Created once in the constructor and used by every facade method; each facade has its own
     * collector and manager list, while AppContext is shared by all.
     */
    public NormalCollector collector;

    /**
     * The AppContext statics are written before the collector exists, so building a second facade
     * overwrites the key, channel and Application seen by all code that reads AppContext.
     */
    public PerfFacade(Application application, String appKey, String channel) {// 调用方传入
        AppContext.appKey = appKey;
        AppContext.channel = channel;
        AppContext.application = application;
        collector = new NormalCollector();
    }

    /**
     * Delegates to stopAll, which only calls sample on each manager already created; no watch or
     * monitor record is removed.
     */
    public void flush() {
        collector.stopAll();
    }

    /**
     * Drops the business from the watch records and calls stopMonitor on every manager; monitors
     * and ended_watches are left as they are.
     */
    public void stopMonitor(String businessType) {
        collector.discard(businessType);
    }

    /*
     * 注册（性能类型，获取数值的接口）配置和溢出回调；
     * @param callback 为null时不注册
     * @param taskConfigs 表示要监控的性能类型及其配置，包括：cpu，flow，memory，threads
     */
    public void registerCallback(final MonitorCallback callback,
                                 HashMap<String, HashMap<String, String>> taskConfigs) {
        // Nothing is stored when taskConfigs is null or empty either, and in both cases a callback
        // registered earlier stays in effect.
        collector.setCallbackAndConfig(callback, taskConfigs);
    }

    /**
     * Only a business previously passed to startWatch gets moved to ended_watches, which onData
     * needs before it reports anything.
     */
    public void endWatch(String businessType) {
        collector.endWatch(businessType);
    }

    /*
     * @param perfConfigs 表示要监控的性能类型及其配置，包括：cpu，flow，memory，threads
     * @param bussiness 表示业务类型
     */
    public void startWatch(int scode, String bussiness,
                           HashMap<String, HashMap<String, String>> perfConfigs,
                           HashMap<String, String> reserved) {
        collector.startWatch(scode, bussiness, perfConfigs, reserved);
    }

    /*
     * @param bussiness 表示业务类型
     * @param monitorConfigs 表示要监控的性能类型及其配置，包括：cpu，flow，memory，threads
     */
    public void startMonitor(int scode, String bussiness,
                             HashMap<String, HashMap<String, String>> monitorConfigs,
                             HashMap<String, String> reserved) {
        collector.startMonitor(scode, bussiness, monitorConfigs, reserved);
    }

    /**
     * Managers get this collector from MonitorFactory.create and call back into it with a business
     * name, which is the key into the three record maps.
     */
    public static class NormalCollector implements MonitorManager.ManagerCallback {

        public static final String TAG = "NormalCollecter";

        /**
         * Managers are reused by exact, case-sensitive name match in getOrCreateTask; the list
         * itself is the lock for every add and every walk over it.
         */
        public final ArrayList<MonitorManager> tasks = new ArrayList<MonitorManager>();

        /**
         * Reporter records keyed by business, written by startMonitor and read by onReport for the
         * scene code and extras; a later startMonitor for the same business replaces the entry.
         */
        public HashMap<String, PerfRecord> monitors = new HashMap<String, PerfRecord>();
        /**
         * Active watch records keyed by business: startWatch puts, while discard and endWatch
         * remove.
         */
        public HashMap<String, PerfRecord> watches = new HashMap<String, PerfRecord>();
        /**
         * Watches moved here by endWatch; onData reports only businesses present here, and an
         * entry stays until the same business is ended again, which overwrites it.
         */
        public HashMap<String, PerfRecord> ended_watches = new HashMap<String, PerfRecord>();
        /**
         * Volatile so a callback set on one thread is seen by whichever thread calls
         * onOverflowDone; in this class it is only ever replaced with a non-null value.
         */
        public volatile MonitorCallback callback;

        /**
         * Returns null for a null type, and also when the factory returns null; that null is not
         * added to the list, so the next call tries the factory again. Example: registering {cpu,
         * flow} and then watching {cpu} creates two managers and reuses the cpu one.
         */
        private MonitorManager getOrCreateTask(String perfType) {
            if (null == perfType) {// perfType:类型，包括：cpu，flow，memory, threads
                return null;
            }
            MonitorManager task = null;

            synchronized (tasks) {
                if (tasks.size() > 0) {
                    for (MonitorManager current : tasks) {
                        if (PerfUtils.isEqual(current.getName(), perfType)) {// 该类型已创建则直接复用
                            task = current;
                            break;
                        }
                    }
                }
            }
            if (null == task) {// 没找到就新建
                task = MonitorFactory.create(perfType, this);
                synchronized (tasks) {
                    if (null != task) {
                        tasks.add(task);
                    }
                }
            }
            return task;
        }

        /**
         * 溢出。
         *
         * @param bussiness        业务类型
         * @param perfMonitorConfig 监控配置
         * @param data             溢出的时候获取的数据
         */
        @Override
        public void onOverflowDone(String bussiness, HashMap<String, String> perfMonitorConfig, HashMap<String, String> data) {
            // Overflow results are dropped when no callback has been registered yet.
            if (null != callback) {
                callback.onOverflow(bussiness, perfMonitorConfig, data);
            }
        }

        /**
         * 监控数据。
         *
         * @param perfType          性能类型：包括：cpu,flow,memory,threads
         * @param bussiness         业务类型
         * @param data             监控结果
         * @param perfMonitorConfig 监控配置
         */
        @Override
        public void onData(String perfType, String bussiness, HashMap<String, String> perfMonitorConfig, HashMap<String, String> data) {
            if (PerfUtils.isDebuggable()) {
                PerfLog.debug(TAG, "onMonitorEnded perfType:" + perfType + " bussiness:" + bussiness + " results:" + ((null != data) ? data.toString() : "null") + " perfMonitorConfig:" + ((null != perfMonitorConfig) ? perfMonitorConfig.toString() : "null"));
            }
            // The watch record supplies scene code and extras; data for a business never passed to
            // endWatch after startWatch is not reported.
            PerfRecord runConfig = ended_watches.get(bussiness);
            if (null != runConfig) {
                MetricsReporter.reportMetric(runConfig.sceneCode, perfType, bussiness, perfMonitorConfig, data, runConfig.extras);
            }
        }

        /**
         * 停止监控。
         *
         * @param perfType          性能类型：包括：cpu,flow,memory,threads
         * @param bussiness         业务类型
         * @param perfMonitorConfig 监控配置
         */
        @Override
        public void onStop(String perfType, String bussiness, HashMap<String, String> perfMonitorConfig) {
            // 方法内容是按输出log，调试用的
            if (PerfUtils.isDebuggable()) {
                PerfLog.debug(TAG, "onMonitorCancled perfType:" + perfType + " bussiness:" + bussiness + " perfMonitorConfig:" + ((null != perfMonitorConfig) ? perfMonitorConfig.toString() : "null"));
            }
        }

        /**
         * 监控结束。
         *
         * @param perfType          性能类型：包括：cpu,flow,memory,threads
         * @param bussiness         业务类型
         * @param data             监控结果
         * @param perfMonitorConfig 监控配置
         */
        @Override
        public void onReport(String perfType, String bussiness, HashMap<String, String> perfMonitorConfig, HashMap<String, String> data) {
            if (PerfUtils.isDebuggable()) {
                PerfLog.debug(TAG, "onWatchEnded perfType:" + perfType + " bussiness:" + bussiness + " results:" + ((null != data) ? data.toString() : "null") + " perfMonitorConfig:" + ((null != perfMonitorConfig) ? perfMonitorConfig.toString() : "null"));
            }
            // Looks up the startMonitor record rather than the watch maps, so a business started
            // only with startWatch is not reported here.
            PerfRecord runConf = monitors.get(bussiness);
            if (null != runConf) {
                MetricsReporter.reportMetricSecondary(runConf.sceneCode, perfType, bussiness, perfMonitorConfig, data, runConf.extras);
            }
        }

        @Override
        public void onStart(String perfType, String bussiness, HashMap<String, String> perfMonitorConfig) {
            if (PerfUtils.isDebuggable()) {
                PerfLog.debug(TAG, "onMonitorStarted perfType:" + perfType + " bussiness:" + bussiness + " perfMonitorConfig:" + ((null != perfMonitorConfig) ? perfMonitorConfig.toString() : "null"));
            }
        }

        /**
         * Managers are told to stop this business even when no watch record existed for it.
         */
        public void discard(String bussiness) {
            synchronized (watches) {
                watches.remove(bussiness);
            }
            // 把该业务的监控全部结束
            synchronized (tasks) {
                // A null business skips the manager walk, though the removal above has already run
                // with the null key.
                if (bussiness != null && tasks.size() > 0) {
                    for (MonitorManager current : tasks) {// 遍历所有实例
                        current.stopMonitor(bussiness);
                    }
                }
            }
        }

        /**
         * The list lock is held for the whole walk, so no manager is added while sample calls are
         * in progress.
         */
        public void stopAll() {
            //立即被采集数据
            synchronized (tasks) {
                if (tasks.size() > 0) {
                    for (MonitorManager current : tasks) {
                        current.sample();
                    }
                }
            }
        }

        /**
         * The record is read, taken out of watches and stored in ended_watches before any manager
         * is told to finish, so onData can find its scene code by then.
         */
        public void endWatch(String bussiness) {
            PerfRecord perfrecord = watches.get(bussiness);
            synchronized (watches) {
                watches.remove(bussiness);
            }
            // With no active watch for the business, ended_watches keeps whatever an earlier
            // endWatch stored, and managers are still told to finish.
            if (perfrecord != null) {
                synchronized (ended_watches) {
                    ended_watches.put(bussiness, perfrecord);
                }
            }

            synchronized (tasks) {
                if (bussiness != null && tasks.size() > 0) {
                    for (MonitorManager current : tasks) {// 遍历所有实例
                        current.finishMonitor(bussiness);
                    }
                }
            }
        }
        //四大类型参数设置
        public void setCallbackAndConfig(final MonitorCallback callback, HashMap<String, HashMap<String, String>> monitorConfigs) {
            // Empty configs return before the callback is stored, so a callback passed without any
            // type config has no effect.
            if (null == monitorConfigs || monitorConfigs.size() == 0) {
                return;
            }
            if (null == callback) {
                return;
            }
            this.callback = callback;

            // Each key is a type name such as cpu or flow, and its inner map is passed whole to
            // that manager's startOverflow; a type for which the factory returns null is skipped.
            Set<String> keys = monitorConfigs.keySet();// 因为可能同时监控多个性能类型，如同时监控，cpu和flow
            for (String perfType : keys) {
                MonitorManager task = getOrCreateTask(perfType);// 获取实例，已经有了就不用创建
                if (null != task) {
                    task.startOverflow(monitorConfigs.get(perfType));// 设置实例的性能数据
                }
            }
        }

        // monitorConfigs 可以为null
        // for watcher
        public void startWatch(int scode, final String bussiness, HashMap<String, HashMap<String, String>> monitorConfigs, HashMap<String, String> reserved) {
            // Null or empty business and null or empty configs return before any state changes, so
            // a rejected call leaves an existing watch running.
            if (null == bussiness || bussiness.length() == 0 || monitorConfigs == null || monitorConfigs.size() == 0) {
                return;
            }
            PerfRecord perfrecord = new PerfRecord(scode, bussiness, monitorConfigs, reserved);
            // discard must run before the put because it removes the business from watches; in the
            // other order it would delete the record just created. It also makes every manager
            // stopMonitor this business before the startMonitor calls below.
            discard(bussiness);// 先结束该业务已有的监控
            synchronized (watches) {
                watches.put(bussiness, perfrecord);
            }
            // 枚举{@code monitorConfigs}, 挨着监控
            Set<String> keys = monitorConfigs.keySet();// 把所有监控的肯性能数据取出来
            for (String perfType : keys) {// 数据有下面几类，cpu，flow，memory，threads
                MonitorManager task = getOrCreateTask(perfType);// 创建对应类型的实例
                if (null != task) {
                    task.startMonitor(bussiness, monitorConfigs.get(perfType));// 启动监控
                }
            }
        }

        // for reporter
        public void startMonitor(int scode, final String bussiness, HashMap<String, HashMap<String, String>> monitorConfigs, HashMap<String, String> reserved) {
            // Same checks as startWatch but no discard: an earlier reporter entry for the business
            // is overwritten and managers are not stopped first.
            if (null == bussiness || bussiness.length() == 0 || monitorConfigs == null || monitorConfigs.size() == 0) {
                return;
            }

            // The config and reserved maps are kept by reference; reserved later travels to
            // addStat as extras.
            PerfRecord perfrecord = new PerfRecord(scode, bussiness, monitorConfigs, reserved);
            synchronized (monitors) {
                monitors.put(bussiness, perfrecord);
            }

            Set<String> keys = monitorConfigs.keySet();
            for (String perfType : keys) {
                MonitorManager task = getOrCreateTask(perfType);
                if (null != task) {
                    task.reportMonitor(bussiness, monitorConfigs.get(perfType));
                }
            }
        }

        /**
         * Ties a business to its scene code, which becomes the first argument of the stat report,
         * and to the caller's reserved map.
         */
        public static class PerfRecord {
            public int sceneCode;
            public String business;
            public HashMap<String, HashMap<String, String>> taskConfigs;
            public HashMap<String, String> extras;

            public PerfRecord(int sceneCode, String business, HashMap<String, HashMap<String, String>> monitorConfigs, HashMap<String, String> extras) {
                this.sceneCode = sceneCode;
                this.business = business;
                this.taskConfigs = monitorConfigs;
                this.extras = extras;
            }
        }

        /**
         * Both entry points forward to addStat with the same arguments, so watch data and reporter
         * data are reported the same way.
         */
        public static class MetricsReporter {
            public static void reportMetric(int sceneCode, String perfType, String bussiness, HashMap<String, String> perfMonitorConfig, HashMap<String, String> data, HashMap<String, String> extras) {
                addStat(sceneCode, perfType, bussiness, perfMonitorConfig, data, extras);
            }

            /**
             * Sends at most one count per call: the field that matches perfType, parsed as a long.
             * Example: memory with data {num=42} reports 42, while cpu with {num=42} has no usp
             * field and reports nothing.
             */
            public static void addStat(int sceneCode, String perfType, String bussiness, HashMap<String, String> perfMonitorConfig, HashMap<String, String> data, HashMap<String, String> extras) {
                if (data == null || data.size() <= 0) {
                    return;
                }
                String Key = null;
                // Any type other than the four constants leaves Key null, which ends the method
                // below.
                if (PerfUtils.isEqual(perfType, PerfConstants.PerfType.cpuType)) {
                    Key = data.get("usp");
                } else if (PerfUtils.isEqual(perfType, PerfConstants.PerfType.flowType)) {
                    Key = data.get("tlbytes");
                } else if (PerfUtils.isEqual(perfType, PerfConstants.PerfType.memoryType)) {
                    Key = data.get("num");
                } else if (PerfUtils.isEqual(perfType, PerfConstants.PerfType.threadsType)) {
                    Key = data.get("num");
                }

                // -1 marks no usable value: a missing or empty field, or text Long cannot parse
                // such as 12.5, leaves -1 and the method returns without reporting.
                long extKey = -1L;
                if (Key != null && Key.length() > 0) {
                    try {
                        extKey = Long.valueOf(Key);
                    } catch (Exception e) {
                        PerfLog.exception("MetricsStatHelper", e, "data error!");
                        extKey = -1L;
                    }
                }

                if (extKey == -1) {
                    return;
                }

                PerfLog.debug("MetricsStatHelper", "scode:" + sceneCode + " addStat business:" + bussiness + " perfType:" + perfType + " value:" + extKey);
                // Passes scene code, business, type and the parsed value, with a null map.
                HiidoSDK.getInstance().reportCountWithMap(sceneCode, bussiness, perfType, extKey, null);
            }

            public static void reportMetricSecondary(int sceneCode, String perfType, String bussiness, HashMap<String, String> perfMonitorConfig, HashMap<String, String> data, HashMap<String, String> extras) {
                addStat(sceneCode, perfType, bussiness, perfMonitorConfig, data, extras);
            }
        }
    }

    /**
     * Implemented by the caller of registerCallback; it receives the business, config and overflow
     * data exactly as the manager handed them to onOverflowDone.
     */
    public interface MonitorCallback {
        /**
         * Called on overflow.
         * @param bussiness         业务类型
         * @param monitorConfig     监控配置
         * @param data             溢出记录，监控的溢出数据
         */
        void onOverflow(String bussiness, HashMap<String, String> monitorConfig, HashMap<String, String> data);
    }

}
