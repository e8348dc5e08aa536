// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package errors;

public final class WrappedException {
    public final Throwable exception;

    public WrappedException(Throwable exception) {
        this.exception = exception;
    }
}
