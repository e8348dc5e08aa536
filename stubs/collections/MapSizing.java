// Stand-in for the Kotlin standard library: a HashMap capacity that holds the expected size without rehashing.
package collections;

public final class MapSizing {
    public static int capacityFor(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
