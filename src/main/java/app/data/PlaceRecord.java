package app.data;

/** A registered place as stored in the places table. */
public final class PlaceRecord {
    public final String id;
    public final String name;
    public final double latitude;
    public final double longitude;
    public final double targetRadius;
    public final double exitRadius;
    /** Radius of the geofence circle that wakes the tracking service. */
    public final double monitoringRadius;
    public final boolean active;
    public final long createdAt;
    public final long updatedAt;
    public final Long deletedAt;

    public PlaceRecord(String id, String name, double latitude, double longitude, double targetRadius,
            double exitRadius, double monitoringRadius, boolean active, long createdAt, long updatedAt,
            Long deletedAt) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.targetRadius = targetRadius;
        this.exitRadius = exitRadius;
        this.monitoringRadius = monitoringRadius;
        this.active = active;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
    }
}
