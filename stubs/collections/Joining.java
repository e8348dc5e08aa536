// Stand-in for the Kotlin standard library: joinToString with its defaults mask.
package collections;

import app.function.Transformer;

public final class Joining {
    /** Bits of mask pick the defaults: 2 prefix "", 4 postfix "". */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Transformer transform, int mask) {
        StringBuilder out = new StringBuilder((mask & 2) != 0 || prefix == null ? "" : prefix);
        String between = "";
        for (Object item : items) {
            out.append(between).append(transform != null ? transform.apply(item) : item);
            between = separator.toString();
        }
        return out.append((mask & 4) != 0 || postfix == null ? "" : postfix).toString();
    }
}
