// Stand-in for Play services' geofencing client: the geofences of one add call.
package app.geofencing;

import java.util.List;

public final class GeofenceRequest {
    public final List geofences;
    public final int initialTrigger;
    public final String tag;

    public GeofenceRequest(List geofences, int initialTrigger, String tag) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
        this.tag = tag;
    }
}
