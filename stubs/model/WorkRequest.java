// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package model;

public final class WorkRequest {
    public String id;

    public boolean hasConstraints() {
        return false;
    }
}
