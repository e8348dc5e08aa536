// Stand-in for Play services' fused location client: hands requests on to the platform's fused provider.
package location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.room.ChannelCall;

import api.ClientOptions;
import api.ClientSettings;

import com.google.android.gms.location.LocationRequest;

import java.util.Map;
import java.util.WeakHashMap;

import tracking.GeofenceManager;

public final class FusedClient {
    public static final ChannelCall API = new ChannelCall(0, "LocationServices.API", null);
    /** The platform listener that stands for each callback, shared by every client as the service is. */
    public static final Map<GeofenceManager, LocationListener> LISTENERS = new WeakHashMap<>();
    public final LocationManager manager;

    public FusedClient(Context context, Activity activity, ChannelCall api, ClientOptions options, ClientSettings settings) {
        manager = context.getSystemService(LocationManager.class);
    }

    public void requestLocationUpdates(LocationRequest request, GeofenceManager callback, Looper looper) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.computeIfAbsent(callback, c -> c::onLocation);
        }
        manager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, request.intervalMillis,
                request.minUpdateDistanceMeters, listener, looper);
    }

    public void removeLocationUpdates(GeofenceManager callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
