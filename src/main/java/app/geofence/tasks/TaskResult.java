package app.geofence.tasks;

/** A task that completes once, with a result, a failure or a cancellation, and then runs its callbacks. */
public final class TaskResult {
    public final Object lock = new Object();
    public final CallbackQueue callbacks = new CallbackQueue();
    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception failure) {
        finish(null, failure);
    }

    private void finish(Object value, Exception failure) {
        synchronized (lock) {
            if (complete) {
                throw new TaskStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = failure;
        }
        callbacks.flush(this);
    }

    public Object getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new TaskStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new java.util.concurrent.CancellationException("Task is already canceled.");
            }
            if (exception != null) {
                throw new TaskStateException("Task failed", exception);
            }
            return result;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    /** Runs the callbacks added so far if the task is complete. */
    public void drain() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        callbacks.flush(this);
    }
}
