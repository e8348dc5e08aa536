// Stand-in for the Kotlin standard library: the shared empty map.
package collections;

import java.util.Collections;
import java.util.Map;

public final class EmptyMapHolder {
    public static final Map INSTANCE = Collections.emptyMap();
}
