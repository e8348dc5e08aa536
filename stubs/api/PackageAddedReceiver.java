// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PackageAddedReceiver extends BroadcastReceiver {
    public final Object callback;
    public Context context;

    public PackageAddedReceiver(Object callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
