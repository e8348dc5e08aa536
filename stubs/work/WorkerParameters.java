// Stand-in for WorkManager: what a worker is built with.
package work;

public final class WorkerParameters {
    public final InputData inputData;

    public WorkerParameters(InputData inputData) {
        this.inputData = inputData;
    }
}
