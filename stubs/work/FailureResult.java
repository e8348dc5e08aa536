// Stand-in for WorkManager: the failure outcome of a run.
package work;

public final class FailureResult extends WorkResult {
}
