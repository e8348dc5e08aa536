package app.listener;

/** Listener of a geofence task's outcome; the task callbacks read what to act on from delegate. */
public final class GeofenceClient {
    public final Object delegate;

    public GeofenceClient(Object delegate) {
        this.delegate = delegate;
    }
}
