// Stand-in for Play services' geofencing client: keeps what is registered, per PendingIntent and request id, as the
// service would; a call fails while the device's location is off.
package app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import app.api.ApiClient;
import app.geofence.tasks.TaskResult;
import app.geofencing.GeofenceRequest;
import app.payload.RequestPayload;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeofenceApi implements ApiClient {
    public static final Map<PendingIntent, Map<String, CircularGeofence>> REGISTRY = new HashMap<>();
    public final Context context;

    public GeofenceApi(Context context) {
        this.context = context;
    }

    /** Payload kind 2 adds the request's geofences; any other kind removes all of the PendingIntent's. */
    @Override
    public TaskResult request(int method, RequestPayload call) {
        TaskResult task = new TaskResult();
        if (!context.getSystemService(LocationManager.class).isLocationEnabled()) {
            task.setException(new IllegalStateException("1000: GEOFENCE_NOT_AVAILABLE"));
            return task;
        }
        synchronized (REGISTRY) {
            if (call.kind == 2) {
                Map<String, CircularGeofence> registered =
                        REGISTRY.computeIfAbsent(call.pendingIntent, key -> new LinkedHashMap<>());
                for (Object geofence : ((GeofenceRequest) call.request).geofences) {
                    registered.put(((CircularGeofence) geofence).requestId, (CircularGeofence) geofence);
                }
            } else {
                REGISTRY.remove(call.pendingIntent);
            }
        }
        task.setResult(null);
        return task;
    }
}
