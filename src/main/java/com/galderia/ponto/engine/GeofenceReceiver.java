/*
 * Turns a geofencing broadcast into either a logged error or an enter/exit job on the shared
 * queue. It reads the error code, the transition, the parceled geofence list and the triggering
 * location from the intent extras. An error code is logged and ends handling. Otherwise, with
 * monitoring enabled, the geofence request ids and an optional location fix go to the queue under
 * "geofence_enter" or "geofence_exit".
 */
package com.galderia.ponto.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import app.data.PlaceDatabase;

import app.geofence.Fix;

import common.LockPool;

import java.util.ArrayList;
import java.util.List;

import app.location.CircularGeofence;

import events.StatusCodes;
import events.GeofenceEvent;

import kotlin.collections.CollectionsKt;

/**
 * Receiver do PendingIntent do Geofence API. Só encaminha a evidência (zonas
 * envolvidas + localização no instante) à fila — não conclui nada aqui.
 */
public final class GeofenceReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        // -1 is the default when the extra is absent and is read as "no error" throughout.
        int errorCode = intent.getIntExtra("gms_error_code", -1);
        int transition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
        // Só entrada (1), saída (2) e permanência (4) são transições válidas.
        if (transition != -1 &&
            transition != 1 &&
            transition != 2 &&
            transition != 4) transition = -1;

        List<CircularGeofence> geofences = null;
        // Each list element is a byte array holding one marshalled geofence, rebuilt below through
        // its Parcelable CREATOR.
        java.util.ArrayList<?> ids = (java.util.ArrayList<?>)
            intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
        if (ids != null) {
            geofences = new java.util.ArrayList<CircularGeofence>(ids.size());
            for (int i = 0; i < ids.size(); i++) {
                byte[] bytes = (byte[]) ids.get(i);
                android.os.Parcel parcel = android.os.Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                // Rewinding to the start is required because unmarshall leaves the read position
                // at the end of the data.
                parcel.setDataPosition(0);
                geofences.add(CircularGeofence.CREATOR.createFromParcel(parcel));
                // The Parcel is recycled after each geofence, so every iteration obtains a fresh
                // one.
                parcel.recycle();
            }
        }
        Location triggeringLocation = intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");

        // An intent with neither a geofence list nor an error code yields no event, and the method
        // returns without doing anything.
        GeofenceEvent event = ((geofences != null || errorCode != -1)
            ? new GeofenceEvent(errorCode, transition, geofences, triggeringLocation)
            : null);
        if (event == null) return;
        if (event.errorCode != -1) {
            String message;
            switch (event.errorCode) {
                case 1000:
                    message = "GEOFENCE_NOT_AVAILABLE";
                    break;
                case 1001:
                    message = "GEOFENCE_TOO_MANY_GEOFENCES";
                    break;
                case 1002:
                    message = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                    break;
                case 1004:
                    message = "GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION";
                    break;
                default:
                    message = StatusCodes.toErrorString(event.errorCode);
                    break;
            }
            Log.w("PontoGeofence", "erro: " + message);
            // Only code 1000 stores a "geofence_error" meta value in the database; other codes are
            // logged and dropped.
            if (event.errorCode == 1000) {
                PlaceDatabase.lockPool.get(context).putMeta("geofence_error", "localização do aparelho desligada");
            }
            return;
        }

        PlaceDatabase db = PlaceDatabase.lockPool.get(context);
        if (!db.isMonitoringEnabled()) return;

        List<String> placeIds;
        // A missing geofence list becomes an empty id list, so the job still carries a non-null
        // list.
        if (event.geofences != null) {
            placeIds = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(event.geofences, 10));
            for (CircularGeofence g : event.geofences) placeIds.add(g.requestId);
        } else {
            placeIds = CollectionsKt.emptyList();
        }
        Location loc = event.triggeringLocation;
        String type;
        // A dwell (4) or invalid (-1) transition passes the earlier check but reaches the default
        // branch here, so nothing is enqueued.
        switch (event.transitionType) {
            case 1: type = "geofence_enter"; break;
            case 2: type = "geofence_exit"; break;
            default: return;
        }
        // Acessa TrackingService para inicializar a classe antes de enfileirar.
        boolean running = TrackingService.running;
        // The fix copies time, latitude, longitude and accuracy from the triggering location; with
        // no location the job gets null instead.
        LockPool.enqueue(context, type, placeIds,
            loc == null ? null : new Fix(loc.getTime(), loc.getLatitude(), loc.getLongitude(), loc.getAccuracy()));
    }
}
