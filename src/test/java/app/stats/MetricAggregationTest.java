/*
 * Runs a last-value metric through two metric layers: the aggregate AggregationManager and the
 * aggregate2 StatsBatcher. Each layer is wired to a session manager whose sender appends every
 * report to a list. In each test a session is registered, LAST values are stored, and flushing the
 * session sends the reports. The asserts then read those reports back by key.
 */
package app.stats;

import static org.junit.Assert.assertEquals;

import app.stats.aggregate.AggregationManager;
import app.stats.aggregate.SessionManager;
import app.stats.aggregate2.Aggregators;
import app.stats.aggregate2.MetricEntry;
import app.stats.aggregate2.StatsBatcher;
import app.stats.aggregate2.StatsSessionManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Both metric layers report a last-value metric with its value, one report for each set of tags. */
public class MetricAggregationTest {

    @Test
    public void lastValueIsReported() {
        // The second constructor argument receives each StatisContent sent on flush, so this list
        // holds the reports exactly as they are sent.
        List<com.yy.hiidostatis.api.StatisContent> sent = new ArrayList<>();
        AggregationManager manager = new AggregationManager(new SessionManager(null, sent::add));
        manager.track("session", "event", 0, null);
        manager.store("session", "camera", app.stats.aggregate.Aggregators.LAST, "fps", 24L, null, null);
        // Two LAST values for fps under one set of tags, 24 then 30, so a single report holding 30
        // is expected.
        manager.store("session", "camera", app.stats.aggregate.Aggregators.LAST, "fps", 30L, null, null);
        manager.flush("session");

        assertEquals(1, sent.size());
        assertEquals("30", sent.get(0).get("fps"));
    }

    @Test
    public void batchedMetricsAreGroupedByTheirTags() {
        List<com.belviren.hiidostatis.api.StatisContent> sent = new ArrayList<>();
        StatsBatcher batcher = new StatsBatcher(new StatsSessionManager(null, sent::add));
        batcher.register("session", "event", 0, null);
        // These tags go into every report; the last map, scene camera or album, splits the values
        // into two groups.
        Map<String, String> extraTags = Map.of("net", "wifi");
        batcher.recordAll("session", "fps", List.of(new MetricEntry(Aggregators.LAST, "fps", 24L)), extraTags, Map.of("scene", "camera"));
        batcher.recordAll("session", "fps", List.of(new MetricEntry(Aggregators.LAST, "fps", 30L)), extraTags, Map.of("scene", "album"));
        batcher.flush("session");

        Map<String, String> fpsByScene = new HashMap<>();
        for (com.belviren.hiidostatis.api.StatisContent content : sent) {
            assertEquals("wifi", content.get("net"));
            fpsByScene.put(content.get("scene"), content.get("fps"));
        }
        // Each scene keeps its own LAST value, camera 24 and album 30, and neither value leaks
        // into the other group.
        assertEquals(Map.of("camera", "24", "album", "30"), fpsByScene);
    }
}
