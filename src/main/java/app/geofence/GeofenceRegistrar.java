/*
 * Turns a list of places into a single geofence registration with the location client once a task
 * result arrives. onResult needs both fine and background location permission. It validates each
 * place's coordinates and radius, builds one CircularGeofence per place, and sends them with a
 * broadcast PendingIntent aimed at GeofenceReceiver. On success a ResultDispatcher clears the
 * stored geofence_error meta; a missing permission or a SecurityException records a message there
 * instead.
 */
package app.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.api.ApiClient;

import app.check.ArgumentCheck;

import compat.Support;

import app.data.PlaceDatabase;
import app.data.PlaceRecord;

import app.geofence.tasks.CallbackQueue;
import app.geofence.tasks.ExecutorCallback;
import app.geofence.tasks.ExecutorHolder;
import app.geofence.tasks.MainThreadExecutor;
import app.geofence.tasks.ResultListener;
import app.geofence.tasks.TaskResult;

import app.geofencing.GeofenceRequest;

import kotlin.collections.CollectionsKt;

import app.listener.GeofenceClient;

import app.location.CircularGeofence;
import app.location.GeofenceApi;

import app.payload.RequestPayload;

import app.request.RequestBuilder;

import com.galderia.ponto.engine.GeofenceReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class GeofenceRegistrar implements ResultListener {

    public final List<PlaceRecord> geofences;
    public final Context context;
    public final PlaceDatabase store;
    public final GeofenceApi client;

    public GeofenceRegistrar(List<PlaceRecord> geofences, Context context, PlaceDatabase store, GeofenceApi client) {
        this.geofences = geofences;
        this.context = context;
        this.store = store;
        this.client = client;
    }

    @Override
    public void onResult(TaskResult task) {
        ApiClient client = this.client;
        List<PlaceRecord> geofences = this.geofences;
        // With no places, nothing is registered and no error meta is written, even when
        // permissions are missing.
        if (geofences.isEmpty()) {
            return;
        }
        Context context = this.context;
        int fine = Support.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        PlaceDatabase store = this.store;
        // Registration goes ahead only when both checks return 0; otherwise the else branch logs a
        // warning and stores an error message.
        if (fine == 0
                && Support.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
            ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(geofences, 10));
            for (PlaceRecord region : geofences) {
                String canonicalId = region.id;
                double latitude = region.latitude;
                double longitude = region.longitude;
                // The radius is narrowed to float before the > 0 check, so a tiny positive double
                // such as 1e-50 becomes 0.0f and fails.
                float radius = (float) region.monitoringRadius;
                // Written as a negated comparison so that a NaN latitude fails: !(NaN < -90) is
                // true but NaN <= 90 is false.
                boolean latitudeValid = !(latitude < -90.0d) && latitude <= 90.0d;
                // The capacity is the 18-character prefix plus the number's text, so the builder
                // never grows; the message is built for every place, valid or not.
                StringBuilder latitudeMessage = new StringBuilder(String.valueOf(latitude).length() + 18);
                latitudeMessage.append("Invalid latitude: ").append(latitude);
                ArgumentCheck.check(latitudeMessage.toString(), latitudeValid);
                boolean longitudeValid = !(longitude < -180.0d) && longitude <= 180.0d;
                StringBuilder longitudeMessage = new StringBuilder(String.valueOf(longitude).length() + 19);
                longitudeMessage.append("Invalid longitude: ").append(longitude);
                ArgumentCheck.check(longitudeMessage.toString(), longitudeValid);
                boolean radiusValid = radius > 0.0f;
                StringBuilder radiusMessage = new StringBuilder(String.valueOf(radius).length() + 16);
                radiusMessage.append("Invalid radius: ").append(radius);
                ArgumentCheck.check(radiusMessage.toString(), radiusValid);
                arrayList.add(
                        new CircularGeofence(canonicalId, 3, (short) 1, latitude, longitude, radius, -1L, 30000, -1));
            }
            // A second pass copies the geofences after a non-null check; geofences was found
            // non-empty above, so this list has at least one entry.
            ArrayList arrayList2 = new ArrayList();
            Iterator iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                CircularGeofence geofence = (CircularGeofence) iterator.next();
                ArgumentCheck.check("Geofence must be created using Geofence.Builder.", Objects.nonNull(geofence));
                arrayList2.add(geofence);
            }
            ArgumentCheck.check("No geofence has been added to this request.", !arrayList2.isEmpty());
            GeofenceRequest geofenceRequest = new GeofenceRequest(new ArrayList(arrayList2), 1, null);
            try {
                Context context2 = this.context;
                Intent intent = new Intent(context2, GeofenceReceiver.class);
                // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras;
                // FLAG_IMMUTABLE stops whoever sends it from filling in the intent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context2, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                RequestBuilder requestBuilder2 = new RequestBuilder();
                requestBuilder2.resolveFeatures = true;
                requestBuilder2.payload = new RequestPayload(2, geofenceRequest, pendingIntent);
                requestBuilder2.operationCode = 2424;
                TaskResult registerTask = client.request(1, requestBuilder2.build());
                // The success callback is a kind 0 ResultDispatcher holding the store and the
                // built list, so it can clear geofence_error and log how many places were
                // registered.
                ResultDispatcher dispatcher = new ResultDispatcher(0, store, arrayList);
                GeofenceClient onSuccess = new GeofenceClient(dispatcher);
                CallbackQueue callbacks = registerTask.callbacks;
                MainThreadExecutor main = ExecutorHolder.mainExecutor;
                callbacks.add(new ExecutorCallback(main, onSuccess, (byte) 0));
                registerTask.drain();
                GeofenceClient onFailure = new GeofenceClient(store);
                callbacks.add(new ExecutorCallback(main, onFailure));
                registerTask.drain();
            } catch (SecurityException e) {
                store.putMeta("geofence_error", "permissão negada");
            }
        } else {
            Log.w("PontoGeofence", "sem permissão de localização em segundo plano; geofences não registradas");
            store.putMeta("geofence_error", "permissão de localização \"o tempo todo\" ausente");
        }
    }
}
