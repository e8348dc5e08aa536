// Stand-in for the Kotlin standard library: the when-mapping of an ordinal to its branch.
package enums;

public final class Ordinals {
    /** Branches follow ordinal order, so an ordinal is its own branch index. */
    public static int indexOf(int ordinal) {
        return ordinal;
    }
}
