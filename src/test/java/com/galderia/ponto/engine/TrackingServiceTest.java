package com.galderia.ponto.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.geofence.Fix;

import com.galderia.ponto.AppHarness;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class TrackingServiceTest extends AppHarness {
    static final double LAT = -23.5;
    static final double LON = -46.6;
    /** Degrees of latitude per metre. */
    static final double M = 1 / 111195.0;
    static final long T0 = 1_765_000_000_000L;

    AtomicInteger updates = new AtomicInteger();

    @Before
    public void placeAndPermission() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call("savePlace", place("p1", LAT, LON, true));
        TrackingService.updateListener = updates::incrementAndGet;
    }

    ServiceController<TrackingService> start(Intent intent) {
        return Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1);
    }

    /** A fix the platform delivers, metresNorth of the center, at T0 + seconds. */
    void deliver(double metresNorth, float accuracy, long seconds) {
        Location location = new Location(LocationManager.FUSED_PROVIDER);
        location.setLatitude(LAT + metresNorth * M);
        location.setLongitude(LON);
        location.setAccuracy(accuracy);
        location.setTime(T0 + seconds * 1000);
        location.setElapsedRealtimeNanos((seconds + 1) * 1_000_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    long interval() {
        return shadowOf(app.getSystemService(LocationManager.class))
                .getLocationRequests(LocationManager.FUSED_PROVIDER).get(0).getIntervalMillis();
    }

    @Test
    public void walkInAndOutLeavesOneStayAndStopsFarAway() {
        ServiceController<TrackingService> controller = start(null);
        TrackingService service = controller.get();
        assertEquals("Verificando localização…",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(TrackingService.running);
        assertEquals(5000L, interval());
        deliver(10, 10, 0);
        assertEquals(0, count("SELECT COUNT(*) FROM events"));
        deliver(10, 10, 6);
        assertEquals(T0, count("SELECT ts FROM events WHERE event_type = 'ENTER' AND source = 'gps'"));
        assertEquals("Entrada · Local p1", notification(100 + ("Local p1".hashCode() & 0xFFFF))
                .extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification(1).extras.getString(Notification.EXTRA_TEXT).startsWith("Local p1 desde "));
        assertEquals(1, updates.get());
        deliver(150, 10, 60);
        deliver(160, 10, 66);
        assertEquals(T0 + 60_000, count("SELECT ts FROM events WHERE event_type = 'EXIT' AND source = 'gps'"));
        assertEquals(1, count("SELECT COUNT(*) FROM sessions WHERE exited_at = ?", String.valueOf(T0 + 60_000)));
        assertEquals("OUTSIDE", db.loadPlaceState("p1").state.name());
        assertFalse(shadowOf(service).isStoppedBySelf());
        deliver(600, 10, 80);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(TrackingService.running);
        assertTrue(shadowOf(app.getSystemService(LocationManager.class))
                .getLocationUpdateListeners(LocationManager.FUSED_PROVIDER).isEmpty());
    }

    @Test
    public void enterNeedsConfirmationsFiveSecondsApartAndGoodAccuracy() {
        TrackingService service = start(null).get();
        deliver(10, 10, 0);
        service.processFix(new Fix(T0 + 4_999, LAT, LON, 10));
        assertEquals("ENTERING", db.loadPlaceState("p1").state.name());
        assertEquals(0, count("SELECT COUNT(*) FROM events"));
        deliver(80, 10, 20);
        assertEquals("OUTSIDE", db.loadPlaceState("p1").state.name());
        deliver(10, 30, 30);
        assertEquals("OUTSIDE", db.loadPlaceState("p1").state.name());
        assertEquals(0, count("SELECT COUNT(*) FROM events"));
    }

    @Test
    public void exitAfterAGapIsDatedAtTheLastInsideFix() {
        start(null);
        deliver(0, 10, 0);
        deliver(0, 10, 10);
        deliver(5, 10, 100);
        deliver(150, 10, 1300);
        deliver(150, 10, 1306);
        assertEquals(T0 + 100_000, count("SELECT ts FROM events WHERE event_type = 'EXIT' AND source = 'gap'"));
    }

    @Test
    public void exitingReturnsInsideWhenBackWithinTheExitRadius() {
        start(null);
        deliver(0, 10, 0);
        deliver(0, 10, 10);
        deliver(150, 10, 20);
        assertEquals("EXITING", db.loadPlaceState("p1").state.name());
        deliver(90, 10, 30);
        assertEquals("INSIDE", db.loadPlaceState("p1").state.name());
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE event_type = 'EXIT'"));
    }

    @Test
    public void geofenceExitStartKeepsPreciseUpdatesUntilTheExitIsConfirmed() throws Exception {
        ServiceController<TrackingService> controller = start(null);
        deliver(0, 10, 0);
        deliver(0, 10, 10);
        Intent exit = new Intent().putExtra("reason", "geofence_exit").putExtra("places", new String[]{"p1"})
                .putExtra("fix", new double[]{T0 + 20_000, LAT + 150 * M, LON, 10});
        TrackingService service = controller.withIntent(exit).startCommand(0, 2).get();
        assertEquals("EXITING", db.loadPlaceState("p1").state.name());
        assertEquals(1, service.pendingExits.size());
        deliver(150, 10, 30);
        assertTrue(service.pendingExits.isEmpty());
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE event_type = 'EXIT'"));
    }

    @Test
    public void farAndIdleSwitchesToEconomyUpdates() {
        TrackingService service = start(null).get();
        service.keepAliveUntil = 0;
        deliver(150, 10, 0);
        assertEquals(5000L, interval());
        service.keepAliveUntil = 0;
        service.idleSince = System.currentTimeMillis() - 600_000L;
        service.requestUpdates(false);
        assertEquals(60000L, interval());
    }

    @Test
    public void stopsWhenMonitoringIsOffOrFineLocationMissing() throws Exception {
        call("setMonitoring", false);
        assertTrue(shadowOf(start(null).get()).isStoppedBySelf());
        call("setMonitoring", true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackingService service = start(null).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(TrackingService.running);
    }
}
