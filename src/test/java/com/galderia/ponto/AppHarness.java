package com.galderia.ponto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Looper;

import androidx.room.ChannelCall;

import app.data.PlaceDatabase;
import app.location.GeofenceApi;

import backend.BackendServer;

import com.galderia.ponto.engine.TrackingService;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduling.WorkScheduler;

/** Starts the app as the README's example does and offers the Flutter side's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Application app;
    protected MainActivity activity;
    protected PlaceDatabase db;
    protected BackendServer server;

    @Before
    public void startApp() {
        PlaceDatabase.instance = null;
        TrackingService.updateListener = null;
        TrackingService.running = false;
        GeofenceApi.REGISTRY.clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        db = PlaceDatabase.lockPool.get(app);
    }

    @After
    public void finishWork() throws InterruptedException {
        WorkScheduler.getInstance(app).awaitIdle();
        if (server != null) {
            server.server.stop(0);
        }
        db.close();
    }

    /** Starts the backend stand-in on this machine and logs in to it with the tokens a1/r1. */
    protected BackendServer login() throws Exception {
        server = new BackendServer(0, "a1", "r1");
        Map<String, Object> auth = new HashMap<>();
        auth.put("baseUrl", "http://127.0.0.1:" + server.port() + "/");
        auth.put("access", "a1");
        auth.put("refresh", "r1");
        call("setAuth", auth);
        settle();
        return server;
    }

    protected Object call(String method, Object arguments) throws Exception {
        return activity.handleMethodCall(new ChannelCall(0, method, arguments));
    }

    /** Lets scheduled work finish and runs what it posted to the main thread. */
    protected void settle() throws InterruptedException {
        WorkScheduler.getInstance(app).awaitIdle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(db.getReadableDatabase(), sql, args);
    }

    protected String meta(String key) {
        return db.getMeta(key);
    }

    /** A place's channel map: center, radii 50/100/200 m. */
    protected static Map<String, Object> place(String id, double lat, double lon, boolean active) {
        Map<String, Object> place = new HashMap<>();
        place.put("id", id);
        place.put("name", "Local " + id);
        place.put("latitude", lat);
        place.put("longitude", lon);
        place.put("targetRadius", 50);
        place.put("exitRadius", 100);
        place.put("monitoringRadius", 200);
        place.put("active", active);
        place.put("createdAt", 1000L);
        place.put("updatedAt", 1000L);
        return place;
    }
}
