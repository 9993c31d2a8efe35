/*
 * Holds one aggregated metric: the number to report, a raw baseline used by the delta aggregators,
 * and how many times the number has been set.
 */
package app.stats.aggregate2;

import java.util.concurrent.atomic.AtomicInteger;

public class MetricValue {

    /**
     * 原始值
     */
    public volatile Object rawValue;

    /**
     * 需要上传的结果值
     */
    public volatile Number number;

    /**
     * 已经更新次数
     */
    public AtomicInteger updateCount = new AtomicInteger(0);

    public MetricValue setRawValue(Object rawValue) {
        this.rawValue = rawValue;
        return this;
    }

    /**
     * Each set counts as one sample for AVERAGE.
     */
    public MetricValue setNumber(Number newNum) {
        this.number = newNum;
        updateCount.incrementAndGet();
        return this;
    }
}
