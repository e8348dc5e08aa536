// Stand-in for the Kotlin standard library: list factories.
package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Lists {
    public static final List EMPTY = Collections.emptyList();

    public static <T> List<T> of(T[] items) {
        return Arrays.asList(items);
    }
}
