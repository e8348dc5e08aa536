// Stand-in for the Kotlin standard library: ContinuationImpl, the state of a suspend function.
package coroutines;

import async.Callback;

public abstract class ContinuationFrame implements Callback {
    public final ContinuationFrame completion;

    public ContinuationFrame(ContinuationFrame completion) {
        this.completion = completion;
    }
}
