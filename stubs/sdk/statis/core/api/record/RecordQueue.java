package sdk.statis.core.api.record;

import java.util.concurrent.ConcurrentLinkedQueue;

// Stand-in for the statistics SDK internals (outside code, not served): queue of cached records.
public class RecordQueue extends ConcurrentLinkedQueue<CacheRecord> {
}
