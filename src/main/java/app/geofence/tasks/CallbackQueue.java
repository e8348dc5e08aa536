package app.geofence.tasks;

import java.util.ArrayDeque;

/** Callbacks waiting for a task; each runs once, when the queue is flushed after completion. */
public final class CallbackQueue {
    public final ArrayDeque<TaskCallback> pending = new ArrayDeque<>();

    public void add(TaskCallback callback) {
        synchronized (pending) {
            pending.add(callback);
        }
    }

    public void flush(TaskResult task) {
        while (true) {
            TaskCallback next;
            synchronized (pending) {
                next = pending.poll();
            }
            if (next == null) {
                return;
            }
            next.onComplete(task);
        }
    }
}
