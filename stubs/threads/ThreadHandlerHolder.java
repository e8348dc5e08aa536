// Stand-in for Play services' geofencing client: holds the Handler of a thread.
package threads;

public final class ThreadHandlerHolder {
    public Object handler;
}
