// Stand-in for WorkManager: the success outcome of a run.
package work;

public final class SuccessResult extends WorkResult {
}
