// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public final int errorCode;
    public PendingIntent resolution;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
