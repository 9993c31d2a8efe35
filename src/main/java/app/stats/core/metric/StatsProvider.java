/*
 * Declares one method that takes a single StatisContent to send.
 */
package app.stats.core.metric;

import com.yy.hiidostatis.api.StatisContent;

/**
 * Sends one aggregated content (SessionManager hands each flushed content here).
 */
public interface StatsProvider {
    void send(StatisContent content);
}
