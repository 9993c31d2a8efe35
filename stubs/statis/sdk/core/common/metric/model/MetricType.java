package statis.sdk.core.common.metric.model;

// Stand-in for the statistics SDK internals (outside code, not served): kinds of metric value.
public enum MetricType {
    COUNTER, GAUGE, HISTOGRAM
}
