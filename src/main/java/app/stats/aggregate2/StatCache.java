/*
 * Accumulates aggregated metrics for one cache key, grouped by the tag-key string that
 * MetricEntry.tagsKey builds, and turns them into one StatisContent per tag group when drained.
 * put and get are used during merging; drain swaps in empty maps and reports the old ones.
 */
package app.stats.aggregate2;

import com.belviren.hiidostatis.api.StatisContent;

import app.stats.sdk.metric.SessionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatCache implements SessionStore.Cache {
    /**
     * tags key (k1=v1,k2=v2) => metric name => value
     */
    public volatile Map<String, Map<String, MetricValue>> metrics = new HashMap<String, Map<String, MetricValue>>();
    /**
     * Extra tags per tag key, which are added to the report but take no part in grouping.
     */
    public volatile Map<String, Map<String, String>> tags = new HashMap<String, Map<String, String>>();

    @Override
    public List<StatisContent> drain(String appKey, String eventId) {
        Map<String, Map<String, MetricValue>> oldMetrics = metrics;
        Map<String, Map<String, String>> oldTags = tags;
        // The fields are replaced before iterating, so puts that arrive during drain land in the
        // new maps rather than in the batch being reported.
        metrics = new HashMap<String, Map<String, MetricValue>>();
        tags = new HashMap<String, Map<String, String>>();
        List<StatisContent> contents = new ArrayList<StatisContent>();
        for (Map.Entry<String, Map<String, MetricValue>> tagEntry : oldMetrics.entrySet()) {
            try {
                StatisContent c = new StatisContent(appKey);
                c.putString("eventid", eventId);
                if (!tagEntry.getKey().isEmpty()) {
                    // The key is split back into pairs; a part without "=" throws, and only that
                    // pair is skipped.
                    String[] tagValues = tagEntry.getKey().split(",");
                    for (int i = 0; i < tagValues.length; i++) {
                        String[] kv = tagValues[i].split("=");
                        try {
                            c.putString(kv[0], kv[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Map<String, String> extraTags = oldTags.get(tagEntry.getKey());
                if (extraTags != null && !extraTags.isEmpty()) {
                    for (Map.Entry<String, String> ext : extraTags.entrySet()) {
                        c.putString(ext.getKey(), ext.getValue());
                    }
                }

                for (Map.Entry<String, MetricValue> e : tagEntry.getValue().entrySet()) {
                    // Only Long numbers are reported as longs. Integer, Double and other types go
                    // through doubleValue, and a null number throws, so the whole tag group is
                    // skipped.
                    if (e.getValue().number instanceof Long) {
                        c.putLong(e.getKey(), e.getValue().number.longValue());
                    } else {
                        c.putDouble(e.getKey(), e.getValue().number.doubleValue());
                    }
                }
                contents.add(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contents;
    }

    public void clear() {
        metrics.clear();
        tags.clear();
    }

    public MetricValue get(String tagsKey, String metricName) {
        Map<String, MetricValue> tagValues = metrics.get(tagsKey);
        if (tagValues != null) {
            return tagValues.get(metricName);
        }
        return null;
    }

    public void put(String tagsKey, String metricName, MetricValue val, Map<String, String> extraTags) {
        Map<String, MetricValue> e = metrics.get(tagsKey);
        if (e == null) {
            e = new HashMap<String, MetricValue>();
            metrics.put(tagsKey, e);
        }
        e.put(metricName, val);
        // A null or empty extraTags keeps whatever map was stored earlier for this tag key; a
        // non-empty one replaces it.
        if (extraTags != null && !extraTags.isEmpty()) {
            tags.put(tagsKey, extraTags);
        }
    }
}
