// Stand-in for WorkManager: the conditions a run waits for; this stand-in runs at once.
package work;

import java.util.Set;

import net.NetworkSpec;

public final class WorkConstraints {
    public final int networkType;

    public WorkConstraints(NetworkSpec network, int networkType, boolean charging, boolean deviceIdle,
            boolean batteryNotLow, boolean storageNotLow, long contentDelay, long contentMaxDelay, Set triggers) {
        this.networkType = networkType;
    }
}
