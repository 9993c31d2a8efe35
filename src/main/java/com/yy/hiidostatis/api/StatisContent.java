/*
 * One statistics record: key-value content kept in the inherited contentMap, plus a name,
 * timestamp, code, priority and flags for realtime, caching, upload and compression. Each instance
 * gets a fresh GUID, also written through put under "guid", and an id from a shared increasing
 * counter. copy keeps the source GUID, while copyWithoutGuid keeps the clone's own new one.
 */
package com.yy.hiidostatis.api;

import statis.sdk.core.inner.BaseStatisContent;
import statis.sdk.core.inner.util.GuidUtil;

import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StatisContent extends BaseStatisContent {
    /**
     * 内容名称
     */
    public String mContentName;

    /**
     * 内容采集生成时间
     */
    public long mTimestamp;

    /**
     * 内容唯一标识
     */
    public String mGuid;

    /**
     * 错误码
     */
    public int mCode;

    /**
     * 是否实时
     */
    public boolean mRealtime = true;

    /**
     * 缓存数据
     */
    public boolean mCacheable = true;
    /**
     * 上传数据
     */
    public boolean mUploadable = true;

    /**
     * 是否压缩
     */
    public boolean mCompressed = false;

    /**
     * 日志内容优先级
     */
    public enum Priority {
        PRIORITY_HIGH,

        PRIORITY_NORMAL,

        PRIORITY_LOW
    }

    /**
     * 生成唯一GUID
     */
    public static String generateGuid() {
        return GuidUtil.generate();
    }

    /**
     * Shared counter; incrementAndGet gives the first instance 1 and the next 2, with no repeats
     * across threads.
     */
    public static AtomicInteger sIdGenerator = new AtomicInteger(0);

    public Priority mPriority = Priority.PRIORITY_NORMAL;
    /**
     * Assigned at construction and never copied, so every copy gets a new id.
     */
    public int mId = sIdGenerator.incrementAndGet();

    public StatisContent() {
        // Each constructor generates a GUID, so a new instance always has one.
        setGuid(StatisContent.generateGuid());
    }

    public StatisContent(String contentName) {
        mContentName = contentName;
        setGuid(StatisContent.generateGuid());
    }

    public void setTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public void setRealtime(boolean mRealtime) {
        this.mRealtime = mRealtime;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public void setCacheable(boolean mCacheable) {
        this.mCacheable = mCacheable;
    }

    public void setUploadable(boolean uploadable) {
        this.mUploadable = uploadable;
    }

    /**
     * Keeps the field and the "guid" content entry equal; changing the GUID through this method
     * keeps the two in step.
     */
    public void setGuid(String mGuid) {
        this.mGuid = mGuid;
        put("guid", mGuid);
    }

    public void setContentName(String contentName) {
        mContentName = contentName;
    }

    public void setCompressed(boolean mCompressed) {
        this.mCompressed = mCompressed;
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority;
    }

    @Override
    public StatisContent copy() {
        // The constructor's map is replaced by a copy of this one's entries under the same
        // KEY_COMPARATOR ordering, and setGuid runs after that copy so the clone's GUID field and
        // entry both end up as this object's.
        StatisContent clone = new StatisContent();
        (clone.contentMap = new TreeMap<>(KEY_COMPARATOR)).putAll(contentMap);
        clone.setContentName(mContentName);
        clone.setTimestamp(mTimestamp);
        clone.setRealtime(mRealtime);
        clone.setCode(mCode);
        clone.setCacheable(mCacheable);
        clone.setUploadable(mUploadable);
        clone.setCompressed(mCompressed);
        clone.setPriority(mPriority);
        clone.setGuid(mGuid);
        return clone;
    }

    public StatisContent copyWithoutGuid() {
        StatisContent clone = new StatisContent();
        (clone.contentMap = new TreeMap<>(KEY_COMPARATOR)).putAll(contentMap);
        clone.setContentName(mContentName);
        clone.setTimestamp(mTimestamp);
        clone.setRealtime(mRealtime);
        clone.setCode(mCode);
        clone.setCacheable(mCacheable);
        clone.setUploadable(mUploadable);
        clone.setCompressed(mCompressed);
        clone.setPriority(mPriority);
        // clone.mGuid is the fresh GUID made by the clone's constructor; setting it again after
        // the map copy writes that new GUID over the copied "guid" entry.
        clone.setGuid(clone.mGuid);
        return clone;
    }

    public String getContentName() {
        return mContentName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getCode() {
        return mCode;
    }

    public String getGuid() {
        return mGuid;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public int getId() {
        return mId;
    }

    public boolean isRealtime() {
        return mRealtime;
    }

    public boolean isCacheable() {
        return mCacheable;
    }

    public boolean isUploadable() {
        return mUploadable;
    }

    public boolean isCompressed() {
        return mCompressed;
    }

    public void mergeFrom(StatisContent another, boolean nonExisted) {
        super.merge(another, nonExisted);
    }
}
