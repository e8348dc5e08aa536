// The README's example: plays the Flutter side. Starts the launcher activity the manifest declares under
// Robolectric, hands each channel call of a file (a method name, then its arguments as JSON) to
// MainActivity.handleMethodCall as the channel would, and prints each reply or error, and "update" whenever
// TrackingService.updateListener is notified. Run: mvn -q test -Dtest=ChannelDemo -Dcalls=example/calls.txt
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.room.ChannelCall;

import com.galderia.ponto.MainActivity;
import com.galderia.ponto.engine.TrackingService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduling.WorkScheduler;

@RunWith(RobolectricTestRunner.class)
public class ChannelDemo {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = (MainActivity) Robolectric
                .buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();
        TrackingService.updateListener = () -> System.out.println("update");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            Object arguments = parts.length > 1 ? toJava(new JSONTokener(parts[1]).nextValue()) : null;
            try {
                Object reply = activity.handleMethodCall(new ChannelCall(0, parts[0], arguments));
                System.out.println(parts[0] + " -> " + (reply == Unit.INSTANCE ? "ok" : reply));
            } catch (Exception e) {
                System.out.println(parts[0] + " !! " + e);
            }
            WorkScheduler.getInstance(context).awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** JSON as the Flutter codec hands it over: maps, lists, numbers, booleans, strings and null. */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
