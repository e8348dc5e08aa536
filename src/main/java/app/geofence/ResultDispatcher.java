/*
 * Acts as a Function1 whose meaning depends on kind. For kind 0, built by GeofenceRegistrar with
 * the store and the registered list, it clears the geofence_error meta and logs the count. For
 * other kinds it looks up the place's open session in the tracking service's database and returns
 * the place name. When a session is open, it adds "desde" and the formatted entry time.
 */
package app.geofence;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.data.PlaceDatabase;
import app.data.PlaceRecord;

import core.AppInitializer;

import app.lang.Strings;

import com.galderia.ponto.engine.TrackingService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Two callbacks in one class, picked by kind: 0 clears the stored geofence error once registration
 * succeeded; any other kind labels a place with the start of its open session, if there is one.
 */
public final class ResultDispatcher implements Function1 {
    public final int kind;
    public final Object target;
    public final Object extra;

    public ResultDispatcher(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public Object invoke(Object arg) {
        if (kind == 0) {
            // Target, extra and arg are cast per kind, so a dispatcher built with the wrong kind
            // fails with a ClassCastException.
            PlaceDatabase db = (PlaceDatabase) target;
            ArrayList ok = (ArrayList) extra;
            Void ignored = (Void) arg;
            db.putMeta("geofence_error", null);
            Log.i("PontoGeofence", ok.size() + " geofences registradas");
            return Unit.INSTANCE;
        }
        TrackingService service = (TrackingService) target;
        DateFormat dateFormat = (SimpleDateFormat) extra;
        FixContext context = (FixContext) arg;
        boolean running = TrackingService.running;
        PlaceRecord place = context.fix;
        SQLiteOpenHelper helper = service.database;
        if (helper == null) {
            Strings.throwUninitialized("db");
            throw null;
        }
        String[] selectionArgs = new String[]{place.id};
        // An open session is one whose exited_at is still NULL. Only the first row is read, and
        // since there is no ORDER BY, SQLite decides which row that is.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT entered_at FROM sessions WHERE place_id = ? AND exited_at IS NULL",
                selectionArgs);
        Long enteredAt = null;
        try {
            if (cursor.moveToFirst()) {
                enteredAt = cursor.getLong(0);
            }
        } catch (Throwable t) {
            AppInitializer.closeSuppressed(cursor, t);
            throw t;
        }
        cursor.close();
        String name = place.name;
        // new Date(long) reads entered_at as epoch milliseconds.
        return enteredAt != null ? name + " desde " + dateFormat.format(new Date(enteredAt.longValue())) : name;
    }
}
