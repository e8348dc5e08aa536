// Stand-in for androidx.core's ServiceCompat: startForeground with a service type.
package notify;

import android.app.Notification;
import android.app.Service;

public final class Foreground {
    public static void startApi34(int type, Notification notification, Service service) {
        service.startForeground(1, notification, type);
    }

    public static void startApi29(int type, Notification notification, Service service) {
        service.startForeground(1, notification, type);
    }
}
