package statis.sdk.core.api.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the statistics SDK internals (outside code, not served): the set of event filters of a config.
public class EventCollector {
    private final List<EventFilter> filters = new CopyOnWriteArrayList<>();

    public void addFilters(List<EventFilter> list) { filters.addAll(list); }
    public void addFilter(EventFilter filter) { filters.add(filter); }
    public void removeFilter(EventFilter filter) { filters.remove(filter); }
    public void clearFilters() { filters.clear(); }

    public boolean accept(String event) {
        for (EventFilter f : filters) {
            if (!f.accept(event)) return false;
        }
        return true;
    }
}
