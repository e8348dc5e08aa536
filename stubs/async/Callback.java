// Stand-in for the Kotlin standard library: Continuation.
package async;

public interface Callback {
    /** Resumes with value; returns the outcome, or what suspended. */
    Object resume(Object value);
}
