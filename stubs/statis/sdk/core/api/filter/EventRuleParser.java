package statis.sdk.core.api.filter;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the statistics SDK internals (outside code, not served): rules are event names, one a line or comma-separated; "!name" drops that event.
public class EventRuleParser {
    public static List<EventFilter> parse(String rules) {
        List<EventFilter> list = new ArrayList<>();
        if (rules == null) return list;
        for (String r : rules.split("[,\\n]")) {
            final String rule = r.trim();
            if (rule.startsWith("!") && rule.length() > 1) {
                list.add(event -> !rule.substring(1).equals(event));
            }
        }
        return list;
    }
}
