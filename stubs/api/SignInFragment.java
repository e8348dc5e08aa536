// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package api;

import client.ClientConnection;

import java.util.Set;

public final class SignInFragment {
    public SignInCoordinator coordinator;
    public Set requiredScopes;
    public ClientConnection signInClient;
}
