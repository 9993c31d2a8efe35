/*
 * Declares one method that receives a single StatisContent per call.
 */
package app.stats.sdk.metric;

import com.belviren.hiidostatis.api.StatisContent;

/**
 * Reports one aggregated content (StatsSessionManager hands each flushed content here).
 */
public interface ContentReporter {
    void report(StatisContent content);
}
