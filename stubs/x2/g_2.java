// Stand-in for the Kotlin standard library: building a read-only list.
package x2;

import z2.c_2;

public final class g_2 {
    /** A new, empty list builder. */
    public static c_2 d() {
        return new c_2();
    }

    /** The built list. */
    public static c_2 a(c_2 builder) {
        return builder;
    }
}
