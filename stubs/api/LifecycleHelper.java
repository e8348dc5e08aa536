// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package api;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import common.GoogleApiAvailability;

import java.util.concurrent.atomic.AtomicReference;

public final class LifecycleHelper {
    public boolean started;
    public Fragment fragment;
    public GoogleApiAvailability availability;
    public AtomicReference failedResolution;
    public SignInCoordinator.Manager manager;

    public Activity getActivity() {
        return fragment.getActivity();
    }

    public void onCreate(Bundle savedState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
