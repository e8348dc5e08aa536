// Stand-in for WorkManager: work that repeats at its interval.
package work;

import spec.WorkSpecification;

public final class PeriodicRequest {
    public final WorkSpecification spec;

    public PeriodicRequest(WorkSpecification spec) {
        this.spec = spec;
    }
}
