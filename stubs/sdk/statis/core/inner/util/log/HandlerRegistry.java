package sdk.statis.core.inner.util.log;

import sdk.statis.core.api.StatisHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the statistics SDK internals (outside code, not served): the registered report handlers.
public class HandlerRegistry {
    public static final List<StatisHandler> handlers = new CopyOnWriteArrayList<>();

    public static void register(StatisHandler h) { if (h != null) handlers.add(h); }
}
