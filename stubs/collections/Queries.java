// Stand-in for the Kotlin standard library: firstOrNull and distinct.
package collections;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class Queries {
    public static Object firstOrNull(List list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> distinctOf(Iterable<T> items) {
        LinkedHashSet<T> seen = new LinkedHashSet<>();
        for (T item : items) {
            seen.add(item);
        }
        return new ArrayList<>(seen);
    }
}
