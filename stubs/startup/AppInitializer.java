// Stand-in for WorkManager: its start-up initializer.
package startup;

import android.content.Context;

import scheduling.WorkScheduler;

public final class AppInitializer {
    public static void initialize(Context context) {
        WorkScheduler.getInstance(context);
    }
}
