package app.geofence.tasks;

import java.util.concurrent.Executor;

import app.listener.GeofenceClient;

/**
 * Observador do resultado da tarefa, que repassa o resultado ao ouvinte pelo executor.
 */
public final class ExecutorCallback implements TaskCallback {

    public final int mode;

    /**
     * Executor usado para notificar o ouvinte
     */
    public final Executor executor;

    public ExecutorCallback(Executor executor, ResultListener onResultListener) {
        mode = 0;
        lock = new Object();
        this.executor = executor;
        this.listener = onResultListener;
    }

    public ExecutorCallback(Executor executor, GeofenceClient rxHook) {
        mode = 1;
        lock = new Object();
        this.executor = executor;
        this.listener = rxHook;
    }

    public ExecutorCallback(Executor executor, GeofenceClient rxHook, byte __) {
        mode = 2;
        lock = new Object();
        this.executor = executor;
        this.listener = rxHook;
    }

    /**
     * Repassa o resultado ao ouvinte pelo executor, conforme o modo.
     */
    @Override
    public final void onComplete(TaskResult taskResult) {
        switch (mode) {
            case 0:
                // Sincroniza com o ouvinte antes de despachar.
                synchronized (lock) {}
                executor.execute(new TaskRunnable(1, this, taskResult));
                break;
            case 1:
                if (taskResult.isSuccessful() || taskResult.canceled) {
                    break;
                }
                synchronized (lock) {}
                executor.execute(new TaskRunnable(2, this, taskResult));
                break;
            default:
                if (taskResult.isSuccessful()) {
                    synchronized (lock) {}
                    executor.execute(new TaskRunnable(3, this, taskResult));
                }
                break;
        }
    }

    public final Object lock;
    /**
     * Ouvinte notificado conforme o modo: qualquer conclusão (0), falha (1) ou sucesso (2).
     */
    public final Object listener;
}
