package app.geofence.tasks;

public final class TaskStateException extends IllegalStateException {
    public TaskStateException(String s) {
        super(s);
    }

    public TaskStateException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
