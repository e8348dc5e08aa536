// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package coroutines;

import handlers.ResultDelivery;

public final class TaskCompletionSource {
    public void cancel(Throwable cause) {
    }

    public void complete(Object value) {
    }

    public void resumeFrom(TaskResultHolder result) {
    }

    public void resumeOn(ResultDelivery delivery) {
    }
}
