// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package processing;

public final class WorkDatabase {
    public Object lock;

    public WorkSpecHolder findHolder(String workSpecId) {
        return null;
    }
}
