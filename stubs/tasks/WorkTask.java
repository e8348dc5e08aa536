// Stand-in for WorkManager: an operation run on its serial executor; kind 1 enqueues periodic work.
package tasks;

import scheduling.WorkScheduler;

import work.PeriodicRequest;

public final class WorkTask implements Runnable {
    public final int kind;
    public final WorkScheduler scheduler;
    public final Object request;

    public WorkTask(int kind, WorkScheduler scheduler, Object request) {
        this.kind = kind;
        this.scheduler = scheduler;
        this.request = request;
    }

    @Override
    public void run() {
        scheduler.enqueuePeriodic(((PeriodicRequest) request).spec);
    }
}
