/*
 * Holds the suspended state of SyncWorker.doWork and re-enters it on resume, storing the resumed
 * value and setting label's sign bit first.
 */
package app.sync;

import com.galderia.ponto.sync.SyncWorker;

import coroutines.ContinuationFrame;

public final class SyncWorkerContinuation extends ContinuationFrame {
    public final SyncWorker worker;
    public int label;
    public Object result;

    public SyncWorkerContinuation(SyncWorker worker, ContinuationFrame continuation) {
        super(continuation);
        this.worker = worker;
    }

    @Override
    public final Object resume(Object obj) {
        this.result = obj;
        label |= Integer.MIN_VALUE;
        return worker.doWork(this);
    }
}
