// Stand-in for WorkManager: uniquely named one-time work.
package scheduling;

import java.util.List;

import work.OneTimeRequest;

public final class WorkChain {
    public final WorkScheduler scheduler;
    public final String name;
    public final int policy;
    public final List requests;

    public WorkChain(WorkScheduler scheduler, String name, int policy, List requests, int flags) {
        this.scheduler = scheduler;
        this.name = name;
        this.policy = policy;
        this.requests = requests;
    }

    public void enqueue() {
        for (Object request : requests) {
            scheduler.submit(() -> scheduler.run(((OneTimeRequest) request).spec, 1), 0L);
        }
    }
}
