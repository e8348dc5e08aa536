// Stand-in for Play services' geofencing client: what one call does (kind), its request and the PendingIntent of the events.
package app.payload;

import android.app.PendingIntent;

public final class RequestPayload {
    public final int kind;
    public final Object request;
    public final PendingIntent pendingIntent;

    public RequestPayload(int kind, Object request, PendingIntent pendingIntent) {
        this.kind = kind;
        this.request = request;
        this.pendingIntent = pendingIntent;
    }
}
