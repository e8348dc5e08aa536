// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package client;

import internal.IAccountAccessor;

import java.util.Set;

public final class ClientConnection {
    public boolean requiresSignIn() {
        return false;
    }

    public Set getDefaultScopes() {
        return null;
    }

    public void getRemoteService(IAccountAccessor accessor, Set scopes) {
    }

    public void disconnect(String reason) {
    }

    public void disconnect() {
    }
}
