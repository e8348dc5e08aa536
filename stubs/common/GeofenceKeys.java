// Stand-in for WorkManager: Data's check of its value types.
package common;

import work.InputData;

public final class GeofenceKeys {
    public static void validate(InputData data) {
        for (Object value : data.values.values()) {
            if (value != null && !(value instanceof Boolean || value instanceof Number || value instanceof String)) {
                throw new IllegalArgumentException("Key has invalid type " + value.getClass());
            }
        }
    }
}
