package callbacks;

import android.location.Location;

import app.geofence.Fix;

import com.galderia.ponto.engine.TrackingService;

import tracking.GeofenceManager;

/** Hands each delivered location to the tracking service as a Fix. */
public final class FixCallback extends GeofenceManager {
    public final int kind;
    public final Object target;

    public FixCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLocation(Location location) {
        ((TrackingService) target).processFix(
                new Fix(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAccuracy()));
    }
}
