package app.geofence.tasks;

public interface TaskCallback {
    void onComplete(TaskResult taskResult);
}
