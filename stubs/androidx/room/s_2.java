// Stand-in for WorkManager's Data.Builder: collects the input values in a.
package androidx.room;

import java.util.LinkedHashMap;
import java.util.Map;

public final class s_2 {
    public final Map<String, Object> a = new LinkedHashMap<>();

    public s_2(int kind) {
    }

    public s_2 b(Object value, String key) {
        a.put(key, value);
        return this;
    }
}
