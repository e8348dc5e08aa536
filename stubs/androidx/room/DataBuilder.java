// Stand-in for WorkManager's Data.Builder: collects the input values.
package androidx.room;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataBuilder {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public DataBuilder(int kind) {
    }

    public DataBuilder put(Object value, String key) {
        values.put(key, value);
        return this;
    }
}
