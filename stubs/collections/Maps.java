// Stand-in for the Kotlin standard library: mapOf over pairs, in their order.
package collections;

import core.KeyValue;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    public static Map of(KeyValue[] pairs) {
        Map map = new LinkedHashMap<>();
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
