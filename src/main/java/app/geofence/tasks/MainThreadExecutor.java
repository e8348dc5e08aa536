package app.geofence.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import os.MainHandler;
import threads.ThreadHandlerHolder;

/**
 * Executor que delega as {@link Runnable} (tarefas) a um {@link Handler}, por padrão o da
 * {@link Looper} da {@code Main Thread}.
 */
public final class MainThreadExecutor implements Executor {
    public final int mode;
    public final Object handler;

    public MainThreadExecutor() {
        mode = 0;
        MainHandler handler = new MainHandler(Looper.getMainLooper());
        Looper.getMainLooper();
        this.handler = handler;
    }

    public MainThreadExecutor(ThreadHandlerHolder threadHandlerHolder) {
        mode = 2;
        this.handler = threadHandlerHolder;
    }

    public MainThreadExecutor(Looper looper) {
        mode = 1;
        handler = new MainHandler(looper, 1);
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                ((MainHandler) handler).post(runnable);
                break;
            case 1:
                ((MainHandler) handler).post(runnable);
                break;
            default:
                ((Handler) ((ThreadHandlerHolder) handler).handler).post(runnable);
                break;
        }
    }
}
