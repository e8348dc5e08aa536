package app.geofence;

/** A place's center, its detection parameters and the current detection snapshot. */
public final class DistanceTracker {
    public final double centerLat;
    public final double centerLon;
    public final DetectionParams params;
    public MachineSnapshot snapshot;

    public DistanceTracker(double centerLat, double centerLon, DetectionParams params, MachineSnapshot snapshot) {
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.params = params;
        this.snapshot = snapshot;
    }

    /**
     * Haversine great-circle distance. Example: a fix 0.001° of latitude north of the center is
     * about 111 m away.
     */
    public double distanceMeters(Fix f) {
        double phi1 = Math.toRadians(centerLat);
        double phi2 = Math.toRadians(f.lat);
        double dphi = Math.toRadians(f.lat - centerLat);
        double dlambda = Math.toRadians(f.lon - centerLon);
        double a = Math.sin(dphi / 2) * Math.sin(dphi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dlambda / 2) * Math.sin(dlambda / 2);
        // Rounding can push a just outside [0, 1]; clamping keeps sqrt and asin from returning
        // NaN.
        if (a < 0.0) {
            a = 0.0;
        } else if (a > 1.0) {
            a = 1.0;
        }
        double c = 2 * Math.asin(Math.sqrt(a));
        // mean Earth radius in metres
        return 6371008.8 * c;
    }

    /** Counts a confirmation unless the previous one was less than 5 s earlier; returns the count. */
    public int advance(Fix f) {
        MachineSnapshot last = snapshot;
        // Example: last confirmation at 10000 ms; a fix at 14999 is ignored, one at 15000 counts.
        if (f.time - last.lastConfirmAt < 5000L) return last.confirmCount;
        // mask 39 keeps every field except confirmCount and lastConfirmAt
        snapshot = MachineSnapshot.copy(last, null, null, null, last.confirmCount + 1, f.time, 0L, 39);
        return snapshot.confirmCount;
    }
}
