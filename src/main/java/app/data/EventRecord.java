package app.data;

/** An ENTER or EXIT event as stored in the events table. */
public final class EventRecord {
    public final String id;
    public final String placeId;
    public final String eventType;
    public final long ts;
    public final int tzOffsetMin;
    public final Double latitude;
    public final Double longitude;
    public final Double accuracy;
    public final Double distance;
    public final String source;

    public EventRecord(String id, String placeId, String eventType, long ts, int tzOffsetMin, Double latitude,
            Double longitude, Double accuracy, Double distance, String source) {
        this.id = id;
        this.placeId = placeId;
        this.eventType = eventType;
        this.ts = ts;
        this.tzOffsetMin = tzOffsetMin;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.distance = distance;
        this.source = source;
    }
}
