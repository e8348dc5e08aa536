// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package coroutines;

import contexts.LogTags;

public final class ErrorReporter {
    public static void report(LogTags context, Throwable error) {
    }
}
