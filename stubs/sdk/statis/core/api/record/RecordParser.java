package sdk.statis.core.api.record;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the statistics SDK internals (outside code, not served): reads cached records from a JSON array of strings.
public class RecordParser {
    public static List<CacheRecord> parse(String json) {
        List<CacheRecord> list = new ArrayList<>();
        if (json == null || json.isEmpty()) return list;
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) list.add(new CacheRecord(a.optString(i)));
        } catch (JSONException ignored) {
        }
        return list;
    }
}
