/*
 * An Android activity that answers named calls from a message channel, each carrying a method name
 * and optional arguments, and turns them into work on the local place database, the private auth
 * preferences, sync scheduling and home-screen widget refreshes. handleMethodCall matches the name
 * and returns Unit for commands, a Map for status and auth queries, or the database file path for
 * init. Turning monitoring off and deactivating a place share one close-out routine, which ends
 * any open stay with a manual exit event before the place's saved state is discarded.
 * TrackingService's static running flag and update listener are read here, never owned. onDestroy
 * stops location updates for the stored geofence manager.
 */
package com.galderia.ponto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import com.galderia.ponto.engine.TrackingService;

import app.data.EventRecord;
import app.data.PlaceDatabase;
import app.data.PlaceRecord;

import tracking.GeofenceManager;
import tracking.UpdateListener;

import app.geofence.Fix;
import app.geofence.MachineSnapshot;
import app.geofence.StateKind;
import app.geofence.Transition;
import app.geofence.TransitionType;

import app.sync.ReceiverSetup;

import host.BaseActivity;

import api.ClientOptions;
import api.ClientSettings;

import common.LockPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import core.AppInitializer;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class MainActivity extends BaseActivity {

    public static final int DEFAULT_MODE = 0;
    /**
     * Runs submitted tasks one at a time in submission order on a single background thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read only in onDestroy; while it is null, no location-update removal is attempted.
     */
    public GeofenceManager geofenceManager;

    /**
     * Converts one channel map into a PlaceRecord. Every key except deletedAt is required: a
     * missing key fails with a NullPointerException at its getClass() call, and a value of the
     * wrong type fails with a ClassCastException. Numbers may arrive as any Number subtype and are
     * widened, so an Integer radius of 50 becomes 50.0 and an Integer timestamp becomes a long. A
     * missing or null deletedAt stays null, and a present one is boxed as a Long.
     */
    public static PlaceRecord parsePlace(Map map) {
        Object id = map.get("id");
        // getClass() serves only as a null check, so a missing key fails here instead of surfacing
        // later as a null field.
        id.getClass();
        String idValue = (String) id;
        Object name = map.get("name");
        name.getClass();
        String nameValue = (String) name;
        Object latitude = map.get("latitude");
        latitude.getClass();
        double latitudeValue = ((Number) latitude).doubleValue();
        Object longitude = map.get("longitude");
        longitude.getClass();
        double longitudeValue = ((Number) longitude).doubleValue();
        Object targetRadius = map.get("targetRadius");
        targetRadius.getClass();
        double targetRadiusValue = ((Number) targetRadius).doubleValue();
        Object exitRadius = map.get("exitRadius");
        exitRadius.getClass();
        double exitRadiusValue = ((Number) exitRadius).doubleValue();
        Object monitoringRadius = map.get("monitoringRadius");
        monitoringRadius.getClass();
        double monitoringRadiusValue = ((Number) monitoringRadius).doubleValue();
        Object active = map.get("active");
        active.getClass();
        boolean activeValue = (Boolean) active;
        Object createdAt = map.get("createdAt");
        createdAt.getClass();
        long createdAtValue = ((Number) createdAt).longValue();
        Object updatedAt = map.get("updatedAt");
        updatedAt.getClass();
        long updatedAtValue = ((Number) updatedAt).longValue();
        Number deletedAt = (Number) map.get("deletedAt");
        Long deletedAtValue = deletedAt != null ? Long.valueOf(deletedAt.longValue()) : null;
        return new PlaceRecord(idValue, nameValue, latitudeValue, longitudeValue, targetRadiusValue, exitRadiusValue,
                monitoringRadiusValue, activeValue, createdAtValue, updatedAtValue, deletedAtValue);
    }

    /**
     * Commands return Unit, status, getAuth and getTokens return maps, and init returns the
     * database path. Any name not matched below ends in an illegal-argument error. Each branch
     * reads its arguments with the same required-key checks as parsePlace.
     */
    public final Object handleMethodCall(androidx.room.ChannelCall call) throws IOException {
        kotlin.Unit done = kotlin.Unit.INSTANCE;
        Context context = getApplicationContext();
        LockPool lockPool = PlaceDatabase.lockPool;
        // This instance serves the simpler branches; the longer branches fetch their own handles
        // from the same pool and context.
        PlaceDatabase db = lockPool.get(context);
        // Auth tokens, base URL, user and the expired flag all live in this private preferences
        // file, which logout wipes.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("ponto_auth", Context.MODE_PRIVATE);
        String method = (String) call.method;
        // A switch on a String compiles to its hashCode followed by an equals check. A name that
        // only shares a hash reaches break and then the unknown-method error at the end.
        switch (method.hashCode()) {
            case -1966495158:
                if (method.equals("setMonitoring")) {
                    Object arguments = call.arguments;
                    arguments.getClass();
                    // The argument must be a bare Boolean, not a map; anything else fails the
                    // cast.
                    boolean enabled = (Boolean) arguments;
                    PlaceDatabase monitoringDb = lockPool.get(context);
                    // Only switching off does the close-out; switching on just stores the flag
                    // below.
                    if (!enabled) {
                        // Only active, undeleted places are closed out, oldest first by creation
                        // time.
                        ListIterator places = monitoringDb
                                .queryPlaces("SELECT * FROM places WHERE active = 1 AND deleted_at IS NULL ORDER BY created_at")
                                .listIterator(0);
                        while (places.hasNext()) {
                            String[] idArgs = new String[1];
                            PlaceRecord place = (PlaceRecord) places.next();
                            String placeId = place.id;
                            idArgs[0] = placeId;
                            PlaceDatabase placeDb = PlaceDatabase.lockPool.get(context);
                            // Re-reads the place by id so its state is touched only while the row
                            // still exists.
                            if (CollectionsKt.firstOrNull(placeDb.queryPlaces("SELECT * FROM places WHERE id = ?", idArgs)) != null) {
                                // Close out an open stay with a manual exit before resetting the state
                                MachineSnapshot previous = placeDb.loadPlaceState(placeId);
                                long now = System.currentTimeMillis();
                                StateKind kind = previous.state;
                                Transition transition;
                                // Only an open stay (INSIDE or EXITING) produces an exit event.
                                // ENTERING is reset to OUTSIDE without an event, and any other
                                // state is saved back unchanged.
                                if (kind != StateKind.INSIDE && kind != StateKind.EXITING) {
                                    if (kind == StateKind.ENTERING) {
                                        // 62 leaves the remaining fields at their defaults
                                        previous = new MachineSnapshot(StateKind.OUTSIDE, 0L, 62);
                                    }
                                    transition = null;
                                } else {
                                    Fix entry = previous.candidate;
                                    if (kind == StateKind.EXITING && entry != null) {
                                        // An exit already in progress is dated at its candidate
                                        // fix, capped at the current time. For example, a
                                        // candidate at 1000 with now at 5000 gives 1000; a
                                        // candidate at 6000 with now at 5000 gives 5000.
                                        now = Math.min(entry.time, now);
                                    }
                                    Double accuracy = previous.candidateDistance;
                                    // The "manual" source separates these forced exits from exits
                                    // the tracking code detects.
                                    transition = new Transition(TransitionType.EXIT, now, entry, accuracy, "manual");
                                    previous = new MachineSnapshot(StateKind.OUTSIDE, 0L, 62);
                                }
                                if (transition != null) {
                                    // The event is stored before the listener is told, so whatever
                                    // refreshes on notifyUpdate can already see it.
                                    placeDb.recordTransition(placeId, transition);
                                    UpdateListener listener = TrackingService.updateListener;
                                    if (listener != null) {
                                        listener.notifyUpdate();
                                    }
                                }
                                // The snapshot is saved back even when nothing changed.
                                placeDb.savePlaceState(placeId, previous);
                            }
                            String[] stateArgs = {place.id};
                            // The place's state row is deleted for every active place, including
                            // those skipped by the existence check above.
                            monitoringDb.getWritableDatabase().delete("place_state", "place_id = ?", stateArgs);
                        }
                        // Sync is scheduled only on this switch-off path, after the manual exits
                        // have been recorded.
                        ReceiverSetup.scheduleSync(context);
                    }
                    // The flag is written as "1" or "0" after the close-out, in both directions.
                    monitoringDb.putMeta("monitoring_enabled", enabled ? "1" : "0");
                    compat.Support.refreshWidgets(context);
                    return done;
                }
                break;
            case -1742516677:
                if (method.equals("syncNow")) {
                    ReceiverSetup.scheduleSync(context);
                    return done;
                }
                break;
            case -1097329270:
                if (method.equals("logout")) {
                    // commit() writes synchronously, so the credentials are gone before the tables
                    // are emptied.
                    prefs.edit().clear().commit();
                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                    // Rows are deleted from these five tables while the tables themselves stay, so
                    // the schema survives a logout.
                    Iterator tables = CollectionsKt.listOf("places", "events", "sessions", "place_state", "meta")
                            .iterator();
                    while (tables.hasNext()) {
                        writableDatabase.delete((String) tables.next(), null, null);
                    }
                    compat.Support.refreshWidgets(context);
                    return done;
                }
                break;
            case -916443197:
                if (method.equals("updateTokens")) {
                    Object arguments = call.arguments;
                    arguments.getClass();
                    Map tokens = (Map) arguments;
                    // Both tokens are required. Only the access and refresh keys are replaced;
                    // base_url, user and expired keep their values.
                    Object accessValue = tokens.get("access");
                    accessValue.getClass();
                    String access = (String) accessValue;
                    Object refreshValue = tokens.get("refresh");
                    refreshValue.getClass();
                    prefs.edit().putString("access", access).putString("refresh", (String) refreshValue).commit();
                    return done;
                }
                break;
            case -892481550:
                if (method.equals("status")) {
                    // Builds a ten-entry snapshot for display. Each value is read independently,
                    // and missing meta keys come back as null.
                    Boolean monitoringEnabled = db.isMonitoringEnabled();
                    kotlin.Pair monitoringPair = new kotlin.Pair("monitoringEnabled", monitoringEnabled);
                    Boolean serviceRunning = TrackingService.running;
                    kotlin.Pair servicePair = new kotlin.Pair("serviceRunning", serviceRunning);
                    // Counts events whose synced column is 0, meaning events not yet sent.
                    Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM events WHERE synced = 0", null);
                    int pendingCount;
                    try {
                        cursor.moveToFirst();
                        pendingCount = cursor.getInt(0);
                    } catch (Throwable error) {
                        AppInitializer.closeSuppressed(cursor, error);
                        throw error;
                    }
                    cursor.close();
                    Integer pendingEvents = pendingCount;
                    kotlin.Pair pendingPair = new kotlin.Pair("pendingEvents", pendingEvents);
                    String lastSyncValue = db.getMeta("last_sync_at");
                    // A missing or non-numeric last_sync_at value gives null, not an error.
                    Long lastSyncAt = lastSyncValue != null ? StringsKt.toLongOrNull(lastSyncValue) : null;
                    kotlin.Pair lastSyncPair = new kotlin.Pair("lastSyncAt", lastSyncAt);
                    String lastSyncError = db.getMeta("last_sync_error");
                    kotlin.Pair lastSyncErrorPair = new kotlin.Pair("lastSyncError", lastSyncError);
                    String geofenceError = db.getMeta("geofence_error");
                    kotlin.Pair geofenceErrorPair = new kotlin.Pair("geofenceError", geofenceError);
                    String serviceError = db.getMeta("service_error");
                    kotlin.Pair serviceErrorPair = new kotlin.Pair("serviceError", serviceError);
                    // A result of 0 is the platform's granted value, so each of these entries is
                    // true only when the permission is held.
                    Boolean fineLocation = compat.Support.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
                    kotlin.Pair fineLocationPair = new kotlin.Pair("fineLocation", fineLocation);
                    Boolean backgroundLocation = compat.Support.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
                    kotlin.Pair backgroundLocationPair = new kotlin.Pair("backgroundLocation", backgroundLocation);
                    // True when the app is exempt from battery optimization.
                    Boolean batteryUnrestricted = getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName());
                    kotlin.Pair batteryPair = new kotlin.Pair("batteryUnrestricted", batteryUnrestricted);
                    return MapsKt.mapOf(new kotlin.Pair[]{
                            monitoringPair,
                            servicePair,
                            pendingPair,
                            lastSyncPair,
                            lastSyncErrorPair,
                            geofenceErrorPair,
                            serviceErrorPair,
                            fineLocationPair,
                            backgroundLocationPair,
                            batteryPair});
                }
                break;
            case -75676130:
                if (method.equals("getAuth")) {
                    return MapsKt.mapOf(new kotlin.Pair[]{
                            new kotlin.Pair("baseUrl", prefs.getString("base_url", null)),
                            new kotlin.Pair("user", prefs.getString("user", null)),
                            new kotlin.Pair("loggedIn", Boolean.valueOf(prefs.getString("base_url", null) != null && prefs.getString("refresh", null) != null)),
                            new kotlin.Pair("expired", Boolean.valueOf(prefs.getBoolean("expired", false)))});
                }
                break;
            case 3237136:
                if (method.equals("init")) {
                    // Opening the writable database here makes sure the file exists at the path
                    // returned below.
                    db.getWritableDatabase();
                    // Creating a channel with an id that already exists does not add a duplicate,
                    // so init can run on every start.
                    NotificationManager manager = context.getSystemService(NotificationManager.class);
                    // The "tracking" channel uses low importance; the "events" channel below uses
                    // default importance and keeps its badge.
                    NotificationChannel channel = new NotificationChannel("tracking", "Monitoramento ativo", NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription("Exibida enquanto o app confirma entrada ou sa\u00edda de um local.");
                    channel.setShowBadge(false);
                    manager.createNotificationChannel(channel);
                    NotificationChannel channel2 = new NotificationChannel("events", "Entradas e sa\u00eddas", NotificationManager.IMPORTANCE_DEFAULT);
                    channel2.setDescription("Aviso a cada entrada ou sa\u00edda registrada.");
                    manager.createNotificationChannel(channel2);
                    // Schedules the watchdog on every init, alongside the channel setup.
                    ReceiverSetup.scheduleWatchdog(context);
                    return context.getDatabasePath("ponto.db").getAbsolutePath();
                }
                break;
            case 170036618:
                if (method.equals("savePlace")) {
                    Object arguments = call.arguments;
                    arguments.getClass();
                    // Reads the record with parsePlace's rules, so a malformed map fails before
                    // anything is written.
                    PlaceRecord saved = parsePlace((Map) arguments);
                    String id = saved.id;
                    PlaceDatabase placeDb = lockPool.get(context);
                    // A place that is inactive or carries a deletedAt gets the same close-out as
                    // turning monitoring off.
                    boolean deactivated = !saved.active || saved.deletedAt != null;
                    if (deactivated) {
                        PlaceDatabase deleteDb = lockPool.get(context);
                        // This check uses the state and listener steps of the setMonitoring
                        // branch; a change to one should be mirrored in the other.
                        if (CollectionsKt.firstOrNull(deleteDb.queryPlaces("SELECT * FROM places WHERE id = ?", id)) != null) {
                            // Close out an open stay with a manual exit before resetting the state
                            MachineSnapshot previous = deleteDb.loadPlaceState(id);
                            long now = System.currentTimeMillis();
                            StateKind kind = previous.state;
                            Transition transition;
                            if (kind != StateKind.INSIDE && kind != StateKind.EXITING) {
                                if (kind == StateKind.ENTERING) {
                                    // 62 leaves the remaining fields at their defaults
                                    previous = new MachineSnapshot(StateKind.OUTSIDE, 0L, 62);
                                }
                                transition = null;
                            } else {
                                Fix entry = previous.candidate;
                                // Uses the same exit-time rule as the setMonitoring branch.
                                long exitTime = kind == StateKind.EXITING && entry != null ? Math.min(entry.time, now) : now;
                                Double distance = previous.candidateDistance;
                                transition = new Transition(TransitionType.EXIT, exitTime, entry, distance, "manual");
                                previous = new MachineSnapshot(StateKind.OUTSIDE, 0L, 62);
                            }
                            if (transition != null) {
                                deleteDb.recordTransition(id, transition);
                                UpdateListener listener = TrackingService.updateListener;
                                if (listener != null) {
                                    listener.notifyUpdate();
                                }
                            }
                            deleteDb.savePlaceState(id, previous);
                        }
                    }
                    // The caller's updatedAt is replaced with the current time; every other field
                    // is kept as sent.
                    long updatedAt = System.currentTimeMillis();
                    // Saved with the flag set to false, while importData passes true for the same
                    // call.
                    placeDb.savePlace(new PlaceRecord(id, saved.name, saved.latitude, saved.longitude,
                            saved.targetRadius, saved.exitRadius, saved.monitoringRadius, saved.active,
                            saved.createdAt, updatedAt, saved.deletedAt), false);
                    if (deactivated) {
                        // The state row is removed only after the place itself is saved.
                        placeDb.getWritableDatabase().delete("place_state", "place_id = ?", new String[]{id});
                    }
                    // Every save, active or not, schedules a sync and refreshes widgets.
                    ReceiverSetup.scheduleSync(context);
                    compat.Support.refreshWidgets(context);
                    return done;
                }
                break;
            case 827828368:
                if (method.equals("getTokens")) {
                    // A key that was never stored comes back as null.
                    return MapsKt.mapOf(new kotlin.Pair[]{
                            new kotlin.Pair("access", prefs.getString("access", null)),
                            new kotlin.Pair("refresh", prefs.getString("refresh", null))});
                }
                break;
            case 1085444827:
                if (method.equals("refresh")) {
                    // Only redraws the widgets; no data is read or changed here.
                    compat.Support.refreshWidgets(context);
                    return done;
                }
                break;
            case 1984433450:
                if (method.equals("setAuth")) {
                    Object arguments = call.arguments;
                    arguments.getClass();
                    Map credentials = (Map) arguments;
                    Object baseUrlValue = credentials.get("baseUrl");
                    baseUrlValue.getClass();
                    String baseUrl = (String) baseUrlValue;
                    Object accessValue = credentials.get("access");
                    accessValue.getClass();
                    String access = (String) accessValue;
                    Object refreshValue = credentials.get("refresh");
                    refreshValue.getClass();
                    String refresh = (String) refreshValue;
                    // The user is optional, and a null user is stored as null.
                    String user = (String) credentials.get("user");
                    // Drop trailing slashes from the base URL
                    int end = baseUrl.length();
                    while (end > 0 && baseUrl.charAt(end - 1) == '/') {
                        end--;
                    }
                    CharSequence trimmedBaseUrl = baseUrl.subSequence(0, end);
                    prefs.edit()
                            .putString("base_url", trimmedBaseUrl.toString())
                            .putString("access", access)
                            .putString("refresh", refresh)
                            .putString("user", user)
                            .putBoolean("expired", false)
                            .commit();
                    // Scheduling a sync right away lets the new credentials take effect without
                    // waiting.
                    ReceiverSetup.scheduleSync(context);
                    return done;
                }
                break;
            case 2124774639:
                if (method.equals("importData")) {
                    Object arguments = call.arguments;
                    arguments.getClass();
                    Map data = (Map) arguments;
                    // Places are parsed and saved one at a time outside any transaction. A bad
                    // entry fails with the earlier places already stored and no events imported.
                    Object placesValue = data.get("places");
                    placesValue.getClass();
                    List list = (List) placesValue;
                    // This parsing matches parsePlace field for field, including the optional
                    // deletedAt.
                    for (Object item : list) {
                        item.getClass();
                        Map placeMap = (Map) item;
                        Object mapId = placeMap.get("id");
                        mapId.getClass();
                        String mapIdStr = (String) mapId;
                        Object mapName = placeMap.get("name");
                        mapName.getClass();
                        String mapNameStr = (String) mapName;
                        Object mapLat = placeMap.get("latitude");
                        mapLat.getClass();
                        double mapLatVal = ((Number) mapLat).doubleValue();
                        Object mapLon = placeMap.get("longitude");
                        mapLon.getClass();
                        double mapLonVal = ((Number) mapLon).doubleValue();
                        Object mapTarget = placeMap.get("targetRadius");
                        mapTarget.getClass();
                        double mapTargetVal = ((Number) mapTarget).doubleValue();
                        Object mapExit = placeMap.get("exitRadius");
                        mapExit.getClass();
                        double mapExitVal = ((Number) mapExit).doubleValue();
                        Object mapMonitoring = placeMap.get("monitoringRadius");
                        mapMonitoring.getClass();
                        double mapMonitoringVal = ((Number) mapMonitoring).doubleValue();
                        Object mapActive = placeMap.get("active");
                        mapActive.getClass();
                        boolean mapActiveVal = (Boolean) mapActive;
                        Object mapCreated = placeMap.get("createdAt");
                        mapCreated.getClass();
                        long mapCreatedVal = ((Number) mapCreated).longValue();
                        Object mapUpdated = placeMap.get("updatedAt");
                        mapUpdated.getClass();
                        long mapUpdatedVal = ((Number) mapUpdated).longValue();
                        Number mapDeleted = (Number) placeMap.get("deletedAt");
                        PlaceRecord placeItem = new PlaceRecord(
                                mapIdStr,
                                mapNameStr,
                                mapLatVal,
                                mapLonVal,
                                mapTargetVal,
                                mapExitVal,
                                mapMonitoringVal,
                                mapActiveVal,
                                mapCreatedVal,
                                mapUpdatedVal,
                                mapDeleted != null ? Long.valueOf(mapDeleted.longValue()) : null);
                        // Saved with the flag set to true, unlike savePlace, which passes false.
                        db.savePlace(placeItem, true);
                    }
                    Object eventsValue = data.get("events");
                    eventsValue.getClass();
                    List events = (List) eventsValue;
                    // The list is sized to the event count when events is a collection; otherwise
                    // the capacity defaults to 10.
                    ArrayList eventRecords = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(events, 10));
                    // All events are parsed before any database write, so a malformed event fails
                    // before any event is stored.
                    for (Object item : events) {
                        item.getClass();
                        Map eventMap = (Map) item;
                        Object eventId = eventMap.get("id");
                        eventId.getClass();
                        String eventIdStr = (String) eventId;
                        Object eventPlace = eventMap.get("placeId");
                        eventPlace.getClass();
                        String eventPlaceStr = (String) eventPlace;
                        Object eventType = eventMap.get("eventType");
                        eventType.getClass();
                        String eventTypeStr = (String) eventType;
                        Object eventTime = eventMap.get("time");
                        eventTime.getClass();
                        long eventTimeVal = ((Number) eventTime).longValue();
                        Object eventOffset = eventMap.get("tzOffsetMinutes");
                        eventOffset.getClass();
                        int eventOffsetVal = ((Number) eventOffset).intValue();
                        // Latitude, longitude, accuracy and distance are optional. The other event
                        // keys are required, using the same null checks.
                        Number eventLat = (Number) eventMap.get("latitude");
                        Number eventLon = (Number) eventMap.get("longitude");
                        Number eventAccuracy = (Number) eventMap.get("accuracy");
                        Number eventDistance = (Number) eventMap.get("distanceFromCenter");
                        Object eventSource = eventMap.get("source");
                        eventSource.getClass();
                        String source = (String) eventSource;
                        EventRecord record = new EventRecord(eventIdStr, eventPlaceStr, eventTypeStr, eventTimeVal, eventOffsetVal,
                                eventLat != null ? Double.valueOf(eventLat.doubleValue()) : null,
                                eventLon != null ? Double.valueOf(eventLon.doubleValue()) : null,
                                eventAccuracy != null ? Double.valueOf(eventAccuracy.doubleValue()) : null,
                                eventDistance != null ? Double.valueOf(eventDistance.doubleValue()) : null,
                                source);
                        eventRecords.add(record);
                    }
                    SQLiteDatabase importDb = db.getWritableDatabase();
                    // Event inserts and session rebuilds share one transaction. An exception skips
                    // setTransactionSuccessful, so endTransaction rolls all of them back.
                    importDb.beginTransaction();
                    try {
                        for (Object item : eventRecords) {
                            PlaceDatabase.insertEvent(importDb, (EventRecord) item, true);
                        }
                        // Sessions are rebuilt once per distinct place that appears in the
                        // imported events, in order of first appearance. For example, events for
                        // places A, B and A rebuild A and then B.
                        ArrayList placeIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(eventRecords, 10));
                        for (Object item : eventRecords) {
                            placeIds.add(((EventRecord) item).placeId);
                        }

                        for (Iterator<String> iter = CollectionsKt.distinct(placeIds).iterator(); iter.hasNext(); ) {
                            PlaceDatabase.rebuildSessions(importDb, iter.next());
                        }
                        importDb.setTransactionSuccessful();
                    } finally {
                        importDb.endTransaction();
                    }
                    compat.Support.refreshWidgets(context);
                    return done;
                }
                break;
            default:
                break;
        }
        // Reached by unknown names and by hash matches whose equals check fails. The throw always
        // leaves the method, so the return below only satisfies the compiler.
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument("método desconhecido: ".concat((String) call.method));
        return null;
    }

    @Override
    public final void onDestroy() {
        // Location updates are removed only when a geofence manager was stored, and this happens
        // before the base class tears down.
        GeofenceManager manager = geofenceManager;
        if (manager != null) {
            Object api = location.FusedClient.API;
            ClientOptions noOptions = ClientOptions.NONE;
            ClientSettings settings = ClientSettings.DEFAULT;
            androidx.room.ChannelCall clientApi = location.FusedClient.API;
            // Removes the updates that were registered with this manager as the callback.
            new location.FusedClient(this, this, clientApi, noOptions, settings).removeLocationUpdates(manager);
        }
        super.onDestroy();
    }
}
