/*
 * Value type for the two radii of a place's detection. Equality looks only at the radii, while
 * hashCode and toString also fold in the fixed accuracy limits, confirmation count and time
 * windows as constants.
 */
package app.geofence;

/**
 * Detection parameters. Only the two radii vary; the accuracy limits, confirmation count and
 * time windows are fixed values.
 */
public final class DetectionParams {
    public final double targetRadius;
    public final double exitRadius;

    public DetectionParams(double targetRadius, double exitRadius) {
        this.targetRadius = targetRadius;
        this.exitRadius = exitRadius;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DetectionParams) {
            DetectionParams params = (DetectionParams) other;
            // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, unlike ==.
            return Double.compare(targetRadius, params.targetRadius) == 0
                    && Double.compare(exitRadius, params.exitRadius) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(targetRadius) * 31;
        result = (Double.hashCode(exitRadius) + result) * 31;
        // These constants are the fixed values that toString names; they add the same amount to
        // every hash, so only the radii make hashes differ.
        result = (Double.hashCode(25.0) + result) * 31;
        result = (Double.hashCode(35.0) + result) * 31;
        result = (Integer.hashCode(2) + result) * 31;
        result = (Long.hashCode(5000L) + result) * 31;
        return Long.hashCode(900000L) + result;
    }

    @Override
    public String toString() {
        return "DetectionParams(targetRadius=" + targetRadius + ", exitRadius=" + exitRadius
                + ", maxEnterAccuracy=25.0, maxExitAccuracy=35.0, confirmations=2, minConfirmIntervalMs=5000, trackingGapMs=900000)";
    }
}
