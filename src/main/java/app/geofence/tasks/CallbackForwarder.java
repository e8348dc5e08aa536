package app.geofence.tasks;

public final class CallbackForwarder implements TaskCallback {
    public final TaskResult task;

    public CallbackForwarder(TaskResult taskResult) {
        this.task = taskResult;
    }

    @Override
    public final void onComplete(TaskResult taskResult) {
        new TaskRunnable(0, this, taskResult).run();
    }
}
