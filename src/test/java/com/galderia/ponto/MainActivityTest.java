package com.galderia.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.PowerManager;

import app.geofence.Fix;
import app.geofence.MachineSnapshot;
import app.geofence.StateKind;
import app.geofence.Transition;
import app.geofence.TransitionType;

import com.galderia.ponto.engine.TrackingService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class MainActivityTest extends AppHarness {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("ponto_auth", 0);
    }

    private static Map<String, Object> auth(String baseUrl) {
        Map<String, Object> auth = new HashMap<>();
        auth.put("baseUrl", baseUrl);
        auth.put("access", "a1");
        auth.put("refresh", "r1");
        auth.put("user", "ana");
        return auth;
    }

    /** A place that is INSIDE since an ENTER at 1000 s, or EXITING with a candidate at exitCandidate. */
    private void stay(String id, StateKind state, long exitCandidate) throws Exception {
        call("savePlace", place(id, -23.5, -46.6, true));
        db.recordTransition(id, new Transition(TransitionType.ENTER, 1_000_000L, new Fix(1_000_000L, -23.5, -46.6, 5), 2.0, "gps"));
        Fix candidate = new Fix(exitCandidate, -23.6, -46.6, 9);
        db.savePlaceState(id, state == StateKind.EXITING
                ? new MachineSnapshot(StateKind.EXITING, candidate, 150.0, 1, exitCandidate, 1_500_000L)
                : new MachineSnapshot(state, candidate, 20.0, 1, 1_000_000L, 1_500_000L));
    }

    @Test
    public void initAnswersDatabasePathAndCreatesTablesAndChannels() throws Exception {
        assertEquals(app.getDatabasePath("ponto.db").getAbsolutePath(), call("init", null));
        Set<String> tables = new HashSet<>();
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        assertEquals(Set.of("places", "events", "sessions", "place_state", "meta"), tables);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("tracking").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("events").getImportance());
    }

    @Test
    public void setAuthTrimsBaseUrlResetsExpiryAndSyncs() throws Exception {
        prefs().edit().putBoolean("expired", true).commit();
        login();
        Map<?, ?> state = (Map<?, ?>) call("getAuth", null);
        assertEquals("http://127.0.0.1:" + server.port(), state.get("baseUrl"));
        assertEquals(true, state.get("loggedIn"));
        assertEquals(false, state.get("expired"));
        assertNotNull(meta("last_sync_at"));
    }

    @Test
    public void getAuthIsLoggedInOnlyWithBaseUrlAndRefreshToken() throws Exception {
        prefs().edit().putString("base_url", "http://x").commit();
        assertEquals(false, ((Map<?, ?>) call("getAuth", null)).get("loggedIn"));
        prefs().edit().remove("base_url").putString("refresh", "r").commit();
        assertEquals(false, ((Map<?, ?>) call("getAuth", null)).get("loggedIn"));
    }

    @Test
    public void updateTokensReplacesWhatGetTokensAnswers() throws Exception {
        call("updateTokens", Map.of("access", "a2", "refresh", "r2"));
        assertEquals(Map.of("access", "a2", "refresh", "r2"), call("getTokens", null));
    }

    @Test
    public void logoutClearsPreferencesAndAllTables() throws Exception {
        prefs().edit().putString("access", "a1").putString("user", "ana").commit();
        stay("p1", StateKind.INSIDE, 0);
        settle();
        db.putMeta("last_sync_at", "1");
        call("logout", null);
        assertTrue(prefs().getAll().isEmpty());
        for (String table : List.of("places", "events", "sessions", "place_state", "meta")) {
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table));
        }
    }

    @Test
    public void savePlaceStoresItUnsyncedAndSchedulesSync() throws Exception {
        login();
        call("savePlace", place("p1", -23.5, -46.6, true));
        assertEquals(1, count("SELECT COUNT(*) FROM places WHERE id = 'p1' AND synced = 0 AND active = 1"));
        settle();
        assertEquals(1, count("SELECT COUNT(*) FROM places WHERE synced = 1"));
        assertTrue(server.received.get("places").get(0).contains("\"id\":\"p1\""));
    }

    @Test
    public void deactivatingAPlaceInsideRecordsManualExitAndClosesSession() throws Exception {
        AtomicInteger updates = new AtomicInteger();
        TrackingService.updateListener = updates::incrementAndGet;
        stay("p1", StateKind.INSIDE, 0);
        long before = System.currentTimeMillis();
        call("savePlace", place("p1", -23.5, -46.6, false));
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE event_type = 'EXIT' AND source = 'manual' AND ts >= ?",
                String.valueOf(before)));
        assertEquals(1, count("SELECT COUNT(*) FROM sessions WHERE place_id = 'p1' AND exited_at IS NOT NULL"));
        assertEquals(0, count("SELECT COUNT(*) FROM place_state"));
        assertEquals(1, updates.get());
    }

    @Test
    public void deletingAPlaceExitingDatesTheExitAtTheCandidate() throws Exception {
        stay("p1", StateKind.EXITING, 2_000_000L);
        Map<String, Object> deleted = place("p1", -23.5, -46.6, true);
        deleted.put("deletedAt", 3_000_000L);
        call("savePlace", deleted);
        assertEquals(2_000_000L, count("SELECT ts FROM events WHERE event_type = 'EXIT'"));
        assertEquals(2_000_000L, count("SELECT exited_at FROM sessions"));
    }

    @Test
    public void deactivatingAPlaceEnteringOnlyResetsIt() throws Exception {
        call("savePlace", place("p1", -23.5, -46.6, true));
        db.savePlaceState("p1", new MachineSnapshot(StateKind.ENTERING, new Fix(5, -23.5, -46.6, 5), 3.0, 1, 5, 0));
        call("savePlace", place("p1", -23.5, -46.6, false));
        assertEquals(0, count("SELECT COUNT(*) FROM events"));
        assertEquals(0, count("SELECT COUNT(*) FROM place_state"));
    }

    @Test
    public void setMonitoringOffClosesOpenStaysAndOnStoresIt() throws Exception {
        stay("p1", StateKind.INSIDE, 0);
        call("savePlace", place("p2", -22.9, -43.2, true));
        call("setMonitoring", false);
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE place_id = 'p1' AND event_type = 'EXIT'"));
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE place_id = 'p2'"));
        assertEquals(0, count("SELECT COUNT(*) FROM sessions WHERE exited_at IS NULL"));
        assertEquals(0, count("SELECT COUNT(*) FROM place_state"));
        assertEquals("0", meta("monitoring_enabled"));
        assertFalse(db.isMonitoringEnabled());
        call("setMonitoring", true);
        assertEquals("1", meta("monitoring_enabled"));
    }

    private static Map<String, Object> event(String id, String type, long time) {
        Map<String, Object> event = new HashMap<>();
        event.put("id", id);
        event.put("placeId", "p1");
        event.put("eventType", type);
        event.put("time", time);
        event.put("tzOffsetMinutes", -180);
        event.put("source", "gps");
        return event;
    }

    @Test
    public void importDataStoresSyncedPlacesEventsOnceAndRebuildsSessions() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("places", List.of(place("p1", -23.5, -46.6, true)));
        data.put("events", List.of(event("e1", "ENTER", 100), event("e2", "EXIT", 200), event("e3", "ENTER", 300)));
        call("importData", data);
        data.put("events", List.of(event("e3", "EXIT", 999), event("e4", "EXIT", 400)));
        call("importData", data);
        assertEquals(1, count("SELECT COUNT(*) FROM places WHERE synced = 1"));
        assertEquals(4, count("SELECT COUNT(*) FROM events WHERE synced = 1"));
        assertEquals(300, count("SELECT ts FROM events WHERE id = 'e3'"));
        assertEquals(200, count("SELECT exited_at FROM sessions WHERE enter_event_id = 'e1'"));
        assertEquals(400, count("SELECT exited_at FROM sessions WHERE enter_event_id = 'e3'"));
        assertEquals(2, count("SELECT COUNT(*) FROM sessions"));
    }

    @Test
    public void statusReportsTheTenValues() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        stay("p1", StateKind.INSIDE, 0);
        db.putMeta("last_sync_at", "1765000000000");
        db.putMeta("geofence_error", "sem rede");
        Map<?, ?> status = (Map<?, ?>) call("status", null);
        assertEquals(10, status.size());
        assertEquals(true, status.get("monitoringEnabled"));
        assertEquals(false, status.get("serviceRunning"));
        assertEquals(1, status.get("pendingEvents"));
        assertEquals(1765000000000L, status.get("lastSyncAt"));
        assertNull(status.get("lastSyncError"));
        assertEquals("sem rede", status.get("geofenceError"));
        assertNull(status.get("serviceError"));
        assertEquals(true, status.get("fineLocation"));
        assertEquals(false, status.get("backgroundLocation"));
        assertEquals(true, status.get("batteryUnrestricted"));
    }

    @Test
    public void syncNowSyncsAndRefreshUpdatesWidgets() throws Exception {
        login();
        stay("p1", StateKind.INSIDE, 0);
        call("syncNow", null);
        settle();
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE synced = 1"));
        call("refresh", null);
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, last.getAction());
        assertEquals(app.getPackageName(), last.getPackage());
    }

    @Test
    public void unknownMethodFailsNamingIt() {
        Exception error = assertThrows(IllegalArgumentException.class, () -> call("fly", null));
        assertTrue(error.getMessage().contains("fly"));
    }

    @Test
    public void callMissingARequiredArgumentChangesNothing() throws Exception {
        Map<String, Object> unnamed = place("p1", -23.5, -46.6, true);
        unnamed.remove("name");
        assertThrows(NullPointerException.class, () -> call("savePlace", unnamed));
        Map<String, Object> noRefresh = auth("http://x");
        noRefresh.remove("refresh");
        assertThrows(NullPointerException.class, () -> call("setAuth", noRefresh));
        assertThrows(NullPointerException.class, () -> call("setMonitoring", null));
        assertEquals(0, count("SELECT COUNT(*) FROM places"));
        assertTrue(prefs().getAll().isEmpty());
        assertNull(meta("monitoring_enabled"));
    }
}
