// Stand-in for Play services' geofencing client: argument checks.
package app.check;

public final class ArgumentCheck {
    public static void check(String message, boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException(message);
        }
    }
}
