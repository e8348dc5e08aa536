// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package work;

import android.util.Log;

import processing.WorkDatabase;

public final class WorkManager {
    public WorkDatabase database;

    public static WorkManager get() {
        return new WorkManager();
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
