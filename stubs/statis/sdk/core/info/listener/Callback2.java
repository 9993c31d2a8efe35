package statis.sdk.core.info.listener;

import java.util.Map;

// Stand-in for the statistics SDK internals (outside code, not served): adds common fields to each report.
public interface Callback2 {
    Map<String, String> getFields(String act);
}
