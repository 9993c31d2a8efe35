/*
 * Caches aggregated metrics for one session key, by tag key and then metric name, with extra tags
 * per tag key. AggregationManager.update reads and writes it through get and put; collect turns
 * the contents into one StatisContent per tag key and leaves the cache empty.
 */
package app.stats.aggregate;

import com.yy.hiidostatis.api.StatisContent;

import app.stats.core.metric.NetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据的缓存空间
 *
 */
public class MetricCache implements NetProvider.Collector {

    /**
     * Tag key from MetricPoint.tagKey, empty when untagged, to metric name to accumulator.
     */
    public volatile Map<String, Map<String, Accumulator>> accumulators = new HashMap<String, Map<String, Accumulator>>();
    public volatile Map<String, Map<String, String>> tags = new HashMap<String, Map<String, String>>();

    @Override
    public List<StatisContent> collect(String eventId, String key) {
        // Installs fresh maps before reading the old ones, so each collect reports only what was
        // put since the last one.
        Map<String, Map<String, Accumulator>> accumulators = this.accumulators;
        Map<String, Map<String, String>> tags = this.tags;
        this.accumulators = new HashMap<String, Map<String, Accumulator>>();
        this.tags = new HashMap<String, Map<String, String>>();

        List<StatisContent> statisContents = new ArrayList<StatisContent>();
        for(Map.Entry<String, Map<String, Accumulator>> entry : accumulators.entrySet()){
            try {
                StatisContent statisContent = new StatisContent(eventId);
                // The key argument goes under "eventid", while eventId is given to the
                // constructor.
                statisContent.putString("eventid", key);
                if(!entry.getKey().isEmpty()){
                    //tag key
                    String[] tagKeys = entry.getKey().split(",");
                    // Splits "k=v,k=v" back into tags; a part without "=" throws, is printed and
                    // skipped.
                    for(int i = 0; i < tagKeys.length; i++){
                        String[] pair = tagKeys[i].split("=");
                        try {
                            statisContent.putString(pair[0], pair[1]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Extra tags are written after the parsed ones.
                Map<String, String> tagMap = tags.get(entry.getKey());
                if(tagMap != null && !tagMap.isEmpty()){
                    //补充tag
                    for (Map.Entry<String, String> e : tagMap.entrySet()){
                        statisContent.putString(e.getKey(), e.getValue());
                    }
                }
                // Only Long values are written as longs; Integer and Double go through putDouble.
                // A null value throws and the outer catch drops this tag key's whole record.
                for (Map.Entry<String, Accumulator> e : entry.getValue().entrySet()) {
                    //metric name
                    if(e.getValue().value instanceof Long){
                        statisContent.putLong(e.getKey(), e.getValue().value.longValue());
                    }else {
                        statisContent.putDouble(e.getKey(), e.getValue().value.doubleValue());
                    }
                }
                statisContents.add(statisContent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return statisContents;
    }

    public void clear(){
        this.accumulators.clear();
        tags.clear();
    }

    /**
     * 查询累加器
     * @param tagKey 标签键
     * @param metricName 指标名
     * @return 累加器
     */
    public Accumulator get(String tagKey, String metricName) {
        // Null when the tag key or the metric name is absent.
        Map<String, Accumulator> s = this.accumulators.get(tagKey);
        if(s != null){
            return s.get(metricName);
        }
        return null;
    }

    /**
     * 添加累加值
     * @param tagKey 标签键
     * @param metricName 指标名
     * @param accumulator 结果
     * @param tags 标签
     */
    public void put(String tagKey, String metricName, Accumulator accumulator, Map<String, String> tags){
        Map<String, Accumulator> s = this.accumulators.get(tagKey);
        if(s == null){
            s = new HashMap<String, Accumulator>();
            this.accumulators.put(tagKey, s);
        }
        s.put(metricName, accumulator);
        // Null or empty extra tags keep earlier ones; non-empty ones replace them for the whole
        // tag key.
        if(tags != null && !tags.isEmpty()){
            this.tags.put(tagKey, tags);
        }
    }
}
