// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package app.coroutine;

import background.TaskManager;
import coroutines.ExecutorService;
import coroutines.GeofenceRegistration;
import model.WorkRequest;

public final class TaskFactory {
    public static GeofenceRegistration listen(Object tracker, WorkRequest request, ExecutorService dispatcher, TaskManager listener) {
        return new GeofenceRegistration();
    }
}
