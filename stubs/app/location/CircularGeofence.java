// Stand-in for Play services' geofencing client: a circular geofence, sent as a Parcel.
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class CircularGeofence implements Parcelable {
    public final String requestId;
    public final int transitionTypes;
    public final short type;
    public final double latitude;
    public final double longitude;
    public final float radius;
    public final long expirationTime;
    public final int responsiveness;
    public final int loiteringDelay;

    public CircularGeofence(String requestId, int transitionTypes, short type, double latitude, double longitude,
            float radius, long expirationTime, int responsiveness, int loiteringDelay) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationTime = expirationTime;
        this.responsiveness = responsiveness;
        this.loiteringDelay = loiteringDelay;
    }

    public static final Creator<CircularGeofence> CREATOR = new Creator<CircularGeofence>() {
        @Override
        public CircularGeofence createFromParcel(Parcel in) {
            return new CircularGeofence(in.readString(), in.readInt(), (short) in.readInt(), in.readDouble(),
                    in.readDouble(), in.readFloat(), in.readLong(), in.readInt(), in.readInt());
        }

        @Override
        public CircularGeofence[] newArray(int size) {
            return new CircularGeofence[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(requestId);
        out.writeInt(transitionTypes);
        out.writeInt(type);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(radius);
        out.writeLong(expirationTime);
        out.writeInt(responsiveness);
        out.writeInt(loiteringDelay);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
