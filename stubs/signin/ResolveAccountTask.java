// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package signin;

import common.ConnectionResult;
import internal.SignInResponse;

public final class ResolveAccountTask {
    public ConnectionResult connectionResult;
    public SignInResponse response;
}
