// Stand-in for WorkManager's serial executor: runs its tasks one after another on a background thread.
package androidx.room;

import app.geofence.tasks.TaskRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    /** Guards the queue; a finished task takes it to start the next. */
    public final Object lock = new Object();
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final Executor backing;
    public Runnable active;

    public SerialExecutor(Executor backing) {
        this.backing = backing;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (lock) {
            queue.add(new TaskRunnable(-1, task, this));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /** Starts the next queued task; called with lock held. */
    public void scheduleNext() {
        active = queue.poll();
        if (active != null) {
            backing.execute(active);
        }
    }
}
