package com.galderia.ponto.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import app.location.CircularGeofence;
import app.location.GeofenceApi;

import com.galderia.ponto.AppHarness;

import java.util.ArrayList;

import org.junit.Test;

public class ReceiversTest extends AppHarness {

    /** The broadcast Play services sends for a transition of the given places. */
    static Intent geofenceEvent(int transition, String... placeIds) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (String id : placeIds) {
            Parcel parcel = Parcel.obtain();
            new CircularGeofence(id, 3, (short) 1, -23.5, -46.6, 200f, -1L, 30000, -1).writeToParcel(parcel, 0);
            list.add(parcel.marshall());
            parcel.recycle();
        }
        Location location = new Location("fused");
        location.setTime(1_765_000_000_000L);
        location.setLatitude(-23.5);
        location.setLongitude(-46.6);
        location.setAccuracy(12f);
        return new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
    }

    Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void geofenceEnterStartsTrackingWithPlacesAndFix() {
        new GeofenceReceiver().onReceive(app, geofenceEvent(1, "p1", "p2"));
        Intent started = nextService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        assertEquals("geofence_enter", started.getStringExtra("reason"));
        assertArrayEquals(new String[]{"p1", "p2"}, started.getStringArrayExtra("places"));
        assertArrayEquals(new double[]{1_765_000_000_000L, -23.5, -46.6, 12}, started.getDoubleArrayExtra("fix"), 1e-9);
        new GeofenceReceiver().onReceive(app, geofenceEvent(2, "p1"));
        assertEquals("geofence_exit", nextService().getStringExtra("reason"));
    }

    @Test
    public void invalidTransitionOrMonitoringOffStartsNothing() {
        new GeofenceReceiver().onReceive(app, geofenceEvent(4, "p1"));
        new GeofenceReceiver().onReceive(app, geofenceEvent(7, "p1"));
        db.putMeta("monitoring_enabled", "0");
        new GeofenceReceiver().onReceive(app, geofenceEvent(1, "p1"));
        assertNull(nextService());
    }

    @Test
    public void locationOffErrorIsStoredAndOtherErrorsOnlyLogged() {
        new GeofenceReceiver().onReceive(app, new Intent().putExtra("gms_error_code", 1001));
        assertNull(meta("geofence_error"));
        new GeofenceReceiver().onReceive(app, new Intent().putExtra("gms_error_code", 1000));
        assertEquals("localização do aparelho desligada", meta("geofence_error"));
        assertNull(nextService());
    }

    @Test
    public void bootWithAnActivePlaceReconcilesAndSchedulesTheWatchdog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        call("savePlace", place("p1", -23.5, -46.6, true));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("reconcile", nextService().getStringExtra("reason"));
        settle();
        assertEquals(1, GeofenceApi.REGISTRY.values().iterator().next().size());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals("reconcile", nextService().getStringExtra("reason"));
    }

    @Test
    public void otherActionsOrNoActivePlaceStartNothing() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        call("savePlace", place("p1", -23.5, -46.6, true));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextService());
    }
}
