package com.galderia.ponto.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.BackendClient;

import app.data.PlaceDatabase;
import app.data.PlaceRecord;
import app.sync.SyncWorkerContinuation;
import app.sync.SyncWorkerDoWork;

import core.AppInitializer;

import coroutines.ContinuationFrame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import work.CoroutineWorker;
import work.WorkerParameters;

/** Sends unsynced places and events to the backend; as the watchdog it also re-registers the geofences. */
public final class SyncWorker extends CoroutineWorker {

    public SyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Object doWork(ContinuationFrame continuation) {
        if (continuation instanceof SyncWorkerContinuation
                && (((SyncWorkerContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            // resumed after the work suspended: its result is the work's result
            SyncWorkerContinuation frame = (SyncWorkerContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
            return frame.result;
        }
        SyncWorkerContinuation frame = new SyncWorkerContinuation(this, continuation);
        return new SyncWorkerDoWork(this, frame).invoke(null, frame);
    }

    /** POSTs the places with synced = 0 to /places, then marks them synced. */
    public static void syncPlaces(SyncWorker worker, PlaceDatabase db, BackendClient client) throws Exception {
        JSONArray body = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (Object item : db.queryPlaces("SELECT * FROM places WHERE synced = 0")) {
            PlaceRecord place = (PlaceRecord) item;
            body.put(new JSONObject().put("id", place.id).put("name", place.name)
                    .put("latitude", place.latitude).put("longitude", place.longitude)
                    .put("targetRadius", place.targetRadius).put("exitRadius", place.exitRadius)
                    .put("monitoringRadius", place.monitoringRadius).put("active", place.active)
                    .put("createdAt", place.createdAt).put("updatedAt", place.updatedAt)
                    .put("deletedAt", place.deletedAt));
            ids.add(place.id);
        }
        send(db, client, "places", body, ids);
    }

    /** POSTs the events with synced = 0 to /events, then marks them synced. */
    public static void syncEvents(SyncWorker worker, PlaceDatabase db, BackendClient client) throws Exception {
        JSONArray body = new JSONArray();
        List<String> ids = new ArrayList<>();
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT * FROM events WHERE synced = 0 ORDER BY ts", null);
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                body.put(new JSONObject().put("id", id)
                        .put("placeId", cursor.getString(cursor.getColumnIndexOrThrow("place_id")))
                        .put("eventType", cursor.getString(cursor.getColumnIndexOrThrow("event_type")))
                        .put("time", AppInitializer.getLong(cursor, "ts"))
                        .put("tzOffsetMinutes", AppInitializer.getLong(cursor, "tz_offset_min"))
                        .put("latitude", AppInitializer.getDouble(cursor, "latitude"))
                        .put("longitude", AppInitializer.getDouble(cursor, "longitude"))
                        .put("accuracy", AppInitializer.getDouble(cursor, "accuracy"))
                        .put("distanceFromCenter", AppInitializer.getDouble(cursor, "distance"))
                        .put("source", cursor.getString(cursor.getColumnIndexOrThrow("source"))));
                ids.add(id);
            }
        } finally {
            cursor.close();
        }
        send(db, client, "events", body, ids);
    }

    private static void send(PlaceDatabase db, BackendClient client, String table, JSONArray body, List<String> ids)
            throws Exception {
        if (ids.isEmpty()) {
            return;
        }
        client.post("/" + table, body.toString());
        ContentValues synced = new ContentValues();
        synced.put("synced", 1);
        for (String id : ids) {
            db.getWritableDatabase().update(table, synced, "id = ?", new String[]{id});
        }
    }
}
