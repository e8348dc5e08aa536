package support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.room.SerialExecutor;

import app.data.PlaceDatabase;
import app.geofence.GeofenceRegistrar;
import app.geofence.tasks.ExecutorCallback;
import app.geofence.tasks.ExecutorHolder;
import app.geofence.tasks.TaskResult;
import app.location.GeofenceApi;
import app.payload.RequestPayload;
import app.request.RequestBuilder;

import kotlin.collections.CollectionsKt;

import com.galderia.ponto.engine.GeofenceReceiver;

import kotlin.jvm.functions.Function1;

import java.util.List;

import tasks.WorkTask;

import work.OperationTracer;

/**
 * Base of the value checks (ValueFilter, LogOrThrow) and home of the start-up helpers that schedule
 * work and register geofences.
 */
public abstract class AppInitializer {

    public AppInitializer(int flags) {
    }

    /** This value when predicate holds for it, else a failed check that reports under tag. */
    public abstract AppInitializer check(String tag, Function1 predicate);

    /** The checked value, or what the failed check yields. */
    public abstract Object resolve();

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Runs task on the serial executor inside a trace section named label. */
    public static void runTraced(OperationTracer tracer, String label, SerialExecutor executor, WorkTask task) {
        tracer.begin(label);
        try {
            executor.execute(task);
        } finally {
            tracer.end();
        }
    }

    /**
     * Removes this app's geofences and, once that is done, registers one per active place (none while
     * monitoring is off).
     */
    public static void ensureWatchdog(Context context) {
        PlaceDatabase db = PlaceDatabase.lockPool.get(context);
        List places = db.isMonitoringEnabled()
                ? db.queryPlaces("SELECT * FROM places WHERE active = 1 AND deleted_at IS NULL ORDER BY created_at")
                : CollectionsKt.emptyList();
        GeofenceApi api = new GeofenceApi(context);
        RequestBuilder builder = new RequestBuilder();
        builder.payload = new RequestPayload(3, null, PendingIntent.getBroadcast(context, 0,
                new Intent(context, GeofenceReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        TaskResult removal = api.request(1, builder.build());
        removal.callbacks.add(new ExecutorCallback(ExecutorHolder.mainExecutor,
                new GeofenceRegistrar(places, context, db, api)));
        removal.drain();
    }
}
