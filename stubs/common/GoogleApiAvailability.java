// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import api.LifecycleHelper;

public final class GoogleApiAvailability {
    public static void showDialog(Activity activity, AlertDialog dialog, String tag, LifecycleHelper listener) {
    }

    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingId) {
        return null;
    }

    public void showErrorDialogFragment(Activity activity, Fragment fragment, int errorCode, LifecycleHelper listener) {
    }
}
