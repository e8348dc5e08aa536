// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package coroutines;

import dispatchers.TaskLoop;

public final class ExecutorService {
    public boolean isDispatchNeeded(TaskLoop context) {
        return true;
    }

    public void dispatch(TaskLoop context, Runnable block) {
    }
}
