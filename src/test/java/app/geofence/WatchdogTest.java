package app.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import app.data.PlaceRecord;
import app.geofence.tasks.TaskResult;
import app.location.CircularGeofence;
import app.location.GeofenceApi;

import com.galderia.ponto.AppHarness;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import support.AppInitializer;

public class WatchdogTest extends AppHarness {

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    Map<String, CircularGeofence> registered() {
        return GeofenceApi.REGISTRY.isEmpty() ? Map.of() : GeofenceApi.REGISTRY.values().iterator().next();
    }

    void watchdog() throws InterruptedException {
        AppInitializer.ensureWatchdog(app);
        settle();
    }

    @Test
    public void initRegistersOneGeofencePerActivePlace() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        call("savePlace", place("p1", -23.5, -46.6, true));
        call("savePlace", place("p2", -22.9, -43.2, true));
        call("savePlace", place("p3", -22.0, -43.0, false));
        db.putMeta("geofence_error", "antigo");
        call("init", null);
        settle();
        assertEquals(Set.of("p1", "p2"), registered().keySet());
        assertEquals(200f, registered().get("p1").radius, 0f);
        assertEquals(-22.9, registered().get("p2").latitude, 0);
        assertNull(meta("geofence_error"));
    }

    @Test
    public void deactivatedPlacesAndMonitoringOffAreUnregistered() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        call("savePlace", place("p1", -23.5, -46.6, true));
        call("savePlace", place("p2", -22.9, -43.2, true));
        watchdog();
        call("savePlace", place("p2", -22.9, -43.2, false));
        watchdog();
        assertEquals(Set.of("p1"), registered().keySet());
        call("setMonitoring", false);
        watchdog();
        assertTrue(registered().isEmpty());
    }

    @Test
    public void failedTaskStoresItsMessage() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        call("savePlace", place("p1", -23.5, -46.6, true));
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        watchdog();
        assertTrue(registered().isEmpty());
        assertEquals("1000: GEOFENCE_NOT_AVAILABLE", meta("geofence_error"));
    }

    @Test
    public void missingBackgroundLocationRegistersNothing() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        call("savePlace", place("p1", -23.5, -46.6, true));
        watchdog();
        assertTrue(registered().isEmpty());
        assertEquals("permissão de localização \"o tempo todo\" ausente", meta("geofence_error"));
    }

    @Test
    public void noPlacesAsksNothingAndKeepsTheStoredError() throws Exception {
        db.putMeta("geofence_error", "antigo");
        watchdog();
        assertEquals("antigo", meta("geofence_error"));
        assertTrue(GeofenceApi.REGISTRY.isEmpty());
    }

    @Test
    public void invalidCoordinatesOrRadiusFailWithTheirMessage() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        String[][] cases = {{"91", "0", "10", "Invalid latitude: 91.0"}, {"0", "-181", "10", "Invalid longitude: -181.0"},
                {"0", "0", "0", "Invalid radius: 0.0"}};
        for (String[] c : cases) {
            PlaceRecord place = new PlaceRecord("p", "P", Double.parseDouble(c[0]), Double.parseDouble(c[1]), 50, 100,
                    Double.parseDouble(c[2]), true, 1, 1, null);
            GeofenceRegistrar registrar = new GeofenceRegistrar(List.of(place), app, db, new GeofenceApi(app));
            Exception error = assertThrows(IllegalArgumentException.class, () -> registrar.onResult(new TaskResult()));
            assertEquals(c[3], error.getMessage());
        }
    }
}
