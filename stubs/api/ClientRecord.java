// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package api;

import common.ConnectionResult;

public final class ClientRecord {
    public void onConnectionFailed(ConnectionResult result, Exception cause) {
    }
}
