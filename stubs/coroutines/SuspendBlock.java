// Stand-in for the Kotlin standard library: SuspendLambda, a suspend block.
package coroutines;

import async.Callback;

public abstract class SuspendBlock implements Callback {
    public final int arity;
    public final Callback completion;

    public SuspendBlock(int arity, Callback completion) {
        this.arity = arity;
        this.completion = completion;
    }

    /** A fresh block for the receiver, resuming into completion. */
    public abstract Callback create(Callback completion, Object receiver);
}
