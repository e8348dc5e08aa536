/*
 * Holds one location sample: a time, a latitude and longitude in degrees, and an accuracy,
 * compared field by field. DistanceTracker measures its distance from a place center. It counts
 * the sample as a confirmation only when its time is 5000 or more after the last one.
 */
package app.geofence;

public final class Fix {
    public final long time;
    public final double lat;
    public final double lon;
    public final double accuracy;

    public Fix(long time, double lat, double lon, double accuracy) {
        this.time = time;
        this.lat = lat;
        this.lon = lon;
        this.accuracy = accuracy;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Fix)) {
            return false;
        }
        Fix fix = (Fix) other;
        if (time != fix.time) {
            return false;
        }
        // Double.compare rather than ==, so NaN coordinates still equal themselves and equals
        // stays reflexive.
        if (Double.compare(lat, fix.lat) != 0) {
            return false;
        }
        if (Double.compare(lon, fix.lon) != 0) {
            return false;
        }
        return Double.compare(accuracy, fix.accuracy) == 0;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(time) * 31;
        result = (Double.hashCode(lat) + result) * 31;
        result = (Double.hashCode(lon) + result) * 31;
        return Double.hashCode(accuracy) + result;
    }

    @Override
    public String toString() {
        return "Fix(time=" + time + ", lat=" + lat + ", lon=" + lon + ", accuracy=" + accuracy + ")";
    }
}
