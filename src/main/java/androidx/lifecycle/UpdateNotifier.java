package androidx.lifecycle;

import tracking.UpdateListener;

/** Tells the update listener, from the thread it is posted to. */
public final class UpdateNotifier implements Runnable {
    public final int kind;
    public final UpdateListener listener;

    public UpdateNotifier(int kind, UpdateListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.notifyUpdate();
    }
}
