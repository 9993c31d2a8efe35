/*
 * Carries one recorded sample, with its aggregator and tag maps, from the recorder to the merge
 * step, where tagsKey decides which aggregation group it joins.
 */
package app.stats.aggregate2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MetricEntry {
    /**
     * 指标名
     */
    public String metricName;

    /*
     * 值本身
     */
    public Number value;

    /**
     * 聚合函数 聚合时使用
     */
    public Aggregator aggregator;

    /**
     * 附加tag 上报时加入内容
     */
    public Map<String, String> extraTags;

    /**
     * 本次写入数据的tag 用于生成分组key
     */
    public Map<String, String> tags;

    public MetricEntry(Aggregator aggregator, String metricName, Number value) {
        super();
        this.aggregator = aggregator;
        this.metricName = metricName;
        this.value = value;
    }

    /**
     * Keys are sorted so tag order does not matter: {b=2, a=1} yields "a=1,b=2". The trailing
     * comma is trimmed, and null or empty tags yield the empty key.
     */
    public String tagsKey() {
        StringBuilder sb;
        if (tags != null && !tags.isEmpty()) {
            sb = new StringBuilder();
            List<String> keys = new ArrayList<String>(tags.keySet());
            Collections.sort(keys);
            for (String k : keys) {
                sb.append(k).append("=").append(tags.get(k)).append(",");
            }
            sb.setLength(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

}
