// Stand-in for the Kotlin standard library: toLongOrNull.
package text;

public final class Timestamps {
    public static Long parse(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
