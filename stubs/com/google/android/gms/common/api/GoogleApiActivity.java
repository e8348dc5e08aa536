// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package com.google.android.gms.common.api;

import android.app.Activity;

public final class GoogleApiActivity extends Activity {
    public static int b;
}
