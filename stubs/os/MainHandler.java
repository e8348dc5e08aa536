// Stand-in for Play services' geofencing client: the Handler of a Looper that task callbacks are posted to.
package os;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {
    public MainHandler(Looper looper) {
        super(looper);
    }

    public MainHandler(Looper looper, int kind) {
        super(looper);
    }
}
