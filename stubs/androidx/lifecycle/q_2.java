// Stand-in for the Kotlin standard library: the Intrinsics failures.
package androidx.lifecycle;

public final class q_2 {
    public static void d(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void e(String prefix, int value, String suffix) {
        throw new IllegalArgumentException(prefix + value + suffix);
    }

    public static void l(String message) {
        throw new IllegalStateException(message);
    }
}
