// Stand-in for WorkManager: what to run and how.
package spec;

import work.InputData;
import work.WorkConstraints;

public final class WorkSpecification {
    public final Class workerClass;
    public long intervalDuration;
    public long flexDuration;
    public InputData input = new InputData(new java.util.HashMap<>());
    public WorkConstraints constraints;
    /** 0 exponential, 1 linear. */
    public int backoffPolicy;
    public long backoffDelay = 30000L;

    public WorkSpecification(Class workerClass) {
        this.workerClass = workerClass;
    }
}
