// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package api;

public final class ResultSink {
    public void deliver(Object value) {
    }
}
