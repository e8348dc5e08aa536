// Stand-in for WorkManager: the base of the workers it builds and runs.
package work;

import android.content.Context;

import coroutines.ContinuationFrame;

public abstract class CoroutineWorker {
    public final Context appContext;
    public final WorkerParameters params;

    public CoroutineWorker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    /** A WorkResult. */
    public abstract Object doWork(ContinuationFrame continuation);
}
