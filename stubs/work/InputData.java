// Stand-in for WorkManager: a worker's input values.
package work;

import java.util.Map;

public final class InputData {
    public final Map<String, Object> values;

    public InputData(Map<String, Object> values) {
        this.values = values;
    }
}
