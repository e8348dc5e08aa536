// Stand-in for a Play services class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package api;

import android.os.Bundle;

public final class LifecycleState {
    public int state;
    public Bundle savedState;
}
