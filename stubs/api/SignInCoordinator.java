// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package api;

import android.os.Handler;

import client.ClientConnection;
import common.ConnectionResult;
import internal.IAccountAccessor;

import java.util.Map;
import java.util.Set;

public final class SignInCoordinator {
    public ClientConnection client;
    public Manager manager;
    public Object apiKey;
    public boolean serviceResolved;
    public IAccountAccessor accountAccessor;
    public Set scopes;

    public void onSignInFailed(ConnectionResult result) {
    }

    public static final class Manager {
        public Map clients;
        public Handler handler;

        public void handleFailure(ConnectionResult result, int clientId) {
        }
    }
}
