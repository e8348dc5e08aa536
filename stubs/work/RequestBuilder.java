// Stand-in for WorkManager: builds a one-time (kind 0) or periodic (kind 1) request.
package work;

import spec.WorkSpecification;

public final class RequestBuilder {
    public final int kind;
    public final WorkSpecification spec;
    public boolean backoffSet;

    public RequestBuilder(Class workerClass, int kind) {
        this.kind = kind;
        spec = new WorkSpecification(workerClass);
    }

    public Object build() {
        return kind == 1 ? new PeriodicRequest(spec) : new OneTimeRequest(spec);
    }
}
