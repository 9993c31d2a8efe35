/*
 * Holds one metric's running result for one tag set: update replaces value and counts calls for
 * AVERAGE, while extra keeps RATE's previous reading.
 */
package app.stats.aggregate;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 累加器, 缓存对应tag集合的metric汇总结果
 *
 */
public class Accumulator {

    public volatile Number value;
    public volatile Object extra;
    public AtomicInteger count = new AtomicInteger(0);

    public Accumulator update(Number value) {
        this.value = value;
        count.incrementAndGet();
        return this;
    }

    public Accumulator setExtra(Object extra){
        this.extra = extra;
        return this;
    }
}
