// Stand-in for the Kotlin standard library: the size a copy of an iterable starts with.
package collections;

import java.util.Collection;

public final class CollectionUtils {
    /** A collection's size, else 10. */
    public static int capacityFor(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
