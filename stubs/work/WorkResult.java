// Stand-in for WorkManager: the outcome of a run.
package work;

public abstract class WorkResult {
}
