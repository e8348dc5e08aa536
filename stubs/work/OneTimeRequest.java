// Stand-in for WorkManager: work that runs once (and again after its backoff when it asks to retry).
package work;

import spec.WorkSpecification;

public final class OneTimeRequest {
    public final WorkSpecification spec;

    public OneTimeRequest(WorkSpecification spec) {
        this.spec = spec;
    }
}
