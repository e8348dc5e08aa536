package app.geofence.tasks;

public abstract class ExecutorHolder {
    /**
     * Executor que utiliza o {@code Handler} da main {@code Looper} para executar a task.
     */
    public static final MainThreadExecutor mainExecutor = new MainThreadExecutor();
}
