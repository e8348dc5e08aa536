// Stand-in for WorkManager: trace sections around its operations.
package work;

import android.os.Trace;

public final class OperationTracer {
    public void begin(String label) {
        Trace.beginSection(label.length() > 127 ? label.substring(0, 127) : label);
    }

    public void end() {
        Trace.endSection();
    }
}
