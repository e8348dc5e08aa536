// Stand-in for WorkManager: the retry outcome of a run.
package work;

public final class RetryResult extends WorkResult {
}
