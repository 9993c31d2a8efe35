package sdk.statis.core.model.event;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the statistics SDK internals (outside code, not served): a session item with its fields.
public class StatisItem {
    public String act;
    public final Map<String, String> fields = new LinkedHashMap<>();
}
