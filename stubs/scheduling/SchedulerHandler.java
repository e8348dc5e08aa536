// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package scheduling;

import model.WorkRequest;

public final class SchedulerHandler {
    public static final String TAG = "SchedulerHandler";
    public Scheduler scheduler;

    public static final class Scheduler {
        public void schedule(WorkRequest request) {
        }
    }
}
