// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package internal;

import android.content.Context;

public final class GooglePlayUtils {
    public static String getErrorMessage(Context context, int errorCode) {
        return null;
    }
}
