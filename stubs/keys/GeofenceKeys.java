// Stand-in for a WorkManager class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package keys;

import model.WorkRequest;

public final class GeofenceKeys {
    public static String keyOf(WorkRequest request) {
        return request.id;
    }
}
