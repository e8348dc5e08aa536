package tracking;

import android.location.Location;

/** Base class of the callbacks that receive location updates. */
public abstract class GeofenceManager {
    public abstract void onLocation(Location location);
}
