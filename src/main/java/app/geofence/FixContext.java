package app.geofence;

import app.data.PlaceRecord;

/** A place paired with the tracker that follows it. */
public final class FixContext {
    public final PlaceRecord fix;
    public final DistanceTracker tracker;

    /**
     * ResultDispatcher reads the place's id and name from this pairing.
     */
    public FixContext(PlaceRecord fix, DistanceTracker tracker) {
        this.fix = fix;
        this.tracker = tracker;
    }
}
