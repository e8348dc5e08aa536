// Stand-in for the Kotlin standard library: a read-only view of a set.
package collections;

import java.util.Collections;
import java.util.Set;

public final class SetHelpers {
    public static Set toReadOnlySet(Set set) {
        return Collections.unmodifiableSet(set);
    }
}
