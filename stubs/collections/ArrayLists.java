// Stand-in for the Kotlin standard library: a list view of an array.
package collections;

import java.util.Arrays;
import java.util.List;

public final class ArrayLists {
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
