/*
 * Stores geofence data in SQLite: places, a per-place state-machine snapshot, ENTER/EXIT events,
 * sessions derived from those events, and key/value meta settings. recordTransition is the write
 * path for movement: it inserts an event and rebuilds that place's sessions inside one
 * transaction, using the static insertEvent, rebuildSessions and insertSession helpers that take
 * the open database. loadPlaceState and savePlaceState turn a MachineSnapshot into one place_state
 * row and back, and queryPlaces maps rows from caller-supplied SQL into PlaceRecord objects. The
 * single-row writes use CONFLICT_REPLACE, so each one replaces the whole row for its key.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.LockPool;

import core.AppInitializer;

import app.lang.Strings;

import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import app.geofence.Fix;
import app.geofence.MachineSnapshot;
import app.geofence.StateKind;
import app.geofence.Transition;

import kotlin.collections.CollectionsKt;


public final class PlaceDatabase extends SQLiteOpenHelper {
    public static final LockPool lockPool = new LockPool(4);
    /**
     * Declared volatile so a value written by one thread is seen by readers on other threads.
     */
    public static volatile PlaceDatabase instance;

    public PlaceDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Throws NullPointerException if no database is passed, before any SQL runs.
        db.getClass();
        // deleted_at is the only nullable place column; synced defaults to 0 when an insert leaves
        // it out.
        db.execSQL("CREATE TABLE places (\n                id TEXT PRIMARY KEY,\n                name TEXT NOT NULL,\n                latitude REAL NOT NULL,\n                longitude REAL NOT NULL,\n                target_radius REAL NOT NULL,\n                exit_radius REAL NOT NULL,\n                monitoring_radius REAL NOT NULL,\n                active INTEGER NOT NULL,\n                created_at INTEGER NOT NULL,\n                updated_at INTEGER NOT NULL,\n                deleted_at INTEGER,\n                synced INTEGER NOT NULL DEFAULT 0\n            )");
        db.execSQL("CREATE TABLE events (\n                id TEXT PRIMARY KEY,\n                place_id TEXT NOT NULL,\n                event_type TEXT NOT NULL,\n                ts INTEGER NOT NULL,\n                tz_offset_min INTEGER NOT NULL,\n                latitude REAL,\n                longitude REAL,\n                accuracy REAL,\n                distance REAL,\n                source TEXT NOT NULL,\n                synced INTEGER NOT NULL DEFAULT 0\n            )");
        // Matches the rebuildSessions query, which filters by place_id and orders by ts.
        db.execSQL("CREATE INDEX ix_events_place_ts ON events(place_id, ts)");
        db.execSQL("CREATE INDEX ix_events_synced ON events(synced)");
        // exit_event_id and exited_at stay NULL while a session is still open.
        db.execSQL("CREATE TABLE sessions (\n                id TEXT PRIMARY KEY,\n                place_id TEXT NOT NULL,\n                enter_event_id TEXT NOT NULL,\n                exit_event_id TEXT,\n                entered_at INTEGER NOT NULL,\n                exited_at INTEGER\n            )");
        db.execSQL("CREATE INDEX ix_sessions_entered ON sessions(entered_at)");
        // Holds one row per place because place_id is the primary key; the cand_* columns describe
        // an optional candidate fix.
        db.execSQL("CREATE TABLE place_state (\n                place_id TEXT PRIMARY KEY,\n                state TEXT NOT NULL,\n                cand_time INTEGER,\n                cand_lat REAL,\n                cand_lon REAL,\n                cand_acc REAL,\n                cand_dist REAL,\n                confirm_count INTEGER NOT NULL DEFAULT 0,\n                last_confirm_at INTEGER NOT NULL DEFAULT 0,\n                last_inside_at INTEGER NOT NULL DEFAULT 0,\n                updated_at INTEGER NOT NULL\n            )");
        db.execSQL("CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only checks for null, so a version change leaves the existing tables and data unchanged.
        db.getClass();
    }

    /**
     * Upserts by id: REPLACE removes any row with the same id and inserts a fresh one, so every
     * column comes from place plus the caller's synced flag.
     */
    public final void savePlace(PlaceRecord place, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("id", place.id);
        values.put("name", place.name);
        values.put("latitude", Double.valueOf(place.latitude));
        values.put("longitude", Double.valueOf(place.longitude));
        values.put("target_radius", Double.valueOf(place.targetRadius));
        values.put("exit_radius", Double.valueOf(place.exitRadius));
        values.put("monitoring_radius", Double.valueOf(place.monitoringRadius));
        values.put("active", Integer.valueOf(place.active ? 1 : 0));
        values.put("created_at", Long.valueOf(place.createdAt));
        values.put("updated_at", Long.valueOf(place.updatedAt));
        // NULL is written explicitly so the new row never inherits an old deletion time.
        Long deletedAt = place.deletedAt;
        if (deletedAt != null) {
            values.put("deleted_at", deletedAt);
        } else {
            values.putNull("deleted_at");
        }
        values.put("synced", Integer.valueOf(synced ? 1 : 0));
        getWritableDatabase().insertWithOnConflict("places", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the stored snapshot, or a default one built from MachineSnapshot's own constructor
     * when the place has no row.
     */
    public final MachineSnapshot loadPlaceState(String placeId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM place_state WHERE place_id = ?", new String[]{placeId});
        try {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return new MachineSnapshot(null, 0L, 63);
            }
            // cand_time decides whether a candidate exists. When it is set, cand_lat, cand_lon and
            // cand_acc must also be non-null, or the getClass checks throw.
            Long candidateTime = AppInitializer.getLong(cursor, "cand_time");
            String string = cursor.getString(cursor.getColumnIndexOrThrow("state"));
            string.getClass();
            // Reverses the name() call in savePlaceState; a stored string that is not a StateKind
            // constant makes valueOf throw IllegalArgumentException.
            StateKind kind = StateKind.valueOf(string);
            Fix candidate = null;
            if (candidateTime != null) {
                long time = candidateTime.longValue();
                Double candidateLatitude = AppInitializer.getDouble(cursor, "cand_lat");
                candidateLatitude.getClass();
                double latitude = candidateLatitude.doubleValue();
                Double candidateLongitude = AppInitializer.getDouble(cursor, "cand_lon");
                candidateLongitude.getClass();
                double longitude = candidateLongitude.doubleValue();
                Double candidateAccuracy = AppInitializer.getDouble(cursor, "cand_acc");
                candidateAccuracy.getClass();
                candidate = new Fix(time, latitude, longitude, candidateAccuracy.doubleValue());
            }
            // Read whether or not a candidate exists, so a null distance is kept as null.
            Double candidateDistance = AppInitializer.getDouble(cursor, "cand_dist");
            Long confirmCountValue = AppInitializer.getLong(cursor, "confirm_count");
            confirmCountValue.getClass();
            // Narrowed to int, matching the Integer that savePlaceState writes.
            int confirmCount = (int) confirmCountValue.longValue();
            Long lastConfirmAt = AppInitializer.getLong(cursor, "last_confirm_at");
            lastConfirmAt.getClass();
            Long lastInsideAt = AppInitializer.getLong(cursor, "last_inside_at");
            lastInsideAt.getClass();
            MachineSnapshot placeState = new MachineSnapshot(kind, candidate, candidateDistance, confirmCount, lastConfirmAt.longValue(), lastInsideAt.longValue());
            cursor.close();
            return placeState;
        } catch (Throwable th) {
            AppInitializer.closeSuppressed(cursor, th);
            throw th;
        }
    }

    /**
     * Writes the inverse of loadPlaceState. The four candidate columns are all set or all NULL
     * together, which keeps the cand_time test in the loader consistent.
     */
    public final void savePlaceState(String placeId, MachineSnapshot placeState) {
        placeId.getClass();
        ContentValues values = new ContentValues();
        values.put("place_id", placeId);
        // A snapshot with a null state throws NullPointerException here.
        values.put("state", placeState.state.name());
        Fix candidate = placeState.candidate;
        if (candidate != null) {
            values.put("cand_time", Long.valueOf(candidate.time));
            values.put("cand_lat", Double.valueOf(candidate.lat));
            values.put("cand_lon", Double.valueOf(candidate.lon));
            values.put("cand_acc", Double.valueOf(candidate.accuracy));
        } else {
            values.putNull("cand_time");
            values.putNull("cand_lat");
            values.putNull("cand_lon");
            values.putNull("cand_acc");
        }
        Double candidateDistance = placeState.candidateDistance;
        if (candidateDistance != null) {
            values.put("cand_dist", candidateDistance);
        } else {
            values.putNull("cand_dist");
        }
        values.put("confirm_count", Integer.valueOf(placeState.confirmCount));
        values.put("last_confirm_at", Long.valueOf(placeState.lastConfirmAt));
        values.put("last_inside_at", Long.valueOf(placeState.lastInsideAt));
        // updated_at comes from the wall clock at save time, not from the snapshot.
        values.put("updated_at", Long.valueOf(System.currentTimeMillis()));
        getWritableDatabase().insertWithOnConflict("place_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The caller's SQL must return every place column by name, or getColumnIndexOrThrow throws
     * IllegalArgumentException. Each required column also needs a non-null value.
     */
    public final List queryPlaces(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        List places;
        try {
            List builder = CollectionsKt.createListBuilder();
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                id.getClass();
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                name.getClass();
                Double latitudeValue = AppInitializer.getDouble(cursor, "latitude");
                latitudeValue.getClass();
                double latitude = latitudeValue.doubleValue();
                Double longitudeValue = AppInitializer.getDouble(cursor, "longitude");
                longitudeValue.getClass();
                double longitude = longitudeValue.doubleValue();
                Double targetRadiusValue = AppInitializer.getDouble(cursor, "target_radius");
                targetRadiusValue.getClass();
                double targetRadius = targetRadiusValue.doubleValue();
                Double exitRadiusValue = AppInitializer.getDouble(cursor, "exit_radius");
                exitRadiusValue.getClass();
                double exitRadius = exitRadiusValue.doubleValue();
                Double monitoringRadiusValue = AppInitializer.getDouble(cursor, "monitoring_radius");
                monitoringRadiusValue.getClass();
                double monitoringRadius = monitoringRadiusValue.doubleValue();
                Long activeValue = AppInitializer.getLong(cursor, "active");
                // Only a stored 1 counts as active, so NULL, 0 or 2 all give false.
                boolean active = (activeValue != null ? activeValue.longValue() : 0L) == 1;
                Long createdAtValue = AppInitializer.getLong(cursor, "created_at");
                createdAtValue.getClass();
                long createdAt = createdAtValue.longValue();
                Long updatedAtValue = AppInitializer.getLong(cursor, "updated_at");
                updatedAtValue.getClass();
                // deleted_at is passed through as a possibly-null Long.
                builder.add(new PlaceRecord(id, name, latitude, longitude, targetRadius, exitRadius, monitoringRadius, active, createdAt, updatedAtValue.longValue(), AppInitializer.getLong(cursor, "deleted_at")));
            }
            // Kotlin's build() returns a read-only list.
            places = CollectionsKt.build(builder);
        } catch (Throwable th) {
            AppInitializer.closeSuppressed(cursor, th);
            throw th;
        }
        // Closed here on success; the failure path closes it in the catch block.
        cursor.close();
        return places;
    }

    /**
     * Upserts by key. A null value is stored as NULL, which getMeta reads back as null.
     */
    public final void putMeta(String key, String value) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        writableDatabase.insertWithOnConflict("meta", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Takes the database from the caller so the insert joins the caller's transaction.
     */
    public static void insertEvent(SQLiteDatabase db, EventRecord event, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("id", event.id);
        values.put("place_id", event.placeId);
        values.put("event_type", event.eventType);
        values.put("ts", Long.valueOf(event.ts));
        values.put("tz_offset_min", Integer.valueOf(event.tzOffsetMin));
        // Null coordinate fields are left out, so those columns fall back to NULL.
        Number number = event.latitude;
        if (number != null) {
            values.put("latitude", Double.valueOf(number.doubleValue()));
        }
        Number number2 = event.longitude;
        if (number2 != null) {
            values.put("longitude", Double.valueOf(number2.doubleValue()));
        }
        Number number3 = event.accuracy;
        if (number3 != null) {
            values.put("accuracy", Double.valueOf(number3.doubleValue()));
        }
        Number number4 = event.distance;
        if (number4 != null) {
            values.put("distance", Double.valueOf(number4.doubleValue()));
        }
        values.put("source", event.source);
        values.put("synced", Integer.valueOf(synced ? 1 : 0));
        // CONFLICT_IGNORE means a second event with an existing id leaves the stored row
        // untouched, without raising an error.
        db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The session id is the enter event id, so each ENTER event can own at most one session.
     */
    public static void insertSession(SQLiteDatabase db, String placeId, String enterEventId, long enteredAt, String exitEventId, Long exitedAt) {
        ContentValues values = new ContentValues();
        values.put("id", enterEventId);
        values.put("place_id", placeId);
        values.put("enter_event_id", enterEventId);
        values.put("entered_at", Long.valueOf(enteredAt));
        if (exitEventId != null) {
            values.put("exit_event_id", exitEventId);
        } else {
            values.putNull("exit_event_id");
        }
        if (exitedAt != null) {
            values.put("exited_at", exitedAt);
        } else {
            values.putNull("exited_at");
        }
        // insert() reports a constraint failure by returning -1, not by throwing.
        db.insert("sessions", null, values);
    }

    // Rebuilds the place's sessions by pairing each ENTER event with the next EXIT event.
    public static void rebuildSessions(SQLiteDatabase db, String placeId) {
        // Clears the old sessions first, so rebuilding the same events again gives the same
        // result.
        db.delete("sessions", "place_id = ?", new String[]{placeId});
        // Adding id to the ORDER BY gives a fixed order when two events share a timestamp.
        Cursor cursor = db.rawQuery("SELECT id, event_type, ts FROM events WHERE place_id = ? ORDER BY ts, id", new String[]{placeId});
        String openSessionEnterId = null;
        long enteredAt = 0;
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String eventType = cursor.getString(1);
                long ts = cursor.getLong(2);
                // An ENTER while a session is open is ignored, and so is an EXIT with none open.
                // For example, ENTER a@10, ENTER b@20, EXIT c@30, EXIT d@40 yields one session
                // from a at 10 to c at 30; b and d are dropped.
                if (!Strings.equal(eventType, "ENTER") || openSessionEnterId != null) {
                    if (Strings.equal(eventType, "EXIT") && openSessionEnterId != null) {
                        insertSession(db, placeId, openSessionEnterId, enteredAt, id, ts);
                        openSessionEnterId = null;
                    }
                } else {
                    openSessionEnterId = id;
                    enteredAt = ts;
                }
            }
        } catch (Throwable th) {
            AppInitializer.closeSuppressed(cursor, th);
            throw th;
        }
        cursor.close();
        // An ENTER that is still unmatched at the end becomes an open session with NULL exit
        // fields.
        if (openSessionEnterId != null) {
            insertSession(db, placeId, openSessionEnterId, enteredAt, null, null);
        }
    }

    /**
     * Returns null both when the key is missing and when its value is NULL.
     */
    public final String getMeta(String key) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM meta WHERE key = ?", new String[]{key});
        try {
            String value = null;
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
            return value;
        } catch (Throwable th) {
            AppInitializer.closeSuppressed(cursor, th);
            throw th;
        }
    }

    public final boolean isMonitoringEnabled() {
        String meta = getMeta("monitoring_enabled");
        // Monitoring counts as on unless the stored meta value is "0".
        return !Strings.equal(meta, "0");
    }

    /**
     * Records one transition as an unsynced event and refreshes the place's sessions atomically.
     */
    public final void recordTransition(String placeId, Transition transition) {
        Fix candidate = transition.fix;
        String eventId = UUID.randomUUID().toString();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The offset is in minutes from the device's default zone at the transition time. For
            // example, UTC+5:30 gives 19,800,000 ms / 60000 = 330. A null fix leaves latitude,
            // longitude and accuracy null.
            insertEvent(db, new EventRecord(eventId, placeId, transition.type.name(), transition.time, TimeZone.getDefault().getOffset(transition.time) / 60000, candidate != null ? Double.valueOf(candidate.lat) : null, candidate != null ? Double.valueOf(candidate.lon) : null, candidate != null ? Double.valueOf(candidate.accuracy) : null, transition.distance, transition.source), false);
            rebuildSessions(db, placeId);
            // Without this call, endTransaction rolls back both the event and the rebuilt
            // sessions, which is what happens when either step throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
