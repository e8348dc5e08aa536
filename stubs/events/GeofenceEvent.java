// Stand-in for Play services' geofencing client: the event read from the broadcast's extras.
package events;

import android.location.Location;

import app.location.CircularGeofence;

import java.util.List;

public final class GeofenceEvent {
    public final int errorCode;
    public final int transitionType;
    public final List<CircularGeofence> geofences;
    public final Location triggeringLocation;

    public GeofenceEvent(int errorCode, int transitionType, List<CircularGeofence> geofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transitionType = transitionType;
        this.geofences = geofences;
        this.triggeringLocation = triggeringLocation;
    }
}
