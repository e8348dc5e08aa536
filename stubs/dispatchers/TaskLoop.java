// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package dispatchers;

import coroutines.ExecutorService;

public final class TaskLoop {
    public ExecutorService dispatcher;

    public Runnable nextTask() {
        return null;
    }
}
