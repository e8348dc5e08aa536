// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture extends Future {
}
