package app.stats.aggregate2;

/**
 * Implementations update orgVal in place and return it; the caller stores the returned object.
 */
public interface Aggregator {
    /**
     * 通过需要更新的值计算新的值
     *
     * @param value  新的值
     * @param orgVal 原来的值
     * @return 更新后的值
     */
    MetricValue aggregate(Number value, MetricValue orgVal);
}
