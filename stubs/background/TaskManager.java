// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package background;

import dispatchers.TaskLoop;
import work.WorkManager;

import java.util.Map;

public final class TaskManager {
    public WorkManager runtime;
    public Object lock;
    public Map requests;
    public Object tracker;
    public TaskLoop executor;
    public Map jobs;
}
