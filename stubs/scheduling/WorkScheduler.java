// Stand-in for WorkManager: builds each worker and runs doWork on one background thread, reruns a
// RetryResult after its backoff and repeats periodic work at its interval.
package scheduling;

import android.content.Context;
import android.util.Log;

import androidx.room.SerialExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import spec.WorkSpecification;

import work.CoroutineWorker;
import work.OperationTracer;
import work.RetryResult;
import work.WorkerParameters;

public final class WorkScheduler {
    private static WorkScheduler instance;

    public final Context context;
    public final Configuration configuration = new Configuration();
    public final TaskExecutor taskExecutor = new TaskExecutor();
    public final ScheduledExecutorService background = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "work");
        thread.setDaemon(true);
        return thread;
    });
    /** Worker classes with periodic work: enqueuing one again keeps the existing schedule. */
    public final Set<Class> periodic = new HashSet<>();
    /** Runs due now or running. */
    public int pending;

    public static final class Configuration {
        public final OperationTracer tracer = new OperationTracer();
    }

    public final class TaskExecutor {
        public final SerialExecutor serialExecutor = new SerialExecutor(runnable -> submit(runnable, 0L));
    }

    private WorkScheduler(Context context) {
        this.context = context;
    }

    /** One scheduler per application; a new application (as in each test) gets a new one. */
    public static synchronized WorkScheduler getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            if (instance != null) {
                instance.background.shutdownNow();
            }
            instance = new WorkScheduler(application);
        }
        return instance;
    }

    public void submit(Runnable task, long delayMillis) {
        if (delayMillis > 0L) {
            // once due, it is submitted like any other run
            background.schedule(() -> submit(task, 0L), delayMillis, TimeUnit.MILLISECONDS);
            return;
        }
        synchronized (this) {
            pending++;
        }
        background.execute(() -> {
            try {
                task.run();
            } finally {
                synchronized (this) {
                    pending--;
                    notifyAll();
                }
            }
        });
    }

    public void enqueuePeriodic(WorkSpecification spec) {
        synchronized (periodic) {
            if (!periodic.add(spec.workerClass)) {
                return;
            }
        }
        submit(() -> run(spec, 1), 0L);
        background.scheduleAtFixedRate(() -> submit(() -> run(spec, 1), 0L), spec.intervalDuration,
                spec.intervalDuration, TimeUnit.MILLISECONDS);
    }

    /** Builds the worker and runs it; a retry runs again after the backoff (linear or exponential). */
    public void run(WorkSpecification spec, int attempt) {
        Object result;
        try {
            CoroutineWorker worker = (CoroutineWorker) spec.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(spec.input));
            result = worker.doWork(null);
        } catch (Exception e) {
            Log.e("WorkScheduler", "work failed", e);
            return;
        }
        if (result instanceof RetryResult) {
            long delay = spec.backoffPolicy == 1 ? spec.backoffDelay * attempt : spec.backoffDelay << (attempt - 1);
            submit(() -> run(spec, attempt + 1), Math.min(delay, 18000000L));
        }
    }

    /** Waits until no run is due now or running. */
    public synchronized void awaitIdle() throws InterruptedException {
        while (pending > 0) {
            wait();
        }
    }
}
