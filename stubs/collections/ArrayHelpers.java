// Stand-in for the Kotlin standard library: array helpers.
package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayHelpers {
    public static List toList(Object[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    public static Object[] copyOfRange(Object[] array, int from, int to) {
        return Arrays.copyOfRange(array, from, to);
    }
}
