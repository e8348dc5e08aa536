// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package concurrent;

import java.util.concurrent.ExecutionException;

public final class FutureUtils {
    public static Object getDone(ListenableFuture future) throws ExecutionException {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
