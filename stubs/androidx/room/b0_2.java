// Stand-in for WorkManager's serial executor: runs its tasks one after another on a background thread.
package androidx.room;

import app.geofence.tasks.TaskRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class b0_2 implements Executor {
    /** Guards the queue; a finished task takes it to start the next. */
    public final Object g = new Object();
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final Executor backing;
    public Runnable active;

    public b0_2(Executor backing) {
        this.backing = backing;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (g) {
            queue.add(new TaskRunnable(-1, task, this));
            if (active == null) {
                a();
            }
        }
    }

    /** Starts the next queued task; called with g held. */
    public void a() {
        active = queue.poll();
        if (active != null) {
            backing.execute(active);
        }
    }
}
