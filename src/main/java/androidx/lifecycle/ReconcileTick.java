package androidx.lifecycle;

import com.galderia.ponto.engine.TrackingService;

/** The tracking service's reconcile tick: re-evaluates the update mode every 30 s. */
public final class ReconcileTick implements Runnable {
    public final int kind;
    public final TrackingService service;

    public ReconcileTick(int kind, TrackingService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        service.requestUpdates(false);
        service.handler.postDelayed(this, 30000L);
    }
}
