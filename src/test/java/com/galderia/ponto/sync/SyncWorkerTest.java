package com.galderia.ponto.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.data.PlaceRecord;
import app.geofence.Fix;
import app.geofence.Transition;
import app.geofence.TransitionType;

import backend.BackendServer;

import com.galderia.ponto.AppHarness;
import com.galderia.ponto.engine.TrackingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import work.FailureResult;
import work.InputData;
import work.RetryResult;
import work.SuccessResult;
import work.WorkerParameters;

public class SyncWorkerTest extends AppHarness {

    SharedPreferences prefs() {
        return app.getSharedPreferences("ponto_auth", 0);
    }

    Object runSync() {
        return new SyncWorker(app, new WorkerParameters(new InputData(Map.of()))).doWork(null);
    }

    /** Stored straight in the database, so no sync is scheduled beside the one the test runs. */
    void unsyncedPlaceAndEvent() {
        db.savePlace(new PlaceRecord("p1", "Local p1", -23.5, -46.6, 50, 100, 200, true, 1000, 1000, null), false);
        db.recordTransition("p1", new Transition(TransitionType.ENTER, 5000L, new Fix(5000L, -23.5, -46.6, 8), 3.0, "gps"));
    }

    @Test
    public void syncNowSendsUnsyncedPlacesAndEvents() throws Exception {
        login();
        unsyncedPlaceAndEvent();
        settle();
        db.putMeta("last_sync_error", "antigo");
        AtomicInteger updates = new AtomicInteger();
        TrackingService.updateListener = updates::incrementAndGet;
        call("syncNow", null);
        settle();
        assertTrue(server.received.get("places").get(0).contains("\"monitoringRadius\":200"));
        String event = server.received.get("events").get(0);
        assertTrue(event, event.contains("\"time\":5000") && event.contains("\"distanceFromCenter\":3")
                && event.contains("\"tzOffsetMinutes\"") && event.contains("\"placeId\":\"p1\""));
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE synced = 0"));
        assertEquals(0, count("SELECT COUNT(*) FROM places WHERE synced = 0"));
        assertNull(meta("last_sync_error"));
        assertEquals(1, updates.get());
        Map<?, ?> status = (Map<?, ?>) call("status", null);
        assertEquals(0, status.get("pendingEvents"));
        assertEquals(Long.valueOf(meta("last_sync_at")), status.get("lastSyncAt"));
    }

    @Test
    public void notLoggedInOrExpiredSucceedsWithoutRequests() throws Exception {
        unsyncedPlaceAndEvent();
        assertTrue(runSync() instanceof SuccessResult);
        server = new BackendServer(0, "a1", "r1");
        prefs().edit().putString("base_url", "http://127.0.0.1:" + server.port()).putString("access", "a1")
                .putString("refresh", "r1").putBoolean("expired", true).commit();
        assertTrue(runSync() instanceof SuccessResult);
        assertEquals(1, count("SELECT COUNT(*) FROM places WHERE synced = 0"));
        assertTrue(server.received.get("places").isEmpty());
    }

    @Test
    public void unauthorizedRefreshesTokensOnceAndRetries() throws Exception {
        login();
        unsyncedPlaceAndEvent();
        server.access = "rotated elsewhere";
        assertTrue(runSync() instanceof SuccessResult);
        assertEquals(server.access, prefs().getString("access", null));
        assertEquals(server.refresh, prefs().getString("refresh", null));
        assertEquals(1, server.received.get("events").size());
    }

    @Test
    public void refusedRefreshExpiresTheLoginWithoutRetry() throws Exception {
        login();
        unsyncedPlaceAndEvent();
        server.access = "rotated elsewhere";
        server.refresh = "rotated too";
        assertTrue(runSync() instanceof FailureResult);
        assertEquals(true, ((Map<?, ?>) call("getAuth", null)).get("expired"));
        assertNotNull(meta("last_sync_error"));
    }

    @Test
    public void otherClientErrorFailsAndServerErrorOrNoServerRetries() throws Exception {
        login();
        unsyncedPlaceAndEvent();
        prefs().edit().putString("base_url", "http://127.0.0.1:" + server.port() + "/v9").commit();
        assertTrue(runSync() instanceof FailureResult);
        assertEquals("HTTP 404", meta("last_sync_error"));
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        prefs().edit().putString("base_url", "http://127.0.0.1:" + failing.getAddress().getPort()).commit();
        assertTrue(runSync() instanceof RetryResult);
        assertEquals("HTTP 503", meta("last_sync_error"));
        failing.stop(0);
        assertTrue(runSync() instanceof RetryResult);
        assertTrue(meta("last_sync_error").contains("refused"));
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE synced = 0"));
    }
}
