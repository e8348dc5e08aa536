package common;

import android.content.Context;
import android.content.Intent;

import app.data.PlaceDatabase;
import app.geofence.Fix;

import com.galderia.ponto.engine.TrackingService;

import java.util.List;

/** Hands out the process's one PlaceDatabase and queues work for TrackingService. */
public final class LockPool {

    public LockPool(int kind) {
    }

    public PlaceDatabase get(Context context) {
        PlaceDatabase db = PlaceDatabase.instance;
        if (db == null) {
            synchronized (this) {
                db = PlaceDatabase.instance;
                if (db == null) {
                    db = new PlaceDatabase(context.getApplicationContext(), "ponto.db", null, 1);
                    PlaceDatabase.instance = db;
                }
            }
        }
        return db;
    }

    /** Starts TrackingService in the foreground with the reason, the places involved and the fix, if any. */
    public static void enqueue(Context context, String reason, List<String> placeIds, Fix fix) {
        Intent intent = new Intent(context, TrackingService.class)
                .putExtra("reason", reason)
                .putExtra("places", placeIds.toArray(new String[0]));
        if (fix != null) {
            intent.putExtra("fix", new double[]{fix.time, fix.lat, fix.lon, fix.accuracy});
        }
        context.startForegroundService(intent);
    }
}
