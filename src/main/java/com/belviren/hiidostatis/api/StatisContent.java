/*
 * Holds one statistics record: the base key-value content plus flags for caching, encryption,
 * reporting and immediate sending, a priority, event id, timestamp, count and guid. Each new
 * instance generates a guid and takes a sequence number from a static counter shared by all
 * instances. copy duplicates the map and fields and keeps the source guid. copyWithoutGuid does
 * the same but keeps the guid generated for the new instance.
 */
package com.belviren.hiidostatis.api;

import sdk.statis.core.inner.BaseStatisContent;
import sdk.statis.core.inner.util.GuidGenerator;

import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 打点内容
 */
public class StatisContent extends BaseStatisContent {
    //注意:当添加成员变量后必须覆写copy()方法,增加同步成员变量的内容逻辑
    public static AtomicInteger sCounter = new AtomicInteger(0);
    /**
     * 判断是否走缓存机制
     */
    public boolean cacheable = true;

    /**
     * 判断是否需要加密
     */
    public boolean encrypted = true;

    /**
     * 是否可以上报
     */
    public boolean reportable = true;

    /**
     * 判断是否可以即时上报
     */
    public boolean immediate = false;

    public Priority priority = Priority.PRIORITY_NORMAL;
    public String eventId;
    public long timestamp;
    /**
     * Repeat count; it stays 0 unless set, and both copy methods carry it over.
     */
    public int count;
    public String guid;
    /**
     * 自增序号
     */
    public int sequence = sCounter.incrementAndGet();

    /**
     * Stores the event id, then assigns a freshly generated guid through setGuid so the content
     * holds it too.
     */
    public StatisContent(String event_id) {
        this.eventId = event_id;
        setGuid(generateGuid());
    }

    public StatisContent() {
        setGuid(generateGuid());
    }

    /**
     * 生成guid
     *
     * @return guid
     */
    public static String generateGuid() {
        return GuidGenerator.generate();
    }


    /**
     * 设置打点的时间
     *
     * @param timestamp 时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 设置该打点内容是否需要缓存
     *
     * @param cacheable 是否缓存
     */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    /**
     * 设置该打点内容是否需要对上报内容进行加密
     *
     * @param encrypted 是否加密
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Writes the guid to the field and also puts it into the content under key "guid"; setting
     * either one another way lets the two drift apart.
     */
    public void setGuid(String guid) {
        this.guid = guid;
        put("guid", guid);
    }

    /**
     * 设置是否即时上报
     *
     * @param immediate 是否即时上报
     */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public StatisContent copy() {
        // Creating the copy runs the constructor, which draws a new sequence number and generates
        // a guid; the sequence is never restored, so the copy's sequence differs from its
        // source's.
        StatisContent statisContent = new StatisContent();
        // Replaces the map with a new TreeMap ordered by KEY_ORDER holding the source's entries,
        // so copy and source no longer share one map object.
        statisContent.data = new TreeMap<>(KEY_ORDER);
        statisContent.data.putAll(data);
        statisContent.setEventId(eventId);
        statisContent.setTimestamp(timestamp);
        statisContent.setReportable(reportable);
        statisContent.setCount(count);
        statisContent.setCacheable(cacheable);
        statisContent.setEncrypted(encrypted);
        statisContent.setImmediate(immediate);
        statisContent.setPriority(priority);
        // Restores the source guid last, overwriting the generated one in both the field and the
        // copied map.
        statisContent.setGuid(guid);
        return statisContent;
    }

    public StatisContent copyWithoutGuid() {
        StatisContent statisContent = new StatisContent();
        statisContent.data = new TreeMap<>(KEY_ORDER);
        statisContent.data.putAll(data);
        statisContent.setEventId(eventId);
        statisContent.setTimestamp(timestamp);
        statisContent.setReportable(reportable);
        statisContent.setCount(count);
        statisContent.setCacheable(cacheable);
        statisContent.setEncrypted(encrypted);
        statisContent.setImmediate(immediate);
        statisContent.setPriority(priority);
        // statisContent.guid is the copy's own generated guid, so this writes it back over the
        // "guid" entry taken from the source map; the result keeps all other data but has a new
        // guid.
        statisContent.setGuid(statisContent.guid);
        return statisContent;
    }

    /**
     * 获取eventId
     *
     * @return eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * 获取时间戳
     *
     * @return 打点时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 获取累积重复打点次数
     *
     * @return 重复打点次数
     */
    public int getCount() {
        return count;
    }

    public String getGuid() {
        return guid;
    }

    public Priority getPriority() {
        return priority;
    }

    /**
     * 打点次序号
     *
     * @return 打点次序号
     */
    public int getSequence() {
        // Taken from the shared counter at construction: after two earlier instances this is 3,
        // and a copy of it made next gets 4.
        return sequence;
    }

    /**
     * 该打点是否可被上报
     *
     * @return true如果该打点可被上报,否则不被上报
     */
    public boolean isReportable() {
        return reportable;
    }

    /**
     * 表示该打点是否被缓存
     *
     * @return true表示该打点被缓存,否则不被缓存
     */
    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * 该打点内容是否需要在上报时进行加密
     *
     * @return true表示需要进行加密, 否则不加密
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isImmediate() {
        return immediate;
    }

    /**
     * 将另一个StatisContent实例中的数据合并到当前实例中。
     *
     * @param other 要合并的StatisContent实例。
     */
    public void mergeFrom(StatisContent other, boolean isR2L) {
        super.merge(other, isR2L);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public enum Priority {
        PRIORITY_HIGH,

        PRIORITY_NORMAL,

        PRIORITY_LOW,
    }
}
