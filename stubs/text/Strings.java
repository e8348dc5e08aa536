// Stand-in for the Kotlin standard library: isBlank.
package text;

public final class Strings {
    public static boolean isBlank(CharSequence text) {
        return text.toString().isBlank();
    }
}
