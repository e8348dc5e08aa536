package androidx.lifecycle;

import tracking.UpdateListener;

/** Tells the update listener, from the thread it is posted to. */
public final class s_2 implements Runnable {
    public final int kind;
    public final UpdateListener listener;

    public s_2(int kind, UpdateListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.notifyUpdate();
    }
}
