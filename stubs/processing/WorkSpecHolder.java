// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package processing;

import model.WorkRequest;

public final class WorkSpecHolder {
    public WorkRequest workRequest;
}
