/*
 * One metric value with its aggregator and tags; tagKey decides which accumulator in a MetricCache
 * it folds into.
 */
package app.stats.aggregate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * metric指标的详情
 *
 */
public class MetricPoint {

    //累计器
    public Aggregator aggregator;
    //指标名
    public String name;
    //值
    public Number value;
    //标签
    public Map<String, String> tags;
    //额外的tag
    public Map<String, String> extraTags;

    public MetricPoint(Aggregator aggregator, String name, Number value){
        this.aggregator = aggregator;
        this.name = name;
        this.value = value;
    }

    /**
     * 获取tag键
     * @return tag键
     */
    public String tagKey(){
        if(this.tags == null || this.tags.isEmpty())return "";
        StringBuilder sb = new StringBuilder();
        // Sorting makes the key independent of map order, so {b=2, a=1} gives "a=1,b=2" and equal
        // tag sets share one accumulator.
        List<String> tags = new ArrayList<String>(this.tags.keySet());
        Collections.sort(tags);
        for (String key : tags){
            sb.append(key).append("=").append(this.tags.get(key)).append(",");
        }
        // Drops the trailing comma.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
