/*
 * Checked exception that LogOrThrow builds to report a failed check.
 */
package app.util;

public final class TraceException extends Exception {
    public TraceException(String message) {
        super(message);
    }
}
