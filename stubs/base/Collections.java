// Stand-in for the Kotlin standard library: singletonList and the failure check of a resumed value.
package base;

import java.util.List;

public final class Collections {
    public static <T> List<T> singletonList(T item) {
        return java.util.Collections.singletonList(item);
    }

    /** A coroutine resumed with a failure rethrows it. */
    public static void throwOnFailure(Object value) {
        if (value instanceof RuntimeException) {
            throw (RuntimeException) value;
        }
        if (value instanceof Error) {
            throw (Error) value;
        }
    }
}
